/*
 * Declares the contract shared by the interpolators: interpolate returns how much of change is
 * reached at time within duration, chainable setters adjust timing and direction, and save and
 * getConstructorString write the settings out.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public interface Interpolator {
	/**
	 * Numeric type codes, returned by getType and written as the first field by each save.
	 */
	public static final int LINEAR = 0; //normal:default
	public static final int ACCEL = 1;
	public static final int DECEL = 2;
	public static final int SMOOTH_ACCEL = 3;
	public static final int SMOOTH_DECEL = 4;
	public static final int ACCEL_DECEL = 5;
	public static final int DECEL_ACCEL = 6;
	public static final int ANTICIPATE = 7;
	public static final int OVERSHOOT = 8;
	public static final int CIRCLE = 9;
	public static final int BOOMERANG = 10;
	public static final int RUBBERBAND = 11;
	public static final int RUBBERBAND_IN = 12;
	public static final int RUBBERBAND_OUT = 13;
	public static final int MIRROR = 14;
	public static final int ANDROID = 15;
	
	/**
	 * The implementations shown give 0 at the start of the window and change at its end.
	 */
	public float interpolate(float change, float time, float duration);
	
	public Interpolator setDelay(float delay);
	public Interpolator setPrematureArrival(float arrive);
	public Interpolator loop(int loops);
	public Interpolator reverse();
	public Interpolator setTransform(Interpolator transform);
	public Interpolator getTransform();
	public int getType();
	
	public void save(BufferedWriter buf) throws IOException;
	public String getConstructorString();

}
