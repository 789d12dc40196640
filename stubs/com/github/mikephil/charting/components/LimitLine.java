/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** A horizontal line at a value of the y axis. */
public class LimitLine {

	public enum LimitLabelPosition {
		LEFT_TOP, RIGHT_TOP
	}

	private float limit;
	private String label;
	private float lineWidth = 2f;
	private int lineColor = 0xFFED5B5B;
	private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;
	private boolean dashed;

	public LimitLine(float limit, String label) {
		this.limit = limit;
		this.label = label;
	}

	public float getLimit() {
		return limit;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setLineColor(int color) {
		lineColor = color;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		dashed = true;
	}

	public void setLabelPosition(LimitLabelPosition position) {
		labelPosition = position;
	}
}
