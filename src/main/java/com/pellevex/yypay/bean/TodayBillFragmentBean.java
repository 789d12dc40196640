package com.pellevex.yypay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the three older bill pages, shared across the process, and whether each page has
 * taken its list yet.
 */
public class TodayBillFragmentBean {
	public static List<TitleBeanItemBean> listAllBean = new ArrayList<TitleBeanItemBean>();
	public static List<TitleBeanItemBean> listPayBean = new ArrayList<TitleBeanItemBean>();
	public static List<TitleBeanItemBean> listRefundBean = new ArrayList<TitleBeanItemBean>();
	public static boolean toDayBillFragmentAll = false;
	public static boolean toDayBillFragmentPay = false;
	public static boolean toDayBillFragmentReund = false;
}
