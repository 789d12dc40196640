package com.pellevex.yypay.bean;

import java.util.List;

/**
 * The answer of queryOrderByStatus as the older pager screens read it.
 */
public class TitleBean {
	private int result;
	private List<TitleBeanItemBean> retlist;

	public int getResult() {
		return result;
	}

	public List<TitleBeanItemBean> getRetlist() {
		return retlist;
	}
}
