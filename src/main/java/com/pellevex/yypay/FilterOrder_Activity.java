/*
 * Collects order-filter choices on one screen: a store and a cashier (each picked in a separate
 * screen and returned through onActivityResult), a start and an end date from two DatePickers,
 * toggles for three payment types, and two status toggles. On submit, the filters are posted as a
 * signed JSON query on a background thread. The worker thread only reports an outcome code to the
 * handler. On success, the handler opens the order-list screen and passes the same filter values
 * in a Bundle, not the server response. The fields are shared between click listeners, the worker
 * thread and the handler, and getStartDate/getEndDate are read both when building the request and
 * again when starting the list screen.
 */
package com.pellevex.yypay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.adapter.SpinnerStoreAdapter;
import com.pellevex.yypay.adapter.FilterSpinnerSyyAdapter;
import com.pellevex.yypay.bean.StoreInfoBean;
import com.pellevex.yypay.bean.SyyInfoBean;
import com.pellevex.yypay.timechoose.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FilterOrder_Activity extends Activity {
	private RelativeLayout rl_store;
	private RelativeLayout rl_syy;
	private TextView tv_store;
	private TextView tv_syy;
	private List<StoreInfoBean> listStoreInfo;
	private List<SyyInfoBean> listSyyInfo;
	private DatePicker datePicker;
	private DatePicker datePicker2;

	private RelativeLayout rl_wx;
	private RelativeLayout rl_zfb;
	private RelativeLayout rl_qd;
	private TextView tv_wx;
	private TextView tv_zfb;
	private TextView tv_qd;
	/**
	 * Each payment field holds its own code while its toggle is selected and the empty string when
	 * not, so concatenating the three gives only the selected codes; all start selected, and with
	 * the second one off the result is "1"+""+"3", i.e. "13".
	 */
	private String pay_wx = "1";
	private String pay_zfb = "2";
	private String pay_qd = "3";
	private String pay_type = "";

	private RelativeLayout rl_payOver;
	private RelativeLayout rl_payRefund;
	private TextView tv_payOver;
	private TextView tv_payRefund;
	/**
	 * Status code sent to the server, recomputed at submit from the two toggles: "0" when both are
	 * on, "1" when only payOver is on, "2" when only payRefund is on.
	 */
	private String pay_state = "0";
	private boolean state_over = true;
	private boolean state_refund = true;
	/**
	 * Empty means no specific store; the cashier row refuses to open its picker until this holds a
	 * non-empty id, and choosing the all-stores entry resets it to empty.
	 */
	private String store_id = "";
	private String syy_id = "";
	private Button filder_bt_submit;
	private SharedPreferences sp;

	private SpinnerStoreAdapter spinnerStoreAdapter;
	private FilterSpinnerSyyAdapter spinnerSyyAdapter;
	/**
	 * Only set when a cashier is returned; it is passed to the list screen as op_user, while the
	 * request itself sends syy_id under op_user.
	 */
	private String syy_name;
	private List<SyyInfoBean> shaixuanSyy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_filter_order);
		// The same preferences file supplies the credentials, the signing key and the allMchJson
		// value read below and inside the request thread.
		sp = getSharedPreferences("CibInfo", MODE_PRIVATE);
		
		// FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		RelativeLayout img = (RelativeLayout) this.findViewById(R.id.filter_back);
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FilterOrder_Activity.this.finish();
			}
		});

		rl_store = (RelativeLayout) this.findViewById(R.id.filter_order_rl_store);
		rl_syy = (RelativeLayout) this.findViewById(R.id.filter_order_rl_syy);
		tv_store = (TextView) this.findViewById(R.id.filter_order_tv_storename);
		tv_syy = (TextView) this.findViewById(R.id.filter_order_tv_syyname);
		rl_store.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both pickers use request code 1; onActivityResult tells their results apart by
				// resultCode instead.
				startActivityForResult(new Intent(FilterOrder_Activity.this, FilterSpinnerStoreLv.class), 1);
			}
		});
		rl_syy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// store_id becomes null if a picker returns without a store_id extra, so both null
				// and empty lead to the same prompt.
				if (store_id == null) {
					Toast.makeText(FilterOrder_Activity.this, "请先选择门店！", Toast.LENGTH_SHORT).show();
				} else if (store_id.equals("")) {
					Toast.makeText(FilterOrder_Activity.this, "请先选择门店！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(FilterOrder_Activity.this, FilterSpinnerSyyLv.class);
					intent.putExtra("store_id", store_id);
					startActivityForResult(intent, 1);
				}
			}
		});

		// 判断当前的appid是否含有子商户
		if (sp.getString("allMchJson", "").equals("")) {
			// With no stored allMchJson, the store and cashier rows are hidden, so store_id and
			// syy_id stay empty and the request is sent with type "1".
			RelativeLayout rl1 = (RelativeLayout) this.findViewById(R.id.filder_rl_storeall);
			rl1.setVisibility(View.GONE);
			RelativeLayout rl2 = (RelativeLayout) this.findViewById(R.id.filter_order_rl_syy);
			rl2.setVisibility(View.GONE);
			
		}

		// 日期
		datePicker = (DatePicker) this.findViewById(R.id.filder_date_picker);
		datePicker2 = (DatePicker) this.findViewById(R.id.filder_date_picker2);
		// Hiding the calendar leaves only the spinner columns, which resizePikcer then narrows.
		datePicker.setCalendarViewShown(false);
		datePicker2.setCalendarViewShown(false);
		resizePikcer(datePicker);
		resizePikcer(datePicker2);

		// 微信支付宝qd
		rl_wx = (RelativeLayout) this.findViewById(R.id.filder_rl_wx);
		rl_zfb = (RelativeLayout) this.findViewById(R.id.filder_rl_zfb);
		rl_qd = (RelativeLayout) this.findViewById(R.id.filder_rl_qd);
		tv_wx = (TextView) this.findViewById(R.id.filder_tv_wx);
		tv_zfb = (TextView) this.findViewById(R.id.filder_tv_zfb);
		tv_qd = (TextView) this.findViewById(R.id.filder_tv_qd);
		rl_wx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the code between its value and empty and swaps the row between
				// the highlight colour and white, so the colour matches whether the code is
				// included; the other two toggles follow the same pattern.
				if (pay_wx.equals("1")) {
					pay_wx = "";
					rl_wx.setBackgroundColor(Color.parseColor("#ffffff"));
					tv_wx.setTextColor(Color.parseColor("#000000"));
				} else {
					pay_wx = "1";
					rl_wx.setBackgroundColor(Color.parseColor("#2974C7"));
					tv_wx.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		});
		rl_zfb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pay_zfb.equals("2")) {
					pay_zfb = "";
					rl_zfb.setBackgroundColor(Color.parseColor("#ffffff"));
					tv_zfb.setTextColor(Color.parseColor("#000000"));
				} else {
					pay_zfb = "2";
					rl_zfb.setBackgroundColor(Color.parseColor("#2974C7"));
					tv_zfb.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		});
		rl_qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pay_qd.equals("3")) {
					pay_qd = "";
					rl_qd.setBackgroundColor(Color.parseColor("#ffffff"));
					tv_qd.setTextColor(Color.parseColor("#000000"));
				} else {
					pay_qd = "3";
					rl_qd.setBackgroundColor(Color.parseColor("#2974C7"));
					tv_qd.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		});

		// 已完成退款
		rl_payOver = (RelativeLayout) this.findViewById(R.id.filder_rl_payover);
		rl_payRefund = (RelativeLayout) this.findViewById(R.id.filder_rl_payrefund);
		tv_payOver = (TextView) this.findViewById(R.id.filder_tv_payover);
		tv_payRefund = (TextView) this.findViewById(R.id.filder_tv_payrefund);
		rl_payOver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state_over) {
					state_over = false;
					rl_payOver.setBackgroundColor(Color.parseColor("#ffffff"));
					tv_payOver.setTextColor(Color.parseColor("#000000"));
				} else {
					state_over = true;
					rl_payOver.setBackgroundColor(Color.parseColor("#2974C7"));
					tv_payOver.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		});
		rl_payRefund.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state_refund) {
					state_refund = false;
					rl_payRefund.setBackgroundColor(Color.parseColor("#ffffff"));
					tv_payRefund.setTextColor(Color.parseColor("#000000"));
				} else {
					state_refund = true;
					rl_payRefund.setBackgroundColor(Color.parseColor("#2974C7"));
					tv_payRefund.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		});

		// 提交
		filder_bt_submit = (Button) this.findViewById(R.id.filder_bt_submit);
		filder_bt_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both toggles are on initially, so an untouched screen sends "0".
				if (state_over && !state_refund) {
					pay_state = "1";
				}
				if (!state_over && state_refund) {
					pay_state = "2";
				}
				if (state_over && state_refund) {
					pay_state = "0";
				}

				// With the first and third toggles on, pay_type is "13", which the loop below
				// splits into the array ["1","3"].
				pay_type = pay_wx + pay_zfb + pay_qd;

				// Network I/O runs off the main thread; results return only as handler messages 0
				// (success), 1 (server error, errmsg in obj) and 2 (any exception, obj left null).
				new Thread() {
					@Override
					public void run() {
						JSONObject json = new JSONObject();

						try {
							json.put("appid", sp.getString("Appid", ""));
							json.put("mch_id", sp.getString("Mch_id", ""));
							json.put("store_appid", sp.getString("Store_appid", ""));
							json.put("syy_id", sp.getString("syy_id", ""));

							json.put("start_date", getStartDate());
							json.put("store_id", store_id);// 门店id
							json.put("end_date", getEndDate());
							json.put("op_user", syy_id);// 收银员id
							json.put("status", pay_state);

							// Requests the first page: starting at record 0, 20 records.
							json.put("startnum", 0);
							json.put("recordnum", 20);
							JSONArray json_pay_type = new JSONArray();
							for (int i = 0; i < pay_type.length(); i++) {
								json_pay_type.put(pay_type.substring(i, i + 1));
							}
							// type is "2" when allMchJson is stored and "1" otherwise, matching
							// whether the store and cashier rows were shown.
							if (!sp.getString("allMchJson", "").equals("")) {
								json.put("type", "2");
							} else {
								json.put("type", "1");
							}
							json.put("trade_type", json_pay_type);//支付方式
							// The signature covers every field put so far, so sign must be added
							// last and any new request field must be put before this line.
							String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
							json.put("sign", signstr);

							String queryOrderByStatusUrlSt = Utils.HTTP + "app/queryOrderByStatus.action";
							Utils.log("------queryOrderByStatusUrl：" + queryOrderByStatusUrlSt);
							URL queryOrderByStatusUrl = new URL(queryOrderByStatusUrlSt);
							HttpURLConnection queryOrderByStatusConn = (HttpURLConnection) queryOrderByStatusUrl.openConnection();
							queryOrderByStatusConn.setRequestMethod("POST");
							queryOrderByStatusConn.setConnectTimeout(30000);
							queryOrderByStatusConn.setReadTimeout(30000);
							queryOrderByStatusConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
							queryOrderByStatusConn.setRequestProperty("Accept", "application/json");
							queryOrderByStatusConn.setDoOutput(true);
							// Writing the body sends the request; getInputStream below then waits
							// for the reply within the 30-second read timeout.
							queryOrderByStatusConn.getOutputStream().write(json.toString().getBytes());
							Utils.log("------queryOrderByStatusReq：" + json.toString());

							InputStream queryOrderByStatusIn = queryOrderByStatusConn.getInputStream();
							String queryOrderByStatusRes = RestClient.convertStreamToString(queryOrderByStatusIn);
							Utils.log("------queryOrderByStatusRes:" + queryOrderByStatusRes);

							// The whole response is already copied into a string, so closing here
							// does not affect the parsing below.
							if (queryOrderByStatusConn != null && queryOrderByStatusIn != null) {
								queryOrderByStatusConn.disconnect();
								queryOrderByStatusIn.close();
							}
							JSONObject resJson = new JSONObject(queryOrderByStatusRes);
							// A body that is not JSON or lacks result throws and is reported as
							// message 2.
							int result = resJson.getInt("result");
							if (result == 0) {
								handler.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.obj = resJson.getString("errmsg");
								msg.what = 1;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(2);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Created with the Activity on the main thread, so handleMessage runs on the UI thread and may
	 * start activities and show toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The list screen receives the filter values themselves; the dates are formatted again
			// from the pickers at this moment.
			if (msg.what == 0) {
				Intent intent = new Intent(FilterOrder_Activity.this, FilterOrder_ActivityLv.class);
				Bundle bundle = new Bundle();
				bundle.putString("store_id", store_id);
				bundle.putString("op_user", syy_name);
				bundle.putString("start_date", getStartDate());
				bundle.putString("end_date", getEndDate());
				bundle.putString("trade_type", pay_type);
				bundle.putString("pay_state", pay_state);
				bundle.putString("syy_id", syy_id);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// 请求异常时没有错误信息
				Toast.makeText(FilterOrder_Activity.this, msg.obj != null ? msg.obj.toString() : "通讯失败，后台系统异常！", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A store result sets the row text; the all-stores label clears both ids and disables the
		// cashier row, while any other store enables it and blanks the cashier name shown.
		if (resultCode == 111) {//选择门店后返回
			store_id = data.getStringExtra("store_id");
			String store_name = data.getStringExtra("store_name");

			tv_store.setText(store_name);
			if (store_name.equals("所有门店")) {
				tv_syy.setText("所有收银员");
				syy_id = "";
				store_id = "";
				rl_syy.setClickable(false);
			} else {
				rl_syy.setClickable(true);
				tv_syy.setText("");
			}
		} else if (resultCode == 222) { // 选择收银员后返回
			// A cashier result updates only the cashier fields; store_id keeps the value from the
			// earlier store selection.
			syy_name = data.getStringExtra("syy_name");
			syy_id = data.getStringExtra("syy_id");
			tv_syy.setText(syy_name);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * 方法说明:重新设置DatePicker的大小
	 * 
	 * @param tp
	 *            DatePicker
	 */
	private void resizePikcer(FrameLayout tp) {
		// Only the NumberPickers found by findNumberPicker are changed, each getting a 45 dp width
		// with 5 dp side margins.
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			resizeNumberPicker(np);
		}
	}

	/**
	 * 
	 * 方法说明：重新设置numberpicker的参数
	 */
	@SuppressLint("NewApi")
	private void resizeNumberPicker(NumberPicker np) {
		// Width and margins are given in dp through Util.dip2px; height stays wrap_content.
		LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(this, 45), LayoutParams.WRAP_CONTENT);
		params.setMargins(Util.dip2px(this, 5), 0, Util.dip2px(this, 5), 0);
		np.setLayoutParams(params);
	}

	/**
	 * 
	 * 方法说明：递归找出ViewGroup中的 numberpicker
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		// Children are walked in order: NumberPickers directly under this group are collected, and
		// the first nested LinearLayout that yields any picker returns its list at once, so
		// pickers found later at this level are not added. Only LinearLayout children are
		// searched; other ViewGroup kinds are skipped, and a null group gives an empty list.
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	/**
	 * 获取开始时间
	 */
	private String getStartDate() {
		// Formats as year-MM-dd; DatePicker months are zero-based, so month index 2 and day 5 give
		// "-03-05" after the year.
		StringBuilder builder = new StringBuilder()//
				.append(datePicker.getYear()).append("-")//
				.append((datePicker.getMonth() + 1) < 10 ? ("0" + (datePicker.getMonth() + 1)) : (datePicker
						.getMonth() + 1)).append("-")//
				.append((datePicker.getDayOfMonth() < 10) ? "0" + datePicker.getDayOfMonth() : datePicker
						.getDayOfMonth());
		return builder.toString();
	}

	/**
	 * 获取结束时间
	 */
	private String getEndDate() {
		// Same year-MM-dd formatting as getStartDate, read from the second picker.
		StringBuilder builder = new StringBuilder()//
				.append(datePicker2.getYear()).append("-")//
				.append((datePicker2.getMonth() + 1) < 10 ? ("0" + (datePicker2.getMonth() + 1)) : (datePicker2
						.getMonth() + 1)).append("-")//
				.append((datePicker2.getDayOfMonth() < 10) ? "0" + datePicker2.getDayOfMonth() : datePicker2
						.getDayOfMonth());
		return builder.toString();
	}
}
