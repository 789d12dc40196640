package com.pellevex.yypay.bean;

/**
 * The answer of queryOrderByStatus as TodayBillActivity.GetListDate reads it.
 */
public class TadayBillDataBean {
	private int result;

	public int getResult() {
		return result;
	}
}
