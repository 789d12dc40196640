/*
 * Holds the fields of one order entry as plain values with getters and setters and no checks.
 * Every field is a String except img, which is an int.
 */
package com.pellevex.yypay.bean;

public class FilterOrderItemBean {
    /**
     * Each String field is null and img is 0 until its setter is called.
     */
    private String trade_type;

    public String getTrade_type() {
        return trade_type;
    }
    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    private String out_no;

    public String getOut_no() {
        return out_no;
    }

    public void setOut_no(String out_no) {
        this.out_no = out_no;
    }

    public String getTran_no() {
        return tran_no;
    }

    public void setTran_no(String tran_no) {
        this.tran_no = tran_no;
    }

    private String tran_no;

    public String getPay_state() {
        return pay_state;
    }

    public void setPay_state(String pay_state) {
        this.pay_state = pay_state;
    }

    private String pay_state;

    public int getImg() {
        return img;
    }
	
    public void setImg(int img) {
        this.img = img;
    }
    private int img;

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }
    private String pay_type;

    public String getPay_time() {
        return pay_time;
    }
    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }
    private String pay_time;

    /**
     * pay_fee is kept as text, so any arithmetic on it needs parsing by the caller.
     */
    public String getPay_fee() {
        return pay_fee;
    }
    public void setPay_fee(String pay_fee) {
        this.pay_fee = pay_fee;
    }
    private String pay_fee;
}
