/*
 * Holds one month's statistics: a billmonth, totals for counts and fees, refund counts and fees,
 * and a list of entries split by trade type, with every total kept as a String. It matches the day
 * statistics bean, with billmonth in place of billdate.
 */
package com.pellevex.yypay.bean;

import java.util.List;

public class StatisticsMonthRetlistBean {
	private String billmonth;
	private String total_count;
	private String total_fee;
	private String total_refund_count;
	private String total_refund_fee;
	private String total_pay_fee;
	private String total_trade_fee;
	/**
	 * Null until setTradelist is called. The setter stores the caller's list itself, so later
	 * changes to that list show here.
	 */
	private List<StatisticsMonthRetlistBeanTradeListBean> tradelist;

	public List<StatisticsMonthRetlistBeanTradeListBean> getTradelist() {
		return tradelist;
	}

	public void setTradelist(List<StatisticsMonthRetlistBeanTradeListBean> tradelist) {
		this.tradelist = tradelist;
	}

	/**
	 * Lists every field on one line after the label statisticsMonthRetlistBean. The trade list
	 * goes in through its own toString, and a null list prints as null.
	 */
	@Override
	public String toString() {
		return "statisticsMonthRetlistBean [billmonth=" + billmonth + ", total_count=" + total_count + ", total_fee="
				+ total_fee + ", total_refund_count=" + total_refund_count + ", total_refund_fee=" + total_refund_fee
				+ ", total_pay_fee=" + total_pay_fee + ", total_trade_fee=" + total_trade_fee + ", tradelist="
				+ tradelist + "]";
	}
	
	public String getBillmonth() {
		return billmonth;
	}
	
	public void setBillmonth(String billmonth) {
		this.billmonth = billmonth;
	}
	
	public String getTotal_count() {
		return total_count;
	}
	
	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}
	
	public String getTotal_fee() {
		return total_fee;
	}
	
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	
	public String getTotal_refund_count() {
		return total_refund_count;
	}
	
	public void setTotal_refund_count(String total_refund_count) {
		this.total_refund_count = total_refund_count;
	}
	
	public String getTotal_refund_fee() {
		return total_refund_fee;
	}
	
	public void setTotal_refund_fee(String total_refund_fee) {
		this.total_refund_fee = total_refund_fee;
	}
	
	public String getTotal_pay_fee() {
		return total_pay_fee;
	}
	
	public void setTotal_pay_fee(String total_pay_fee) {
		this.total_pay_fee = total_pay_fee;
	}
	
	public String getTotal_trade_fee() {
		return total_trade_fee;
	}
	
	public void setTotal_trade_fee(String total_trade_fee) {
		this.total_trade_fee = total_trade_fee;
	}
}
