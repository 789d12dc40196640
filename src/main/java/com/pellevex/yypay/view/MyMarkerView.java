/*
 * Shows the highlighted chart entry's attached data as text in a marker placed centred over the
 * point and wholly above it. The chart calls refreshContent for each highlight, then asks for the
 * two offsets to place the marker.
 */
package com.pellevex.yypay.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.pellevex.yypay.R;

/**
 * The chart's marker: shows the selected entry's data text above the point.
 */
public class MyMarkerView extends MarkerView {

	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.markerView_text);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// An entry with no attached data shows empty text instead of failing on toString.
		tvContent.setText(e.getData() == null ? "" : e.getData().toString());
	}

	@Override
	public int getXOffset(float xpos) {
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset(float ypos) {
		return -getHeight();
	}
}
