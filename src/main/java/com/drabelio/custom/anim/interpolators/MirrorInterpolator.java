/*
 * Plays a wrapped interpolator forward up to a turning point and then backward to its start within
 * the same active window, so the output rises to change and returns towards 0. The turning point
 * is the value the transform gives halfway through a unit run, scaled by the window length. save
 * and getConstructorString nest the output of the wrapped interpolator and of the transform inside
 * this one's own.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class MirrorInterpolator implements Interpolator {
	Interpolator interpolator_;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
    //sets the point at which the interpolator turns around:
    //before it, the interpolator runs forward;
	//after it, the interpolator runs backward over the remaining time.
	Interpolator transform_ = new LinearInterpolator();
	
	public MirrorInterpolator(Interpolator interpolator) {
		interpolator_ = interpolator;
	}
	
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
		
	    if (n >= pre - del)
	        n = m;
		
		//turning point within the duration
		float mid = m * transform_.interpolate(1,1,2);
		
		float a = 0;
		
		// After mid the wrapped interpolator gets m − n as its time over the remaining m − mid, so
		// it runs backward. With m 2, mid 1 and n 1.5 it is asked for time 0.5 of 1, which is half
		// the change under a linear one.
		if (n < mid)
			a = interpolator_.interpolate(change,n,mid);
		else
			a = interpolator_.interpolate(change,m - mid - (n-mid),m - mid);
		
		if (reverse_)
			a = change - a;
		return a;
	}

	public MirrorInterpolator setDelay(float delay) {
		delay_ = delay; 
		return this;
	}
	
	public MirrorInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive; 
		return this;
	}
	
	public MirrorInterpolator loop(int loops) {
		loops_ = loops; 		
		return this;
	}
	
	public MirrorInterpolator reverse() {
		reverse_ =  !reverse_; 
		return this;
	}
	
	public MirrorInterpolator setTransform(Interpolator transform) {
		transform_ = transform; 
		return this;
	}

	public Interpolator getTransform() {
		return transform_;
	}
	
	public int getType() {
		return MIRROR;
	}
	
	public void setInterpolator(Interpolator interpolator) {
        interpolator_ = interpolator;
    }
	
    public void save(BufferedWriter buf) throws IOException {
        //type, reverse, delay, preArrive, wrapped interpolator, transform
        buf.write(Integer.toString(getType()));
        buf.write(":");
        buf.write(Boolean.toString(reverse_));
        buf.write(":");
        buf.write(Float.toString(delay_));
        buf.write(":");
        buf.write(Float.toString(preArrive_));
        buf.write(":");
        // The wrapped interpolator writes its own colon-separated fields here, so the number of
        // fields in the record depends on its type.
        interpolator_.save(buf);
        buf.write(":");
        transform_.save(buf);
    }
    
    public String getConstructorString() {
       String str = "new MirrorInterpolator(" + interpolator_.getConstructorString() + ")";
       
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
