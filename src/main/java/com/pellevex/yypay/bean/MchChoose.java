/*
 * Holds selection state in static fields shared by the whole process, each starting at 0 or an
 * empty string.
 */
package com.pellevex.yypay.bean;

public class MchChoose {
	public static int choose = 0;
    public static String name = "";
    public static String pwd = "";
    public static String mchid = "";
    public static String syyname = "";
    public static String imgPath = "";
	public static int choose2 = 0;
}
