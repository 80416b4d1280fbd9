/*
 * Maps elapsed time to the transform curve plus half a sine wave, which pushes the motion ahead
 * early and eases it at the end. The sine is 0 at both ends of the window, so the start and end
 * values are the transform's own. interpolate narrows total to the delay/premature-arrival window
 * and clamps time into it first. save and getConstructorString write delay, premature arrival,
 * reverse and the transform.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class SmoothDecelInterpolator implements Interpolator {
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();

	@Override
	public float interpolate(float change, float time, float total) {
		float maxT = total * preArrive_;
		float offset = total * delay_;
		maxT = maxT > offset ? maxT : total;
		maxT = maxT < total ? maxT : total;

		offset = offset < 0 ? 0 : offset;
		offset = offset > maxT ? maxT : offset;
		float t = time - offset > 0 ? time - offset : 0;
		time = total - (total - maxT) - offset;

		// amp is change/π, whatever the window's length, so the speed ends at 0; change 10 gives
		// about 3.18.
		double amp = change / Math.PI;

		// π over the window length, so the sine argument runs from 0 to π across the window and
		// the sine never drops below 0.
		double period = 1.0 / time * Math.PI;

		// A t past the window's end is pinned to its length, where the sine returns to 0.
		t = t >= maxT - offset ? time : t;

		// Half a period of a sine laid over the transform
		double result = transform_.interpolate(change, t, time)
				+ Math.sin(t * period) * amp;

		if (reverse_) {
			// change - result mirrors the curve about change / 2.
			result = -1.0 * result + change;
		}

		return (float) result;
	}

	@Override
	public SmoothDecelInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public SmoothDecelInterpolator setPrematureArrival(float preArrive) {
		preArrive_ = preArrive;
		return this;
	}

	@Override
	public SmoothDecelInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public SmoothDecelInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public SmoothDecelInterpolator setTransform(Interpolator interpolator) {
		this.transform_ = interpolator;
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return transform_;
	}

	@Override
	public int getType() {
		return SMOOTH_DECEL;
	}

	@Override
	public void save(BufferedWriter buf) throws IOException {

		buf.write(Integer.toString(getType()));
		buf.write(":");
		buf.write(Boolean.toString(reverse_));
		buf.write(":");
		buf.write(Float.toString(delay_));
		buf.write(":");
		buf.write(Float.toString(preArrive_));
		buf.write(":");
		// The transform's record follows the fourth colon, as there is no period field.
		transform_.save(buf);
	}

	@Override
	public String getConstructorString() {

		String out = "new SmoothDecelInterpolator()";
		if (delay_ > 0.f) {
			out = out + ".setDelay(" + delay_ + ")";
		}
		if (preArrive_ > 0.f) {
			out = out + ".setPrematureArrival(" + preArrive_ + ")";
		}

		if (reverse_) {
			out = out + ".reverse()";
		}

		out += LinearInterpolator.transformTag(transform_);
		return out;

	}
}
