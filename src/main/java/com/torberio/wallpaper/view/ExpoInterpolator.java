/*
 * Eases progress with a base-2 exponential curve. IN pins t = 0 to exactly 0 because 2^-10 ≈ 0.001
 * otherwise, OUT pins t ≥ 1 to 1, and INOUT does both and halves each side; other types give 0.
 */
package com.torberio.wallpaper.view;

import android.view.animation.Interpolator;

import com.torberio.wallpaper.data.EasingType;
import com.torberio.wallpaper.data.EasingType.Type;

/***
 * 
 * 快速运动效果
 * 
 */
public class ExpoInterpolator implements Interpolator {

	private Type type;

	public ExpoInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float input) {
		return type == Type.IN ? in(input) : type == Type.OUT ? out(input)
				: type == Type.INOUT ? inout(input) : 0;
	}

	private float in(float t) {
		return (float) (t == 0 ? 0f : Math.pow(2, 10 * (t - 1f)));
	}

	private float out(float t) {
		return (float) (t >= 1f ? 1f : (-Math.pow(2, -10 * t) + 1f));
	}

	private float inout(float t) {
		if (t == 0)
			return 0f;

		if (t >= 1f)
			return 1f;

		if ((t = t * 2f) < 1f)
			return (float) (.5 * Math.pow(2, 10 * (t - 1f)));
		// --t moves the doubled time back to 0..1; e.g. input 0.75 gives t = 0.5 and 0.5 × (2 −
		// 2^-5) ≈ 0.984.
		return (float) (.5 * (-Math.pow(2, -10 * --t) + 2));

	}

}
