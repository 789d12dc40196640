/*
 * Shows a paged list of paid orders for a date range, fetched by a signed JSON POST to the
 * order-query endpoint, and lets the user copy an order number or start a refund from a row.
 * Resume, swipe refresh, load-more and filter results all lead into GetListDate, which builds the
 * request from stored merchant credentials plus the current filter fields and offset, then either
 * replaces or extends dataList. dataList starts out as the list shared through
 * TodayBillFragmentBean, and a flag in that class decides whether onResume reloads. The adapter
 * draws rows from dataList and writes hidden values (order number, channel label) into each row,
 * and the click handlers read them back.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.bean.TitleBean;
import com.pellevex.yypay.bean.TitleBeanItemBean;
import com.pellevex.yypay.bean.TodayBillFragmentBean;
import com.pellevex.yypay.view.XListView;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayBillFragmentPay extends Fragment implements
XListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener {
	private XListView xListView;
	private MyAdapter myAdapter;
	private SwipeRefreshLayout mSwipeLayout;
	private Runnable runnable;
	public Handler handler;
	private TextView emptyText;
	private LinearLayout bill_empty;
	private LinearLayout bill_no_result;
	
	/**
	 * Holds the merchant ids, signing key and allMchJson read by GetListDate; it is only set in
	 * onCreateView, so that must run before any request.
	 */
	private SharedPreferences sp;
	
	/**
	 * Filter values: syy_id and store_id stay null until a filter result arrives, and both dates
	 * start as today's date string.
	 */
	private String syy_id;
	private String enddate = Utils.getCurDayStr();
	private String startdate = Utils.getCurDayStr();
	private int status = 1;
	/**
	 * Offset sent as startnum; reset to 0 on refresh and resume, and advanced only after a full
	 * page comes back.
	 */
	private int startnum_pay = 0;
	private int recordnum = 20;
	private String store_id;
	/**
	 * Initially the same list object as TodayBillFragmentBean.listPayBean, so clearing it also
	 * clears that shared list until GetListDate assigns a fresh server list.
	 */
	List<TitleBeanItemBean> dataList = null;
	/**
	 * Each character is sent as one trade_type code; the default requests codes 1, 2 and 3.
	 */
	private String pay_type = "123";
	private Context context;

	public TodayBillFragmentPay(Context context) {
		this.context = context;
	}

	/** For the system, when it recreates the fragment; the context is then its activity. */
	public TodayBillFragmentPay() {
	}
	
	public static TodayBillFragmentPay newInstance(Context context) {
		return new TodayBillFragmentPay(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-argument constructor leaves context null, so the hosting activity is used for
		// preferences, toasts and copying.
		if (context == null) {
			context = getActivity();
		}
		View v = inflater.inflate(R.layout.fragment_today_title, container, false);
		bill_no_result = (LinearLayout)v.findViewById(R.id.bill_no_result);
		emptyText = (TextView)v.findViewById(R.id.emptyText);
		bill_empty = (LinearLayout)v.findViewById(R.id.bill_empty);
		xListView = (XListView) v.findViewById(R.id.fragment_today_title_listview);
		mSwipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, 
		android.R.color.holo_green_light, 
		android.R.color.holo_orange_light, 
		android.R.color.holo_red_light);
		
		sp = context.getSharedPreferences("CibInfo", Activity.MODE_PRIVATE);
		// 设置上拉刷新和下拉刷新可用
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		// 设置监听器
		xListView.setXListViewListener(this);
		
		// Copies the order number from the row's hidden order1 view; returning true consumes the
		// long press so the refund dialog does not also open.
		xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView order = (TextView)view.findViewById(R.id.order_order1);
				String text = (String) order.getText();
				Utils.copy(text, context);
				Toast.makeText(context, "订单号已复制", Toast.LENGTH_SHORT).show();
				return true;
			}
			
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// The row views are read only when OK is pressed, so the values sent are whatever
				// the tapped row shows at that moment.
				new AlertDialog.Builder(getActivity()).setTitle("确认退款此订单？")
		                .setIcon(android.R.drawable.ic_dialog_alert)
		                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {

		                    	TextView order = (TextView)view.findViewById(R.id.order_order1);
		                    	TextView fee = (TextView)view.findViewById(R.id.money);
		                    	ImageView view1 = (ImageView)view.findViewById(R.id.img);
		                    	TextView pay_type = (TextView)view.findViewById(R.id.paytype_wxali);	

		                    	Intent i = new Intent(getActivity(),Tk_Activity.class);
		                    	Bundle bundle = new Bundle();
		                    	bundle.putString("order", order.getText().toString());
		                    	bundle.putString("fee", fee.getText().toString());
		                    	// This pay_type is the row's label view, holding "ali", "wx" or
		                    	// "moneypay" from getView, not the filter field of the same name.
		                    	bundle.putString("pay_type", pay_type.getText().toString());
		                    	i.putExtras(bundle);
		                    	startActivity(i);
		                    }
		                })
		                .setNegativeButton("返回", new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
	
		                    }
		                })
		                .show();
			}
			
		});
		
		// Setting the flag here makes the first onResume after creation take the fetch branch.
		TodayBillFragmentBean.toDayBillFragmentPay = true;
		dataList = TodayBillFragmentBean.listPayBean;
		bill_empty.setVisibility(View.GONE);
		bill_no_result.setVisibility(View.GONE);
		myAdapter = new MyAdapter(getActivity().getBaseContext());
		xListView.setAdapter(myAdapter);
		
		return v;
	}

	@Override
	public void onResume() {		
		// Starting from offset 0 with an empty list makes GetListDate take its replace branch and
		// install a new adapter.
		startnum_pay = 0;
		if(dataList!=null){
			dataList.clear();;
		}		
		// When another screen has cleared the flag, the fragment rebinds to the shared list
		// without querying the server.
		if(!TodayBillFragmentBean.toDayBillFragmentPay){
			TodayBillFragmentBean.toDayBillFragmentPay = true;
			dataList = TodayBillFragmentBean.listPayBean;
			bill_empty.setVisibility(View.GONE);
			bill_no_result.setVisibility(View.GONE);
			myAdapter = new MyAdapter(getActivity().getBaseContext());
			xListView.setAdapter(myAdapter);
		}else{
			GetListDate();
		}
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code leaves the current filter and list untouched.
		if (Activity.RESULT_OK == resultCode) {
			try {
				startdate = data.getStringExtra("start_date");
				enddate = data.getStringExtra("end_date");
				
				store_id = data.getStringExtra("mendian");
				syy_id = data.getStringExtra("shouyinyuan");
				pay_type = data.getStringExtra("pay_type");

				Utils.log("----------筛选结果"+ ",startdate:"+startdate
						+ ",enddate:"+enddate
						+ ",store_name:"+store_id
						+ ",syy_name:"+syy_id
						+ ",pay_type:"+pay_type
						);
				GetListDate();

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends one blocking request for the page at startnum_pay and updates the views with the
	 * response in the same call.
	 */
	protected void GetListDate() {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", sp.getString("Appid", ""));
			json.put("mch_id", sp.getString("Mch_id", ""));
			json.put("store_appid", sp.getString("Store_appid", ""));
			json.put("syy_id", sp.getString("syy_id", ""));// 店員號
			// The filter's store, cashier and pay types, as the filter screen sends them.
			json.put("store_id", store_id);
			json.put("op_user", syy_id);
			JSONArray json_pay_type = new JSONArray();
			// Splits pay_type into one-character strings, e.g. "123" becomes ["1","2","3"].
			for (int i = 0; i < pay_type.length(); i++) {
				json_pay_type.put(pay_type.substring(i, i + 1));
			}
			json.put("trade_type", json_pay_type);
			json.put("start_date", startdate);// 開始時間
			json.put("end_date", enddate);// 結束時間
			json.put("status", status);// 狀態
			json.put("startnum", startnum_pay);// 開始標記
			json.put("recordnum", recordnum);
			// type is "2" when a stored allMchJson is present and "1" otherwise.
			if(!sp.getString("allMchJson", "").equals("")){
				json.put("type", "2");
			}else{
				json.put("type", "1");
			}
			// The signature covers every field put so far, so "sign" must be added last and
			// nothing may be added after it.
			String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
			json.put("sign", signstr);
			
			String  queryOrderByStatusUrlSt = Utils.HTTP + "app/queryOrderByStatus.action";
			Utils.log("------queryOrderByStatusUrl："  + "Pay" + queryOrderByStatusUrlSt);
			URL queryOrderByStatusUrl = new URL(queryOrderByStatusUrlSt);
	        HttpURLConnection queryOrderByStatusConn = (HttpURLConnection) queryOrderByStatusUrl.openConnection();
	        queryOrderByStatusConn.setRequestMethod("POST");
	        queryOrderByStatusConn.setConnectTimeout(30000);
	        queryOrderByStatusConn.setReadTimeout(30000);
	        queryOrderByStatusConn.setRequestProperty("Content-Type","application/json; charset=UTF-8");
	        queryOrderByStatusConn.setRequestProperty("Accept", "application/json");
	        queryOrderByStatusConn.setDoOutput(true);
	        queryOrderByStatusConn.getOutputStream().write(json.toString().getBytes());
	        Utils.log("------queryOrderByStatusReq："  +  json.toString());
	        
	        InputStream queryOrderByStatusIn = queryOrderByStatusConn.getInputStream();
	        String queryOrderByStatusRes = RestClient.convertStreamToString(queryOrderByStatusIn);
	        Utils.log("------queryOrderByStatusRes:" + queryOrderByStatusRes);
			if (queryOrderByStatusConn != null && queryOrderByStatusIn != null) {
				queryOrderByStatusConn.disconnect();
				queryOrderByStatusIn.close();
			}

			// An empty response returns early; the finally block still stops the refresh
			// indicator.
			if(queryOrderByStatusRes == null || queryOrderByStatusRes.length() <= 0){
				return;
			}

			TitleBean monthBean = new Gson().fromJson(queryOrderByStatusRes, TitleBean.class);
			int resultCode = monthBean.getResult();
			// -5 always shows the empty view and turns off load-more, even if rows are already
			// listed.
			if(resultCode==-5){
				bill_no_result.setVisibility(View.VISIBLE);
				emptyText.setText("暂无流水记录");
				bill_empty.setVisibility(View.GONE);
				xListView.setPullLoadEnable(false);
				return;
			}
			// Other negative codes mean the end of the data when rows exist; otherwise the empty
			// view is shown.
			if(resultCode<0){
				if(dataList!=null && dataList.size()>0){
					Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}else{
					bill_no_result.setVisibility(View.VISIBLE);
					emptyText.setText("暂无流水记录");
					bill_empty.setVisibility(View.GONE);
				}				
				return;
			}
			List<TitleBeanItemBean> data = monthBean.getRetlist();
			// A non-empty list means a load-more, so the page is appended; an empty list means a
			// first load or refresh.
			if(dataList!=null && dataList.size()>0){
				bill_empty.setVisibility(View.GONE);
				bill_no_result.setVisibility(View.GONE);
				 dataList.addAll(data);
				 myAdapter.notifyDataSetChanged();
			}else{
				// From here dataList is the server's list, no longer the shared one from
				// TodayBillFragmentBean.
				dataList = data;
				bill_empty.setVisibility(View.GONE);
				bill_no_result.setVisibility(View.GONE);
				myAdapter = new MyAdapter(getActivity().getBaseContext());
				xListView.setAdapter(myAdapter);
			}
			// A short page ends paging: with 20 per page, a first page of 20 moves the offset to
			// 20, and a next page of 7 disables load-more while the offset stays at 20.
			if(data.size()<recordnum){
				xListView.setPullLoadEnable(false);
			}else{
				startnum_pay += 20;
				xListView.setPullLoadEnable(true);
			}
			myAdapter.notifyDataSetChanged();
			//------data数组中是每条账单
		}catch(Exception e) { 
			e.printStackTrace();
		} finally {
			
			
				// Runs after success, early return or exception; XListView's own pull-refresh is
				// switched off, leaving refresh to the SwipeRefreshLayout.
				if (mSwipeLayout != null) {
					mSwipeLayout.setRefreshing(false);
				}
				if (xListView != null) {
					xListView.setPullRefreshEnable(false);
				}
		}
	}

	//--刷新
	@Override
	public void onRefresh() {
		// Clearing the list first makes GetListDate replace the rows instead of appending to them.
		startnum_pay = 0;
		if(dataList!=null){
			dataList.clear();;
		}
		GetListDate();
	}
	//--加载更多
	@Override
	public void onLoadMore() {
		// Uses the offset left by the last full page, so the rows are appended.
		GetListDate();
	}

	/**
	 * Draws rows from the fragment's current dataList, so after the field is reassigned the
	 * adapter must be notified or replaced.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context context;		 
		 public MyAdapter(Context context){
		  this.context = context;
		  mInflater = LayoutInflater.from(context);	  
		 }
		 public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;  
		  // New rows cache their child views in a ViewHolder tag; recycled rows reuse it instead
		  // of searching again.
		  if (convertView == null) {   
		   convertView = mInflater.inflate(R.layout.fragment_today_title_item, null);
		   holder = new ViewHolder();
		   holder.order = (TextView)convertView.findViewById(R.id.order);
		   holder.money = (TextView)convertView.findViewById(R.id.money);
		   holder.data = (TextView)convertView.findViewById(R.id.data);
		   holder.note = (TextView)convertView.findViewById(R.id.note);
		   holder.img = (ImageView)convertView.findViewById(R.id.img);
		   holder.type = (TextView)convertView.findViewById(R.id.paytype_wxali);
		   holder.time = (TextView)convertView.findViewById(R.id.order_time);
		   holder.order1 = (TextView)convertView.findViewById(R.id.order_order1);
		   convertView.setTag(holder);
		   
		  }
		  else {
		   holder = (ViewHolder)convertView.getTag();
		  }
		  if(dataList!=null && dataList.size()>0){
			  TitleBeanItemBean itemBean = dataList.get(position);
			  holder.money.setText("￥"+itemBean.getTotal_fee());
			  holder.data.setText(itemBean.getTradetime());
			  // pay_type "2" gets the Alipay icon and label "ali"; every other value is treated as
			  // WeChat, and trade type chooses the caption.
			  if (itemBean.getPay_type().equals("2")) {// zfb
				  holder.img.setBackgroundResource(R.drawable.icon_ali_min);
				  holder.type.setText("ali");
				  if (itemBean.getTrade_type().equals("NATIVE")) {// NATIVE
					  holder.order.setText("支付宝扫码支付");
				  } else if ("MICROPAY".equals(itemBean.getTrade_type())) {// MICROPAY
					  holder.order.setText("支付宝刷卡支付");

				  } else {// 支付宝 二维码固定
					  holder.order.setText("支付宝固定二维码支付");

				  }
			  } else {// wx，
				  holder.img.setBackgroundResource(R.drawable.weixin);
				  holder.type.setText("wx");

				  if (itemBean.getTrade_type().equals("NATIVE")) {// NATIVE
					  holder.order.setText("微信扫码支付");
					  
				  } else if ("SCAN_PAY".equals(itemBean.getTrade_type())) {
					  // SCAN_PAY overrides the WeChat label and icon set above.
					  holder.type.setText("moneypay");
					  holder.order.setText("钱大扫码支付");
					  holder.img.setBackgroundResource(R.drawable.ico_qianda);
				  } else if ("MICROPAY".equals(itemBean.getTrade_type())) {// MICROPAY
					  holder.order.setText("微信刷卡支付");

				  } else {// wx固定二维码支付
					  holder.order.setText("微信固定二维码支付");

				  }
			  }
				if(itemBean.getTrade_state().contains("SUCCESS")){
					holder.note.setText("交易成功");
				}else if(itemBean.getTrade_state().equals("TRADE_CLOSED") || "REFUND".equals(itemBean.getTrade_state())){
					holder.note.setText("已退款");
				}else{
					// The text must be reset because recycled rows would otherwise keep the
					// previous order's status.
					holder.note.setText("");
				}
				itemBean.getTrade_type();
				holder.time.setText(itemBean.getTrade_state());				
			  	// The out_trade_no stored here is what the long-press copy and the refund dialog
			  	// read.
			  	holder.order1.setText(itemBean.getOut_trade_no());		  
		  }
		  return convertView;
		 }
		 public int getCount() {
		  // Reads dataList each time, so the count follows whichever list the field holds now.
		  return dataList.size();
		 }
		 
		 public Object getItem(int position) {
		  return dataList.get(position);
		 }
		 
		 public long getItemId(int position) {
		  return 0L;
		 }   
		}
		
		/**
		 * Holds a row's child views so getView finds each one only once per inflated row.
		 */
		public final class ViewHolder{
			 public TextView order;
			 public TextView money;
			 public TextView data;
			 public TextView note;
			 public TextView time;
			 public ImageView img;
			 public TextView type;		

			 public TextView order1;
			}
}
