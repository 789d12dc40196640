/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line's entries, their range, and how the line is drawn. */
public class LineDataSet implements ILineDataSet {

	private List<Entry> entries;
	private String label;
	private int color = 0xFF2974C7;
	private int circleColor = 0xFF2974C7;
	private int fillColor = 0xFF2974C7;
	private int fillAlpha = 85;
	private float lineWidth = 1f;
	private float circleRadius = 4f;
	private float valueTextSize = 9f;
	private float cubicIntensity = 0.2f;
	private boolean drawCircleHole = true;
	private boolean drawFilled;
	private boolean drawValues = true;
	private boolean dashedLine;
	private boolean dashedHighlightLine;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	@Override
	public int getEntryCount() {
		return entries.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return entries.get(index);
	}

	@Override
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (Entry e : entries) {
			min = Math.min(min, e.getVal());
		}
		return entries.isEmpty() ? 0f : min;
	}

	@Override
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (Entry e : entries) {
			max = Math.max(max, e.getVal());
		}
		return entries.isEmpty() ? 0f : max;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public float getCircleRadius() {
		return circleRadius;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public void setFillAlpha(int alpha) {
		this.fillAlpha = alpha;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public void setCircleRadius(float radius) {
		this.circleRadius = radius;
	}

	public void setCircleSize(float size) {
		this.circleRadius = size;
	}

	public void setDrawCircleHole(boolean enabled) {
		this.drawCircleHole = enabled;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}

	public void setDrawFilled(boolean filled) {
		this.drawFilled = filled;
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}

	public void setCubicIntensity(float intensity) {
		this.cubicIntensity = intensity;
	}

	public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
		this.dashedHighlightLine = true;
	}

	public void disableDashedLine() {
		this.dashedLine = false;
	}
}
