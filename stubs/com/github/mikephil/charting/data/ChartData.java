/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and data sets of a chart, with the range over all sets. */
public abstract class ChartData<T> {

	protected List<String> xVals;
	protected List<T> dataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public int getDataSetCount() {
		return dataSets == null ? 0 : dataSets.size();
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public abstract float getYMin();

	public abstract float getYMax();
}
