/*
 * Eases animation progress with the back curve: IN dips below 0 before rising, OUT passes 1 before
 * settling, INOUT does both, and other types give 0. An overshot of 0 selects the default 1.70158.
 */
package com.torberio.wallpaper.view;

import android.view.animation.Interpolator;

import com.torberio.wallpaper.data.EasingType.Type;

public class BackInterpolator implements Interpolator {

	private Type type;

	private float overshot;

	public BackInterpolator(Type type, float overshot) {
		this.type = type;
		this.overshot = overshot;
	}

	@Override
	public float getInterpolation(float input) {
		return type == Type.IN ? in(input, overshot) : type == Type.OUT ? out(
				input, overshot) : type == Type.INOUT ? inout(input, overshot)
				: 0;
	}

	private float in(float t, float s) {
		if (s == 0) {
			s = (float) 1.70158;
		}
		// With s = 1.70158 and t = 0.5 this gives 0.25 × (1.351 − 1.702) ≈ −0.088, the dip below
		// 0.
		return t * t * ((s + 1) * t - s);
	}

	private float out(float t, float s) {
		if (s == 0) {
			s = (float) 1.70158;
		}
		return 1 * ((t = t / 1 - 1) * t * ((s + 1) * t + s) + 1);
	}

	private float inout(float t, float s) {
		if (s == 0) {
			s = (float) 1.70158;
		}
		// Doubling t lets each half reuse the 0..1 curve, and s grows by 1.525 for the two-sided
		// shape.
		if ((t = t / 1 * 2) < 1)
			return 0.5f * (t * t * (((s *= (1.525)) + 1) * t - s));
		return 0.5f * ((t -= 2) * t * (((s *= (1.525)) + 1) * t + s) + 2);
	}

}
