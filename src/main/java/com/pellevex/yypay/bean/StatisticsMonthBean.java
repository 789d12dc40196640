/*
 * Getter-only holder of the month report: a result code and the list of month rows.
 */
package com.pellevex.yypay.bean;

import java.util.List;

/**
 * The answer of queryMonthReport.
 */
public class StatisticsMonthBean {
	private int result;
	private List<StatisticsMonthRetlistBean> retlist;

	public int getResult() {
		return result;
	}

	public List<StatisticsMonthRetlistBean> getRetlist() {
		return retlist;
	}
}
