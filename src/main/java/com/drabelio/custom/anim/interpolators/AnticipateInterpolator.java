/*
 * Produces a curve that first dips away from the target and then rises to it along a parabola,
 * within the shared delay and premature-arrival window. anticipate_ sets how deep the dip is.
 * Positive and negative dif take separate branches, so the dip always points away from the
 * target's sign. It takes no transform: setTransform ignores its argument, getTransform returns
 * null, and save writes no transform record.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class AnticipateInterpolator implements Interpolator
{
	float anticipate_				= 1.2f;
	float delay_					= 0;
	float preArrive_				= 0;
	int loops_						= 0;
	int loopsCount_					= 0;
	boolean reverse_				= false;
	
	public AnticipateInterpolator(final float anticipate){ anticipate_ = anticipate; }
	
	@Override
	public float interpolate(float dif, float n, float m)
	{
       // Window rules match the sibling interpolators; with zero delay and arrival the window is
       // the whole step.
       float arriveEnd_ = m * preArrive_;
       float delay = m * delay_;
       if (!(arriveEnd_ > delay)) arriveEnd_ = m;
       if (!(arriveEnd_ < m)) arriveEnd_ = m;
       if (delay < 0) delay = 0;
       if (delay > arriveEnd_) delay = arriveEnd_;
      
       n = n - delay;
       if (!(n > 0)) n=0;
       m = m - (m - arriveEnd_) - delay;
       if (n >= arriveEnd_ - delay) n = m;
    
       // In both branches tension ends up as anticipate_ times the size of dif; this first value
       // only matters as the base of the += in the else branch.
       float tension = anticipate_ * dif - dif;
       double x;
       if (dif < 0)
       {
    	   // Computes the same curve as the positive branch, using the size of dif, and the sign
    	   // flip below turns it into a path from 0 to dif that first rises above 0.
    	   tension = -anticipate_ * dif;
   	       float lowx = (float) (-1f * Math.sqrt((tension + dif) * tension) + tension) / (-dif / m);
   	       x = tension * Math.pow(( (-1*( n - m)) - ((lowx))) / ((lowx)), 2f) - tension -dif;
    	   // In this branch reverse is applied before the sign flip, so it mirrors about -dif.
    	   if (reverse_) x = -1 *x - dif;
    	   x = -1f * (float) x; // inverting
       }
       else
       {
    	   tension += dif;
   	       // For dif=10 and anticipate_ 1.2, tension is 12 and lowx is about 0.71*m, so x is 0 at
   	       // n=0, bottoms out at -2 (that is, (1 - anticipate_)*dif) near n=0.29*m, and reaches 10
   	       // at n=m. An anticipate_ of exactly 1 gives dif*(n/m)^2, and below 1 the square root's
   	       // argument is negative.
   	       float lowx = (float) (-1f * Math.sqrt((tension - dif) * tension) + tension) / (dif / m);
   	       x = tension * Math.pow(( (-1*( n - m)) - (lowx)) / (lowx), 2f) - tension + dif;
    	   if (reverse_) x = -1*x + dif;
       }
       
		return (float) x;
	}
	
	public AnticipateInterpolator setDelay(final float delay){ delay_ = delay; return this; }
	public AnticipateInterpolator setPrematureArrival(final float arrive){ preArrive_ = arrive;return this; }
	public AnticipateInterpolator loop(final int i){ loops_ = i; return this; }
	public AnticipateInterpolator reverse(){ reverse_ = !reverse_; return this; }
	public AnticipateInterpolator setTransform(final Interpolator interpolator){ return this; }
	public Interpolator getTransform(){ return null; }
	
	/**
	 * return the type (subclass number) of the interpolator
	 */
	public int getType(){ return ANTICIPATE; }
	public void setAnticipate(final float anticipate){ anticipate_ = anticipate; }
	@Override
	public void save(final BufferedWriter buf) throws IOException
	{
		// Writes type, reverse flag, delay, premature arrival and anticipate_, colon-separated,
		// with no trailing colon and no transform record.
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		buf.write(Float.toString(anticipate_));
	}
	@Override
	public String getConstructorString()
	{
		String s = "new AnticipateInterpolator(" + anticipate_ + ")";
		if(delay_ > 0) s += ".setDelay(" + delay_ + ")";
		if(preArrive_ > 0) s += ".setPrematureArrival(" + preArrive_ + ")";
		if(reverse_) s += ".reverse()";
		return s;
	}
}
