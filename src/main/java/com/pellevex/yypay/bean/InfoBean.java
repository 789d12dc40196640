/*
 * Keeps two static lists, of SyyInfoBean and StoreInfoBean, shared process-wide and empty at
 * start.
 */
package com.pellevex.yypay.bean;

import java.util.ArrayList;
import java.util.List;

public class InfoBean {
    public static List<SyyInfoBean> syyList = new ArrayList<SyyInfoBean>();
    public static List<StoreInfoBean> storeList = new ArrayList<StoreInfoBean>();
}
