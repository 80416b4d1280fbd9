package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class DecelAccelInterpolator implements Interpolator {
	float period_ = 2f;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();
	
	public DecelAccelInterpolator(float period) {
		period_ = period;
	}
	
	/**
	 * Example: duration 2, delay 0.25 and premature arrival 0.75 give del 0.5, pre 1.5 and m 1. A
	 * premature arrival of 0 means pre = duration.
	 */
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
	
        float m = (duration - (duration - pre)-del);
        
        // Past the arrival point n is held at m, so the result stays at its end value.
        if (n >= pre - del)
            n = m;

		// With period 2 and m 1, a is change/2π, whatever m is, and w is 2π. sin(n·w) is 0 at n=0,
		// and at n=m only for a whole-number period, so then both ends come from transform_ alone.
		double a = (change / (double)period_ / Math.PI); //amplitude of the sine offset
		double w = ((double)period_/m * Math.PI); //angular frequency
        
        // transform_ sees the delay-adjusted time and span, and applies its own delay and arrival
        // on top.
        double inter = transform_.interpolate(change, n, m);
        double sin = a * Math.sin(n*w);
        
		double fx = inter + sin;
        // Together these give change - fx, so when fx runs from 0 to change the output runs from
        // change to 0.
        if (reverse_)
        	fx *= -1;
        if (reverse_)
            fx += change;
        
        return (float)fx;
	}

	public DecelAccelInterpolator setDelay(float delay) {
		delay_ = delay; 
		return this;
	}
	
	public DecelAccelInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive; 
		return this;
	}
	
	public DecelAccelInterpolator loop(int loops) {
		loops_ = loops; 		
		return this;
	}
	
	public DecelAccelInterpolator reverse() {
		reverse_ =  !reverse_; 
		return this;
	}
	
	public DecelAccelInterpolator setTransform(Interpolator transform) {
		transform_ = transform; 
		return this;
	}
	
	public Interpolator getTransform() {
		return transform_;
	}
	
	public int getType() {
		return DECEL_ACCEL;
	}
	
	public void setPeriod(float period) {
        period_ = period;
    }
	
    /**
     * Fields are colon-separated in this order after the type code; a reader must use the same
     * order.
     */
    public void save(BufferedWriter buf) throws IOException {
        //type, reverse, delay, preArrive, period, transform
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
    
    public String getConstructorString() {
       // Builds Java source that recreates this object. Delay and arrival appear only when
       // positive, so defaults are left out.
       String str = "new DecelAccelInterpolator(" + period_ + ")"; //constructor and period
       //then process tags
       if (delay_ > 0)
           str += ".setDelay(" + delay_+ ")";
       if (preArrive_ > 0)
           str += ".setPrematureArrival(" + preArrive_ + ")";
       if (reverse_)
           str += ".reverse()";
       str += LinearInterpolator.transformTag(transform_);
       return str;
   }
}
