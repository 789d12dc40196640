/*
 * Shows a merchant's orders, filtered by the store, date range, pay status and trade types passed
 * in the launching Intent, and fetches them 20 at a time from the backend's queryOrderByStatus
 * endpoint. onCreate builds a signed JSON request on a worker thread and parses the records into
 * FilterOrderItemBean rows in dataList. It then posts to handler: 0 on success, 1 with the
 * server's errmsg, or 2 on any exception. handler binds the adapter, sets moreFlag from the first
 * page's size and opens a detail screen when a row is tapped. When LoadListView reaches its end it
 * calls onLoad, which moves start_num ahead by 20 and appends the next page to the same dataList.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.adapter.FilterOrderItemAdapter;
import com.pellevex.yypay.bean.FilterOrderItemBean;
import com.pellevex.yypay.view.LoadListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own IloadListener, registered on the list in onCreate, so the list's
 * end-of-scroll callback lands in onLoad below.
 */
public class FilterOrder_ActivityLv extends Activity implements LoadListView.IloadListener  {
	private LoadListView lv;
	/**
	 * Holds every loaded row. The first request creates it, onLoad appends to it, and the adapter
	 * wraps this same list, so notifyDataSetChanged is enough to show appended rows.
	 */
	private List<FilterOrderItemBean> dataList; //原始数据
	public List<FilterOrderItemBean> nextList=new ArrayList<FilterOrderItemBean>();  //加载数据
	private FilterOrderItemAdapter adapter;
	public ListView listView;        //ListView
	public View loadmoreView;        //加载布局
	public int total_index;          //数据的总个数
	public int last_index;           //最后一个VISIBLEITEM
	public boolean isLoading = false;//判断是否处于加载中状态，

	private String syy_id;
	private String store_id;
	private String pay_state;
	private String op_user;
	private String start_date;
	private String end_date;
	private String trade_type;
	/**
	 * Zero-based offset sent as "startnum". onLoad adds 20 before each page request and subtracts
	 * it again on failure. For example, after pages at 0 and 20, a failed third request leaves it
	 * at 20, so the retry asks for offset 40 again.
	 */
	private long start_num=0;
	/**
	 * Page size sent as "recordnum"; the literal 20 in the size checks and the offset step follows
	 * this value.
	 */
	private int end_num=20;
	
	private SharedPreferences sp;
	private ProgressDialog progressdialog;
	/**
	 * Set only by handler from the size of the first page. onLoad never changes it, so once the
	 * first page holds 20 rows, every scroll to the end sends another request.
	 */
	private boolean moreFlag;  //判断是否继续加载更多
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_orderlv);
		RelativeLayout img = (RelativeLayout) findViewById(R.id.filterOrder_back);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FilterOrder_ActivityLv.this.finish();
			}
		});
		
		// Shown before the request starts; every branch of handler dismisses it.
		progressdialog=ProgressDialog.show(this, null, "获取筛选订单中...");
		sp=this.getSharedPreferences("CibInfo",Activity.MODE_PRIVATE);
		// The launching Intent must carry these extras as strings; they are sent unchanged in both
		// the first request and every page request.
		Bundle bundle = getIntent().getExtras();
		store_id = bundle.getString("store_id");
		op_user = bundle.getString("op_user");
		start_date = bundle.getString("start_date");
		end_date = bundle.getString("end_date");
		trade_type=bundle.getString("trade_type");
		pay_state=bundle.getString("pay_state");
		// This value is what both requests send as "op_user"; the op_user extra read above is put
		// into neither request.
		syy_id=bundle.getString("syy_id");
		lv = (LoadListView) findViewById(R.id.filderlv_lv);
		 //设置监听器
		lv.setInterface(FilterOrder_ActivityLv.this);
		
		// The network call runs off the UI thread, and its results reach the views only through
		// handler messages.
		new Thread(){
			public void run() {
				JSONObject json = new JSONObject();
				try{
					// Preference values missing from "CibInfo" are sent as empty strings rather
					// than left out.
					json.put("appid", sp.getString("Appid", ""));
					json.put("mch_id", sp.getString("Mch_id", ""));
					json.put("store_appid", sp.getString("Store_appid", ""));
					json.put("syy_id", sp.getString("syy_id", ""));
					json.put("start_date", start_date);
					json.put("store_id", store_id);
					json.put("end_date", end_date);
					json.put("op_user", syy_id);
					json.put("status", pay_state);
					json.put("startnum", start_num);
					json.put("recordnum", end_num);
					
					// The trade_type extra is treated as a string of one-character codes, and each
					// character becomes one array element. For example, "12" becomes ["1","2"],
					// and an empty string gives an empty array.
					JSONArray json_pay_type=new JSONArray();
					for(int i=0;i<trade_type.length();i++){
						json_pay_type.put(trade_type.substring(i,i+1));
					}
					
					// type is "2" when a non-empty "allMchJson" preference is stored and "1"
					// otherwise.
					if(!sp.getString("allMchJson", "").equals("")){
						json.put("type","2");
					}else{
						json.put("type","1");
					}
					json.put("trade_type", json_pay_type);
					// Signature.getSign receives the JSON object as built so far, so "sign" is put
					// only after every other field.
					String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
					json.put("sign", signstr);
					String queryOrderByStatusUrlSt = Utils.HTTP + "app/queryOrderByStatus.action";
					Utils.log("------queryOrderByStatusUrl："+ queryOrderByStatusUrlSt);
					URL queryOrderByStatusUrl = new URL(queryOrderByStatusUrlSt);
					HttpURLConnection queryOrderByStatusConn = (HttpURLConnection) queryOrderByStatusUrl.openConnection();
					queryOrderByStatusConn.setRequestMethod("POST");
					queryOrderByStatusConn.setConnectTimeout(30000);
					queryOrderByStatusConn.setReadTimeout(30000);
					queryOrderByStatusConn.setRequestProperty("Content-Type","application/json; charset=UTF-8");
					queryOrderByStatusConn.setRequestProperty("Accept","application/json");
					queryOrderByStatusConn.setDoOutput(true);
					
					OutputStream queryOrderByStatusOut = queryOrderByStatusConn.getOutputStream();
					// getBytes() uses the platform default charset, which is UTF-8 on Android,
					// matching the declared Content-Type.
					queryOrderByStatusOut.write(json.toString().getBytes());
					Utils.log("------queryOrderByStatusReq："+ json.toString());
					
					// For an HTTP error status getInputStream throws, which lands in the catch and
					// reports message 2.
					InputStream queryOrderByStatusIn = queryOrderByStatusConn.getInputStream();
					String queryOrderByStatusRes = RestClient.convertStreamToString(queryOrderByStatusIn);
					Utils.log("------queryOrderByStatusRes:" + queryOrderByStatusRes);
					
					// The connection is released only after the whole response body has been read
					// into a string.
					if (queryOrderByStatusConn != null && queryOrderByStatusIn != null) {
						queryOrderByStatusConn.disconnect();
						queryOrderByStatusIn.close();
					}
					
					JSONObject resJson=new JSONObject(queryOrderByStatusRes);
					
					// A result of 0 is success; any other value forwards errmsg as message 1. A
					// response without "result" throws and becomes message 2.
					if(resJson.getInt("result")==0){
						JSONArray jsonArray=resJson.getJSONArray("retlist");
						// The first request replaces dataList instead of appending to it.
						dataList=new ArrayList<FilterOrderItemBean>();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObj=(JSONObject) jsonArray.get(i);
							String trade_time=jsonObj.getString("tradetime");
							// These two results are discarded. Like every getString here, they
							// throw JSONException when the key is absent, so one record missing
							// any field fails the whole request with message 2.
							jsonObj.getString("out_trade_no");
							jsonObj.getString("transaction_id");
							String total_fee=jsonObj.getString("total_fee");
							String pay_type=jsonObj.getString("pay_type");
							String trade_state=jsonObj.getString("trade_state");
							String trade_type=jsonObj.getString("trade_type");
							FilterOrderItemBean bean=new FilterOrderItemBean();
							bean.setPay_time(trade_time);
							bean.setPay_fee(total_fee+"元");
							bean.setOut_no(jsonObj.getString("out_trade_no"));
							bean.setTran_no(jsonObj.getString("transaction_id"));
							// contains, not equals, so any state with SUCCESS inside it counts as
							// a success. A state matching no branch leaves the bean's pay_state
							// unset.
							if(trade_state.contains("SUCCESS")){
								bean.setPay_state("交易成功");
							}else if(trade_state.equals("TRADE_CLOSED") || "REFUND".equals(trade_state)){
								bean.setPay_state("已退款");
							}else if(trade_state.equals("WAIT_BUYER_PAY") || trade_state.equals("NOTPAY")){
								bean.setPay_state("等待付款");
							}else if(trade_state.equals("TRADE_FINISHED")){
								bean.setPay_state("交易结束");
							}
							
							// Codes "1", "2" and "3" choose both the icon and the channel label,
							// which is stored through setTrade_type. Any other code leaves both
							// unset.
							if(pay_type.equals("1")){
								bean.setImg(R.drawable.weixin);
								bean.setTrade_type("微信支付");
							}else if(pay_type.equals("2")){
								bean.setImg(R.drawable.icon_ali_min);
								bean.setTrade_type("支付宝支付");
							}else if(pay_type.equals("3")){
								bean.setImg(R.drawable.ico_qianda);
								bean.setTrade_type("钱大掌柜支付");
							}
							
							// Inside this loop the local trade_type hides the filter-string field.
							// It holds the record's trade method and picks the label stored
							// through setPay_type; an unknown value leaves it unset.
							if(trade_type.equals("NATIVE")){
								bean.setPay_type("扫码支付");
							}else if(trade_type.equals("MICROPAY")){
								bean.setPay_type("刷卡支付");
							}else if(trade_type.equals("JSAPI")){
								bean.setPay_type("固定二维码支付");
							}else if(trade_type.equals("SCAN_PAY")){
								bean.setPay_type("掌柜钱包支付");
							}
							dataList.add(bean);
						}
						// Message 0 carries no payload. handler reads dataList, which is fully
						// built before this send.
						handler.sendEmptyMessage(0);
					}else{
						Message msg = new Message();
						msg.obj =resJson.getString("errmsg");
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}catch(Exception e){
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}
	
	//Android 更新UI的方法 handler
		private Handler handler = new Handler() {
			// This Handler is created during field initialisation on the UI thread, so
			// handleMessage runs there. The adapter is rebuilt on every message, including the
			// error ones.
			public void handleMessage(android.os.Message msg) {
				progressdialog.dismiss();
				adapter = new FilterOrderItemAdapter(dataList, FilterOrder_ActivityLv.this);
				if (msg.what == 0) {
					
					// Fewer than 20 rows means there is no further page, so paging is switched off
					// and the footer is closed. For example, 7 rows gives moreFlag false, while 20
					// rows gives true.
					if (dataList.size() < 20) {
						moreFlag = false;
						lv.setAdapter(adapter);
						lv.loadComplete();
					} else {
						lv.setAdapter(adapter);
						moreFlag = true;
					}
					// The detail screen gets the texts shown in the tapped row's views, plus the
					// channel label and both order numbers taken from dataList at that position.
					// This relies on list positions matching dataList indexes.
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							TextView tv_type=(TextView) view.findViewById(R.id.filderlv_item_tvtype);
							TextView tv_time=(TextView) view.findViewById(R.id.filderlv_item_tvtime);
							TextView tv_fee=(TextView) view.findViewById(R.id.filderlv_item_tvfee);
							TextView tv_state=(TextView) view.findViewById(R.id.filderlv_item_tvstate);
							Intent intent=new Intent(FilterOrder_ActivityLv.this, Filter_OrderDetail_Activity.class);
							Bundle bundle=new Bundle();
							bundle.putString("pay_type", tv_type.getText().toString());
							bundle.putString("pay_state", tv_state.getText().toString());
							bundle.putString("pay_fee", tv_fee.getText().toString());
							bundle.putString("pay_time", tv_time.getText().toString());
							bundle.putString("trade_type", dataList.get(position).getTrade_type());
							bundle.putString("out_no", dataList.get(position).getOut_no());
							bundle.putString("tran_no",dataList.get(position).getTran_no());
							
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					
			
			} else if(msg.what==1) {
				// Message 1 shows the server's errmsg, and any other code shows the generic
				// failure text; both then close the activity.
				Toast.makeText(FilterOrder_ActivityLv.this, msg.obj+"", Toast.LENGTH_LONG).show();
				FilterOrder_ActivityLv.this.finish();
			} else {
				Toast.makeText(FilterOrder_ActivityLv.this, "通讯失败，后台系统异常！",Toast.LENGTH_LONG).show();
				FilterOrder_ActivityLv.this.finish();
			}
			}
		};
		
		private Handler handler2 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				progressdialog.dismiss();
				if (msg.what == 0) {
					if (dataList.size() < 20) {
						moreFlag = false;
					} else {
						moreFlag = true;
					}
					
					adapter = new FilterOrderItemAdapter(dataList, FilterOrder_ActivityLv.this);
					lv.loadComplete();
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							TextView tv_type=(TextView) view.findViewById(R.id.filderlv_item_tvtype);
							TextView tv_time=(TextView) view.findViewById(R.id.filderlv_item_tvtime);
							TextView tv_fee=(TextView) view.findViewById(R.id.filderlv_item_tvfee);
							TextView tv_state=(TextView) view.findViewById(R.id.filderlv_item_tvstate);
							Intent intent=new Intent(FilterOrder_ActivityLv.this, Filter_OrderDetail_Activity.class);
							Bundle bundle=new Bundle();
							bundle.putString("pay_type", tv_type.getText().toString());
							bundle.putString("pay_state", tv_state.getText().toString());
							bundle.putString("pay_fee", tv_fee.getText().toString());
							bundle.putString("pay_time", tv_time.getText().toString());
							bundle.putString("trade_type", dataList.get(position).getTrade_type());
							bundle.putString("out_no", dataList.get(position).getOut_no());
							bundle.putString("tran_no",dataList.get(position).getTran_no());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
			} else if(msg.what==1) {
				Toast.makeText(FilterOrder_ActivityLv.this, msg.obj+"", Toast.LENGTH_LONG).show();
				FilterOrder_ActivityLv.this.finish();
			}else {
				Toast.makeText(FilterOrder_ActivityLv.this, "通讯失败，后台系统异常！",Toast.LENGTH_LONG).show();
				FilterOrder_ActivityLv.this.finish();
			}
			}
		};
		
		
		/**
		 * 加载更多数据
		 */
		@Override
		public void onLoad() {
			// When paging is off, the footer is only closed and nothing is requested.
			if(!moreFlag){
				lv.loadComplete();
			}else{
			// The runnable is posted with an 800 ms delay to the Looper of the thread that called
			// onLoad, and the request below runs on that thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try{
						json.put("appid", sp.getString("Appid", ""));
						json.put("mch_id", sp.getString("Mch_id", ""));
						json.put("store_appid", sp.getString("Store_appid", ""));
						json.put("syy_id", sp.getString("syy_id", ""));
						json.put("start_date", start_date);
						json.put("store_id", store_id);
						json.put("end_date", end_date);
						json.put("op_user", syy_id);
						json.put("status", pay_state);
						// The offset is moved ahead before the request is built: 0 becomes 20 for
						// the second page and 40 for the third.
						start_num+=20;
						json.put("startnum", start_num);
						json.put("recordnum", end_num);
						
						JSONArray json_pay_type=new JSONArray();
						for(int i=0;i<trade_type.length();i++){
							json_pay_type.put(trade_type.substring(i,i+1));
						}
						
						if(!sp.getString("allMchJson", "").equals("")){
							json.put("type","2");
						}else{
							json.put("type","1");
						}
						json.put("trade_type", json_pay_type);
						String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
						json.put("sign", signstr);
						String queryOrderByStatusUrlSt = Utils.HTTP + "app/queryOrderByStatus.action";
						Utils.log("------queryOrderByStatusUrl："+ queryOrderByStatusUrlSt);
						URL queryOrderByStatusUrl = new URL(queryOrderByStatusUrlSt);
						HttpURLConnection queryOrderByStatusConn = (HttpURLConnection) queryOrderByStatusUrl.openConnection();
						queryOrderByStatusConn.setRequestMethod("POST");
						queryOrderByStatusConn.setConnectTimeout(30000);
						queryOrderByStatusConn.setReadTimeout(30000);
						queryOrderByStatusConn.setRequestProperty("Content-Type","application/json; charset=UTF-8");
						queryOrderByStatusConn.setRequestProperty("Accept","application/json");
						queryOrderByStatusConn.setDoOutput(true);
						
						OutputStream queryOrderByStatusOut = queryOrderByStatusConn.getOutputStream();
						queryOrderByStatusOut.write(json.toString().getBytes());
						Utils.log("------queryOrderByStatusReq："+ json.toString());
						
						InputStream queryOrderByStatusIn = queryOrderByStatusConn.getInputStream();
						String queryOrderByStatusRes = RestClient.convertStreamToString(queryOrderByStatusIn);
						Utils.log("------queryOrderByStatusRes:" + queryOrderByStatusRes);
						
						if (queryOrderByStatusConn != null && queryOrderByStatusIn != null) {
							queryOrderByStatusConn.disconnect();
							queryOrderByStatusIn.close();
						}
						
						JSONObject resJson=new JSONObject(queryOrderByStatusRes);
						
						// A non-zero result adds nothing, shows errmsg and keeps the offset for the
						// next try. The footer is still closed below.
						if(resJson.getInt("result")==0){
							JSONArray jsonArray=resJson.getJSONArray("retlist");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObj=(JSONObject) jsonArray.get(i);
								String trade_time=jsonObj.getString("tradetime");
								jsonObj.getString("out_trade_no");
								jsonObj.getString("transaction_id");
								String total_fee=jsonObj.getString("total_fee");
								String pay_type=jsonObj.getString("pay_type");
								String trade_state=jsonObj.getString("trade_state");
								String trade_type=jsonObj.getString("trade_type");
								FilterOrderItemBean bean=new FilterOrderItemBean();
								bean.setPay_time(trade_time);
								bean.setPay_fee(total_fee+"元");
								bean.setOut_no(jsonObj.getString("out_trade_no"));
								bean.setTran_no(jsonObj.getString("transaction_id"));
								if(trade_state.contains("SUCCESS")){
									bean.setPay_state("交易成功");
								}else if(trade_state.equals("TRADE_CLOSED") || "REFUND".equals(trade_state)){
									bean.setPay_state("已退款");
								}else if(trade_state.equals("WAIT_BUYER_PAY") || trade_state.equals("NOTPAY")){
									bean.setPay_state("等待付款");
								}else if(trade_state.equals("TRADE_FINISHED")){
									bean.setPay_state("交易结束");
								}
								
								if(pay_type.equals("1")){
									bean.setImg(R.drawable.weixin);
									bean.setTrade_type("微信支付");
								}else if(pay_type.equals("2")){
									bean.setImg(R.drawable.icon_ali_min);
									bean.setTrade_type("支付宝支付");
								}else if(pay_type.equals("3")){
									bean.setImg(R.drawable.ico_qianda);
									bean.setTrade_type("钱大掌柜支付");
								}
								
								if(trade_type.equals("NATIVE")){
									bean.setPay_type("扫码支付");
								}else if(trade_type.equals("MICROPAY")){
									bean.setPay_type("刷卡支付");
								}else if(trade_type.equals("JSAPI")){
									bean.setPay_type("固定二维码支付");
								}else if(trade_type.equals("SCAN_PAY")){
									bean.setPay_type("掌柜钱包支付");
								}
								// Rows go straight into the shared dataList; notifyDataSetChanged
								// below lets the current adapter redraw them.
								dataList.add(bean);
							}
							adapter.notifyDataSetChanged();
						}else{
							// Undoes the earlier advance so the next scroll asks for the same
							// offset again.
							start_num-=20;
							Toast.makeText(FilterOrder_ActivityLv.this, resJson.getString("errmsg"), Toast.LENGTH_LONG).show();
						}
						}catch(Exception e){
							// Any exception (network, parsing or a missing key) also rolls the
							// offset back. Rows parsed before a failing record stay in dataList,
							// although notifyDataSetChanged is not called for them.
							start_num-=20;
							Toast.makeText(FilterOrder_ActivityLv.this, "通讯失败，后台系统异常！",Toast.LENGTH_LONG).show();
					}
					// The footer is closed after every outcome, success or failure, so the list
					// can trigger onLoad again.
					lv.loadComplete();
				}
			}, 800);
			}
		}
}
