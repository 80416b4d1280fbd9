/*
 * Maps elapsed time to a displacement that swings about change for period_ cycles, with a swing as
 * wide as the gap between the transform curve and change. interpolate narrows total to the
 * delay/premature-arrival window, clamps time into it, and samples the transform, a
 * LinearInterpolator unless replaced, over that window. save writes the settings and then the
 * transform's own record.
 */
package com.drabelio.custom.anim.interpolators;

import java.io.BufferedWriter;
import java.io.IOException;

public class RubberbandInInterpolator implements Interpolator {

	float period_ = 2;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	Interpolator transform_ = new LinearInterpolator();

	public RubberbandInInterpolator(float period) {
		period_ = period;
	}

	@Override
	public float interpolate(float change, float time, float total) {
		float maxT = total * preArrive_;
		float offset = total * delay_;
		// With no premature arrival past the delay start, the window ends at total; total 100 and
		// delay 0.25 give a window of 75.
		maxT = maxT > offset ? maxT : total;
		maxT = maxT < total ? maxT : total;

		offset = offset < 0 ? 0 : offset;
		// A delay that is too large is held at the boundary
		offset = offset > maxT ? maxT : offset;

		// maxT now ends the usable window, which can be shorter than the whole duration

		float t = time - offset;
		t = t > 0 ? t : 0;
		time = total - (total - maxT) - offset;

		float period = period_;

		// A t past the window's end is pinned to its length, so the value stops moving.
		t = t >= maxT - offset ? time : t;

		// Oscillates for period cycles, settling on change
		float i = transform_.interpolate(change, t, time);
		// The cosine is 1 at t 0, so x starts at the transform's first value; if the transform has
		// reached change at the end, the factor is 0 and x lands on change for any period_.
		float x = (float) ((-change + i)
				* Math.cos(2 * period * Math.PI * t / time) + change);
		// change - x mirrors the curve about change / 2.
		if (reverse_) x = -1 * x + change;
		return x;
	}

	@Override
	public RubberbandInInterpolator setDelay(float delay) {
		delay_ = delay;
		return this;
	}

	@Override
	public RubberbandInInterpolator setPrematureArrival(float preArrive) {
		preArrive_ = preArrive;
		return this;
	}

	@Override
	public RubberbandInInterpolator loop(int loops) {
		loops_ = loops;
		return this;
	}

	@Override
	public RubberbandInInterpolator reverse() {
		reverse_ = !reverse_;
		return this;
	}

	@Override
	public RubberbandInInterpolator setTransform(Interpolator interpolator) {
		transform_ = interpolator;
		return this;
	}

	@Override
	public Interpolator getTransform() {
		return transform_;
	}

	@Override
	public int getType() {
		return RUBBERBAND_IN;
	}

	public void setPeriod(float value) {
		this.period_ = value;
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
		buf.write(Float.toString(period_));
		buf.write(":");
		// The transform's record follows the fifth colon.
		transform_.save(buf);
	}

	@Override
	public String getConstructorString() {
		String out = "new RubberbandInInterpolator(" + period_ + ")";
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
