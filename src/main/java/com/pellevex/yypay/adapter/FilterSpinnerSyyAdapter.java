/*
 * Shows SyyInfoBean entries as rows of id and name, reusing recycled row views.
 */
package com.pellevex.yypay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellevex.yypay.R;
import com.pellevex.yypay.bean.SyyInfoBean;

import java.util.List;

/**
 * Cashier rows: id and name, read back by FilterSpinnerSyyLv when a row is picked.
 */
public class FilterSpinnerSyyAdapter extends BaseAdapter {

	private List<SyyInfoBean> list;
	private LayoutInflater inflater;

	public FilterSpinnerSyyAdapter(List<SyyInfoBean> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Unlike the order adapter there is no null check, so the list passed in must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow list order rather than the cashier id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflation is skipped for a recycled row; the text views are looked up again on
		// every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_filter_spinnerlv_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.filter_spinnerlv_item_id)).setText(list.get(position).getSyy_id());
		((TextView) convertView.findViewById(R.id.filter_spinnerlv_item_name)).setText(list.get(position).getSyy_name());
		return convertView;
	}
}
