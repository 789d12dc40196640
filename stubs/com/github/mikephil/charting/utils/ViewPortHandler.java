/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

	private float maxScaleX = Float.MAX_VALUE;
	private float maxScaleY = Float.MAX_VALUE;

	public void setMaximumScaleX(float scale) {
		maxScaleX = scale;
	}

	public void setMaximumScaleY(float scale) {
		maxScaleY = scale;
	}
}
