/*
 * Holds the data and settings for one chart: its ChartData, center text, a refresh flag, a start
 * and end timestamp and a month-or-day mode. Each timestamp fills itself in on read while it is 0
 * or below.
 */
package com.pellevex.yypay.bean;

import com.github.mikephil.charting.data.ChartData;

public class ChartItemBean {
    private ChartData chartData;
    private String centerText;
    private boolean isRefresh;
    //起始时间与结束时间，默认为当天起始
    private long startTime = 0;
    private long endTime = 0;
    /**
     * RADIO_NONE equals RADIO_DAY, so the default mode is 2 and cannot be told apart from day
     * mode.
     */
    private int radioTimeType = RADIO_NONE;
    public final static int RADIO_MONTH = 1;
    public final static int RADIO_DAY = 2;
    public final static int RADIO_NONE = RADIO_DAY;

    public ChartData getChartData() {
        return chartData;
    }
    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }
    public String getCenterText() {
        return centerText;
    }
    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }
    public boolean isRefresh() {
        return isRefresh;
    }
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
    public int getRadioTimeType() {
        return radioTimeType;
    }
    public void setRadioTimeType(int radioTimeType) {
        this.radioTimeType = radioTimeType;
    }
    public long getStartTime() {
    	// The replacement is stored, so later reads return it without calling TimeUtils again;
    	// setting 0 brings the default back on the next read.
    	if (startTime <= 0) {
			startTime = TimeUtils.getCurDayTimestamp();
		}
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public long getEndTime() {
    	// An end of 0 or below is replaced on first read by the current day's short timestamp,
    	// and the replacement is stored.
    	if (endTime <= 0) {
			endTime = TimeUtils.toShortTimestamp(TimeUtils.getCurDayTimestamp());
		}
    	
        return endTime;
    }
    /**
     * Expects at least two elements, with index 0 as the start and index 1 as the end. A shorter
     * array throws, and further elements are ignored.
     */
    public void setTimes(long[] times) {
		this.startTime = times[0];
		this.endTime = times[1];
	}
    public void setTimes(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
