/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

	int getEntryCount();

	Entry getEntryForIndex(int index);

	float getYMin();

	float getYMax();

	int getColor();

	float getLineWidth();
}
