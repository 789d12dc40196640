/*
 * Holds a result code and a list of MchItenBean entries, with plain getters and setters and no
 * checks.
 */
package com.pellevex.yypay.bean;

import java.util.List;

public class MchBean {
	private int result;
	private List<MchItenBean> retinfo;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public List<MchItenBean> getRetinfo() {
		return retinfo;
	}
	public void setRetinfo(List<MchItenBean> retinfo) {
		this.retinfo = retinfo;
	}
}
