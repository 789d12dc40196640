/*
 * Runs a scanned-code payment screen: it takes an amount and an auth code from the launching
 * Intent, sends a signed micro-pay request, then shows a success or failure panel. onCreate
 * schedules SubmitHandler 100 ms later. The handler builds the request from merchant values in
 * SharedPreferences, converts the amount with changeY2F and posts it to app/microPay.action. A
 * result of 2 stores the order number and hands over to mTasks, which polls app/orderQuery.action
 * every 2 seconds while the trade is still being paid. Both paths share the json, channle and
 * out_trade_no fields and switch between the ll_faild, rl_success and empty views.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.SysApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Bs_Activity extends Activity {

	int TIMEOUT_MILLISEC = 20000;
	/**
	 * Counts re-queries scheduled for a USERPAYING state. It is capped at 30 in mTasks and never
	 * reset, so one screen runs at most 31 order queries.
	 */
	private int queryCount = 0;
	/**
	 * Both handlers are built with the activity on the main thread, so their callbacks may update
	 * views directly.
	 */
	private SubmitHandler mSubmitHandler = new SubmitHandler();
	private Handler objHandler = new Handler();
	TextView topbar_tvTitle;
	SharedPreferences sp;
	String total_fee;
	String auth_code;
	/**
	 * Holds the latest request and, once parsed, the latest response; each submit or query
	 * overwrites it.
	 */
	JSONObject json;
	/**
	 * Set only when the pay response returns result 2; mTasks sends it as the order to query.
	 */
	String out_trade_no;
	/**
	 * Channel name taken from the pay response; mTasks uses it to pick the query method and the
	 * label and logo to show.
	 */
	String channle;
	TextView tv_status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs);
		// Merchant identifiers and the signing key are read from this private preferences file on
		// every request.
		sp = this.getSharedPreferences("CibInfo", MODE_PRIVATE);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		Intent intentget = this.getIntent();
		total_fee = intentget.getStringExtra("total_fee");
		auth_code = intentget.getStringExtra("auth_code");
		topbar_tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		topbar_tvTitle.setText("刷卡支付");
		tv_status = (TextView) findViewById(R.id.tv_status);
		// Posting through the message queue lets onCreate finish before the payment request is
		// built.
		mSubmitHandler.sleep(100);
		LinearLayout topbar_ll_close = (LinearLayout) findViewById(R.id.topbar_ll_close);
		topbar_ll_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bs_Activity.this.finish();
			}
		});
	}

	class SubmitHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				json = new JSONObject();
				json.put("appid", sp.getString("Appid", ""));
				json.put("mch_id", sp.getString("Mch_id", ""));
				json.put("store_appid", sp.getString("Store_appid", ""));
				json.put("syy_id", sp.getString("syy_id", ""));
				// The amount is sent in fen. A null or non-numeric total_fee makes changeY2F
				// throw, and the catch below turns that into a toast and finish.
				json.put("total_fee", changeY2F(total_fee));
				// Type is 2 when a non-empty allMchJson entry is stored, and 1 when it is absent
				// or empty.
				if (!sp.getString("allMchJson", "").equals("")) {
					json.put("type", "2");
				} else {
					json.put("type", "1");
				}
				json.put("auth_code", auth_code);
				// The signature covers every field put so far, so sign must be added after this
				// call and any new request field must be put before it.
				String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
				json.put("sign", signstr);
				String payUrlSt = Utils.HTTP + "app/microPay.action";
				Utils.log("------payUrl：" + payUrlSt);
				URL payUrl = new URL(payUrlSt);
				HttpURLConnection payConn = (HttpURLConnection) payUrl.openConnection();
				payConn.setRequestMethod("POST");
				payConn.setConnectTimeout(30000);
				payConn.setReadTimeout(30000);
				payConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				payConn.setRequestProperty("Accept", "application/json");
				payConn.setDoOutput(true);
				OutputStream wos = payConn.getOutputStream();
				wos.write(json.toString().getBytes());
				Utils.log("------payReq：" + json.toString());
				InputStream payIn = payConn.getInputStream();
				String payRes = RestClient.convertStreamToString(payIn);
				Utils.log("------payRes:" + payRes);
				if (payConn != null && payIn != null) {
					payConn.disconnect();
					payIn.close();
				}
				if (payRes != null & payRes.length() > 0) {
					json = new JSONObject(payRes);
					// getInt and getString throw JSONException when result or channel is missing,
					// which sends control to the catch.
					int result1 = json.getInt("result");
					channle = json.getString("channel");
					if (result1 == 0) {
						TextView tv_out_trade_no = (TextView) findViewById(R.id.tv_out_trade_no);
						TextView tv_total_fee = (TextView) findViewById(R.id.order_tv_total_fee22);
						TextView tv_transaction_id = (TextView) findViewById(R.id.tv_transaction_id233);
						TextView tv_time_end = (TextView) findViewById(R.id.tv_time_end233);
						TextView tv_pay_type = (TextView) findViewById(R.id.tv_pay_type233);
						// This local hides the field, so the success branch leaves the field
						// unchanged.
						String out_trade_no = json.getString("out_trade_no");
						String transaction_id = json.getString("transaction_id");
						// The end time shown is the device clock at response time. It is formatted
						// as 14 digits and cut into yyyy-MM-dd HH:mm by the substrings below,
						// dropping the seconds.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						String time_end = sdf.format(new Date());
						tv_out_trade_no.setText(out_trade_no);
						tv_total_fee.setText("￥：" + total_fee);
						tv_transaction_id.setText(transaction_id);
						tv_time_end.setText(time_end.substring(0, 4) + "-" + time_end.substring(4, 6) + "-" + time_end.substring(6, 8) + " " + time_end.substring(8, 10) + ":" + time_end.substring(10, 12));
						// The alipay and moneypay literals get their own label and logo; any other
						// channel value falls to the third branch.
						if ("alipay".equals(channle)) {
							tv_pay_type.setText("支付宝被扫支付");
							ImageView img = (ImageView) findViewById(R.id.bs_payTypeLogo);
							img.setBackgroundResource(R.drawable.icon_ali);
						} else if ("moneypay".equals(channle)){
							tv_pay_type.setText("钱大被扫支付");
							ImageView img = (ImageView) findViewById(R.id.bs_payTypeLogo);
							img.setBackgroundResource(R.drawable.ico_qianda);
						} else {
							tv_pay_type.setText("微信被扫支付");
							ImageView img = (ImageView) findViewById(R.id.bs_payTypeLogo);
							img.setBackgroundResource(R.drawable.weixin_logo);
						}
						findViewById(R.id.ll_faild).setVisibility(View.GONE);
						findViewById(R.id.rl_success).setVisibility(View.VISIBLE);
						findViewById(android.R.id.empty).setVisibility(View.GONE);
					} else if (result1 < 0 || result1 == 1) {
						String errmsg = json.getString("errmsg");
						tv_status.setText("抱歉，操作失败：" + errmsg);
						findViewById(R.id.ll_faild).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_success).setVisibility(View.GONE);
						findViewById(android.R.id.empty).setVisibility(View.GONE);
					} else if (result1 == 2) {
						out_trade_no = json.getString("out_trade_no");
						objHandler.postDelayed(mTasks, 2000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in building, sending or parsing closes the screen after a toast, so
				// a failed submit never reaches the polling stage.
				Toast.makeText(getApplicationContext(), "抱歉：获取二维码超时，请重试！", Toast.LENGTH_SHORT).show();
				Bs_Activity.this.finish();
			}
		}

		/**
		 * Removing pending what-0 messages first keeps at most one submit queued, so repeated
		 * calls restart the delay instead of stacking requests.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Queries the order started by the pay request and re-posts itself while the trade state is
	 * USERPAYING and queryCount is below 30.
	 */
	private Runnable mTasks = new Runnable() {
		public void run() {
			try {
				json = new JSONObject();
				json.put("appid", sp.getString("Appid", ""));
				json.put("mch_id", sp.getString("Mch_id", ""));
				json.put("store_appid", sp.getString("Store_appid", ""));
				json.put("syy_id", sp.getString("syy_id", ""));
				json.put("out_trade_no", out_trade_no);
				if (!sp.getString("allMchJson", "").equals("")) {
					json.put("type", "2");
				} else {
					json.put("type", "1");
				}
				// A method field is added only for alipay and moneypay; other channels send none.
				// It is signed along with the rest at the next step.
				if("alipay".equals(channle)) {
					json.put("method", "dcorepay.alipay.micropay");
				} else if ("moneypay".equals(channle)){
					json.put("method", "dcorepay.moneypay.micropay");
				}
				String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
				json.put("sign", signstr);
				String url = Utils.HTTP + "app/orderQuery.action";
				URL urlAddress = new URL(url);
				Utils.log("-----orderQuery：" + url);
				HttpURLConnection conn = (HttpURLConnection) urlAddress.openConnection();
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setRequestProperty("Accept", "application/json");
				conn.setDoOutput(true);
				OutputStream wos = conn.getOutputStream();
				wos.write(json.toString().getBytes());
				Utils.log("-----orderQueryReq：" + json.toString());
				// Reading the response code completes the request before the body is read.
				conn.getResponseCode();
				InputStream in = conn.getInputStream();
				if (in != null) {
					String result = RestClient.convertStreamToString(in);
					Utils.log("-----orderQueryRes：" + result);
					json = new JSONObject(result);
					int result1 = json.getInt("result");
					// Negative results mean the outcome is unknown and are shown with the
					// unclear-transaction message rather than a plain failure.
					if (result1 < 0) {
						String errmsg = json.getString("errmsg");
						tv_status.setText("交易未明，请联系管理员核实！" + errmsg);
						findViewById(R.id.ll_faild).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_success).setVisibility(View.GONE);
						findViewById(android.R.id.empty).setVisibility(View.GONE);
					} else if (result1 == 0) {
						TextView tv_out_trade_no = (TextView) findViewById(R.id.tv_out_trade_no);
						TextView tv_total_fee = (TextView) findViewById(R.id.order_tv_total_fee22);
						TextView tv_transaction_id = (TextView) findViewById(R.id.tv_transaction_id233);
						TextView tv_time_end = (TextView) findViewById(R.id.tv_time_end233);
						TextView tv_pay_type = (TextView) findViewById(R.id.tv_pay_type233);
						String out_trade_no = json.getString("out_trade_no");
						String transaction_id = json.getString("transaction_id");
						// time_end must be present, or getString throws into the catch, yet the
						// displayed time is replaced by the device clock on the next line.
						String time_end = json.getString("time_end");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						time_end = sdf.format(new Date());
						tv_out_trade_no.setText(out_trade_no);
						tv_total_fee.setText("￥：" + total_fee);
						tv_transaction_id.setText(transaction_id);
						tv_time_end.setText(time_end.substring(0, 4) + "-" + time_end.substring(4, 6) + "-" + time_end.substring(6, 8) + " " + time_end.substring(8, 10) + ":" + time_end.substring(10, 12));
						if ("alipay".equals(channle)) {
							tv_pay_type.setText("支付宝被扫支付");
							ImageView img = (ImageView) findViewById(R.id.bs_payTypeLogo);
							img.setBackgroundResource(R.drawable.icon_ali);
						} else if ("moneypay".equals(channle)){
							tv_pay_type.setText("钱大被扫支付");
							ImageView img = (ImageView) findViewById(R.id.bs_payTypeLogo);
							img.setBackgroundResource(R.drawable.ico_qianda);
						} else {
							tv_pay_type.setText("微信被扫支付");
							ImageView img = (ImageView) findViewById(R.id.bs_payTypeLogo);
							img.setBackgroundResource(R.drawable.weixin_logo);
						}
						findViewById(R.id.ll_faild).setVisibility(View.GONE);
						findViewById(R.id.rl_success).setVisibility(View.VISIBLE);
						findViewById(android.R.id.empty).setVisibility(View.GONE);
					} else if (result1 == 1) {
						String errmsg = json.getString("errmsg");
						tv_status.setText("抱歉，操作失败：" + errmsg);
						findViewById(R.id.ll_faild).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_success).setVisibility(View.GONE);
						findViewById(android.R.id.empty).setVisibility(View.GONE);
					} else if (result1 == 2) {
						// Worked count: a 2-second wait before the first query plus 30 re-posts 2
						// seconds apart gives about 62 seconds of polling. After that no query is
						// scheduled and the panels stay as they are.
						if (json.getString("trade_state").equals("USERPAYING")) {
							if (queryCount < 30) {
								queryCount++;
								objHandler.postDelayed(mTasks, 2000);
							}
						} else if (json.getString("trade_state").equals("NOTPAY")) {
							tv_status.setText("抱歉，操作失败：用户未支付");
							findViewById(R.id.ll_faild).setVisibility(View.VISIBLE);
							findViewById(R.id.rl_success).setVisibility(View.GONE);
							findViewById(android.R.id.empty).setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the submit path, a query failure keeps the screen open and reports the
				// transaction as unclear.
				tv_status.setText("交易未明，请联系管理员核实！");
				findViewById(R.id.ll_faild).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_success).setVisibility(View.GONE);
				findViewById(android.R.id.empty).setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 把金额从元转化为分
	 */
	public static String changeY2F(String amount) {
		// Strips dollar signs, yuan signs and commas, so ￥1,234.5 becomes 1234.5.
		String currency = amount.replaceAll("\\$|\\￥|\\,", ""); // 处理包含, ￥ 或者$的金额
		int index = currency.indexOf(".");
		int length = currency.length();
		Long amLong = 0l;
		// No dot: 00 is appended, so 12 becomes 1200. Long.valueOf throws NumberFormatException if
		// anything other than digits remains.
		if (index == -1) {
			amLong = Long.valueOf(currency + "00");
		} else if (length - index >= 3) {
			amLong = Long.valueOf((currency.substring(0,  index + 3)).replace(".",""));
		} else if (length - index == 2) {
			amLong = Long.valueOf((currency.substring(0, index + 2)).replace(".","") + 0);
		} else {
			amLong = Long.valueOf((currency.substring(0, index + 1)).replace(".","") + "00");
		}
		return amLong.toString();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key presses are consumed, so the screen is left only through the close bar or by
		// finishing after a submit failure.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
