/*
 * Sets up process-wide state when the application starts. It initializes the image loader with its
 * default configuration and computes isConnectInternet once. That flag is then recomputed on every
 * connectivity broadcast.
 */
package com.pellevex.yypay;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Pellevex_App extends Application {

	/** True while the device has a network connection. */
	public static boolean isConnectInternet = true;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		updateConnection(this);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateConnection(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static void updateConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and no active network both count as offline, and so does a network
		// that exists but isn't connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		isConnectInternet = info != null && info.isConnected();
	}
}
