/*
 * Produces an eased value for one step by adding a sine wave to the value of a pluggable transform
 * interpolator, inside a time window shaped by delay and premature-arrival fractions. interpolate
 * takes the total change dif, the elapsed position n and the step length m. The builder setters
 * change the fields it reads and return this for chaining. save and getConstructorString write the
 * same settings and then hand off to the transform.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AccelDecelInterpolator implements Interpolator
{
	float period_					= 2f;
	float delay_  					= 0;
	float preArrive_				= 0;
	int loops_						= 0;
	int loopsCount_				= 0;
	boolean reverse_						= false;
	Interpolator transform_					= new LinearInterpolator();
	
	public AccelDecelInterpolator(final float period){ period_ = period; }
	
	@Override
	public float interpolate(float dif, float n, float m)
	{
       // scale delay and premature arrival to the step length
       float arriveEnd_ = m*preArrive_;
       float delay = m*delay_;
       // An arrival end that is not after the delay, or not before m, falls back to m, and delay
       // is then clamped into 0..end; with both fractions at their zero defaults the window is the
       // whole step.
       if (!(arriveEnd_ > delay)) arriveEnd_ = m;
       if (!(arriveEnd_ < m)) arriveEnd_ = m;
       if (delay < 0) delay = 0;
       if (delay > arriveEnd_) delay = arriveEnd_;
      
       // Example: m=100, delay_ 0.2 and preArrive_ 0.8 give delay 20 and end 80, so m becomes 60
       // and n=50 becomes 30; any n from 80 on is pinned to 60, holding the final value.
       n = n - delay;
       if (!(n > 0)) n=0;
       m = m - (m - arriveEnd_) - delay;
       if (n >= arriveEnd_ - delay) n = m;
      
       double p = period_;
       // kk*n runs from 0 to period_*pi across the window, so for a whole-number period the sine
       // term is zero at both ends; for dif=10, m=60 and period 2, a is pi/6, and at n=15 the
       // value sits about 0.52 below the transform's.
       double a = dif / (m / 2f) / p * Math.PI;
       double kk = p / m * Math.PI;
      
		double tt = transform_.interpolate(dif, n, m);
		double x = tt + (a * Math.sin(-1.f*kk*n));
		// Reverse mirrors the value about dif/2 by returning dif - x.
		if (reverse_) x = -1*x + dif;
		
		return (float) x;
	}
	
	public AccelDecelInterpolator setDelay(final float delay){ delay_ = delay; return this; }
	public AccelDecelInterpolator setPrematureArrival(final float arrive){ preArrive_ = arrive;return this; }
	public AccelDecelInterpolator loop(final int i){ loops_ = i; return this; }
	public AccelDecelInterpolator reverse(){ reverse_ = !reverse_; return this; }
	public AccelDecelInterpolator setTransform(final Interpolator interpolator){ transform_ = interpolator; return this; }
	public Interpolator getTransform(){ return transform_; }
	
	/**
	 * return the type (subclass number) of the interpolator
	 */
	public int getType(){ return ACCEL_DECEL; }
	public void setPeriod(final float period){ period_ = period; }
	@Override
	public void save(final BufferedWriter buf) throws IOException
	{
		// Fields are colon-separated in the order type, reverse flag, delay, premature arrival,
		// period, and the transform's own record follows the last colon.
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		buf.write(Float.toString(period_));
		buf.write(":");
		transform_.save(buf);
	}
	@Override
	public String getConstructorString()
	{
		String s = "new AccelDecelInterpolator(" + period_ + ")";
		// Delay and premature arrival appear only when positive, so their zero defaults are left
		// out.
		if(delay_ > 0) s += ".setDelay(" + delay_ + ")";
		if(preArrive_ > 0) s += ".setPrematureArrival(" + preArrive_ + ")";
		if(reverse_) s += ".reverse()";
		s += LinearInterpolator.transformTag(transform_);
		return s;
	}
}
