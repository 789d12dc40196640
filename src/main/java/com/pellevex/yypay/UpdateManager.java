/*
 * checkUpdateInfo asks for consent, showing the version stored in SharedPreferences. On consent,
 * downloadApk shows a progress dialog and copies the package over HTTP on a worker thread into
 * external storage. The worker then posts the outcome back to the main thread, which either opens
 * the installer or shows a failure toast.
 */
package com.pellevex.yypay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the newer version named in prefs "new_version"; on consent downloads the package from
 * the service into external storage and opens the installer.
 */
public class UpdateManager {

	private Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the main looper so the worker thread can post UI work back.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		// An empty default just leaves the version blank in the message.
		String version = mContext.getSharedPreferences("CibInfo", Context.MODE_PRIVATE).getString("new_version", "");
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("发现新版本 " + version + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadApk() {
		progressDialog = ProgressDialog.show(mContext, null, "正在下载新版本...");
		final File apkFile = new File(Environment.getExternalStorageDirectory(), "yypay.apk");
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Utils.HTTP + "download/yypay.apk")
							.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					Utils.CopyStream(in, out);
					out.close();
					in.close();
					conn.disconnect();
					// A download counts only if the file ended up non-empty; any exception above
					// leaves ok false.
					ok = apkFile.length() > 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the posted Runnable can read it.
				final boolean downloaded = ok;
				mHandler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (downloaded) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							// Needed to start an activity from a context that may not be an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
