/*
 * Eases progress with an elastic curve, an exponentially scaled sine that swings around the
 * target. Each variant returns exactly 0 at t = 0 and 1 at t ≥ 1, uses period 0.3 (0.45 for INOUT)
 * when given 0, and raises an amplitude below 1 to 1; other types give 0.
 */
package com.torberio.wallpaper.view;

import android.view.animation.Interpolator;

import com.torberio.wallpaper.data.EasingType.Type;

/***
 * 
 * 弹跳弹力效果
 * 
 * 
 */
public class ElasticInterpolator implements Interpolator {

	private Type type;
	private float amplitude;
	private float period;

	public ElasticInterpolator(Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	@Override
	public float getInterpolation(float input) {
		return type == Type.IN ? in(input, amplitude, period) : type == Type.OUT ? out(
				input, amplitude, period)
				: type == Type.INOUT ? inout(input, amplitude, period)
						: 0;
	}

	private float in(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1f;
		if (p == 0)
			p = .3f;
		// a == 0 is already covered by a < 1; at a = 1 the else branch would give p/(2π)·π/2 = p/4
		// as well, so both branches agree there.
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		// Shifting t by 1 makes the envelope 2^(10(t−1)) grow from about 0.001 to 1, and the
		// leading minus mirrors the OUT curve.
		return (float) -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s)
				* (2 * Math.PI) / p));
	}

	private float out(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1f;
		if (p == 0)
			p = .3f;
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
		// With the defaults and t = 0.5: 2^-5 × sin(2.618) + 1 = 0.03125 × 0.5 + 1 ≈ 1.016, just
		// above 1.
		return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s)
				* (2 * Math.PI) / p) + 1);
	}

	private float inout(float t, float a, float p) {
		float s;
		if (t == 0)
			return 0;

		if (t >= 1)
			return 1f;

		if (p == 0)
			p = 0.45000002f;

		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else
			s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));

		// Doubling t splits the curve at the midpoint; both halves shift t by 1 so the envelope
		// peaks at the join, and the 0.5 factors fit each half into half the range.
		if ((t = t * 2) < 1)
			return (float) (-.5f
					* (a * Math.pow(2, 10 * (t -= 1))
							* Math.sin((t - s) * (2 * Math.PI) / p)));
		return (float) (a * Math.pow(2, -10 * (t -= 1))
				* Math.sin((t - s) * (2 * Math.PI) / p) * .5f + 1);
	}
}
