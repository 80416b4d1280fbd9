package com.drabelio.custom.anim;

/**
 * class for controlling animations. keeps track of the times between frames, which steps have 
 * ended and which are started, and what frame within each step the animator is on.
 */
public class AnimControl
{
	private int fps;
	public int step;
	public float frame;
	public int state;
	public boolean finished;
	private long curT;
	private long newT;
	public boolean starting;
	public boolean adjustmentNeeded;
	
	private static final String KEY_FPS = "fps";
	private static final String KEY_CURT = "curT";
	private static final String KEY_NEWT = "newT";
	private static final String KEY_FRAME = "frame";
	private static final String KEY_ANIMSTEP = "step";
	private static final String KEY_ANIMSTATE = "state";
	private static final String KEY_ANIMFINISHED = "finished";
	
	public AnimControl(final int fps)
	{
		this.fps = fps;
		starting = true;
		reset();
	}
	
	/**
	 * resets the animation
	 */
	public void reset()
	{
		step = 0;
		frame = 0;
		finished = false;
		newT = System.currentTimeMillis();
		starting = true;
	}
	
	/**
	 * overall reset of the animation; start at the initial step, and at frame zero
	 * @param step - the initial step
	 */
	public void reset(final int step)
	{
		this.step = step;
		frame = 0;
		finished = false;
		newT = System.currentTimeMillis();
		starting = true;
	}
	
	public void next()
	{
		// With fps 0, frame counts calls instead of time, adding one per next().
		if (fps == 0)
			frame += 1;
		else {
			// The first call after a reset or step only reports frame 0. The clock already started
			// at newT.
			if (starting)
			{
				frame = 0;
				starting = false;
			}
			else
			{
				final long time = System.currentTimeMillis();
				// While adjustmentNeeded is set, newT is moved so the elapsed time stays what it
				// was at the previous call. Time spent in between is dropped and frame does not
				// advance.
				if (adjustmentNeeded)
				{
					final long oldCurT = curT;
					final long oldNewT = newT;
					curT = time;
					newT = time - (oldCurT - oldNewT);

				}
				curT = time;
				// Frames elapsed since newT. For example, fps 30 and 100 ms give 100 / 33.3 = 3.0.
				frame = (float) (curT - newT) / (1000 / (float) fps);
				// Once started, frame never reads 0 again, even when no time has passed.
				if (frame == 0) frame = 1;
			}
		}
	}

	public void step()
	{
		frame = 0;
		newT = System.currentTimeMillis();
		step++;
		finished = false;
		starting = true;
	}

	public void refreshTime()
	{
		newT = System.currentTimeMillis();
	}

	public void repeatCurrentStep()
	{
		frame = 0;
		newT = System.currentTimeMillis();
		starting = true;
	}
}
