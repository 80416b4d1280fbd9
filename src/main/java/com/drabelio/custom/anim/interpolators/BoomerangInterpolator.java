/*
 * Turns a pluggable transform's progress into a half sine wave, so that when the transform runs
 * from 0 to dif the value goes out to dif and comes back, within the shared delay and
 * premature-arrival window. interpolate divides the transform's value by dif to get a fraction and
 * feeds it to sin(pi*fraction). The builder setters return this; save and getConstructorString
 * write the settings followed by the transform's.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class BoomerangInterpolator implements Interpolator
{
	float delay_							= 0;
	float preArrive_				= 0;
	int loops_						= 0;
	int loopsCount_				= 0;
	boolean reverse_						= false;
	Interpolator transform_					= new LinearInterpolator();
	
	public BoomerangInterpolator(){  }
	
	@Override
	public float interpolate(float dif, float n, float m)
	{
       float arriveEnd_ = m*preArrive_;
       float delay = m*delay_;
       // Same window rules as the sibling interpolators: a bad or default end becomes m, and delay
       // is clamped into 0..end.
       if (!(arriveEnd_ > delay)) arriveEnd_ = m;
       if (!(arriveEnd_ < m)) arriveEnd_ = m;
       if (delay < 0) delay = 0;
       if (delay > arriveEnd_) delay = arriveEnd_;
      
       n = n - delay;
       if (!(n > 0)) n=0;
       m = m - (m - arriveEnd_) - delay;
       if (n >= arriveEnd_ - delay) n = m;
       
       // Example: a transform value of half of dif gives a fraction of 0.5, and sin(pi/2)=1, so
       // the output peaks at dif; fractions 0 and 1 both give 0.
       float in = transform_.interpolate(dif, n, m) / dif;
       double x = dif * Math.sin(Math.PI * in);
		// Reverse returns dif - x, so the output starts and ends at dif and dips to 0 at the
		// midpoint.
		if (reverse_) x = -1*x + dif;
		return (float) x;
	}
	
	public BoomerangInterpolator setDelay(final float delay){ delay_ = delay; return this; }
	public BoomerangInterpolator setPrematureArrival(final float arrive){ preArrive_ = arrive;return this; }
	public BoomerangInterpolator loop(final int i){ loops_ = i; return this; }
	public BoomerangInterpolator reverse(){ reverse_ = !reverse_; return this; }
	public BoomerangInterpolator setTransform(final Interpolator interpolator){ transform_ = interpolator; return this; }
	public Interpolator getTransform(){ return transform_; }
	
	/**
	 * return the type (subclass number) of the interpolator
	 */
	public int getType(){ return BOOMERANG; }
	@Override
	public void save(final BufferedWriter buf) throws IOException
	{
		// Has no parameter of its own, so type, reverse flag, delay and premature arrival are
		// followed directly by the transform's record.
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		transform_.save(buf);

	}
	@Override
	public String getConstructorString()
	{
		String s = "new BoomerangInterpolator()";
		if(delay_ > 0) s += ".setDelay(" + delay_ + ")";
		if(preArrive_ > 0) s += ".setPrematureArrival(" + preArrive_ + ")";
		if(reverse_) s += ".reverse()";
		s += LinearInterpolator.transformTag(transform_);
		return s;
	}
}
