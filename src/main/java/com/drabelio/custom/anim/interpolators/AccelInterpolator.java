/*
 * Scales a pluggable transform interpolator's value by (n/m) raised to an intensity, so with a
 * positive intensity the output starts at zero and, above 1, grows faster toward the end. It uses
 * the same delay and premature-arrival window as its sibling interpolators. The builder setters
 * return this; save and getConstructorString write the settings and then the transform's.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AccelInterpolator implements Interpolator
{
	float intensity_		= 1f;
	float delay_			= 0;
	float preArrive_		= 0;
	int loops_				= 0;
	int loopsCount_			= 0;
	boolean reverse_		= false;
	Interpolator transform_ = new LinearInterpolator();
	
	public AccelInterpolator(final float intensity){ intensity_ = intensity; }
	
	@Override
	public float interpolate(float dif, float n, float m)
	{
       float arriveEnd_ = m * preArrive_;
       float delay = m * delay_;
       // As in the sibling interpolators, an end not after the delay or not before m becomes m,
       // and delay is clamped into 0..end.
       if (!(arriveEnd_ > delay)) arriveEnd_ = m;
       if (!(arriveEnd_ < m)) arriveEnd_ = m;
       if (delay < 0) delay = 0;
       if (delay > arriveEnd_) delay = arriveEnd_;
      
       n = n - delay;
       if (!(n > 0)) n=0;
       m = m - (m - arriveEnd_) - delay;
       if (n >= arriveEnd_ - delay) n = m;
      
       float i = intensity_;

		double tt = transform_.interpolate(dif, n, m);
		// Example: intensity 2, n=30 and m=60 give a factor of 0.25 on the transform's value; at
		// n=m the factor is 1, so the transform's end value is kept.
		double x = tt * (Math.pow((n), (i)) / Math.pow((m), (i)));
		// Reverse mirrors the value about dif/2 by returning dif - x.
		if (reverse_) x = -1*x + dif;
		
		return (float) x;
	}
	
	public AccelInterpolator setDelay(final float delay){ delay_ = delay; return this; }
	public AccelInterpolator setPrematureArrival(final float arrive){ preArrive_ = arrive;return this; }
	public AccelInterpolator loop(final int i){ loops_ = i; return this; }
	public AccelInterpolator reverse(){ reverse_ = !reverse_; return this; }
	public AccelInterpolator setTransform(final Interpolator interpolator){ transform_ = interpolator; return this; }
	public Interpolator getTransform(){ return transform_; }
	
	/**
	 * return the type (subclass number) of the interpolator
	 */
	public int getType(){ return ACCEL; }
	public void setIntensity(final float intensity){ intensity_ = intensity; }
	@Override
	public void save(final BufferedWriter buf) throws IOException
	{
		// Same colon-separated layout as the sibling interpolators, with intensity in the
		// parameter slot before the transform's record.
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		buf.write(Float.toString(intensity_));
		buf.write(":");
		transform_.save(buf);
	}
	@Override
	public String getConstructorString()
	{
		// Delay and premature arrival are added only when positive, then the tag for the
		// transform.
		String s = "new AccelInterpolator(" + intensity_ + ")";
		if(delay_ > 0) s += ".setDelay(" + delay_ + ")";
		if(preArrive_ > 0) s += ".setPrematureArrival(" + preArrive_ + ")";
		if(reverse_) s += ".reverse()";
		s += LinearInterpolator.transformTag(transform_);
		return s;
	}
}
