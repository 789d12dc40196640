/*
 * Settings screen. It shows the cashier name and opens the password, refund, about and web-view
 * screens. It toggles the "yuyin" voice-broadcast flag in the "CibInfo" preferences. Store reset
 * posts a signed infoSync request on a worker thread. handler2 then clears all preferences and the
 * MchChoose statics, re-registers push and sends the user to Init_Activity. Logout removes only
 * the cashier credentials and exits every activity, and pressing Back twice within two seconds
 * also exits.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.bean.MchChoose;
import com.tencent.android.tpush.XGPushManager;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Qt_Activity extends Activity {
	TextView tvTitle, tv_myinfo, tv_shlx, tv_zlinfo, tv_status, tv_jyxe;
	SharedPreferences sp;
	/**
	 * A Handler created with no Looper argument binds to the thread building the activity, so
	 * handleMessage runs on the UI thread; the worker thread only posts an empty message, because
	 * toasts and activity starts happen here.
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// clear() drops every key in "CibInfo", including credentials, token and store ids;
			// commit writes synchronously, so Init_Activity starts with empty preferences.
			sp.edit().clear().commit();
			MchChoose.choose = 0;
			MchChoose.choose2 = 0;
			MchChoose.imgPath = "";
			MchChoose.mchid = "";
			MchChoose.name = "";
			MchChoose.pwd = "";
			MchChoose.syyname = "";
			XGPushManager.registerPush(Qt_Activity.this, "*");
			Toast.makeText(getApplicationContext(), "清理成功,请重新初始化配置信息", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(getBaseContext(), Init_Activity.class));
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.qt);
		// sp is assigned only here, and handler2 and every listener read it, so they depend on
		// onCreate having run first.
		sp = getSharedPreferences("CibInfo", Context.MODE_PRIVATE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		TextView tv_syy_name = (TextView) findViewById(R.id.tv_syy_name);
		tv_syy_name.setText(sp.getString("syy_name", ""));
		tv_syy_name.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Qt_Activity.this);
				builder.setTitle("恭喜您发现隐藏token");
				String token = sp.getString("token", "");
				// The stored token is shown as the first choice item; picking either item only
				// dismisses the dialog.
				final String[] st = { token, "(∩_∩)" };
				builder.setSingleChoiceItems(st, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		/*修改密码*/
		LinearLayout ll_xgmm = (LinearLayout) findViewById(R.id.ll_xgmm);
		ll_xgmm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Qt_Activity.this, Xgmm_Activity.class);
				startActivity(intent);
			}
		});
		LinearLayout ll_tkgl = (LinearLayout) findViewById(R.id.ll_tkgl);
		ll_tkgl.setOnClickListener(new OnClickListener() {
			//退款管理
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Qt_Activity.this);
				/*AlertDialog.Builder为一个AlertDialog的内部类，提供了一个标准的对话框实现为的是减少建一个对话框的麻烦***/
				builder.setTitle("退款类型");
				final String[] st = { "支付宝退款", "微信退款", "钱大退款" };
				builder.setSingleChoiceItems(st, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Qt_Activity.this, Tk_Activity.class);
						Bundle bundle = new Bundle();
						// Choice index 0 maps to "ali", 1 to "wx", and any other index (the third
						// item) to "moneypay"; Tk_Activity receives it as "pay_type".
						if (which == 0) {
							// ali
							bundle.putString("pay_type", "ali");
							intent.putExtras(bundle);
						} else if (which == 1) {
							// wx
							bundle.putString("pay_type", "wx");
							intent.putExtras(bundle);
						} else {
							// monney
							bundle.putString("pay_type", "moneypay");
							intent.putExtras(bundle);
						}
						dialog.dismiss();
						startActivity(intent);
					}
				});
				builder.show();
			}
		});
		LinearLayout ll_cjwt = (LinearLayout) findViewById(R.id.ll_cjwt);
		ll_cjwt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		LinearLayout ll_cshmd = (LinearLayout) findViewById(R.id.ll_cshmd);
		ll_cshmd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Qt_Activity.this).setTitle("警告").setMessage("此操作将清空门店配置信息")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Thread tr = new Thread() {
									public void run() {
										try {
											// The request carries the stored appid, mch_id,
											// store_appid and syy_id; type is "1" when no
											// "allMchJson" is stored and "2" otherwise, and token
											// is sent empty.
											JSONObject json = new JSONObject();
											json.put("appid", sp.getString("Appid", ""));
											json.put("mch_id", sp.getString("Mch_id", ""));
											json.put("store_appid", sp.getString("Store_appid", ""));
											json.put("syy_id", sp.getString("syy_id", ""));
											if (sp.getString("allMchJson", "").equals("")) {
												json.put("type", "1");
											} else {
												json.put("type", "2");
											}
											json.put("token", "");
											// The signature is computed before "sign" is put into
											// the JSON, so the signed content excludes the sign
											// field itself; swapping these two lines would change
											// what is signed.
											String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
											json.put("sign", signstr);
											String infoSuncUrlSt = Utils.HTTP + "app/infoSync.action";
											Utils.log("------infoSync：" + infoSuncUrlSt);
											URL infoSuncUrl = new URL(infoSuncUrlSt);
											HttpURLConnection infoSuncConn = (HttpURLConnection) infoSuncUrl
													.openConnection();
											infoSuncConn.setRequestMethod("POST");
											// Connect and read each wait up to 60 seconds, so the
											// reset can take that long before handler2 runs.
											infoSuncConn.setConnectTimeout(60000);
											infoSuncConn.setReadTimeout(60000);
											infoSuncConn.setRequestProperty("Content-Type",
													"application/json; charset=UTF-8");
											infoSuncConn.setRequestProperty("Accept", "application/json");
											infoSuncConn.setDoOutput(true);
											DataOutputStream infoSuncOut = new DataOutputStream(
													infoSuncConn.getOutputStream());
											infoSuncOut.write(json.toString().getBytes());
											Utils.log("------infoSyncReq：" + json.toString());
											InputStream infoSuncIn = infoSuncConn.getInputStream();
											String infoSuncRes = RestClient.convertStreamToString(infoSuncIn);
											Utils.log("------infoSyncRes:" + infoSuncRes);
											// The connection and stream are closed only after the
											// whole response has been read into infoSuncRes.
											if (infoSuncConn != null && infoSuncIn != null) {
												infoSuncConn.disconnect();
												infoSuncIn.close();
											}
											if (infoSuncRes != null && infoSuncRes.length() > 0) {
												JSONObject infoSuncJson = new JSONObject(infoSuncRes);
												int result = infoSuncJson.getInt("result");
											}

											// The local reset follows whatever the service answers,
											// and also when the request fails.
											handler2.sendEmptyMessage(0);
										} catch (Exception e) {
											handler2.sendEmptyMessage(0);
										}
									}
								};
								tr.start();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			}
		});
		LinearLayout ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Qt_Activity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout ll_qdzg = (LinearLayout) findViewById(R.id.ll_qdzg);
		ll_qdzg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Qt_Activity.this, WebViewActvity.class);
				startActivity(intent);
			}
		});

		qt_yuyin_iv_no = (ImageView) findViewById(R.id.qt_yuyin_iv_no);
		qt_yuyin_iv_off = (ImageView) findViewById(R.id.qt_yuyin_iv_off);
		qt_yuyin_flag_no = (ImageView) findViewById(R.id.qt_yuyin_flag_no);
		qt_yuyin_flag_off = (ImageView) findViewById(R.id.qt_yuyin_flag_off);
		// "yuyin" defaults to true, so voice broadcast counts as on until switched off; exactly
		// one of the two flag views is visible at a time.
		if (sp.getBoolean("yuyin", true)) {
			qt_yuyin_flag_no.setVisibility(View.VISIBLE);
			qt_yuyin_flag_off.setVisibility(View.GONE);
		} else {
			qt_yuyin_flag_no.setVisibility(View.GONE);
			qt_yuyin_flag_off.setVisibility(View.VISIBLE);
		}

		// Tapping the visible "on" flag switches it off: the views swap and false is committed,
		// and the other listener does the reverse.
		qt_yuyin_flag_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qt_yuyin_flag_no.setVisibility(View.GONE);
				qt_yuyin_flag_off.setVisibility(View.VISIBLE);
				Editor edit = sp.edit();
				edit.putBoolean("yuyin", false);
				edit.commit();
				Toast.makeText(Qt_Activity.this, "已关闭语音播报", Toast.LENGTH_SHORT).show();
			}
		});

		qt_yuyin_flag_off.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				qt_yuyin_flag_no.setVisibility(View.VISIBLE);
				qt_yuyin_flag_off.setVisibility(View.GONE);
				Editor edit = sp.edit();
				edit.putBoolean("yuyin", true);
				edit.commit();
				Toast.makeText(Qt_Activity.this, "已开启语音播报,由科大讯飞提供技术支持！", Toast.LENGTH_LONG).show();
			}
		});
		Button btn_quite = (Button) findViewById(R.id.btn_quite);
		btn_quite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Qt_Activity.this).setTitle("退出").setMessage("确定退出系统吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only syy_id and syy_pwd are removed; the other store settings
								// stay in "CibInfo", unlike the reset above, which clears
								// everything.
								Editor edit = sp.edit();
								edit.remove("syy_id");
								edit.remove("syy_pwd");
								edit.commit();
								SysApplication.getInstance().exit();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).show();
			}
		});
	}

	private ImageView qt_yuyin_iv_no;
	private ImageView qt_yuyin_iv_off;
	private ImageView qt_yuyin_flag_no;
	private ImageView qt_yuyin_flag_off;

	/**
	 * exitTime starts at 0, so on the first Back press the elapsed time is far over 2000 ms and
	 * the hint is always shown.
	 */
	private long exitTime = 0;

	//自定义的返回键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {// 如果返回键按下
			// Example: a first press at time t stores t; a second press at t+1500 gives 1500, not
			// over 2000, so the app exits; a second press at t+2500 shows the hint again and
			// restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {// 大于2000ms
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 否则退出程序
				SysApplication.getInstance().exit();
			}
			// Returning true consumes Back so the default finish never runs; other keys and key-up
			// events go to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
