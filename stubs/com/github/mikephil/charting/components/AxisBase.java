/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends Legend {

	protected boolean drawGridLines = true;
	protected boolean drawLabels = true;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}
}
