/*
 * Lets the user change their login password and sends the change to the server. A tap on the
 * confirm button reads the old, new and repeated password. It requires the repeat to match the new
 * one and the new one to be 6 to 16 characters long, then shows a progress dialog and schedules a
 * message on ChangepasswordHandler. The handler builds a signed JSON request from values in the
 * CibInfo preferences plus the two passwords, posts it, shows the server's answer and closes the
 * dialog. The password strings and the dialog are activity fields shared between the click
 * listener and the handler.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.SysApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Xgmm_Activity extends Activity{
	
	private ProgressDialog progressdialog;
	
    EditText et_password,et_password_new,et_password_two;
    String get_password_old,get_password_new,get_password_two;
    Button btn_ok;
    TextView tvTitle;
    public static JSONArray jArray1;
	SharedPreferences sp;
    int TIMEOUT_MILLISEC = 10000;

    /**
     * Created together with the activity, so it is bound to the looper of that thread.
     * handleMessage runs there, which is why it can show Toasts and call finish directly.
     */
    private ChangepasswordHandler mChangepasswordHandler = new ChangepasswordHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.xgmm);
		// The ids, Sign_key and allMchJson used in handleMessage come from this preferences file,
		// and a missing key reads as an empty string.
		sp = getSharedPreferences("CibInfo", Context.MODE_PRIVATE);
		tvTitle = (TextView) findViewById(R.id.topbar_tvTitle);
		tvTitle.setText("修改登录密码");
		   // FLAG_SECURE keeps this window, which holds password fields, out of screenshots and
		   // non-secure displays.
		   getWindow().addFlags(LayoutParams.FLAG_SECURE);
		et_password = (EditText)findViewById(R.id.et_password);		
		et_password_new = (EditText)findViewById(R.id.et_password_new);
	    et_password_two = (EditText)findViewById(R.id.et_password_two);
        LinearLayout topbar_ll_return = (LinearLayout) findViewById(R.id.topbar_ll_return);
        topbar_ll_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                      try {
                    	  get_password_old = et_password.getText().toString();	
                    	  get_password_new = et_password_new.getText().toString();
                    	  get_password_two = et_password_two.getText().toString();
                    	  // Example: a new password "abc123" with repeat "abc124" shows the
                    	  // mismatch toast and sends nothing. Two empty fields match, so the
                    	  // length check below rejects them instead.
                    	  if (get_password_two.equals(get_password_new)) {
                    		  if (checkPassinput(get_password_new)) {
                    			  // The dialog must be assigned before the message is scheduled,
                    			  // because handleMessage dismisses it in its finally block.
                    			  progressdialog = ProgressDialog.show(Xgmm_Activity.this, "请等待...",
              	            						"正在修改密码..."); 
              	            	// sleep drops any message still pending first, so several taps
              	            	// within the 100 ms lead to a single request.
              	            	mChangepasswordHandler.sleep(100);
							}
						}else {
							 Toast.makeText(getApplicationContext(), "两次输入的密码不一致，请重新输入..." , Toast.LENGTH_SHORT).show();
						}
                        
                      } catch (SecurityException e) {
                             e.printStackTrace();
                      } catch (IllegalArgumentException e) {
                             e.printStackTrace();
                      }
             }
       });
	}
	 /**
	  * Checks only the length of the new password: 6 and 16 characters pass, while 5 or 17 fail
	  * and show a toast. The characters themselves are not checked.
	  */
	 public boolean checkPassinput(String get_password_new) {  

		     boolean iscompare = false;  
	         if (get_password_new.length() < 6 || get_password_new.length() > 16 ) {  
		         iscompare = false; 
		         Toast.makeText(getApplicationContext(), "请输入6-16位密码！", Toast.LENGTH_SHORT).show(); 
	         } else {  
	             iscompare = true;  
	         }  
	         return iscompare;  
		 }  
	class ChangepasswordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {

                JSONObject json = new JSONObject();
                json.put("appid", sp.getString("Appid", ""));
                json.put("mch_id", sp.getString("Mch_id", ""));
                json.put("store_appid",  sp.getString("Store_appid", ""));
                json.put("syy_id", sp.getString("syy_id", ""));
                json.put("syy_pwd", get_password_old);
                // type is 2 when a non-empty allMchJson is stored, and 1 when it is missing or
                // empty.
                if (!sp.getString("allMchJson", "").equals("")) {
					json.put("type", "2");
				}else {
					json.put("type", "1");
				}
                json.put("syy_newpwd", get_password_new);                
                // The signature covers every field put so far, and sign itself is added
                // afterwards. Any field put after this line is therefore not covered by it.
                String sign = Signature.getSign( sp.getString("Sign_key", ""),json);
				json.put("sign", sign);
                String url = Utils.HTTP + "app/syyUpdPwd.action";
                URL urlAddress = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlAddress.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setRequestProperty("Accept", "application/json");
				conn.setDoOutput(true);
				// getBytes() uses the platform default charset, which is UTF-8 on Android,
				// matching the Content-Type header.
				conn.getOutputStream().write(json.toString().getBytes());
				// log the request without the passwords
				JSONObject logJson = new JSONObject(json.toString());
				logJson.remove("syy_pwd");
				logJson.remove("syy_newpwd");
				Utils.log("-----发送数据："+logJson.toString());
				// For an HTTP error status, getInputStream throws. That lands in the catch below,
				// which shows the communication error.
				conn.getResponseCode();
				InputStream in = conn.getInputStream();
				if (in != null) {
					InputStream instream = in;
					String result = RestClient
							.convertStreamToString(instream);
					Utils.log("-----返回数据："+result);
					JSONObject resultJson = new JSONObject(result);

					// A result below zero is a failure whose errmsg is shown; zero or any positive
					// value counts as success. For example, -1 shows errmsg, while 0 shows the
					// success toast and closes the screen.
					int code = resultJson.getInt("result");
					if (code < 0) {
						String errmsg = resultJson.getString("errmsg");
						Toast.makeText(getApplicationContext(), errmsg , Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "密码修改成功！" , Toast.LENGTH_SHORT).show();
						finish();
					}
			}
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "抱歉：网络通讯异常，请重新再试", Toast.LENGTH_SHORT).show();
			}finally{
            	progressdialog.dismiss();
            }
		}
		/**
		 * Replaces any pending message 0 with a new one delivered after delayMillis. It returns at
		 * once and does not block the calling thread.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
}
