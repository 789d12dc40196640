/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws each data set as a line over the x labels, between the axis minimum and maximum. */
public class LineChart extends Chart<LineData> {

	private XAxis mXAxis = new XAxis();
	private YAxis mAxisLeft = new YAxis();
	private YAxis mAxisRight = new YAxis();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	private float left() {
		return getPaddingLeft() + mExtraOffsets[0];
	}

	private float right() {
		return getWidth() - getPaddingRight() - mExtraOffsets[2];
	}

	private float top() {
		return getPaddingTop() + mExtraOffsets[1] + mInfoPaint.getTextSize();
	}

	private float bottom() {
		return getHeight() - getPaddingBottom() - mExtraOffsets[3] - 2 * mInfoPaint.getTextSize();
	}

	private float xPixel(int index) {
		int count = mData.getXVals().size();
		return count <= 1 ? (left() + right()) / 2f : left() + index * (right() - left()) / (count - 1);
	}

	private float yPixel(float value) {
		float max = mAxisLeft.getAxisMaximum(mData.getYMax());
		float min = mAxisLeft.getAxisMinimum(mData.getYMin());
		float range = max - min == 0 ? 1f : max - min;
		return bottom() - (value - min) / range * (bottom() - top());
	}

	@Override
	protected Entry getEntryAt(float x) {
		ILineDataSet set = mData.getDataSets().isEmpty() ? null : mData.getDataSets().get(0);
		if (set == null || set.getEntryCount() == 0) {
			return null;
		}
		Entry nearest = null;
		for (int i = 0; i < set.getEntryCount(); i++) {
			Entry e = set.getEntryForIndex(i);
			if (nearest == null || Math.abs(xPixel(e.getXIndex()) - x) < Math.abs(xPixel(nearest.getXIndex()) - x)) {
				nearest = e;
			}
		}
		return nearest;
	}

	/**
	 * Only the x labels, left-axis limit lines, lines, circles and marker are drawn.
	 * MPAndroidChart also draws y-axis labels, grid lines and the right axis by default.
	 */
	@Override
	protected void drawData(Canvas canvas) {
		int labels = mData.getXVals().size();
		int skip = mXAxis.getLabelsToSkip() >= 0 ? mXAxis.getLabelsToSkip() : labels / 8;
		for (int i = 0; i < labels; i += skip + 1) {
			canvas.drawText(mData.getXVals().get(i), xPixel(i), getHeight() - mInfoPaint.getTextSize() / 2,
					mInfoPaint);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		for (LimitLine line : mAxisLeft.getLimitLines()) {
			mPaint.setColor(line.getLineColor());
			mPaint.setStrokeWidth(1f);
			canvas.drawLine(left(), yPixel(line.getLimit()), right(), yPixel(line.getLimit()), mPaint);
		}
		for (ILineDataSet set : mData.getDataSets()) {
			mPaint.setColor(set.getColor());
			mPaint.setStrokeWidth(set.getLineWidth());
			int shown = Math.round(set.getEntryCount() * mPhaseX);
			for (int i = 1; i < shown; i++) {
				Entry a = set.getEntryForIndex(i - 1);
				Entry b = set.getEntryForIndex(i);
				canvas.drawLine(xPixel(a.getXIndex()), yPixel(a.getVal()), xPixel(b.getXIndex()), yPixel(b.getVal()),
						mPaint);
			}
			if (set instanceof LineDataSet) {
				mPaint.setColor(((LineDataSet) set).getCircleColor());
				for (int i = 0; i < shown; i++) {
					Entry e = set.getEntryForIndex(i);
					canvas.drawCircle(xPixel(e.getXIndex()), yPixel(e.getVal()), ((LineDataSet) set).getCircleRadius(),
							mPaint);
				}
			}
		}
		if (mHighlight != null && mMarkerView != null) {
			Entry e = getEntryAt(xPixel(mHighlight.getXIndex()));
			mMarkerView.draw(canvas, xPixel(e.getXIndex()), yPixel(e.getVal()));
		}
	}
}
