/*
 * Lets the user pick a start and end date for a transaction-history query, then opens Tj_Activity
 * with both dates as "yyyy-MM-dd" strings. onCreate sets the end date to today and the start date
 * to seven days earlier. Tapping either row opens Xzrq_Activity with the current value and a tag.
 * onActivityResult reads the chosen date back, using result code 2 for the start date and 3 for
 * the end date. The search button checks the order of the two strings before handing them on.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.Pubfunc;
import com.pellevex.yypay.Function.SysApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//选择历史交易的页面
public class Ls_Activity extends Activity {
	int TIMEOUT_MILLISEC = 10000;
	Intent intent;
	Bundle bundle;
	/**
	 * startdate and enddate hold zero-padded "yyyy-MM-dd" strings; these strings, not
	 * start_date/end_date, are what the search button compares and forwards.
	 */
	String startdate;
	String enddate;
	String today;
	TextView tvTitle;
	RelativeLayout rlrzrq;
	RelativeLayout rlldrq;
	TextView tv_rzrq;
	TextView tv_ldrq;
	Date start_date;
	Date end_date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ls);
		ImageView back = (ImageView) findViewById(R.id.arre_back);
		back.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("选择时间");
		rlrzrq = (RelativeLayout) findViewById(R.id.rlrzrq);
		rlrzrq.setOnClickListener(onClickListener);
		rlldrq = (RelativeLayout) findViewById(R.id.rlldrq);
		rlldrq.setOnClickListener(onClickListener);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		Button btn_lsls = (Button) findViewById(R.id.btn_lsls);
		btn_lsls.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero-padded "yyyy-MM-dd" strings compare character by character in year, month,
				// day order, so string order matches date order; equal dates give 0 and are
				// accepted.
				int result = startdate.compareTo(enddate);
				if (result > 0) {
					Toast.makeText(getApplicationContext(), "结束日期小于开始日期", Toast.LENGTH_SHORT).show();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("startdate", startdate);
					bundle.putString("enddate", enddate);
					Intent intent = new Intent(Ls_Activity.this, Tj_Activity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// End date and its weekday come from the unshifted calendar first; the calendar is then
		// moved back in place, so the end-date lines must stay before the add call.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		today = sdf.format(calendar.getTime());
		enddate = sdf.format(calendar.getTime());
		tv_ldrq = (TextView) findViewById(R.id.tv_yzts);
		tv_ldrq.setText(enddate + " （" + Pubfunc.getWeek(calendar.getTime()) + " ）");
		// Moving back 7 days means the default range covers the past week ending today, and the
		// start label's weekday is taken from the same shifted calendar.
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		startdate = sdf.format(calendar.getTime());
		tv_rzrq = (TextView) findViewById(R.id.tv_rzrq);
		tv_rzrq.setText(startdate + " （" + Pubfunc.getWeek(calendar.getTime()) + " ）");
	}

	/**
	 * Both rows send request code 1, so onActivityResult tells start from end by the result code
	 * the picker returns, not by the request code.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlrzrq:
				bundle = new Bundle();
				bundle.putString("data_name", startdate);
				bundle.putString("datetag", "kssj");
				intent = new Intent(Ls_Activity.this, Xzrq_Activity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			case R.id.rlldrq:
				bundle = new Bundle();
				bundle.putString("data_name", enddate);
				bundle.putString("datetag", "jssj");
				intent = new Intent(Ls_Activity.this, Xzrq_Activity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker can close without returning an Intent (for example on Back); the current
		// dates then stay as they were.
		if (data == null) {
			return;
		}
		// 根据返回的结果码来区别
		switch (resultCode) {
		case 2:
			Bundle bundle = data.getExtras();
			startdate = bundle.getString("data_name");// 读出数据
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// On a parse error the message is only logged and start_date keeps its earlier
				// value, so the weekday shown comes from that earlier Date.
				start_date = sdf.parse(startdate);
			} catch (ParseException e) {
				Utils.log(e.getMessage());
			}

			tv_rzrq.setText(startdate + " （" + Pubfunc.getWeek(start_date) + " ）");
			break;
		case 3:
			Bundle bundle1 = data.getExtras();
			enddate = bundle1.getString("data_name");// 读出数据
			try {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				end_date = sdf1.parse(enddate);
			} catch (ParseException e) {
				Utils.log(e.getMessage());
			}
			tv_ldrq.setText(enddate + " （" + Pubfunc.getWeek(end_date) + " ）");
			break;
		default:
			break;
		}
	}
}
