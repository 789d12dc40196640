/*
 * Getter-only holder of the day report: a result code and the list of day rows.
 */
package com.pellevex.yypay.bean;

import java.util.List;

/**
 * The answer of queryDayReport.
 */
public class StatisticsDayBean {
	private int result;
	private List<StatisticsDayRetlistBean> retlist;

	public int getResult() {
		return result;
	}

	public List<StatisticsDayRetlistBean> getRetlist() {
		return retlist;
	}
}
