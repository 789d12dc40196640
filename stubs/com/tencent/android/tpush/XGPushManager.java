/*
 * Stand-in for the Tencent XG push SDK, which no registry here serves. The push service itself
 * is out of reach, so registering only records the account the app registered last.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	private static String account;

	public static void registerPush(Context context, String account) {
		XGPushManager.account = account;
	}
}
