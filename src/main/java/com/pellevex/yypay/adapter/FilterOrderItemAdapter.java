/*
 * Adapts a list of FilterOrderItemBean to order rows, inflating a row only when no recycled view
 * is passed in. A null list shows as empty.
 */
package com.pellevex.yypay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevex.yypay.R;
import com.pellevex.yypay.bean.FilterOrderItemBean;

import java.util.List;

/**
 * Order rows: channel icon, pay type label, time, amount and state.
 */
public class FilterOrderItemAdapter extends BaseAdapter {

	private List<FilterOrderItemBean> list;
	private LayoutInflater inflater;

	public FilterOrderItemAdapter(List<FilterOrderItemBean> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row gets its layout params
			// while the ListView still adds it itself.
			convertView = inflater.inflate(R.layout.activity_filter_orderlv_item, parent, false);
		}
		// All five fields are set on every call, so a recycled row never keeps the values of the
		// bean it showed before.
		FilterOrderItemBean bean = list.get(position);
		((ImageView) convertView.findViewById(R.id.filderlv_item_iv)).setImageResource(bean.getImg());
		((TextView) convertView.findViewById(R.id.filderlv_item_tvtype)).setText(bean.getPay_type());
		((TextView) convertView.findViewById(R.id.filderlv_item_tvtime)).setText(bean.getPay_time());
		((TextView) convertView.findViewById(R.id.filderlv_item_tvfee)).setText(bean.getPay_fee());
		((TextView) convertView.findViewById(R.id.filderlv_item_tvstate)).setText(bean.getPay_state());
		return convertView;
	}
}
