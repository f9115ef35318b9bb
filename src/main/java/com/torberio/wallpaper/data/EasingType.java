package com.torberio.wallpaper.data;

public class EasingType
{
	/**
	 * Direction of an easing curve. INOUT covers both the start and the end.
	 */
	public enum Type
	{
		IN,
		OUT,
		INOUT
	}
}
