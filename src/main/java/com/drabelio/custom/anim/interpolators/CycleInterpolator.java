/*
 * Stores a cycle count and the shared timing settings behind the Interpolator interface.
 * interpolate clamps the delay and premature-arrival times into the duration and then returns 0
 * for every input, and save and getConstructorString write nothing.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class CycleInterpolator implements Interpolator {
	float overshoot_ = 10;
	float period_ = 2f;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int cycles_ = 1;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	
	public CycleInterpolator(int cycles) {
		cycles_ = cycles;
	}
	
	public float interpolate(float change, float time, float duration) {

        //check timings
        float pre = preArrive_;
        // Delay and premature arrival are taken here as absolute times, not scaled by duration as
        // in the other interpolators.
        float del = delay_;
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

        // Reduces to pre minus del, the length of the active window.
        float m = (duration - (duration - pre)-del);

		return 0;
	}
	
	public CycleInterpolator setDelay(float delay) {
		delay_ = delay; 
		return this;
	}
	
	public CycleInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive; 
		return this;
	}
	
	public CycleInterpolator loop(int loops) {
		loops_ = loops; 		
		return this;
	}
	
	public CycleInterpolator reverse() {
		reverse_ =  !reverse_; 
		return this;
	}
	
	public CycleInterpolator setTransform(Interpolator transform) {
		return this;
	}
	
	public Interpolator getTransform() {
		return null;
	}

	public int getType() {
		return 0;
	}

    public void save(BufferedWriter buf) throws IOException {}
	public String getConstructorString() {return null;}

}
