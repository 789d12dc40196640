/*
 * Holds the totals for one trade type in one bill month: payment and refund counts and fees, all
 * kept as Strings, with plain getters and setters and no checks. It is the element type of the
 * trade list in StatisticsMonthRetlistBean.
 */
package com.pellevex.yypay.bean;

public class StatisticsMonthRetlistBeanTradeListBean {
	/**
	 * Each field stays null until set, so callers that parse the totals as numbers must handle
	 * null.
	 */
	private String billmonth;
	private String trade_type;
	private String total_count;
	private String total_fee;
	private String total_refund_count;
	private String total_refund_fee;
	private String total_pay_fee;
	private String total_trade_fee;
	public String getBillmonth() {
		return billmonth;
	}
	public void setBillmonth(String billmonth) {
		this.billmonth = billmonth;
	}
	public String getTrade_type() {
		return trade_type;
	}
	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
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
	/**
	 * Prints every field in declaration order after the label
	 * statisticsMonthRetlistBeanTradeListBean; a null field prints as null.
	 */
	@Override
	public String toString() {
		return "statisticsMonthRetlistBeanTradeListBean [billmonth=" + billmonth + ", trade_type=" + trade_type
				+ ", total_count=" + total_count + ", total_fee=" + total_fee + ", total_refund_count="
				+ total_refund_count + ", total_refund_fee=" + total_refund_fee + ", total_pay_fee=" + total_pay_fee
				+ ", total_trade_fee=" + total_trade_fee + "]";
	}
	
}
