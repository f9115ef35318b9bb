/*
 * Eases progress with a bounce curve built from four arcs of 7.5625·t² that touch 1 at their ends;
 * IN mirrors OUT as 1 − out(1 − t), INOUT joins half-size IN and OUT at t = 0.5, and other types
 * give 0.
 */
package com.torberio.wallpaper.view;

import android.view.animation.Interpolator;

import com.torberio.wallpaper.data.EasingType.Type;

/***
 * 沙滩球效果
 */
public class BounceInterpolator implements Interpolator {

	private Type type;

	public BounceInterpolator(Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float input) {
		return type == Type.IN ? in(input) : type == Type.OUT ? out(input)
				: type == Type.INOUT ? inout(input) : 0;
	}

	private float out(float t) {
		float s = 7.5625f;
		// For example, t = 0.2 falls in the first arc and gives 7.5625 × 0.04 ≈ 0.30.
		if (t < (1 / 2.75))
			return s * t * t;
		if (t < (2 / 2.75))
			return s * (t -= (1.5 / 2.75)) * t + .75f;
		if (t < (2.5 / 2.75))
			return s * (t -= (2.25 / 2.75)) * t + .9375f;
		return s * (t -= (2.625 / 2.75)) * t + .984375f;
	}

	private float in(float t) {
		return 1f - out(1f - t);
	}

	private float inout(float t) {
		if (t < 0.5f)
			return in(t * 2f) * .5f;
		return out(t * 2f - 1f) * .5f + .5f;
	}

}
