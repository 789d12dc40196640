/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {

	public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
		super(xVals, dataSets);
	}

	@Override
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (ILineDataSet set : dataSets) {
			min = Math.min(min, set.getYMin());
		}
		return dataSets.isEmpty() ? 0f : min;
	}

	@Override
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (ILineDataSet set : dataSets) {
			max = Math.max(max, set.getYMax());
		}
		return dataSets.isEmpty() ? 0f : max;
	}
}
