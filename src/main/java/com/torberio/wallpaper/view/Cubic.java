package com.torberio.wallpaper.view;

public class Cubic {
	/**
	 * Easing equation function for a cubic (t^3) easing out: decelerating from zero velocity.
	 * @param t The value used to interpolate the animation between a <code>start</code> value and <code>end</code> value
	 * @param b The starting value for the animation
	 * @param e The ending value for the animation
	 * @param d The duration of the animation
	 * @return The correct value
	 */
	
	public static float easeOut(float t, float b, float e , float d) {
		// t/d - 1 runs from -1 to 0, so the result goes from b at t=0 to b+e at t=d. At t=d/2 it
		// is b+0.875e.
		return e *((t=t/ d-1)*t*t + 1) + b;
	}
}
