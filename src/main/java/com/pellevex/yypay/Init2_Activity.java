/*
 * Parses the "allMchJson" entry of the "CibInfo" preferences into a MchBean and lists one name per
 * retinfo entry. The entry at the static index MchChoose.choose decides the mode. If its
 * store_appid is empty, the title reads as merchant selection and rows show mch_name; otherwise
 * rows show store_name. The list is sized to its content. A row tap stores the chosen index in
 * MchChoose.choose and saves two values back to the same preferences. Row buttons in Init2_Adapter
 * read the same JSON and save more fields.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.bean.MchBean;
import com.pellevex.yypay.bean.MchChoose;
import com.pellevex.yypay.bean.MchItenBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Init2_Activity extends Activity {

	SharedPreferences sp;

	int TIMEOUT_MILLISEC = 10000;

	TextView et_store_name, et_store_appid, et_store_appid1, et_mch_name,
			et_mch_id, et_appid, et_sign_key, et_super_pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.init2);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		TextView tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);

		sp = getSharedPreferences("CibInfo", MODE_PRIVATE);

		ListView lv = (ListView) findViewById(R.id.init2_lv);

		// The stored JSON must exist and parse, since fromJson's result is dereferenced without a
		// check.
		String allMch = sp.getString("allMchJson", "");

		Gson gson = new Gson();

		MchBean fromJson = gson.fromJson(allMch, MchBean.class);

		// The mode depends only on the entry at MchChoose.choose, not on each row. That index must
		// be valid for retinfo before this screen opens.
		if (TextUtils
				.isEmpty(fromJson.getRetinfo().get(MchChoose.choose)
						.getStore_appid())) {

			tvTitle.setText("选择商户");
		} else {
			tvTitle.setText("选择门店");
		}

		List<String> allName = new ArrayList<String>();

		// For example, with choose 0 and an empty store_appid on entry 0, every row shows its
		// mch_name, even for entries that have a store_appid.
		for (int i = 0; i < fromJson.getRetinfo().size(); i++) {

			if (TextUtils
					.isEmpty(fromJson.getRetinfo().get(MchChoose.choose)
							.getStore_appid())) {

				allName.add(fromJson.getRetinfo().get(i).getMch_name());

			} else {
				allName.add(fromJson.getRetinfo().get(i).getStore_name());
			}

		}

		Init2_Adapter adapter = new Init2_Adapter(allName, Init2_Activity.this);

		lv.setAdapter(adapter);

		// Must run after setAdapter, because the helper reads the adapter from the ListView to
		// measure rows.
		setListViewHeightBasedOnChildren(lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the tapped position; it becomes the shared selection that other code
				// reads through MchChoose.choose.
				MchChoose.choose = arg2;

				String allMch = sp.getString("allMchJson", "");

				Gson gson = new Gson();

				MchBean fromJson = gson.fromJson(allMch, MchBean.class);

				SharedPreferences.Editor edit = sp.edit();

				// The "syy_name" key is filled with the merchant name of the selected entry.
				edit.putString(
						"syy_name",
						fromJson.getRetinfo().get(MchChoose.choose)
								.getMch_name());

				edit.putString(
						"Store_appid",
						fromJson.getRetinfo().get(MchChoose.choose)
								.getStore_appid());

				// commit writes synchronously, so the values are on disk before finish returns
				// control to the previous screen.
				edit.commit();

				finish();
			}
		});
	}

	/**
	 * Sets the ListView's height to the sum of its rows plus the dividers between them, so every
	 * row is laid out at once without the list scrolling on its own.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter listview得适配器
		Init2_Adapter listAdapter = (Init2_Adapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is built fresh with no recycled view. measure(0, 0) passes UNSPECIFIED specs,
		// so each row reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. There
		// is one divider fewer than the number of rows.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

}
