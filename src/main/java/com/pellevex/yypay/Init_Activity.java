/*
 * Sets up the merchant or store credentials the app needs: four values (appid, mch_id,
 * store_appid, sign_key) are loaded from the private "CibInfo" preferences, can be filled or
 * replaced by a server query, and are saved before Login_Activity opens. On creation the activity
 * compares a stored newest version with the installed one, may start an update, and then asks the
 * server for the login logo and latest version. Two tabs switch loginMode. The search button shows
 * a progress dialog and posts a message to GetInitInfoHandler, which sends the typed credentials
 * to the endpoint for that mode. Mode 0 success stores the reply and moves on to login; mode 1
 * success fills the form, which the user confirms with the OK button.
 */
package com.pellevex.yypay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.Pubfunc;
import com.pellevex.yypay.Function.SysApplication;
import com.pellevex.yypay.bean.MchBean;
import com.pellevex.yypay.bean.MchChoose;
import com.pellevex.yypay.bean.MchItenBean;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Init_Activity extends Activity {
	/**
	 * Set by getBankIconUrl from the server reply; onCreate reads a local variable of the same
	 * name from preferences instead.
	 */
	String new_version;
	/**
	 * et_store_appid1 and et_super_pwd carry either user name and password or store appid and
	 * authorization code, depending on loginMode; the name fields only display values from a mode
	 * 1 reply.
	 */
	TextView et_mch_name,et_store_name,et_store_appid1,et_super_pwd;
	/**
	 * These four fields are the values LoadUserData and SaveUserData move to and from the keys
	 * Appid, Mch_id, Store_appid and Sign_key.
	 */
	TextView et_appid, et_mch_id, et_store_appid, et_sign_key;

	SharedPreferences sp;
	private RelativeLayout rel1, rel2;
	private TextView tv1,tv2;
	/**
	 * Read by the search-button validation to pick its messages and by GetInitInfoHandler to pick
	 * the endpoint and JSON keys; only the rel1 and rel2 tab listeners change it.
	 */
	int loginMode= 0;//0: merchant login by user name; 1: store login by store appid
	private long exitTime = 0;
	
	/**
	 * Returns true when the telephony device id equals a fixed string or Build.MODEL is "sdk" or
	 * "google_sdk"; any exception thrown while checking yields false.
	 */
	public static boolean isEmulator(Context context) {
	      boolean bIsEmulator = false;
	      try
	      {
	          TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	          String imei = tm.getDeviceId();
	          
	          // The null check covers devices that report no device id, which then fall through to
	          // the model tests.
	          if ( (null != imei && imei.equals("000000000000000") )
	              || Build.MODEL.equals("sdk")
	              || Build.MODEL.equals("google_sdk")
	              )
	          {
	              bIsEmulator = true;
	          }
	      }
	      catch (Exception e)
	      {
	          bIsEmulator = false;
	      }
	      return bIsEmulator;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.init);
		// Every preference read and written by this activity, its handler and getBankIconUrl uses
		// this same "CibInfo" file.
		sp = getSharedPreferences("CibInfo",MODE_PRIVATE);		

		//禁止截屏
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); 

		// The stored version was written by getBankIconUrl on an earlier launch, because that call
		// only comes later in this method. Both strings must parse as floats: stored "2.1" against
		// installed "2.0" starts the update, while the default "0" never does.
		String new_version = sp.getString("new_version", "0");
		String currentver =Pubfunc.getAppVersionName(Init_Activity.this);
		float newV=Float.parseFloat(new_version);
		float curV=Float.parseFloat(currentver);
		if(newV>curV){
			// Without storage permission the update is deferred: request code 1 comes back through
			// onRequestPermissionsResult, which starts the same UpdateManager check.
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}else{
				UpdateManager mUpdateManager = new UpdateManager(Init_Activity.this);
				mUpdateManager.checkUpdateInfo();
			}
		}

		Utils.log("----------------syy_id:"+sp.getString("syy_id",""));
		
		((TextView) findViewById(R.id.topbar_tvTitle)).setText("配置商户信息");

		LinearLayout topbar_ll_return = (LinearLayout) findViewById(R.id.topbar_ll_return);
		
		// The views are cast to EditText but kept in TextView fields, which is enough for the
		// getText and setText calls used here.
		et_mch_name=(EditText) findViewById(R.id.et_mch_name);
		et_store_name=(EditText) findViewById(R.id.et_store_name);
		et_store_appid1=(EditText) findViewById(R.id.et_store_appid1);
		et_super_pwd=(EditText) findViewById(R.id.et_super_pwd);
		et_appid = (EditText) findViewById(R.id.et_appid);
		et_mch_id = (EditText) findViewById(R.id.et_mch_id);
		et_store_appid = (EditText) findViewById(R.id.et_store_appid);
		et_sign_key = (EditText) findViewById(R.id.et_sign_key);
		rel1 = (RelativeLayout) findViewById(R.id.init_rel1);
		rel2 = (RelativeLayout) findViewById(R.id.init_rel2);
		tv1 = (TextView) findViewById(R.id.init_tv1);
		tv2 = (TextView) findViewById(R.id.init_tv2);

		//获取登录logo和最新版本号
		getBankIconUrl();

		// Fills the form from saved preferences, with "" for missing keys; a later mode 1 query
		// overwrites these fields.
		LoadUserData(); // first init
		
		LinearLayout topbar_ll_find = (LinearLayout) findViewById(R.id.topbar_ll_find);
		// Shows the query panel ll1666 and hides the form ll2666 and the grid button; the cancel
		// button reverses this.
		topbar_ll_find.setOnClickListener(new OnClickListener() {//查询按钮

			public void onClick(View v) {
				
				((View)findViewById(R.id.ll1666)).setVisibility(View.VISIBLE);
				((View)findViewById(R.id.ll2666)).setVisibility(View.GONE);
				((View)findViewById(R.id.topbar_btnGrid)).setVisibility(View.GONE);
	
			}
		});
		
		//查询按钮事件处理
		final Button btn_search = (Button) findViewById(R.id.btn_search);
		// Checks the first field, then the password field. The toast for the first empty one is
		// worded for the current loginMode, and the query starts only when both are non-empty.
		btn_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (et_store_appid1.getText().toString().equals("")) {
					if(loginMode == 0){
						Toast.makeText(getApplicationContext(), "请填写登入用户名", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "请输入门店appid", Toast.LENGTH_SHORT).show();
					}	
				} else if (et_super_pwd.getText().toString().equals("")) {
					if(loginMode == 0){
						Toast.makeText(getApplicationContext(), "请填写登入密码！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "请输入门店授权码", Toast.LENGTH_SHORT).show();
					}
				}else{					
					// The handler's finally block dismisses this dialog, so it closes on success,
					// error or empty reply alike.
					progressdialog = ProgressDialog.show(Init_Activity.this,
							"请等待...", "查询中...");
					// Posting with a short delay lets the dialog appear before the query runs.
					// Because sleep first removes any pending message, taps within 100 ms collapse
					// into one query.
					mGetInitInfoHandler.sleep(100);
					((View)findViewById(R.id.topbar_btnGrid)).setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		// Selects mode 0 (user name login): highlights this tab, changes the hints and button
		// text, and clears both inputs so values typed for the other mode are not sent.
		rel1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				rel1.setBackgroundColor(Color.parseColor("#2974C7"));
				tv1.setTextColor(Color.parseColor("#ffffff"));

				rel2.setBackgroundColor(Color.parseColor("#ffffff"));
				tv2.setTextColor(Color.parseColor("#2974C7"));
				et_store_appid1.setHint("登入用户名");
				et_super_pwd.setHint("登入密码");		
				et_store_appid1.setText("");
				et_super_pwd.setText("");
				btn_search.setText("完成初始化");
				loginMode = 0;
			}
		});

		// Selects mode 1 (store appid login) with the colours swapped and both inputs cleared.
		rel2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				rel1.setBackgroundColor(Color.parseColor("#ffffff"));
				tv1.setTextColor(Color.parseColor("#2974C7"));

				rel2.setBackgroundColor(Color.parseColor("#2974C7"));
				tv2.setTextColor(Color.parseColor("#ffffff"));
				et_store_appid1.setHint("输入门店appid");
				et_super_pwd.setHint("输入门店授权码");	
				et_store_appid1.setText("");
				et_super_pwd.setText("");
				loginMode = 1;
				
			}
		});
		
		
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);//取消按钮
		// Returns from the query panel to the form and hides the merchant and store name fields
		// that a mode 1 reply shows.
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				((View)findViewById(R.id.ll1666)).setVisibility(View.GONE);
				((View)findViewById(R.id.ll2666)).setVisibility(View.VISIBLE);
				((View)findViewById(R.id.et_mch_name)).setVisibility(View.GONE);
				((View)findViewById(R.id.et_store_name)).setVisibility(View.GONE);
				((View)findViewById(R.id.topbar_btnGrid)).setVisibility(View.VISIBLE);			
			}
		});
		
		Button btn_ok = (Button) findViewById(R.id.init_btn_ok);
		// All four fields must be non-empty. They are checked in the order appid, mch_id,
		// store_appid, sign_key, and only the first empty one gets a toast. Login_Activity is
		// started without finishing this activity.
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (et_appid.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写门店APPID！", Toast.LENGTH_SHORT).show();
				} else if (et_mch_id.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写门店Mch_id！", Toast.LENGTH_SHORT).show();
				} else if (et_store_appid.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写门店Store_appid！", Toast.LENGTH_SHORT).show();
				} else if (et_sign_key.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写门店Sign_key！", Toast.LENGTH_SHORT).show();
				}else{
					SaveUserData();
					startActivity(new Intent(Init_Activity.this, Login_Activity.class));
				}
			}
		});
	}

	private void LoadUserData() {
		et_appid.setText(sp.getString("Appid", ""));
		et_mch_id.setText(sp.getString("Mch_id", ""));
		et_store_appid.setText(sp.getString("Store_appid", ""));
		et_sign_key.setText(sp.getString("Sign_key", ""));
	}

	/**
	 * commit writes synchronously, so the values are on disk before the OK button starts
	 * Login_Activity.
	 */
	private void SaveUserData() {
		SharedPreferences.Editor spEd = sp.edit();
		spEd.putString("Appid", et_appid.getText().toString());
		spEd.putString("Mch_id", et_mch_id.getText().toString());
		spEd.putString("Store_appid", et_store_appid.getText().toString());
		spEd.putString("Sign_key", et_sign_key.getText().toString());

		spEd.commit();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the activity is not closed by default
        // handling. Confirming calls SysApplication's exit, and cancelling leaves everything as it
        // was.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			
        	new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("取消配置，退出程序吗？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							SysApplication.getInstance().exit();
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							
						}
					}).show();		
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Posts {"store_appid": saved value} as JSON to getLoginLogo.action and reads "url" and
	 * "version" from the reply. The version is stored as new_version for the next launch's update
	 * check, and the url is returned. Any exception, such as a network error or a missing key, is
	 * printed and null is returned, leaving new_version as it was. It runs on the calling thread.
	 */
	private String getBankIconUrl() 
	{	
		String iconPath = null;
		try {
			JSONObject json = new JSONObject();
			json.put("store_appid",sp.getString("Store_appid", ""));

			String bankiconURL = Utils.HTTP+"app/getLoginLogo.action";
			Utils.log("---------getLoginLogo:"+bankiconURL);
			URL urlAddress = new URL(bankiconURL);
			HttpURLConnection conn=(HttpURLConnection)urlAddress.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            
            OutputStream os = conn.getOutputStream();
            os.write(json.toString().getBytes());
            Utils.log("-----发送数据："+json.toString());
            
        	// Reading the response code completes the request; getInputStream then throws for an
        	// error status, which lands in the catch.
        	conn.getResponseCode();
			InputStream in = conn.getInputStream();
		     
			if (in!=null)
			{ 
				String result = RestClient.convertStreamToString(in);
				Utils.log("-----------getLoginLogo.action返回："+result);
			  JSONObject json1 = new JSONObject(result);

			  iconPath = json1.getString("url");
			  new_version = json1.getString("version");
			  // This local sp refers to the same "CibInfo" file as the field.
			  SharedPreferences sp = getSharedPreferences("CibInfo", MODE_PRIVATE);
			  SharedPreferences.Editor spEd = sp.edit();
			  spEd.putString("new_version",new_version);
			  spEd.commit();

			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return iconPath;
	}

	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked because the single request asks for one permission; the
		// request code is not compared.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			UpdateManager mUpdateManager = new UpdateManager(Init_Activity.this);
			mUpdateManager.checkUpdateInfo();
		}
	}

	int TIMEOUT_MILLISEC = 10000;
    private ProgressDialog progressdialog;
    /**
     * The handler is created in a field initializer while the activity is constructed on the main
     * thread, so handleMessage runs there and may touch views and show toasts directly.
     */
    private GetInitInfoHandler mGetInitInfoHandler = new GetInitInfoHandler();
    class GetInitInfoHandler extends Handler {
    	
        @Override
        public void handleMessage(Message msg) {
        	String queryMchOrStroeRes="";
        	try { 
        		JSONObject json = new JSONObject();	

			    String queryMchOrStroeUrlSt;

        		if(loginMode == 0){
        			queryMchOrStroeUrlSt = Utils.HTTP+"app/queryMchInfo.action";
        			json.put("user_name",et_store_appid1.getText().toString().trim());
        			json.put("pwd",et_super_pwd.getText().toString().trim());
        		}
        		else{
        			queryMchOrStroeUrlSt = Utils.HTTP+"app/queryStoreInfo.action";
        			json.put("store_appid",et_store_appid1.getText().toString().trim());
        			json.put("super_pwd",et_super_pwd.getText().toString().trim());
        		}
        		

  			
                Utils.log("------queryMchOrStroeUrl："+queryMchOrStroeUrlSt);
			    URL queryMchOrStroeUrl =new URL(queryMchOrStroeUrlSt);
			    HttpURLConnection queryMchOrStroeConn=(HttpURLConnection)queryMchOrStroeUrl.openConnection(); 
			    queryMchOrStroeConn.setRequestMethod("POST");
			    queryMchOrStroeConn.setConnectTimeout(30000);  
			    queryMchOrStroeConn.setReadTimeout(30000);
			    queryMchOrStroeConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			    queryMchOrStroeConn.setRequestProperty("Accept", "application/json");
			    queryMchOrStroeConn.setDoOutput(true); 
		       
			    OutputStream queryMchOrStroeOs = queryMchOrStroeConn.getOutputStream();
			    queryMchOrStroeOs.write(json.toString().getBytes());
			    // 请求含密码，不记录请求内容
			    Utils.log("------queryMchOrStroeReq sent");

			    InputStream queryMchOrStroeIn = queryMchOrStroeConn.getInputStream();
		        queryMchOrStroeRes = RestClient.convertStreamToString(queryMchOrStroeIn);
		        // 返回可能含签名密钥，只记录长度
		        Utils.log("------queryMchOrStroeRes length:"+(queryMchOrStroeRes == null ? 0 : queryMchOrStroeRes.length()));
			    // The connection is closed only after the whole reply has been read into a string.
			    if(queryMchOrStroeConn != null && queryMchOrStroeIn!=null){
			      queryMchOrStroeConn.disconnect();
			      queryMchOrStroeIn.close();
			    }
							
				// An empty reply shows nothing; the finally block still closes the dialog.
				if (queryMchOrStroeRes!=null&&queryMchOrStroeRes.length()>0)
				{
					JSONObject json1 = new JSONObject(queryMchOrStroeRes);
					// A negative "result" shows the server's errmsg; zero or more counts as
					// success. A missing key throws and ends in the generic toast.
					int result = json1.getInt("result");
					
					if(result<0){
						String errmsg = json1.getString("errmsg");
						Toast.makeText(getApplicationContext(),errmsg,Toast.LENGTH_SHORT).show();
					}else{
						if(loginMode == 0){
							Utils.log("--------resultall:"+json1.getString("retinfo"));
							Gson gson=new Gson();
							// The first retinfo item decides the login kind: a non-empty
							// store_appid is saved as Store_appid and reported as a store admin
							// login, otherwise as a merchant admin login. An empty retinfo list
							// makes get(0) throw, which ends in the catch toast.
							MchBean MchJsonlist=gson.fromJson(queryMchOrStroeRes, MchBean.class);
							Utils.log("--------MchJsonlist:"+MchJsonlist.getRetinfo());
							SharedPreferences.Editor edit=sp.edit();
							// The whole raw reply is saved under allMchJson, not only the parsed
							// bean.
							edit.putString("allMchJson", queryMchOrStroeRes);
							if(((MchItenBean) MchJsonlist.getRetinfo().get(0)).getStore_appid()!=null&&!((MchItenBean) MchJsonlist.getRetinfo().get(0)).getStore_appid().equals("")){
								edit.putString("Store_appid", ((MchItenBean) MchJsonlist.getRetinfo().get(0)).getStore_appid());
								Toast.makeText(getApplicationContext(),"门店管理员登入成功",Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getApplicationContext(),"商户管理员登入成功",Toast.LENGTH_SHORT).show();
							}
							//Store_appid:门店id
							MchChoose.name =  et_store_appid1.getText().toString();
							// The credentials are kept untrimmed in MchChoose's static fields and
							// in admin_name and admin_pwd, while the request above sent trimmed
							// copies.
							MchChoose.pwd =   et_super_pwd.getText().toString();
							
							edit.putString("admin_name", et_store_appid1.getText().toString());
							edit.putString("admin_pwd", et_super_pwd.getText().toString());
							edit.commit();
							// Finishing here means back from Login_Activity does not return to
							// this screen.
							startActivity(new Intent(Init_Activity.this, Login_Activity.class));
							Init_Activity.this.finish();
						}else{
							((View)findViewById(R.id.ll1666)).setVisibility(View.GONE);
							((View)findViewById(R.id.ll2666)).setVisibility(View.VISIBLE);
							((View)findViewById(R.id.et_mch_name)).setVisibility(View.VISIBLE);
							((View)findViewById(R.id.et_store_name)).setVisibility(View.VISIBLE);
							
							// Mode 1 only fills the form; nothing is saved until the user presses
							// OK. Every key, including "key" for the sign key, must be present, or
							// getString throws and ends in the catch toast.
							et_mch_name.setText(json1.getString("mch_name"));
							et_store_name.setText(json1.getString("store_name"));
							et_appid.setText(json1.getString("appid"));
							et_mch_id.setText(json1.getString("mch_id"));
							et_store_appid.setText(json1.getString("store_appid"));
							et_sign_key.setText(json1.getString("key"));
							
						}
					}
				}
				
        	}catch(Exception e){
        		// Network, JSON and Gson failures in this method all end here with the same
        		// generic login-error toast.
        		Toast.makeText(getApplicationContext(),"抱歉：登录异常，请重新再试",Toast.LENGTH_SHORT).show();
        	}finally{
        		progressdialog.dismiss();
        	}
        	
        }

        /**
         * Always uses message code 0, so removeMessages(0) cancels any query that is still pending
         * before the new one is scheduled.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };
}
