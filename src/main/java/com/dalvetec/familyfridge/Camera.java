/*
 * Holds one shared, static camera for OpenGL scenes: position x/y, scale s, animation controls,
 * and the screen size w/h that AlphabetView also reads. While update is true, update and setScale
 * apply values directly unless a move or scale control exists, in which case they start an
 * animation toward the new target. reset drops both controls.
 */
package com.dalvetec.familyfridge;

import com.drabelio.custom.anim.AnimControl;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.custom.anim.interpolators.RubberbandInterpolator;

import javax.microedition.khronos.opengles.GL10;

public class Camera {
	
	public static final float TEST_SCREEN_W = 1196, TEST_SCREEN_H = 720;
	public static float W_RATIO = 0, H_RATIO = 0;
	public static int xMax = 0, yMax = 0;
	
	private static float scaleMax = 0;
	private static float moveMax = 0;
	
	private static AnimControl sControl = null;
	private static AnimControl mControl = null;
	public static float x = 0, y = 0;
	private static float px = 0, py = 0, tx = 0, ty = 0;
	public static int w = 0, h = 0;
	public static boolean update = true;
	
	private static AnimControl cControl = new AnimControl(30);
	private static int shakeFmax;
	private static float shakeX, shakeY;
	private static RubberbandInterpolator rubberIn;
	
	public static float s = 1;
	private static float ps = 1;
	private static float ts = 1;

	private static LinearInterpolator linear = new LinearInterpolator();
	
	private static float nx, ny;
	
	public static void drawBackground(GL10 gl) {
		// The background scales by the fourth root of s and pans at 1/20 of x, so it shifts less
		// than the scene: s 16 gives a factor 2 and ty = h/w*(1-1/2).
		gl.glScalef((float)Math.pow(s, 0.25), (float)Math.pow(s, 0.25), 0);
		float ty = (float)h/w*(1-1/(float)Math.pow(s, 0.25));
		float tx = x/20;
		gl.glTranslatef(tx, ty, 0);
	}
	
	public static void draw(GL10 gl) {
		gl.glScalef(s, s, 0);
		float ty = (float)h/w*(1-1/s);
		gl.glTranslatef(x, ty, 0);
	}
	
	/**
	 * Returns the interpolated offset only while f is within 0..fMax, and 0 otherwise.
	 */
	public static int shake(float shake, float f, float fMax, Interpolator interpolator) {
		int offset = 0;
		if(f>=0 && f<=fMax) {
			offset = (int)interpolator.interpolate(shake,f,fMax);
		}
		return offset;
	}

	public static void applyShake(int time, float strength, float x, float y) {
		// A new shake starts only when cControl.step isn't 1; it records the point in nx/ny and
		// restarts the control.
		if(cControl.step!=1) {
			nx = x;
			ny = y;
			rubberIn = new RubberbandInterpolator(strength);
			shakeFmax = time;
			shakeX = x;
			shakeY = y;
			cControl.reset(1);
		}
	}
	
	public static void reset() {
		mControl = null;
		sControl = null;
	}
	
	public static void update(float x, float y) {
		if(update) {
			if (mControl == null) {
				// With no move control, a point that arrives while cControl.step is 1 goes to
				// nx/ny instead of the live position.
				if(cControl.step==1) {
					nx = x;
					ny = y;
				}
				else{
					Camera.x = x;
					Camera.y = y;
				}
			}
			else {
				moveTo(x,y);
			}
		}
	}
	
	public static void update(int tx, int ty, float scale) {
		x -= tx;
		y -= ty;
		s = scale;
	}
	
	public static void moveTo(float toX, float toY) {
		px = x;
		py = y;
		tx = toX;
		ty = toY;
		moveMax = 2f*30;
		
		mControl = new AnimControl(30);
	}
	
	public static void scaleTo(float toS) {
		ps = s;
		ts = toS;
		// scaleMax grows with the size of the change: scaling from 1 to 2 gives 60.
		scaleMax = Math.abs(ps-ts)*2f*30;
		sControl = new AnimControl(30);
	}
	
	public static void setScale(float toS) {
		if(update) {
			if(sControl==null) s = toS;
			else scaleTo(toS);
		}
	}
	
}
