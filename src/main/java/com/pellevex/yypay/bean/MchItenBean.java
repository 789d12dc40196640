package com.pellevex.yypay.bean;

/**
 * One merchant or store entry of the merchant admin's "retinfo" list.
 */
public class MchItenBean {
	private String appid;
	private String mch_id;
	private String key;
	private String mch_name;
	private String store_appid;
	private String store_name;

	public String getAppid() {
		return appid;
	}

	public String getMch_id() {
		return mch_id;
	}

	public String getKey() {
		return key;
	}

	public String getMch_name() {
		return mch_name;
	}

	public String getStore_appid() {
		return store_appid;
	}

	public String getStore_name() {
		return store_name;
	}
}
