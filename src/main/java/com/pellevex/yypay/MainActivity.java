/*
 * Registers itself with SysApplication so that exit() can finish it. Taps on its five entries all
 * go through one onClick, where each of the four channels opens its own screen.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pellevex.yypay.Function.SysApplication;

/**
 * The hub after login: each entry opens its section.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab);
		findViewById(R.id.channel1).setOnClickListener(this);
		findViewById(R.id.channel2).setOnClickListener(this);
		findViewById(R.id.channel3).setOnClickListener(this);
		findViewById(R.id.channel4).setOnClickListener(this);
		findViewById(R.id.btn_jrls).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.channel1:
			intent = new Intent(this, Sk_Activity.class);
			break;
		case R.id.channel2:
			intent = new Intent(this, TodayBillActivity.class);
			break;
		case R.id.channel3:
			intent = new Intent(this, StatisticsActivity.class);
			break;
		case R.id.channel4:
			intent = new Intent(this, Qt_Activity.class);
			break;
		// The only registered view that isn't a channel is btn_jrls, so it lands here and opens
		// Jrls_Activity with act_tag "1".
		default:
			intent = new Intent(this, Jrls_Activity.class);
			intent.putExtra("act_tag", "1");
			break;
		}
		// The hub is not finished, so it stays below each section and Back returns to it.
		startActivity(intent);
	}
}
