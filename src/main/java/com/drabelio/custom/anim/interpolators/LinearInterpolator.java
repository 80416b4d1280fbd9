/*
 * Gives the straight-line interpolation that several other interpolators use as their default
 * transform. interpolate maps time into a window set by delay and premature arrival, both given as
 * fractions of duration, and returns the matching share of change. save and getConstructorString
 * write those settings out, and transformTag lets other classes leave out a default transform.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class LinearInterpolator implements Interpolator {
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	
	public float interpolate(float change, float time, float duration) {
		//delay and premature arrival are fractions of the duration
		float pre = duration*preArrive_;
        float del = duration*delay_;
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
	
        // m equals pre − del. With duration 2, delay 0.25 and premature arrival 0.75, pre is 1.5,
        // del is 0.5 and m is 1, so time 1 gives n 0.5 and half the change.
        float m = (duration - (duration - pre)-del);
		
        float d = change;
        
	    if (n >= pre - del)
	        n = m;

	    // A delay of 1 or more leaves m at 0, and the quotient becomes NaN.
	    d = (n*d/m);
	    
	    if (reverse_)
	    	d *= -1;
        if (reverse_)
            d += change;
        
		return d;
	}

	public LinearInterpolator setDelay(float delay) {
		delay_ = delay; 
		return this;
	}
	
	public LinearInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive; 
		return this;
	}
	
	public LinearInterpolator loop(int loops) {
		loops_ = loops; 		
		return this;
	}
	
	public LinearInterpolator reverse() {
		reverse_ =  !reverse_; 
		return this;
	}
	
	public LinearInterpolator setTransform(Interpolator transform) {
		return this;
	}
	
	public Interpolator getTransform() {
		return null;
	}
	
	public int getType() {
		return LINEAR;
	}

    public void save(BufferedWriter buf) throws IOException {
        //type, reverse, delay, preArrive
        buf.write(Integer.toString(getType()));
        buf.write(":");
        buf.write(Boolean.toString(reverse_));
        buf.write(":");
        buf.write(Float.toString(delay_));
        buf.write(":");
        buf.write(Float.toString(preArrive_));
    }
    
    /**
     * The tag that gives a constructor string its transform, or nothing for the default linear
     * one.
     */
    static String transformTag(Interpolator transform) {
       String str = transform.getConstructorString();
       // The test compares strings, so any LinearInterpolator with no positive delay, no positive
       // premature arrival and no reverse counts as the default.
       return str.equals(new LinearInterpolator().getConstructorString()) ? "" : ".setTransform(" + str + ")";
    }
    
    public String getConstructorString() {
       String str = "new LinearInterpolator()";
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
