/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		Linear, EaseInOutQuart
	}
}
