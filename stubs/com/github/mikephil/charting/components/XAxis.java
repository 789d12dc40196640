/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;
	private boolean avoidFirstLastClipping;
	private int labelsToSkip = -1;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}

	/** Draws every (count + 1)th label. */
	public void setLabelsToSkip(int count) {
		labelsToSkip = Math.max(0, count);
	}

	/** Back to choosing the skip from the room there is. */
	public void resetLabelsToSkip() {
		labelsToSkip = -1;
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}
}
