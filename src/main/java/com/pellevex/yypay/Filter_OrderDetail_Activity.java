/*
 * Displays seven order fields passed in as string extras, one per text view, and closes when the
 * button is pressed. Nothing is returned to the caller.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Filter_OrderDetail_Activity extends Activity {

	private Button bt;

	private SharedPreferences sp;

	private String pay_type, pay_state, pay_fee, pay_time, trade_type, out_no,
			tran_no;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_filter_orderdetail);

		// getExtras returns null when the intent carries no extras, so callers must always pass a
		// bundle. A missing key only yields a null string, which shows as empty text.
		Bundle b = getIntent().getExtras();

		pay_type = b.getString("pay_type");
		pay_state = b.getString("pay_state");
		pay_fee = b.getString("pay_fee");
		pay_time = b.getString("pay_time");
		trade_type = b.getString("trade_type");
		out_no = b.getString("out_no");
		tran_no = b.getString("tran_no");

		bt = (Button) findViewById(R.id.filter_order_detailbt);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The views are filled in order: tv1 through tv7 take pay_type, pay_state, pay_fee,
		// pay_time, trade_type, out_no and tran_no.
		TextView tv1 = (TextView) findViewById(R.id.filter_detail_tv1);
		TextView tv2 = (TextView) findViewById(R.id.filter_detail_tv2);
		TextView tv3 = (TextView) findViewById(R.id.filter_detail_tv3);
		TextView tv4 = (TextView) findViewById(R.id.filter_detail_tv4);
		TextView tv5 = (TextView) findViewById(R.id.filter_detail_tv5);
		TextView tv6 = (TextView) findViewById(R.id.filter_detail_tv6);
		TextView tv7 = (TextView) findViewById(R.id.filter_detail_tv7);

		tv1.setText(pay_type);
		tv2.setText(pay_state);
		tv3.setText(pay_fee);
		tv4.setText(pay_time);
		tv5.setText(trade_type);
		tv6.setText(out_no);
		tv7.setText(tran_no);

	}
}
