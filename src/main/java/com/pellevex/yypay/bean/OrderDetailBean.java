/*
 * Holds order details in static strings shared process-wide, each starting as a single space.
 */
package com.pellevex.yypay.bean;

public class OrderDetailBean {
    public static String order = " ";
    public static String order1 = " ";
    public static String order2 = " ";
	public static String fee = " ";
	public static String state = " ";
	public static String type = " ";
	public static String time = " ";
}
