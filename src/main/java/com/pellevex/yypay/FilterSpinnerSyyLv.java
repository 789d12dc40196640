/*
 * Shows the entries of the shared static list InfoBean.syyList whose store id matches the
 * "store_id" extra, and hands one choice back to the caller before closing. Tapping a row returns
 * that row's displayed id and name as "syy_id" and "syy_name". The button returns an empty id with
 * a fixed label instead. Both paths use result code 222.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevex.yypay.adapter.FilterSpinnerSyyAdapter;
import com.pellevex.yypay.bean.InfoBean;
import com.pellevex.yypay.bean.SyyInfoBean;

import java.util.ArrayList;
import java.util.List;

public class FilterSpinnerSyyLv extends Activity {

	private List<SyyInfoBean> list;

	private ListView lv;

	private FilterSpinnerSyyAdapter adapter;

	private List<SyyInfoBean> showList;

	private Button bt;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_filter_spinnerlv);

		// This extra must be supplied, because the filter loop calls equals on it.
		String store_id = getIntent().getStringExtra("store_id");

		lv = (ListView) findViewById(R.id.filter_spinnerlv_lv);

		// The list is read once here, so entries added later do not appear until the screen is
		// reopened.
		list = InfoBean.syyList;

		showList = new ArrayList<SyyInfoBean>();
		
		// FLAG_SECURE blocks screenshots and screen recording of this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// Filtering keeps source order. For example, entries with store ids A, B, A and a store_id
		// of A give two rows, first and third.
		for (int i = 0; i < list.size(); i++) {
			if (store_id.equals(list.get(i).getStore_id())) {
				showList.add(list.get(i));
			}
		}

		adapter = new FilterSpinnerSyyAdapter(showList, FilterSpinnerSyyLv.this);

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The result is read back from the row's text views, so it is exactly what the
				// adapter bound to these two fields.
				TextView tv1 = (TextView) arg1
						.findViewById(R.id.filter_spinnerlv_item_id);

				String syy_id = tv1.getText().toString();

				TextView tv2 = (TextView) arg1
						.findViewById(R.id.filter_spinnerlv_item_name);

				String syy_name = tv2.getText().toString();

				Intent intent = new Intent();
				intent.putExtra("syy_id", syy_id);
				intent.putExtra("syy_name", syy_name);
				setResult(222, intent);

				finish();

			}
		});

		bt = (Button) findViewById(R.id.filter_spinner_lv_bt);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// An empty id stands for no single selection, paired with the fixed label, so
				// callers tell this case apart by syy_id.
				intent.putExtra("syy_id", "");
				intent.putExtra("syy_name", "所有收银员");
				setResult(222, intent);

				finish();
			}
		});

	}
}
