/*
 * Feeds the Init2_Activity list with names whose positions must line up with the retinfo entries
 * in the "allMchJson" preference. Each row's button uses its position as an index into that
 * freshly parsed JSON. The index is also written to the static MchChoose.choose, which
 * Init2_Activity reads. Both classes use the same "CibInfo" preferences file. A mismatch between
 * name order and retinfo order would save another entry's credentials.
 */
package com.pellevex.yypay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.bean.MchBean;
import com.pellevex.yypay.bean.MchChoose;
import com.pellevex.yypay.bean.MchItenBean;
import com.google.gson.Gson;

import java.util.List;

/**
 * Shows one name per row. Each row's button selects that position, saves its Appid, Mch_id,
 * Sign_key, merchant name and Store_appid, and opens Login_Activity.
 */
public class Init2_Adapter extends BaseAdapter {

	private List<String> list;

	private LayoutInflater inflater;

	private Context context;

	SharedPreferences sp;

	public Init2_Adapter(List<String> list,

	Context context) {
		super();

		this.list = list;

		this.context = context;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The preferences handle is refreshed on every bind and kept in the field for the click
		// listener below.
		sp = context.getSharedPreferences("CibInfo", Context.MODE_PRIVATE);

		ViewHolder viewHolder;
		// Views are recycled. The holder is created only for a new view and is recovered from the
		// tag otherwise.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.init2_item, null);

			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.init2_item_tv2);

			viewHolder.bt = (Button) convertView.findViewById(R.id.init2_item_bt);
			

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(list.get(position));

		// The listener is replaced on every bind so a recycled row captures its current position,
		// not the one it showed before.
		viewHolder.bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Toast.makeText(context, list.get(position), Toast.LENGTH_SHORT).show();

				MchChoose.choose = position;
				
				SharedPreferences.Editor spEd = sp.edit();
				Gson gson = new Gson();
				// The JSON is parsed at click time, so the saved fields reflect the preference's
				// content when the button is pressed.
				String Json = sp.getString("allMchJson", "");
				MchBean fromJson = gson.fromJson(Json, MchBean.class);
				spEd.putString(
						"Appid",
						fromJson.getRetinfo().get(MchChoose.choose)
								.getAppid());
				spEd.putString(
						"Mch_id",
						fromJson.getRetinfo().get(MchChoose.choose)
								.getMch_id());
				spEd.putString(
						"Sign_key",
						fromJson.getRetinfo().get(MchChoose.choose)
								.getKey());
				spEd.putString(
						"syy_name",
						fromJson.getRetinfo().get(MchChoose.choose)
								.getMch_name());
				spEd.putString(
						"Store_appid",
						fromJson.getRetinfo().get(MchChoose.choose)
								.getStore_appid());
				
				// commit is synchronous, so Login_Activity can read these keys as soon as it
				// starts.
				spEd.commit();
				
				context.startActivity(new Intent(context,Login_Activity.class));
			}
		});
		
		return convertView;

	}

	/**
	 * Caches the row's two child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {

		TextView name;

		Button bt;
	}

}
