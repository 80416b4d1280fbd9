/*
 * Maps a pluggable transform's progress onto one full sine cycle of amplitude dif, starting at a
 * phase offset, within the shared delay and premature-arrival window. The constructor takes the
 * offset in turns and stores it as radians in offset_, which interpolate, save and
 * getConstructorString all read. The builder setters return this for chaining.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class CircleInterpolator implements Interpolator
{
	float offset_							= 0;
	float delay_							= 0;
	float preArrive_						= 0;
	int loops_								= 0;
	int loopsCount_							= 0;
	boolean reverse_						= false;
	private Interpolator transform_			= new LinearInterpolator();
	
	/**
	 * Example: an offset of 0.25 turns is stored as pi/2, so at zero progress the sine is 1 and
	 * the output starts at dif.
	 */
	public CircleInterpolator(final float offset){ offset_ = (float) (2f * offset * Math.PI); }
	
	@Override
	public float interpolate(float dif, float n, float m)
	{
       float arriveEnd_ = m*preArrive_;
       float delay = m*delay_;
       if (!(arriveEnd_ > delay)) arriveEnd_ = m;
       if (!(arriveEnd_ < m)) arriveEnd_ = m;
       if (delay < 0) delay = 0;
       if (delay > arriveEnd_) delay = arriveEnd_;
      
       n = n - delay;
       if (!(n > 0)) n=0;
       m = m - (m - arriveEnd_) - delay;
       if (n >= arriveEnd_ - delay) n = m;
       
      // The transform's value over dif gives the progress fraction; a fraction of 1 adds a full
      // 2*pi to the phase.
      float in = transform_.interpolate(dif, n, m) / dif;
      // With no offset, a fraction of 0.25 gives dif, 0.5 gives 0, 0.75 gives -dif, and 1 returns
      // to 0.
      float x = (float) (dif * ( Math.sin(offset_ + (Math.PI * 2d * in))));
		// Unlike the sibling interpolators, reverse negates the value rather than mirroring it
		// about dif, giving the same cycle upside down.
		if (reverse_) x = (float) (-1f * dif * Math.sin(offset_ + (2f * Math.PI * in)));
		return x;
	}
	
	public CircleInterpolator setDelay(final float delay){ delay_ = delay; return this; }
	public CircleInterpolator setPrematureArrival(final float arrive){ preArrive_ = arrive;return this; }
	public CircleInterpolator loop(final int i){ loops_ = i; return this; }
	public CircleInterpolator reverse(){ reverse_ = !reverse_; return this; }
	public CircleInterpolator setTransform(final Interpolator interpolator){ transform_ = interpolator; return this; }
	public Interpolator getTransform(){ return transform_; }
	
	/**
	 * return the type (subclass number) of the interpolator
	 */
	public int getType(){ return CIRCLE; }
	/**
	 * Writes its argument straight into offset_, without the turn-to-radian scaling the
	 * constructor applies.
	 */
	public void setOffset(final float offset){ offset_ = offset; }
	@Override
	public void save(final BufferedWriter buf) throws IOException
	{
		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		// The offset is written in its stored radian form, not in turns.
		buf.write(Float.toString(offset_));
		buf.write(":");
		transform_.save(buf);
	}
	@Override
	public String getConstructorString()
	{
		// The constructor takes turns, so the stored radians are given back as turns.
		String s = "new CircleInterpolator(" + (float) (offset_ / (2f * Math.PI)) + ")";
		if(delay_ > 0) s += ".setDelay(" + delay_ + ")";
		if(preArrive_ > 0) s += ".setPrematureArrival(" + preArrive_ + ")";
		if(reverse_) s += ".reverse()";
		s += LinearInterpolator.transformTag(transform_);
		return s;
	}
}
