/*
 * Maps elapsed time to a displacement that moves past change on a parabola and lands on change
 * when the motion window closes. interpolate narrows total to a window between the delay and
 * premature-arrival fractions, clamps time into it, then evaluates the parabola; reverse runs the
 * curve from change back toward 0. save and getConstructorString write the settings as
 * colon-separated text and as a chain of builder calls.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class OvershootInterpolator implements Interpolator {

	float overshoot_ = 1.2f;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;

	public OvershootInterpolator(float overshoot) {
		overshoot_ = overshoot;
	}

	@Override
	public float interpolate(float change, float time, float total) {

		// The delay and premature arrival fractions become times within total
		float maxT = total * preArrive_;
		float offset = total * delay_;
		// If preArrive_ times total does not lie past the delay start, the window ends at total;
		// delay 0.2, preArrive 0.8 and total 100 give maxT 80 and offset 20.
		maxT = maxT > offset ? maxT : total;
		maxT = maxT < total ? maxT : total;

		offset = offset < 0 ? 0 : offset;
		offset = offset > maxT ? maxT : offset;

		float t = time - offset;
		t = t > 0 ? t : 0;
		time = total - (total - maxT) - offset;

		float overshoot = overshoot_ * change - change;
		float top = 0;
		// time now holds the window length maxT - offset, and a t past it is pinned there so the
		// result holds at change; in the example, time 90 gives t 60.
		t = t >= maxT - offset ? time : t;

		// A parabola whose vertex is overshoot high and which ends at change
		double step;
		if (change < 0) {
			overshoot = -overshoot_ * change;

			top = (float) (overshoot - Math
					.sqrt((overshoot + change) * overshoot));

			// When the vertex is reached
			float peakPart = top / (-change / time);

			step = -overshoot * Math.pow((t - peakPart) / peakPart, 2)
					+ overshoot;
			// Reverse comes before the sign flip, so it mirrors about -change.
			if (reverse_) {
				step = -1.0 * step - change;
			}
			return -1 * (float) step;
		} else {
			overshoot += change;

			// The vertex is placed so the parabola starts at 0 and ends at change, which needs
			// overshoot_ of at least 1 for a real root; overshoot_ 1.2, change 10 and a window of
			// 100 give a vertex 12 high at t about 71, and t 100 gives 10.
			top = (float) (overshoot - Math
					.sqrt((overshoot - change) * overshoot));

			// When the vertex is reached
			float peakPart = top / (change / time);

			step = -overshoot * Math.pow((t - peakPart) / peakPart, 2)
					+ overshoot;
			if (reverse_) {
				// change - step starts at change, dips below 0 at the vertex (10 - 12 = -2 in the
				// example) and ends at 0.
				step = -1.0 * step + change;
			}
			return (float) step;

		}

	}

	// Sets the delay (0 to 1)
	@Override
	public OvershootInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	// Sets the premature arrival
	@Override
	public OvershootInterpolator setPrematureArrival(float preArrive) {
		preArrive_ = preArrive;
		return this;
	}

	@Override
	public OvershootInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	// Flips the direction
	@Override
	public OvershootInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public OvershootInterpolator setTransform(Interpolator interpolator) {
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return null;
	}

	@Override
	public int getType() {
		return OVERSHOOT;
	}

	public void setOvershoot(float value) {
		this.overshoot_ = value;
	}

	@Override
	public void save(BufferedWriter buf) throws IOException {

		// Five colon-separated fields: type, reverse, delay, premature arrival, overshoot.
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		buf.write(Float.toString(overshoot_));
	}

	@Override
	public String getConstructorString() {
		String out = "new OvershootInterpolator(" + overshoot_ + ")";
		// Delay and premature arrival appear only when above 0, their default.
		if (delay_ > 0.f) {
			out = out + ".setDelay(" + delay_ + ")";
		}
		if (preArrive_ > 0.f) {
			out = out + ".setPrematureArrival(" + preArrive_ + ")";
		}

		if (reverse_) {
			out = out + ".reverse()";
		}

		return out;
	}

}
