/*
 * Runs the cashier sign-in screen, keeping merchant settings and credentials in the "CibInfo"
 * preferences. onCreate prefills the fields and merchant name, fetches the logo URL and checks the
 * app version on the main thread, then wires the buttons. Login posts a signed JSON body from a
 * worker thread and reports back through handler, which opens MainActivity, returns to
 * Init_Activity, or shows the server's error text. The clear button posts infoSync and then
 * handler2 wipes the preferences and the MchChoose statics. A non-empty "allMchJson" switches the
 * screen to multi-merchant mode, where the entry at index MchChoose.choose supplies the name and
 * keys.
 */
package com.pellevex.yypay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.Pubfunc;
import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.bean.InfoBean;
import com.pellevex.yypay.bean.MchBean;
import com.pellevex.yypay.bean.MchChoose;
import com.pellevex.yypay.bean.MchItenBean;
import com.pellevex.yypay.bean.StoreInfoBean;
import com.pellevex.yypay.bean.SyyInfoBean;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login_Activity extends Activity {

	EditText et_syy_id;
	EditText et_syy_pwd;
	TextView forget;
	ImageView bandImg;
	int TIMEOUT_MILLISEC = 10000;
	/**
	 * Opened in onCreate before anything else reads it; holds merchant config (Appid, Mch_id,
	 * Store_appid, Sign_key), saved credentials and the optional "allMchJson" merchant list.
	 */
	SharedPreferences sp;
	CheckBox remember;
	TextView tv_name;

	boolean isRemember = false;
	/**
	 * The login listener writes these on the UI thread before starting the worker thread that
	 * reads them; new_version is overwritten by both the logo and login responses.
	 */
	String get_syy_id, get_syy_pwd,new_version;
	/**
	 * Created only when a login request starts; handler dismisses it, so handler must not get a
	 * message before a login began.
	 */
	private ProgressDialog progressdialog;

	/**
	 * Built on the UI thread, so messages from the login thread run here. what 0 means success; a
	 * negative what carries the server's errmsg in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			if (msg.what == 0) {
				startActivity(new Intent(Login_Activity.this,
						MainActivity.class));
				// Finishing keeps the login screen off the back stack after a successful login.
				finish();
			} else if (msg.what == -7 || msg.what == -8) {
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent(Login_Activity.this, Init_Activity.class);
				startActivity(i);
			} else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Reached from the clear thread on both success and failure, so the local reset happens even
	 * when infoSync fails.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences.Editor editor=sp.edit();
			// clear() removes every key in "CibInfo", including the merchant list and saved
			// credentials, so LoadUserData will send the user to init next time.
			editor.clear();
			editor.commit();
			MchChoose.choose=0;
			MchChoose.choose2=0;
			MchChoose.imgPath="";
			MchChoose.mchid="";
			MchChoose.name="";
			MchChoose.pwd="";
			MchChoose.syyname="";
			// Registers push again with the account string "*" after the reset.
			XGPushManager.registerPush(Login_Activity.this, "*");
			Toast.makeText(getApplicationContext(), "清理成功,请重新初始化配置信息",
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(Login_Activity.this, Init_Activity.class));
			finish();
		}
	};

	private LoginHandler1 mLoginHandler1 = new LoginHandler1();

	/**
	 * sleep() removes any pending what-0 message before queuing a new delayed one, so repeated
	 * calls keep a single timer; handleMessage ignores it.
	 */
	class LoginHandler1 extends Handler {

		@Override
		public void handleMessage(Message msg) {
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// Replacing the default thread policy with a log-only one lets getBankIconUrl run its HTTP
		// call on the main thread; the VM policy kills the process on leaked SQLite or Closeable
		// objects.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build();
			StrictMode.setVmPolicy(vmPolicy);
		}
		setContentView(R.layout.login_activity);
		// Must be assigned before getBankIconUrl, LoadUserData and every listener, all of which
		// read it.
		sp = getSharedPreferences("CibInfo", MODE_PRIVATE);
		bandImg = (ImageView) findViewById(R.id.login_bank_img);
		
		// Blocks the UI until the server answers or the 30-second connect/read timeouts expire;
		// any failure yields null, which is passed to displayImage.
		String bandImgPath = getBankIconUrl();
		// FLAG_SECURE stops screenshots and display of this window on non-secure screens.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		ImageLoader.getInstance().displayImage(bandImgPath, bandImg,
				ImageLoaderOptionsUtils.list_options);
		this.findViewById(R.id.login_test).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(getApplicationContext(), "123",
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Login_Activity.this,
								Init2_Activity.class));
					}
				});
		this.findViewById(R.id.login_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(getApplicationContext(),
								"清理成功,请重新初始化配置信息", Toast.LENGTH_SHORT).show();
						// Runs the network call off the UI thread; the body mirrors the login
						// request but carries an empty token and no password.
						new Thread() {
							public void run() {
								try {

									org.json.JSONObject json = new org.json.JSONObject();
									json.put("appid", sp.getString("Appid", ""));
									json.put("mch_id",
											sp.getString("Mch_id", ""));
									json.put("store_appid",
											sp.getString("Store_appid", ""));
									json.put("syy_id", sp.getString("syy_id", ""));
									// type is "2" when an admin merchant list is stored, else "1";
									// the login request uses the same rule, while getBankIconUrl
									// uses the reverse.
									if (!sp.getString("allMchJson", "").equals(
											"")) {
										json.put("type", "2");
									} else {
										json.put("type", "1");
									}

									json.put("token", "");
									// The signature covers every field put so far, so "sign" has
									// to be added after all other fields.
									String signstr = Signature.getSign(
											sp.getString("Sign_key", ""), json);
									json.put("sign", signstr);
									String infoSuncUrlSt = Utils.HTTP + "app/infoSync.action";
									Utils.log("------infoSync："+infoSuncUrlSt);
									URL infoSuncUrl = new URL(infoSuncUrlSt);
									HttpURLConnection infoSuncConn = (HttpURLConnection) infoSuncUrl
											.openConnection();
									infoSuncConn.setRequestMethod("POST");
									infoSuncConn.setConnectTimeout(60000);
									infoSuncConn.setReadTimeout(60000);

									infoSuncConn.setRequestProperty(
											"Content-Type",
											"application/json; charset=UTF-8");
									infoSuncConn.setRequestProperty("Accept",
											"application/json");
									infoSuncConn.setDoOutput(true); // 使用输出流
																	// 必须设置只能为true
									infoSuncConn.getOutputStream().write(
											json.toString().getBytes());
									Utils.log("------infoSyncReq："+ json.toString());
									InputStream infoSuncIn = infoSuncConn
											.getInputStream();
									String infoSuncRes = RestClient
											.convertStreamToString(infoSuncIn);
									Utils.log("------infoSyncRes:"+infoSuncRes);
									if (infoSuncConn != null
											&& infoSuncIn != null) {
										infoSuncConn.disconnect();
										infoSuncIn.close();
									}
									if (infoSuncRes != null
											&& infoSuncRes.length() > 0) {
										org.json.JSONObject json1 = new org.json.JSONObject(
												infoSuncRes);
										int result = json1.getInt("result");
									}
									// Whether or not the response parses, handler2 gets the
									// message, as it also does from the catch below.
									handler2.sendEmptyMessage(0);
								} catch (Exception e) {
									handler2.sendEmptyMessage(0);
								}
							};
						}.start();
					}
				});
		et_syy_id = (EditText) findViewById(R.id.et_syy_id);
		et_syy_pwd = (EditText) findViewById(R.id.et_syy_pwd);
		this.findViewById(R.id.login_mchall).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// The merchant chooser opens only when a merchant list was stored.
						if (sp.getString("allMchJson", "").equals("")) {
							Toast.makeText(getApplicationContext(),
									"管理员未登入，只有一个商户", Toast.LENGTH_SHORT)
									.show();
						} else {
							startActivity(new Intent(Login_Activity.this,
									Init2_Activity.class));
						}
					}
				});
		// In multi-merchant mode the fields take the admin credentials. The label shows the store
		// name when the chosen entry's store_appid is non-empty, else the merchant name: with
		// choose = 1 and entry 1's store_appid "", mch_name is shown. choose must be a valid index
		// into retinfo.
		String allMch=sp.getString("allMchJson", "");
		if(!allMch.equals("")){
			et_syy_id.setText(sp.getString("admin_name", ""));
			et_syy_pwd.setText(sp.getString("admin_pwd", ""));
			Gson gson = new Gson();
			MchBean fromJson = gson.fromJson(allMch, MchBean.class);
			tv_name=(TextView)findViewById(R.id.login_mch_name);
			if(fromJson.getRetinfo().get(MchChoose.choose).getStore_appid()!=null&&!fromJson.getRetinfo().get(MchChoose.choose).getStore_appid().equals("")){
				tv_name.setText(fromJson.getRetinfo().get(MchChoose.choose).getStore_name());
			}else{
				tv_name.setText(fromJson.getRetinfo().get(MchChoose.choose).getMch_name());
			}
			this.findViewById(R.id.login_mchall).setVisibility(View.VISIBLE);
			
		}

		// A non-empty MchChoose.name copies the chosen entry's appid, mch_id, key, name and
		// store_appid into the single-merchant keys that login and infoSync read. The name is then
		// cleared, so this runs once per selection. It expects "allMchJson" to be stored.
		if(!MchChoose.name.equals("")){
			et_syy_id.setText(MchChoose.name);
			et_syy_pwd.setText(MchChoose.pwd);
			SharedPreferences.Editor edit = sp.edit();
			Gson gson = new Gson();
			MchBean fromJson = gson.fromJson(sp.getString("allMchJson", ""), MchBean.class);
			edit.putString("Appid", fromJson.getRetinfo().get(MchChoose.choose).getAppid());
			edit.putString("Mch_id", fromJson.getRetinfo().get(MchChoose.choose).getMch_id());
			edit.putString("Sign_key", fromJson.getRetinfo().get(MchChoose.choose).getKey());
			edit.putString("syy_name", fromJson.getRetinfo().get(MchChoose.choose).getMch_name());
			edit.putString("Store_appid", fromJson.getRetinfo().get(MchChoose.choose).getStore_appid());
			edit.commit();
			this.findViewById(R.id.login_mchall).setVisibility(View.VISIBLE);
			MchChoose.name="";
		}
		remember = (CheckBox) findViewById(R.id.remember);
		// Read straight after inflation, so this reflects the checkbox's initial state from the
		// layout.
		if (remember.isChecked()) {
			String name = sp.getString("syy_id", "");
			String pwd = sp.getString("syy_pwd", "");
			if (!name.isEmpty() && !pwd.isEmpty()) {
				et_syy_id.setText(name);
				et_syy_pwd.setText(pwd);
			}
		}
		remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box saves the current fields only when both are non-empty;
				// unchecking leaves saved values in place.
				if (isChecked) {
					SharedPreferences.Editor spEd = sp.edit();
					String id = et_syy_id.getText().toString();
					String pwd = et_syy_pwd.getText().toString();
					if (!id.isEmpty() && !pwd.isEmpty()) {
						spEd.putString("syy_id", id);
						spEd.putString("syy_pwd", pwd);
						spEd.commit();
					}
				}
			}
		});
		// Runs after the MchChoose block, so saved syy_id/syy_pwd can overwrite the credentials
		// set above.
		LoadUserData();
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Pellevex_App.isConnectInternet) {
					Toast.makeText(getApplicationContext(),
							"您的网络不给力啊,查查看吧...", Toast.LENGTH_SHORT).show();
				} else {
					// Trimmed values go into fields because the worker thread reads them after
					// this listener returns.
					get_syy_id = et_syy_id.getText().toString().trim();
					get_syy_pwd = et_syy_pwd.getText().toString().trim();
					if (get_syy_id.equals("") || get_syy_pwd.equals("")) {
						Toast.makeText(getApplicationContext(),
								"请输入收银员ID及密码...", Toast.LENGTH_SHORT).show();
					} else {
						progressdialog = ProgressDialog.show(
								Login_Activity.this, "请等待...", "正在验证身份...");
						new Thread() {
							public void run() {
								try {
									org.json.JSONObject json = new org.json.JSONObject();
									json.put("appid", sp.getString("Appid", ""));
									json.put("mch_id",
											sp.getString("Mch_id", ""));
									if (!sp.getString("allMchJson", "").equals(
											"")) {
										json.put("type", "2");
									} else {
										json.put("type", "1");
									}
									json.put("store_appid",
											sp.getString("Store_appid", ""));
									// The password is part of the signed body, so the signature
									// covers it.
									json.put("syy_id", get_syy_id);
									json.put("syy_pwd", get_syy_pwd);
									String signstr = Signature.getSign(
											sp.getString("Sign_key", ""), json);
									json.put("sign", signstr);
									String url = Utils.HTTP
											+ "app/syyLogin.action";
									Utils.log("---------loginurl:" + url);
									HttpURLConnection conn2 = (HttpURLConnection) new URL(
											url).openConnection();
									conn2.setRequestMethod("POST");
									conn2.setConnectTimeout(30 * 1000);
									conn2.setReadTimeout(30 * 1000);
									conn2.setRequestProperty("Content-Type",
											"application/json; charset=UTF-8");
									conn2.setRequestProperty("Accept",
											"application/json");
									conn2.setDoOutput(true); // 使用输出流 必须设置只能为true
									conn2.getOutputStream().write(
											json.toString().getBytes());
									// log a copy with the password masked
									org.json.JSONObject logJson = new org.json.JSONObject(
											json.toString());
									// The copy is parsed from the string, so masking it leaves the
									// json actually sent unchanged.
									logJson.put("syy_pwd", "***");
									Utils.log("--------loginReq："
											+ logJson.toString());
									int responseCode = conn2.getResponseCode();
									// For an error HTTP status getInputStream throws, which ends
									// in the catch block's generic toast.
									InputStream in = conn2.getInputStream();
									if (in != null) {
										String result = RestClient
												.convertStreamToString(in);
										org.json.JSONObject json1 = new org.json.JSONObject(
												result);
										Utils.log("-----------------loginRes:"
												+ result);
										int result1 = json1.getInt("result");
										// A negative result is forwarded as both the message code
										// and the error text; handler decides whether to reopen
										// Init_Activity.
										if (result1 < 0) {
											String errmsg = json1
													.getString("errmsg");
											Message msg = new Message();
											msg.what = result1;
											msg.obj = errmsg;
											handler.sendMessage(msg);
										} else {
											// A success response must contain version, retinfo,
											// storeinfo and syyinfo; a missing key throws
											// JSONException and lands in the catch.
											new_version=json1.getString("version");
											org.json.JSONObject jObj = json1.getJSONObject("retinfo");
											JSONArray storeArr = json1.getJSONArray("storeinfo");
											JSONArray syyArr = json1.getJSONArray("syyinfo");
											// Saving before the message is sent means the data is
											// in place before handler starts MainActivity.
											SaveUserData(jObj, storeArr, syyArr);
											handler.sendEmptyMessage(0);
										}
									}
								} catch (Exception e) {
									// The catch runs on the worker thread, so the dialog and toast
									// are posted to the UI thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressdialog.dismiss();
											Toast.makeText(
													getApplicationContext(),
													"抱歉：网络通讯异常，请重新再试",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							};
						}.start();
					}

				}
			}

		});
	}

	/**
	 * Posts mchid, store_appid and type, then reads "url" and "version". With a merchant list, it
	 * sends the first entry's mch_id with an empty store_appid and type "1"; otherwise it sends
	 * the stored ids with type "2". Versions are compared as floats: server "1.3" against
	 * installed "1.2" starts the update flow. A value such as "1.2.1" makes parseFloat throw, but
	 * the URL is already set and is still returned.
	 */
	private String getBankIconUrl() {
		String bankIconPath = null;
		try {

			org.json.JSONObject json = new org.json.JSONObject();
			if (!sp.getString("allMchJson", "").equals("")) {
				json.put("mchid", new Gson().fromJson(sp.getString("allMchJson", ""), MchBean.class).getRetinfo().get(0).getMch_id());
				json.put("store_appid", "");
				json.put("type", "1");
			
			} else {
				json.put("store_appid", sp.getString("Store_appid", ""));
				json.put("mchid", sp.getString("Mch_id", ""));
				json.put("type", "2");
			}
			String getLoginLogoUrlSt = Utils.HTTP + "app/getLoginLogo.action";/* 获取图标的URL */
			Utils.log("------getLoginLogoUrl："+getLoginLogoUrlSt);
			URL getLoginLogoUrl = new URL(getLoginLogoUrlSt);
			HttpURLConnection getLoginLogoConn = (HttpURLConnection) getLoginLogoUrl
					.openConnection();
			getLoginLogoConn.setRequestMethod("POST");
			getLoginLogoConn.setConnectTimeout(30000);
			getLoginLogoConn.setReadTimeout(30 * 1000);

			getLoginLogoConn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			getLoginLogoConn.setRequestProperty("Accept", "application/json");
			getLoginLogoConn.setDoOutput(true); // 使用输出流 必须设置只能为true
			getLoginLogoConn.getOutputStream().write(
					json.toString().getBytes());
			Utils.log("------getLoginLogoReq："+ json.toString());
			InputStream getLoginLogoIn = getLoginLogoConn.getInputStream();
			String getLoginLogoRes = RestClient
					.convertStreamToString(getLoginLogoIn);
			Utils.log("------getLoginLogoRes:"+ getLoginLogoRes);
			// The stream and connection are released only when both are non-null.
			if (getLoginLogoConn != null && getLoginLogoIn != null) {
				getLoginLogoConn.disconnect();
				getLoginLogoIn.close();
			}
			if (getLoginLogoRes != null && getLoginLogoRes.length() > 0) {
				
				org.json.JSONObject json1 = new org.json.JSONObject(getLoginLogoRes);
				bankIconPath = json1.getString("url");
				new_version=json1.getString("version");
				// This local sp shadows the field but opens the same "CibInfo" file.
				SharedPreferences sp = getSharedPreferences("CibInfo", MODE_PRIVATE);
				SharedPreferences.Editor spEd = sp.edit();
				spEd.putString("new_version", new_version);
				spEd.commit();
				// Reads back the value just committed; "0" applies only if the key is absent.
				String new_version=sp.getString("new_version", "0");
				String currentver=Pubfunc.getAppVersionName(this);
				float newV=Float.parseFloat(new_version);
				float curV=Float.parseFloat(currentver);
				if(newV>curV){
					// Without storage permission the update waits for onRequestPermissionsResult,
					// which builds the UpdateManager once the grant arrives.
					if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(
								this,
								new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
								MY_PERMISSION_REQUEST_CODE);
					} else {
						UpdateManager mUpdateManager = new UpdateManager(this);
						mUpdateManager.checkUpdateInfo();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bankIconPath;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * If all four config keys are set, it fills the saved credentials when either one is
	 * non-empty. If config is incomplete and no merchant list exists, it opens Init_Activity
	 * without finishing this screen.
	 */
	private void LoadUserData() {
		if (!sp.getString("Appid", "").equals("") &&
		!sp.getString("Mch_id", "").equals("")&&
		 !sp.getString("Store_appid", "").equals("")&&
		 !sp.getString("Sign_key", "").equals("")){
		if (!"".equals(sp.getString("syy_id", ""))||!"".equals(sp.getString("syy_pwd", ""))) {
			et_syy_id.setText(sp.getString("syy_id", ""));
			et_syy_pwd.setText(sp.getString("syy_pwd", ""));
		}}else {
			if (sp.getString("allMchJson", "").equals(""))
			{Intent i = new Intent(Login_Activity.this, Init_Activity.class);
			startActivity(i);}
		}
	}

	/**
	 * Called on the login worker thread before the success message. The password is stored only
	 * when "remember" is checked, else "". Store and cashier entries are appended to the static
	 * InfoBean lists; optString gives "" for missing keys.
	 */
	private void SaveUserData(JSONObject jobj, JSONArray storeArr,
			JSONArray syyArr) {
		try {
			SharedPreferences sp = getSharedPreferences("CibInfo", MODE_PRIVATE);
			SharedPreferences.Editor spEd = sp.edit();
			spEd.putString("syy_id", et_syy_id.getText().toString());
			spEd.putString("syy_pwd", remember.isChecked() ? et_syy_pwd.getText().toString() : "");
			spEd.putString("syy_name", jobj.getString("syy_name"));
			spEd.putBoolean("isvernew", true);
			spEd.commit();
			if (storeArr.length() > 0) {
				for (int i = 0; i < storeArr.length(); i++) {
					JSONObject jsonObject = storeArr.getJSONObject(i);
					StoreInfoBean storeInfoBean = new StoreInfoBean();
					storeInfoBean.setStore_id(jsonObject.optString("store_id"));
					storeInfoBean.setStore_name(jsonObject
							.optString("store_name"));
					InfoBean.storeList.add(storeInfoBean);
				}
			}
			if (syyArr.length() > 0) {
				for (int i = 0; i < syyArr.length(); i++) {
					JSONObject jsonObject = syyArr.getJSONObject(i);
					SyyInfoBean syyInfoBean = new SyyInfoBean();
					syyInfoBean.setStore_id(jsonObject.optString("store_id"));
					syyInfoBean.setSyy_id(jsonObject.optString("syy_id"));
					syyInfoBean.setSyy_name(jsonObject.optString("syy_name"));
					InfoBean.syyList.add(syyInfoBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Back finishes the activity. Every key returns false without calling super, so each event is
	 * reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	if (keyCode == KeyEvent.KEYCODE_BACK){
		finish();
	}
		return false;
}
	/**
	 * Refreshes the merchant label with the same rule as onCreate, so a choice made in another
	 * screen shows on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String allMch=sp.getString("allMchJson", "");
		if(!allMch.equals("")){
			Gson gson = new Gson();
			MchBean fromJson = gson.fromJson(allMch, MchBean.class);
			tv_name=(TextView)findViewById(R.id.login_mch_name);
			if(fromJson.getRetinfo().get(MchChoose.choose).getStore_appid()!=null&&!fromJson.getRetinfo().get(MchChoose.choose).getStore_appid().equals("")){
				tv_name.setText(fromJson.getRetinfo().get(MchChoose.choose).getStore_name());
			}else{
				tv_name.setText(fromJson.getRetinfo().get(MchChoose.choose).getMch_name());
			}
		}
	}
	/**
	 * Sent with the storage permission request in getBankIconUrl.
	 */
	private static final int MY_PERMISSION_REQUEST_CODE = 1;
	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode is not checked; a grant of the first requested permission starts the update
		// check.
		if (grantResults.length > 0 && grantResults[0] ==PackageManager. PERMISSION_GRANTED) {
			UpdateManager mUpdateManager = new UpdateManager(Login_Activity.this);
			mUpdateManager.checkUpdateInfo();
		}
	}
	/**
	 * Returns true when the device id matches a fixed value or Build.MODEL is "sdk" or
	 * "google_sdk"; any exception, such as a missing phone permission, returns false.
	 */
	public static boolean isEmulator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if ("000000000000000".equals(imei)|| Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
				return true;
			}else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
