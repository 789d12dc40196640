/*
 * Wraps a line chart view that fixes its look and touch behaviour once at construction, then
 * restyles and loads data each time setCustomData is called. The constructor sets the axes, zoom
 * limits and marker. setCustomData clears the chart and styles the first one or two data sets.
 * With a single set it adds an average line, then pads the y range and starts an x animation.
 */
package com.pellevex.yypay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.pellevex.yypay.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class MyChartLine extends LineChart {

    private final static String TAG = MyChartLine.class.getSimpleName();

    /**
     * Allows horizontal drag and zoom up to twice the default scale while keeping vertical scaling
     * off. It hides the legend and right axis, and draws the left axis without labels or grid
     * lines.
     */
    public MyChartLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescription("");
        setNoDataText("");
        Paint infoPaint = getPaint(Chart.PAINT_INFO);
        infoPaint.setColor(getResources().getColor(R.color.color_black_tint));
        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(true);
        setScaleXEnabled(true);
        setScaleYEnabled(false);
        // 如果禁用,可以分别在x轴和y轴上的zoom
        setPinchZoom(true);
        getViewPortHandler().setMaximumScaleY(2f);
        getViewPortHandler().setMaximumScaleX(2f);
        MyMarkerView mv = new MyMarkerView(context, R.layout.view_marker);
        setMarkerView(mv);
        getLegend().setEnabled(false);
        // Adds 30 units of padding on the left and right so points at either end are not drawn
        // against the view edges.
        setExtraOffsets(30, 0, 30, 0);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setLabelsToSkip(0);
        xAxis.resetLabelsToSkip();

        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(true);
        leftAxis.setDrawLabels(false);
        getAxisRight().setEnabled(false);
    }


    /**
     * Clears first, so a null or non-line argument leaves the chart empty rather than showing old
     * data. Only data with one or two sets gets styled. With any other count both references stay
     * null, so the sets keep their own styling and no average line is added.
     */
    public void setCustomData(ChartData data) {
        this.clear();
        if (data == null) {
            return;
        }
        if (!(data instanceof LineData)) {
            return;
        }
        LineData lineData = (LineData) data;
        final int setCount = data.getDataSetCount();
        LineDataSet dataSet1 = null;
        LineDataSet dataSet2 = null;
        if (setCount == 1) {
            dataSet1 = (LineDataSet) lineData.getDataSets().get(0);
        } else if (setCount == 2) {
            dataSet1 = (LineDataSet) lineData.getDataSets().get(0);
            dataSet2 = (LineDataSet) lineData.getDataSets().get(1);
        }
        // The first set is drawn as an unfilled blue line with hollow circles, a dashed highlight
        // line and no value labels.
        if (dataSet1 != null) {
            dataSet1.enableDashedHighlightLine(10f, 5f, 0f);
            dataSet1.disableDashedLine();
            dataSet1.setColor(getResources().getColor(R.color.yyblue));
            dataSet1.setCircleColor(getResources().getColor(R.color.yyblue));
            dataSet1.setFillColor(getResources().getColor(R.color.yyblue_s));
            dataSet1.setFillAlpha(255);
            dataSet1.setLineWidth(3f);
            dataSet1.setCircleRadius(5f);
            dataSet1.setDrawCircleHole(true);
            dataSet1.setValueTextSize(9f);
            dataSet1.setDrawFilled(false);
            dataSet1.setDrawValues(false);
            dataSet1.setCubicIntensity(0.2f);
            dataSet1.setCircleSize(5f);
        }

        // The second set uses the same line, circle and highlight settings but is filled beneath
        // in its own colour at full alpha.
        if (dataSet2 != null) {
            dataSet2.enableDashedHighlightLine(10f, 5f, 0f);
            dataSet2.disableDashedLine();
            dataSet2.setColor(getResources().getColor(R.color.color_btn_logout));
            dataSet2.setCircleColor(getResources().getColor(R.color.color_red));
            dataSet2.setFillColor(getResources().getColor(R.color.color_btn_logout));
            dataSet2.setFillAlpha(255);
            dataSet2.setLineWidth(3f);
            dataSet2.setCircleRadius(5f);
            dataSet2.setDrawCircleHole(true);
            dataSet2.setValueTextSize(9f);
            dataSet2.setDrawFilled(true);
            dataSet2.setDrawValues(false);
        }

        YAxis leftAxis = getAxisLeft();
        // Removing earlier limit lines keeps repeated calls from stacking one average line per
        // call.
        leftAxis.removeAllLimitLines();
        if (setCount == 1) {
            if (dataSet1 != null) {
                // dashed limit line at the average value of the single data set
                float total = 0;
                // For values 2, 4 and 6 the total is 12 and the line sits at 4; with no entries
                // the division gives NaN.
                for (int i = 0; i < dataSet1.getEntryCount(); i++) {
                    total = total + dataSet1.getEntryForIndex(i).getVal();
                }
                LimitLine ll1 = new LimitLine(total / (float) dataSet1.getEntryCount(), "");
                ll1.setLineWidth(1f);
                ll1.enableDashedLine(10f, 10f, 0f);
                ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll1.setLineColor(Color.parseColor("#cccccc"));
                leftAxis.addLimitLine(ll1);
            }
        }
        // Pads the visible range: a data maximum of 50 gives an axis top of 60, and a minimum of
        // 10 gives a bottom of 7.
        leftAxis.setAxisMaxValue(lineData.getYMax() * 1.2f);
        leftAxis.setAxisMinValue(lineData.getYMin() * 0.7f);
        setData(lineData);

        // The data is set before the 1500 ms x animation so the animation plays over the new
        // values.
        animateX(1500, Easing.EasingOption.EaseInOutQuart);
    }
}
