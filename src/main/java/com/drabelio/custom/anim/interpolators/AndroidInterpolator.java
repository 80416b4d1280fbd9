/*
 * Adapts an Android platform interpolator to this package's interface: interpolate divides the
 * position by the length to get a fraction, passes it to getInterpolation and scales the result by
 * dif. The builder-style methods store nothing and return null, save writes nothing, and
 * getConstructorString returns null.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AndroidInterpolator implements Interpolator
{
	private android.view.animation.Interpolator interpolator_;
	
	public AndroidInterpolator(final android.view.animation.Interpolator interpolator){ interpolator_ = interpolator; }
	/**
	 * For x=15, length=60 and dif=10, the platform interpolator sees 0.25 and its result is
	 * multiplied by 10.
	 */
	@Override
	public float interpolate(final float dif, final float x, final float length){ return interpolator_.getInterpolation(x/length)*dif; }
	
	public Interpolator setDelay(final float delay){ return null; }
	public Interpolator setPrematureArrival(final float delay){ return null; }
	public Interpolator loop(final int loops){ return null; }
	public Interpolator reverse(){ return null; }
	public Interpolator setTransform(final Interpolator interpolator){ return null; }
	public Interpolator getTransform(){ return null; }
	
	/**
	 * return the type (subclass number) of the interpolator
	 */
	public int getType(){ return ANDROID; }
	public void setInterpolator(final android.view.animation.Interpolator interpolator){ interpolator_ = interpolator; }
	@Override
	public void save(final BufferedWriter buf) throws IOException {}
	@Override
	public String getConstructorString(){ return null; }
}
