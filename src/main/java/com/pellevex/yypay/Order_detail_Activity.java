/*
 * Shows one order's details by copying six static fields of OrderDetailBean into text views in
 * onCreate. The fields are read only once, at creation, so the caller must fill the bean before
 * starting this activity. The window is marked secure, and the return bar closes the screen.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.bean.OrderDetailBean;

/*交易详情界面，
 * 此页面绑定OrderDetailBean来展示订单的详情，可以到类里面查看OrderDetailBean的详细信息
 */
public class Order_detail_Activity extends Activity{
	int TIMEOUT_MILLISEC = 10000;
	TextView et_appid;
	TextView et_mch_id;
	TextView et_mch_name;
	TextView et_store_appid;
	TextView et_store_appid1;
	TextView et_super_pwd;
	TextView et_sign_key;
	TextView et_store_name;
	SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.order_detail);
		// FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		TextView tv = (TextView) findViewById(R.id.topbar_tvTitle);
		tv.setText("订单详情");
		/*返回键*/
		LinearLayout topbar_ll_return = (LinearLayout) findViewById(R.id.topbar_ll_return);
		topbar_ll_return.setOnClickListener(new OnClickListener() {
			public void onClick(View paramAnonymousView) {
				finish();/*关闭当前界面*/
			}
		});
		TextView tv1 = (TextView) findViewById(R.id.tv_out_trade_no);
		TextView tv2 = (TextView) findViewById(R.id.tv_transaction_id);
		TextView tv3 = (TextView) findViewById(R.id.tv_pay_type);
		TextView tv4 = (TextView) findViewById(R.id.tv_time_end);
		TextView tv5 = (TextView) findViewById(R.id.order_detail_type);
		TextView tv6 = (TextView) findViewById(R.id.tv_total_feeaa1);
		// The static bean fields are copied into the views once; later changes to the bean show
		// only after this activity is created again.
		tv1.setText(OrderDetailBean.order1);
		tv2.setText(OrderDetailBean.order2);
		tv3.setText(OrderDetailBean.type);
		tv4.setText(OrderDetailBean.time);
		tv5.setText(OrderDetailBean.state);
		tv6.setText(OrderDetailBean.fee);
	}
}
