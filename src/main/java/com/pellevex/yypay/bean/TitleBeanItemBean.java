/*
 * Getter-only order row in which every value, amount and trade time included, stays the text it
 * arrived as; nothing here parses or converts it.
 */
package com.pellevex.yypay.bean;

/**
 * One order row of queryOrderByStatus.
 */
public class TitleBeanItemBean {
	private String out_trade_no;
	private String transaction_id;
	private String pay_type;
	private String trade_type;
	private String trade_state;
	private String total_fee;
	private String tradetime;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getTrade_type() {
		return trade_type;
	}

	public String getTrade_state() {
		return trade_state;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getTradetime() {
		return tradetime;
	}
}
