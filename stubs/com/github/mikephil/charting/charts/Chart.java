/*
 * Stand-in for MPAndroidChart 2.x (not served by any registry here): only the members this app
 * calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The chart view: holds the data, draws it through drawData, and turns a tap into the selected
 * entry that its OnChartValueSelectedListener is told of.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

	public static final int PAINT_INFO = 7;

	protected T mData;
	protected Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected String mDescription = "";
	protected String mNoDataText = "No chart data available.";
	protected boolean mTouchEnabled = true;
	/**
	 * These flags are stored but nothing here drags or zooms, while in MPAndroidChart they let the
	 * chart be dragged and scaled.
	 */
	protected boolean mDragEnabled = true;
	protected boolean mScaleXEnabled = true;
	protected boolean mScaleYEnabled = true;
	protected boolean mPinchZoom;
	protected float[] mExtraOffsets = new float[4];
	protected MarkerView mMarkerView;
	protected Highlight mHighlight;
	protected float mPhaseX = 1f;
	private Legend mLegend = new Legend();
	private ViewPortHandler mViewPortHandler = new ViewPortHandler();
	private OnChartValueSelectedListener mSelectionListener;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInfoPaint.setTextAlign(Paint.Align.CENTER);
		mInfoPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setData(T data) {
		mData = data;
		mHighlight = null;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void clear() {
		mData = null;
		mHighlight = null;
		invalidate();
	}

	public Paint getPaint(int which) {
		return which == PAINT_INFO ? mInfoPaint : null;
	}

	/**
	 * The description is stored but never drawn here; MPAndroidChart draws it on the chart.
	 */
	public void setDescription(String description) {
		mDescription = description;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleXEnabled = enabled;
		mScaleYEnabled = enabled;
	}

	public void setScaleXEnabled(boolean enabled) {
		mScaleXEnabled = enabled;
	}

	public void setScaleYEnabled(boolean enabled) {
		mScaleYEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	public ViewPortHandler getViewPortHandler() {
		return mViewPortHandler;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setMarkerView(MarkerView markerView) {
		mMarkerView = markerView;
	}

	public void setExtraOffsets(float left, float top, float right, float bottom) {
		float density = getResources().getDisplayMetrics().density;
		mExtraOffsets = new float[] { left * density, top * density, right * density, bottom * density };
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	/**
	 * The easing argument is ignored and an accelerate-decelerate curve is always used, while
	 * MPAndroidChart animates with the easing given.
	 */
	public void animateX(int durationMillis, Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** The entry at the x index nearest to the given x pixel, or null. */
	protected abstract Entry getEntryAt(float x);

	protected abstract void drawData(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mData.getDataSetCount() == 0) {
			canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
			return;
		}
		drawData(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || mData == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Entry entry = getEntryAt(event.getX());
			if (entry == null) {
				mHighlight = null;
				if (mSelectionListener != null) {
					mSelectionListener.onNothingSelected();
				}
			} else {
				mHighlight = new Highlight(entry.getXIndex(), 0);
				if (mMarkerView != null) {
					mMarkerView.refreshContent(entry, mHighlight);
				}
				if (mSelectionListener != null) {
					mSelectionListener.onValueSelected(entry, 0, mHighlight);
				}
			}
			invalidate();
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
