/*
 * Shows one day's payment orders for the merchant whose IDs are stored in the "CibInfo"
 * preferences, fetched page by page from the queryOrderByStatus endpoint. First start, tab clicks
 * and swipe refresh all call getData. It builds a signed JSON request on a worker thread, turns
 * each returned row into a FilterOrderItemBean, and lets handler rebuild the list and totals on
 * the UI thread. onLoadMore repeats the request with the offset moved one page on and appends the
 * rows through handler2. The fields status, startnum, dataList, show_num and show_fee are shared
 * between the UI thread and these workers.
 */
package com.pellevex.yypay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.adapter.FilterOrderItemAdapter;
import com.pellevex.yypay.bean.ButtonBean;
import com.pellevex.yypay.bean.FilterOrderItemBean;
import com.pellevex.yypay.bean.TadayBillDataBean;
import com.pellevex.yypay.view.XListView;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class TodayBillActivity extends FragmentActivity implements XListView.IXListViewListener, SwipeRefreshLayout.OnRefreshListener{
	private Button bt_filter;
	private PagerSlidingTab slidingTabStrip;
	private ViewPager mViewPager;
	private RelativeLayout rl_all, rl_pay, rl_refund;
	private View v_all, v_pay, v_refund;
	private TextView ls_bill_tvno,mon,num;
	/**
	 * Start and end are both set to the current day's string, so every request covers a single
	 * day.
	 */
	private String enddate = Utils.getCurDayStr();
	private String startdate = Utils.getCurDayStr();
	/**
	 * status is the filter sent to the server and set by the three tabs (0, 1, 2). startnum is the
	 * row offset of the next request. recordnum is the page size, which matches the literal 20
	 * used in the page-size checks below.
	 */
	private int status = 0,startnum =0,recordnum = 20;
	private XListView lv;
	private FilterOrderItemAdapter adapter;
	/**
	 * Cleared when the last page is reached or a load fails.
	 */
	private boolean moreFlag;
	/**
	 * Rows currently bound to the list. getData replaces this list, and handler2 appends to it.
	 */
	private List<FilterOrderItemBean> dataList = new ArrayList<FilterOrderItemBean>();
	private ProgressDialog progressdialog;
	private SharedPreferences sp;
	
	/**
	 * Order count and total fee from the latest successful response, kept as the server's strings.
	 * They stay "0" until the first success and keep their old values after a failure.
	 */
	private String show_num = "0";
	private String show_fee = "0";
	private SwipeRefreshLayout mSwipeLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_bill);
		
		// The filter button is stored in the static ButtonBean.bt as well as in bt_filter, so both
		// refer to the same view.
		ButtonBean.bt = (Button) findViewById(R.id.ls_bt_shaixuan);
		bt_filter = ButtonBean.bt;
		bt_filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TodayBillActivity.this, FilterOrder_Activity.class));
			}
		});
		sp = getSharedPreferences("CibInfo", MODE_PRIVATE);
		
		ls_bill_tvno = (TextView) findViewById(R.id.ls_bill_tvno);
		rl_all = (RelativeLayout) findViewById(R.id.ls_bill_rl_all);
		rl_pay = (RelativeLayout) findViewById(R.id.ls_bill_rl_pay);
		rl_refund = (RelativeLayout) findViewById(R.id.ls_bill_rl_refund);
		v_all = findViewById(R.id.ls_bill_vall);
		v_pay = findViewById(R.id.ls_bill_vpay);
		v_refund = findViewById(R.id.ls_bill_vrefund);
		
		// FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); 
		
		mon = (TextView) findViewById(R.id.today_bg_mon);
		num = (TextView) findViewById(R.id.today_bg_num);
		
		rl_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tab shows the progress dialog that handler later dismisses, sets the status
				// filter, and resets the offset to 0 so the new filter starts from its first page.
				// It also shows only its own underline view.
				progressdialog = ProgressDialog.show(TodayBillActivity.this, null, "获取流水中...");
				status = 0;
				startnum = 0;
				v_all.setVisibility(View.VISIBLE);
				v_pay.setVisibility(View.GONE);
				v_refund.setVisibility(View.GONE);
				getData();
			}
		});
		
		rl_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressdialog = ProgressDialog.show(TodayBillActivity.this, null, "获取流水中...");
				status = 1;
				startnum = 0;
				v_all.setVisibility(View.GONE);
				v_pay.setVisibility(View.VISIBLE);
				v_refund.setVisibility(View.GONE);
				getData();
				
			}
		});
		
		rl_refund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressdialog = ProgressDialog.show(TodayBillActivity.this, null, "获取流水中...");
				status = 2;
				startnum = 0;
				v_all.setVisibility(View.GONE);
				v_pay.setVisibility(View.GONE);
				v_refund.setVisibility(View.VISIBLE);
				getData();
			}
		});
		
		lv = (XListView) findViewById(R.id.ls_today_title_listview);
		
		// The list's own pull-to-refresh is turned off because refresh comes from mSwipeLayout.
		// Paging is left to the list's load-more callback.
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// List position 1 maps to dataList index 0, so every lookup here and in the click
				// handler subtracts one.
				String text = dataList.get(position-1).getOut_no();
				Utils.copy(text,TodayBillActivity.this);
				Toast.makeText(TodayBillActivity.this, "订单号已复制", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.ls_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
		
		// Initial load for the default filter (status 0, offset 0).
		progressdialog = ProgressDialog.show(this, null, "获取流水中...");
		getData();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView,
					final int position, long id) {
				// With filter 1 a tap asks to confirm a refund. With any other filter it opens the
				// detail screen.
				if(status == 1){

					new AlertDialog.Builder(TodayBillActivity.this)
					.setTitle("确认退款此订单？")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TextView view = (TextView) itemView
									.findViewById(R.id.filderlv_item_tvtype);
							TextView tv_fee = (TextView) itemView
									.findViewById(R.id.filderlv_item_tvfee);
							
							Bundle bundle = new Bundle();
							
							// The fee is read from the row's on-screen text, so it carries the "元"
							// suffix added when the bean was built.
							bundle.putString("order", dataList.get(position-1).getOut_no());
							bundle.putString("fee", tv_fee.getText().toString());

							String trade_type = dataList
									.get(position - 1).getTrade_type();
							// Maps the display label set in getData back to a pay_type code for
							// the refund screen. A label outside these three leaves pay_type
							// absent from the bundle.
							if ("微信支付".equals(trade_type)) {
								bundle.putString("pay_type", "");
							} else if ("支付宝支付".equals(trade_type)) {
								bundle.putString("pay_type", "ali");
							} else if ("钱大掌柜支付".equals(trade_type)) {
								bundle.putString("pay_type", "moneypay");
							}
							
							Intent i = new Intent(TodayBillActivity.this,
									Tk_Activity.class);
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
				}else{
					// 跳转到流水详情界面
					TextView tv_time = (TextView) itemView
							.findViewById(R.id.filderlv_item_tvtime);
					TextView tv_fee = (TextView) itemView
							.findViewById(R.id.filderlv_item_tvfee);
					TextView tv_state = (TextView) itemView
							.findViewById(R.id.filderlv_item_tvstate);
					TextView tv_type = (TextView) itemView
							.findViewById(R.id.filderlv_item_tvtype);
					Intent intent = new Intent(TodayBillActivity.this,
							Filter_OrderDetail_Activity.class);
					Bundle bundle = new Bundle();
					// The type, state, fee and time come from the row's visible text views, and
					// the trade type and order numbers come from the bean.
					bundle.putString("pay_type", tv_type.getText().toString());
					bundle.putString("pay_state", tv_state.getText().toString());
					bundle.putString("pay_fee", tv_fee.getText().toString());
					bundle.putString("pay_time", tv_time.getText().toString());
					bundle.putString("trade_type", dataList.get(position - 1)
							.getTrade_type());
					bundle.putString("out_no", dataList.get(position - 1).getOut_no());
					bundle.putString("tran_no", dataList.get(position - 1).getTran_no());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	
	/**
	 * Receives getData's result on the UI thread. Because the Handler is created with the
	 * activity, its messages run on the main looper. what 0 means success, what 1 means the server
	 * returned an error message in obj, and anything else means the request threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every outcome, so totals always show the latest stored values and the
			// spinner and swipe indicator always stop.
			progressdialog.dismiss();
			mon.setText("￥"+show_fee);
			num.setText("已支付"+show_num+"笔");
			if(mSwipeLayout != null){
				mSwipeLayout.setRefreshing(false);
			}
			if(lv!=null){
				lv.setPullRefreshEnable(false);
			}
			if (msg.what == 0) {
				lv.setVisibility(View.VISIBLE);
				ls_bill_tvno.setVisibility(View.GONE);
				// A new adapter is built over the list getData just replaced. The view is not
				// notified about the old list, because that list is no longer referenced.
				adapter = new FilterOrderItemAdapter(dataList,TodayBillActivity.this);
				lv.setAdapter(adapter);
				// A page shorter than 20 rows is treated as the last one. For example, 13 rows
				// turn load-more off, while exactly 20 leave it on.
				if(dataList.size()<20){
					moreFlag = false;
					lv.setPullLoadEnable(false);
				}else{
					lv.setPullLoadEnable(true);
				}
			} else if (msg.what == 1) {
				lv.setPullLoadEnable(false);
				lv.setVisibility(View.GONE);
				ls_bill_tvno.setVisibility(View.VISIBLE);
				ls_bill_tvno.setText(""+msg.obj);
			} else {
				Toast.makeText(TodayBillActivity.this, "通讯失败，后台系统异常！",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Result of onLoadMore. what 1: a full page was appended and more may follow. what 2: last
	 * page or server error. what 0: exception. Every case clears the click lock set in onLoadMore.
	 * The page's rows come in obj and are appended here, on the thread that the adapter reads on.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enables clicks that onLoadMore disabled before starting its request.
			lv.setClickable(true);
			if (msg.obj != null) {
				// Appending on this thread keeps every change to dataList that the adapter sees on
				// the UI thread.
				dataList.addAll((List<FilterOrderItemBean>) msg.obj);
			}
			if (msg.what == 2) {
				moreFlag = false;
				adapter.notifyDataSetChanged();
				lv.setPullLoadEnable(false);
			}else if(msg.what == 1){
				adapter.notifyDataSetChanged();
				lv.setPullLoadEnable(true);
			}else {
				moreFlag = false;
				lv.setPullLoadEnable(false);
				
			}

		}
	};
	
	/**
	 * Loads the page at the current startnum for the current status. Callers set those fields
	 * first and, except for onRefresh, show progressdialog, because handler dismisses it
	 * unconditionally.
	 */
	public void getData() {
		new Thread() {
			public void run() {

				JSONObject json = new JSONObject();
				try {
					json.put("appid", sp.getString("Appid", ""));
					json.put("mch_id", sp.getString("Mch_id", ""));
					json.put("store_appid",
							sp.getString("Store_appid", ""));
					json.put("syy_id", sp.getString("syy_id", ""));
					json.put("start_date", startdate);
					json.put("end_date", enddate);
					json.put("status", status);
					json.put("startnum", startnum);
					json.put("recordnum", recordnum);
					// A non-empty allMchJson preference switches the query type from "1" to "2".
					if(!sp.getString("allMchJson", "").equals("")){
						json.put("type", "2");
					}else{
						json.put("type", "1");
					}
					// The signature is computed over every field added so far, so it must come
					// after them and before "sign" is added. Any field added after this line would
					// be sent unsigned.
					String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
					json.put("sign", signstr);

					String queryOrderByStatusUrlSt = Utils.HTTP
							+ "app/queryOrderByStatus.action";
					Utils.log("---------queryOrderByStatus:"
							+ queryOrderByStatusUrlSt);
					URL queryOrderByStatusUrl = new URL(
							queryOrderByStatusUrlSt);
					HttpURLConnection queryOrderByStatusConn = (HttpURLConnection) queryOrderByStatusUrl
							.openConnection();
					queryOrderByStatusConn.setRequestMethod("POST");
					queryOrderByStatusConn.setConnectTimeout(30000);
					queryOrderByStatusConn.setReadTimeout(30000);
					queryOrderByStatusConn.setRequestProperty(
							"Content-Type",
							"application/json; charset=UTF-8");
					queryOrderByStatusConn.setRequestProperty("Accept",
							"application/json");
					queryOrderByStatusConn.setDoOutput(true);

					// getBytes() uses the platform default charset, while the header declares
					// UTF-8.
					queryOrderByStatusConn.getOutputStream().write(
							json.toString().getBytes());
					Utils.log("--------queryOrderByStatusReq：" + json.toString());
					InputStream queryOrderByStatusIn = queryOrderByStatusConn
							.getInputStream();
					String queryOrderByStatusRes = RestClient
							.convertStreamToString(queryOrderByStatusIn);
					Utils.log("--------queryOrderByStatusRes:"
							+ queryOrderByStatusRes);

					// The connection and stream are closed only after the whole body has been read
					// into a string.
					if (queryOrderByStatusConn != null
							&& queryOrderByStatusIn != null) {
						queryOrderByStatusConn.disconnect();
						queryOrderByStatusIn.close();
					}
					JSONObject resJson = new JSONObject(
							queryOrderByStatusRes);
					// A result of 0 means success. Any other value sends errmsg to handler as what
					// 1.
					if (resJson.getInt("result") == 0) {
						JSONArray jsonArray = resJson.getJSONArray("retlist");
						show_num = resJson.getString("ordernum");
						show_fee = resJson.getString("totalfee");
						// A fresh list is filled here and then published by the field assignment,
						// rather than clearing the list the adapter may still be drawing.
						dataList = new ArrayList<FilterOrderItemBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonArray
									.get(i);
							String trade_time = jsonObj
									.getString("tradetime");
							String total_fee = jsonObj
									.getString("total_fee");
							String pay_type = jsonObj
									.getString("pay_type");
							String trade_state = jsonObj
									.getString("trade_state");
							String trade_type = jsonObj
									.getString("trade_type");

							FilterOrderItemBean bean = new FilterOrderItemBean();
							bean.setPay_time(trade_time);
							bean.setPay_fee(total_fee + "元");
							bean.setOut_no(jsonObj.getString("out_trade_no"));
							bean.setTran_no(jsonObj
									.getString("transaction_id"));
							bean.setPay_type(pay_type);
							// Checks are ordered. Any state containing "SUCCESS" is labelled as
							// success before the refund checks run. A state matching none of the
							// four branches leaves pay_state unset.
							if (trade_state.contains("SUCCESS")) {
								bean.setPay_state("交易成功");
							} else if (trade_state.equals("TRADE_CLOSED")
									|| ("REFUND").equals(trade_state)) {
								bean.setPay_state("已退款");
							} else if (trade_state
									.equals("WAIT_BUYER_PAY")
									|| trade_state.equals("NOTPAY")) {
								bean.setPay_state("等待付款");
							} else if (trade_state
									.equals("TRADE_FINISHED")) {
								bean.setPay_state("交易结束");
							}
							// The numeric pay_type chooses the icon and the display trade type,
							// and these are the labels the refund dialog maps back. An unknown
							// code leaves both unset.
							if (pay_type.equals("1")) {
								bean.setImg(R.drawable.weixin);
								bean.setTrade_type("微信支付");
							} else if (pay_type.equals("2")) {
								bean.setImg(R.drawable.icon_ali_min);
								bean.setTrade_type("支付宝支付");
							} else if (pay_type.equals("3")) {
								bean.setImg(R.drawable.ico_qianda);
								bean.setTrade_type("钱大掌柜支付");
							}
							if (trade_type.equals("NATIVE")) {
								bean.setPay_type("扫码支付");
							} else if (trade_type.equals("MICROPAY")) {
								bean.setPay_type("刷卡支付");
							} else if (trade_type.equals("JSAPI")) {
								bean.setPay_type("固定二维码支付");
							}else if (trade_type.equals("SCAN_PAY")) {
								bean.setPay_type("掌柜钱包支付");
							}
							dataList.add(bean);
						}
						handler.sendEmptyMessage(0);
					} else {
						Message msg = new Message();
						msg.obj = resJson.getString("errmsg");
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	/**
	 * Sends the same signed query and parses the whole response with Gson into a
	 * TadayBillDataBean. Returns null when the body is empty or any step throws.
	 */
	protected TadayBillDataBean GetListDate() {
		TadayBillDataBean dataBean = null;
		JSONObject json = new JSONObject();
		try {
			json.put("appid", sp.getString("Appid", ""));
			json.put("mch_id", sp.getString("Mch_id", ""));
			json.put("store_appid", sp.getString("Store_appid", ""));
			json.put("syy_id", sp.getString("syy_id", ""));
			json.put("start_date", startdate);
			json.put("end_date", enddate);
			json.put("status", status);
			json.put("startnum", startnum);
			json.put("recordnum", recordnum);

			if(!sp.getString("allMchJson", "").equals("")){
				json.put("type", "2");
			}else{
				json.put("type", "1");
			}
			String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
			json.put("sign", signstr);

			String queryOrderByStatusUrlSt = Utils.HTTP
					+ "app/queryOrderByStatus.action";
			Utils.log("---------queryOrderByStatus:"
					+ queryOrderByStatusUrlSt);
			URL queryOrderByStatusUrl = new URL(queryOrderByStatusUrlSt);
			HttpURLConnection queryOrderByStatusConn = (HttpURLConnection) queryOrderByStatusUrl
					.openConnection();
			queryOrderByStatusConn.setRequestMethod("POST");
			queryOrderByStatusConn.setConnectTimeout(30000);
			queryOrderByStatusConn.setReadTimeout(30000);
			queryOrderByStatusConn.setRequestProperty(
					"Content-Type",
					"application/json; charset=UTF-8");
			queryOrderByStatusConn.setRequestProperty("Accept",
					"application/json");
			queryOrderByStatusConn.setDoOutput(true);

			queryOrderByStatusConn.getOutputStream().write(
					json.toString().getBytes());
			Utils.log("--------queryOrderByStatusReq：" + json.toString());
			InputStream queryOrderByStatusIn = queryOrderByStatusConn
					.getInputStream();
			String queryOrderByStatusRes = RestClient
					.convertStreamToString(queryOrderByStatusIn);
			Utils.log("--------queryOrderByStatusRes:"
					+ queryOrderByStatusRes);

			if (queryOrderByStatusConn != null
					&& queryOrderByStatusIn != null) {
				queryOrderByStatusConn.disconnect();
				queryOrderByStatusIn.close();
			}
			// An empty body skips parsing and leaves the result null.
			if (queryOrderByStatusRes != null && queryOrderByStatusRes.length()>0) {
				Gson gson=new Gson();
				dataBean = gson.fromJson(queryOrderByStatusRes, TadayBillDataBean.class);
				if(dataBean.getResult() > 0){
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataBean;
	}

	/**
	 * Binds the totals views along with a view pager and tab strip from the layout.
	 */
	private void initView() {
		mon = (TextView) findViewById(R.id.today_bg_mon);
		num = (TextView) findViewById(R.id.today_bg_num);
		mViewPager = (ViewPager) findViewById(R.id.today_viewpager);
		slidingTabStrip = (PagerSlidingTab) findViewById(R.id.tabstrip);
	}

	/**
	 * Pages fragments by index. Titles come from titleList, and the page count is taken from
	 * titleList, not fragmentList.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;
		private List<String> titleList;

		public MyPagerAdapter(FragmentManager fm, List<String> titleList, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
			this.titleList = titleList;
		}

		@Override
		public Fragment getItem(int position) {
			// fragmentList needs at least as many entries as titleList, since getCount allows
			// positions up to titleList.size() - 1.
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position past the end of titleList gets an empty title instead of an exception.
			return titleList.size() > position ? titleList.get(position) : "";
		}

		@Override
		public int getCount() {
			// A null titleList counts as zero pages.
			return titleList == null ? 0 : titleList.size();
		}
	}
	
	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit the whole app. For example, presses at t=5000
			// and t=6500 exit, while a second press at t=7500 only shows the hint again and
			// restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				SysApplication.getInstance().exit();
			}
			// The back event is always consumed, so the activity is never finished by the default
			// back handling.
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;

	}
	
	@Override
	public void onRefresh() {
		startnum = 0;
		getData();
	}


	@Override
	public void onLoadMore() {
		// List clicks stay off until handler2 handles this load's result.
		lv.setClickable(false);
		new Thread(){
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("appid", sp.getString("Appid", ""));
					json.put("mch_id", sp.getString("Mch_id", ""));
					json.put("store_appid",
							sp.getString("Store_appid", ""));
					json.put("syy_id", sp.getString("syy_id", ""));
					json.put("start_date", startdate);
					json.put("end_date", enddate);
					json.put("status", status);
					// The offset advances one page before the request: the first load-more asks
					// for rows from 20, the next from 40. The new value remains in startnum
					// whatever the outcome.
					startnum = startnum+20;
					json.put("startnum", startnum);
					json.put("recordnum", recordnum);
					if(!sp.getString("allMchJson", "").equals("")){
						json.put("type", "2");
					}else{
						json.put("type", "1");
					}
					String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
					json.put("sign", signstr);

					String queryOrderByStatusUrlSt = Utils.HTTP
							+ "app/queryOrderByStatus.action";
					Utils.log("---------queryOrderByStatus:"
							+ queryOrderByStatusUrlSt);
					URL queryOrderByStatusUrl = new URL(
							queryOrderByStatusUrlSt);
					HttpURLConnection queryOrderByStatusConn = (HttpURLConnection) queryOrderByStatusUrl
							.openConnection();
					queryOrderByStatusConn.setRequestMethod("POST");
					queryOrderByStatusConn.setConnectTimeout(30000);
					queryOrderByStatusConn.setReadTimeout(30000);
					queryOrderByStatusConn.setRequestProperty(
							"Content-Type",
							"application/json; charset=UTF-8");
					queryOrderByStatusConn.setRequestProperty("Accept",
							"application/json");
					queryOrderByStatusConn.setDoOutput(true);

					queryOrderByStatusConn.getOutputStream().write(
							json.toString().getBytes());
					Utils.log("--------queryOrderByStatusReq：" + json.toString());
					InputStream queryOrderByStatusIn = queryOrderByStatusConn
							.getInputStream();
					String queryOrderByStatusRes = RestClient
							.convertStreamToString(queryOrderByStatusIn);
					Utils.log("--------queryOrderByStatusRes:"
							+ queryOrderByStatusRes);

					if (queryOrderByStatusConn != null
							&& queryOrderByStatusIn != null) {
						queryOrderByStatusConn.disconnect();
						queryOrderByStatusIn.close();
					}
					JSONObject resJson = new JSONObject(
							queryOrderByStatusRes);
					if (resJson.getInt("result") == 0) {
						JSONArray jsonArray = resJson.getJSONArray("retlist");
						show_num = resJson.getString("ordernum");
						show_fee = resJson.getString("totalfee");
						// Rows go into a separate list passed in the message, so dataList is only
						// touched on the UI thread by handler2.
						List<FilterOrderItemBean> page = new ArrayList<FilterOrderItemBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonArray
									.get(i);
							String trade_time = jsonObj
									.getString("tradetime");
							String total_fee = jsonObj
									.getString("total_fee");
							String pay_type = jsonObj
									.getString("pay_type");
							String trade_state = jsonObj
									.getString("trade_state");
							String trade_type = jsonObj
									.getString("trade_type");

							FilterOrderItemBean bean = new FilterOrderItemBean();
							bean.setPay_time(trade_time);
							bean.setPay_fee(total_fee + "元");
							bean.setOut_no(jsonObj.getString("out_trade_no"));
							bean.setTran_no(jsonObj
									.getString("transaction_id"));
							bean.setPay_type(pay_type);
							if (trade_state.contains("SUCCESS")) {
								bean.setPay_state("交易成功");
							} else if (trade_state.equals("TRADE_CLOSED")
									|| ("REFUND").equals(trade_state)) {
								bean.setPay_state("已退款");
							} else if (trade_state
									.equals("WAIT_BUYER_PAY")
									|| trade_state.equals("NOTPAY")) {
								bean.setPay_state("等待付款");
							} else if (trade_state
									.equals("TRADE_FINISHED")) {
								bean.setPay_state("交易结束");
							}
							if (pay_type.equals("1")) {
								bean.setImg(R.drawable.weixin);
								bean.setTrade_type("微信支付");
							} else if (pay_type.equals("2")) {
								bean.setImg(R.drawable.icon_ali_min);
								bean.setTrade_type("支付宝支付");
							} else if (pay_type.equals("3")) {
								bean.setImg(R.drawable.ico_qianda);
								bean.setTrade_type("钱大掌柜支付");
							}
							if (trade_type.equals("NATIVE")) {
								bean.setPay_type("扫码支付");
							} else if (trade_type.equals("MICROPAY")) {
								bean.setPay_type("刷卡支付");
							} else if (trade_type.equals("JSAPI")) {
								bean.setPay_type("固定二维码支付");
							}else if (trade_type.equals("SCAN_PAY")) {
								bean.setPay_type("掌柜钱包支付");
							}
							page.add(bean);
						}
						// A page shorter than 20 rows is sent as what 2, which stops further
						// paging. A full page is sent as what 1, which keeps paging on.
						if(jsonArray.length()<20){
							handler2.obtainMessage(2, page).sendToTarget();
						}else{
							handler2.obtainMessage(1, page).sendToTarget();
						}
					} else {
						// A non-zero result sends what 2 with no rows, which ends paging just as a
						// last page would.
						handler2.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}
			}
		}.start();
	}
}
