/*
 * Shows StoreInfoBean entries as rows of store id and name, reusing recycled row views.
 * FilterSpinnerStoreLv passes InfoBean.storeList here and reads that same list by the tapped
 * position.
 */
package com.pellevex.yypay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellevex.yypay.R;
import com.pellevex.yypay.bean.StoreInfoBean;

import java.util.List;

/**
 * Store rows: id and name, read back by FilterSpinnerStoreLv when a row is picked.
 */
public class SpinnerStoreAdapter extends BaseAdapter {

	private List<StoreInfoBean> list;
	private LayoutInflater inflater;

	public SpinnerStoreAdapter(List<StoreInfoBean> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty one shows no rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent for layout params but not attached, since attaching is left
			// to the list.
			convertView = inflater.inflate(R.layout.spinner_store_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.spinner_item_storeId)).setText(list.get(position).getStore_id());
		((TextView) convertView.findViewById(R.id.spinner_item_storeName)).setText(list.get(position).getStore_name());
		return convertView;
	}
}
