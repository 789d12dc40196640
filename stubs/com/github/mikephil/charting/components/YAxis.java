/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {

	private List<LimitLine> limitLines = new ArrayList<LimitLine>();
	private Float axisMax;
	private Float axisMin;

	public void addLimitLine(LimitLine line) {
		limitLines.add(line);
	}

	public void removeAllLimitLines() {
		limitLines.clear();
	}

	public List<LimitLine> getLimitLines() {
		return limitLines;
	}

	public void setAxisMaxValue(float max) {
		axisMax = max;
	}

	public void setAxisMinValue(float min) {
		axisMin = min;
	}

	/** The axis range: the values set, or else the data's own. */
	public float getAxisMaximum(float dataMax) {
		return axisMax != null ? axisMax : dataMax;
	}

	public float getAxisMinimum(float dataMin) {
		return axisMin != null ? axisMin : dataMin;
	}
}
