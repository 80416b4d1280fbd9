/*
 * Produces a decelerating ease: interpolate maps the clamped active window onto a root curve that
 * climbs fast and levels off at the full change, and intensity sets how sharply. save writes the
 * same settings as a colon-separated record and getConstructorString writes them as Java builder
 * code; the transform setter is accepted but has no effect.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class DecelInterpolator implements Interpolator {
	float intensity_ = 1f;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	
	public DecelInterpolator(float intensity) {
		intensity_ = intensity;
	}
	
	public float interpolate(float change, float time, float duration) {
		//delay and premature arrival are fractions of the duration
		float pre =duration*preArrive_;
        float del = duration*delay_;
        // With both fractions at their default 0, pre is not past del, so the window becomes the
        // whole duration.
        if (!(pre > del))
            pre = duration;
        if (pre >= duration)
  		    pre = duration;
        if (del < 0)
            del = 0;
        if (del > pre)
            del = pre;
	
		//calculate starting point
        float n = time - del;
        if (n <= 0)
        	n = 0;
	
        float m = (duration - (duration - pre)-del);
		
	    if (n >= pre - del)
	        n = m;
		// Worked case: c 1, m 1 and n 0.25 give (0.25)^(1/2) = 0.5, which is half the change at a
		// quarter of the time. c 0 gives a straight line, and at n = m the root equals m, so fx
		// equals change.
		float c = intensity_;
		
		//(m^c * n)^(1/(c+1)) rises quickly and flattens out towards m
		double fx = change/m * (Math.pow(Math.pow(m, c) * n, 1d/(c+1d)));
		
		// Reversing maps fx to change − fx, so the output starts at change and falls to 0.
		if (reverse_)
			fx *= -1;
		if (reverse_)
		    fx += change;
        
		return (float)fx;
	}

	public DecelInterpolator setDelay(float delay) {
		delay_ = delay; 
		return this;
	}
	
	public DecelInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive; 
		return this;
	}
	
	public DecelInterpolator loop(int loops) {
		loops_ = loops; 		
		return this;
	}
	
	public DecelInterpolator reverse() {
		reverse_ =  !reverse_; 
		return this;
	}
	
	public DecelInterpolator setTransform(Interpolator transform) {
		return this;
	}
	
	public Interpolator getTransform() {
		return null;
	}
	
	public int getType() {
		return DECEL;
	}
	
	public void setIntensity(float intensity) {
        intensity_ = intensity;
    }

    public void save(BufferedWriter buf) throws IOException {
        //type, reverse, delay, preArrive, intensity
        buf.write(Integer.toString(getType()));
        buf.write(":");
        buf.write(Boolean.toString(reverse_));
        buf.write(":");
        buf.write(Float.toString(delay_));
        buf.write(":");
        buf.write(Float.toString(preArrive_));
        buf.write(":");
        buf.write(Float.toString(intensity_));
    }
    
    public String getConstructorString() {
       String str = "new DecelInterpolator(" + intensity_ + ")"; //constructor and intensity
       //then process tags
       if (delay_ > 0)
           str += ".setDelay(" + delay_+ ")";
       if (preArrive_ > 0)
           str += ".setPrematureArrival(" + preArrive_ + ")";
       if (reverse_)
           str += ".reverse()";
       return str;
   }

}
