/*
 * Shows a date picker and returns the chosen day to the calling activity. The caller passes
 * datetag, which picks the title and the result code, and data_name, the day to start on in
 * yyyy-MM-dd form. If data_name cannot be parsed, the picker starts on the current day. The picker
 * is limited to the range from one year before now to one day after now. The back bar finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevex.yypay.Function.SysApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Xzrq_Activity extends Activity {
	String datetag;
	DatePicker dp;
	int mDay;
	int mMonth;
	int mYear;
	SimpleDateFormat sdf;
	String title_string;
	TextView tvTitle;
	int TIMEOUT_MILLISEC = 10000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		 getWindow().addFlags(LayoutParams.FLAG_SECURE);
		 Intent intent = getIntent();
		 Bundle bundle = intent.getExtras();
		 // datetag must be present, since equals is called on it here and again in the OK
		 // listener; a missing extra fails with a NullPointerException.
		 datetag = bundle.getString("datetag");
		 if (datetag.equals("kssj")) {
			 title_string = "请选择开始日期";
		 }else if (datetag.equals("jssj")) {
			 title_string ="请选择结束日期";
		 }else {
			 title_string = "请选择查询日期";
		}
		setContentView(R.layout.monthday_dialog);
         tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
	     tvTitle.setText(title_string);
		Calendar sysDate = Calendar.getInstance();
		sysDate.add(Calendar.YEAR, -1);
		Calendar sysDate1 = Calendar.getInstance();
		sysDate1.add(Calendar.DAY_OF_YEAR, 1);
		// The picker starts at the given data_name and stays between those two days.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar given = Calendar.getInstance();
		// A missing or malformed data_name throws inside parse and is only logged, which leaves
		// given at the current time.
		try {
			given.setTime(sdf.parse(bundle.getString("data_name")));
		} catch (Exception e) {
			Utils.log("data_name: " + e.getMessage());
		}
		mYear = given.get(Calendar.YEAR);
		// Calendar months count from 0, as DatePicker months do, so the value goes into init
		// without adjustment.
		mMonth = given.get(Calendar.MONTH);
		mDay = given.get(Calendar.DAY_OF_MONTH);
		dp = (DatePicker) findViewById(R.id.date_picker);
		dp.setMinDate(sysDate.getTimeInMillis());
		dp.setMaxDate(sysDate1.getTimeInMillis());
		dp.init(mYear, mMonth, mDay, null);
		 LinearLayout topbar_ll_return = (LinearLayout) findViewById(R.id.topbar_ll_return);
	     topbar_ll_return.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                        finish();
	                }
	        });
	     Button btn_ok = (Button)findViewById(R.id.btn_ok);
	     btn_ok.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
		                // The chosen day goes back as data_name (yyyy-MM-dd), with code 2 for kssj,
		                // 3 for jssj, 4 otherwise.
		                mYear = dp.getYear();
		                mMonth = dp.getMonth();
		                mDay = dp.getDayOfMonth();
		                Calendar chosen = Calendar.getInstance();
		                // set keeps the current time of day, but the yyyy-MM-dd format drops it,
		                // so only the picked date goes back.
		                chosen.set(mYear, mMonth, mDay);
		                Intent intent = new Intent();
		                intent.putExtra("data_name", sdf.format(chosen.getTime()));
		                if (datetag.equals("kssj")) {
		                	setResult(2, intent);
						} else if (datetag.equals("jssj")) {
		                	setResult(3, intent);
						}else {
		                	setResult(4, intent);  
						}
						
		                Xzrq_Activity.this.finish();
	                }
	        });
	}
}
