/*
 * Lists the stores in InfoBean.storeList and finishes with the chosen one as its result. A row tap
 * reads that same list by position, so the list must not change between showing and tapping. The
 * button sends an empty store_id instead.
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

import com.pellevex.yypay.adapter.SpinnerStoreAdapter;
import com.pellevex.yypay.bean.InfoBean;
import com.pellevex.yypay.bean.StoreInfoBean;

/**
 * Store picker for FilterOrder_Activity: a store, or "所有门店", goes back with result code 111.
 */
public class FilterSpinnerStoreLv extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_spinnerlv);
		// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		ListView lv = (ListView) findViewById(R.id.filter_spinnerlv_lv);
		lv.setAdapter(new SpinnerStoreAdapter(InfoBean.storeList, this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StoreInfoBean store = InfoBean.storeList.get(position);
				back(store.getStore_id(), store.getStore_name());
			}
		});
		Button bt = (Button) findViewById(R.id.filter_spinner_lv_bt);
		bt.setText("所有门店");
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back("", "所有门店");
			}
		});
	}

	/**
	 * Both paths end here, so the caller always gets store_id and store_name extras with result
	 * code 111.
	 */
	private void back(String store_id, String store_name) {
		Intent intent = new Intent();
		intent.putExtra("store_id", store_id);
		intent.putExtra("store_name", store_name);
		setResult(111, intent);
		finish();
	}
}
