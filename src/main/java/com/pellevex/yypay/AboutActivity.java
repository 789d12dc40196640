/*
 * Shows a title-less page with a fixed title and the app's version name from
 * Pubfunc.getAppVersionName, which falls back to "0". The top bar's return area simply finishes
 * the activity.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pellevex.yypay.Function.Pubfunc;

/**
 * About page: the app's version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.topbar_tvTitle)).setText("关于");
		((TextView) findViewById(R.id.about_version)).setText("版本号：" + Pubfunc.getAppVersionName(this));
		findViewById(R.id.topbar_ll_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
