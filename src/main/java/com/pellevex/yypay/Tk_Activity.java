/*
 * Runs the refund screen, where the user enters a merchant or platform order number, a refund
 * amount and a super password, and can fill the platform number by scanning. Submitting copies the
 * form into fields, shows a progress dialog and queues RefundSubmitHandler, which builds a signed
 * JSON request from the "CibInfo" preferences and posts it. When the reply's result is 2, the
 * refund is still pending, so mTasks is posted 5 seconds later to query its status once. Both
 * requests read the same copied fields and preferences, and the progress dialog stays open until
 * one of them finishes.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.SysApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Tk_Activity extends Activity {
	
	TextView topbar_tvTitle;
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) 
	{
		super.onActivityResult( requestCode,resultCode, data);
		// Returns on a cancelled scan or an empty result. The request code is not checked, so any
		// result that comes back OK fills the platform order field from the "refund_fee" extra.
		if (data == null || resultCode!=RESULT_OK){return;}  
		et_ptddh.setText(data.getStringExtra("refund_fee"));
		
	}
	
	/**********************
	 * 属性
	 **********************/
	EditText et_shddh,et_ptddh,et_tkje,et_cjmm;
	//交易状态
	ImageView iv_status;
	//交易状态
	TextView tv_status;
    // 超时设置
    int TIMEOUT_MILLISEC = 20000;
	// Json
    JSONObject json;
    /**
     * Holds the merchant ids, the sub-merchant list and the signing key, which both the refund and
     * the query requests read.
     */
    SharedPreferences sp;
	//扫描返回结果
	String order_result;
	/**
	 * These hold copies of the form taken when OK is pressed, so edits made after submitting never
	 * reach the request or the later query. out_refund_no is filled only from a pending (result 2)
	 * reply.
	 */
	String out_trade_no,pass_trade_no,refund_fee,superpwd,out_refund_no;
	String pay_type;

    /**
     * Created on each valid submit and dismissed on every terminal path of the handler, or in
     * mTasks' finally block once a query has been scheduled.
     */
    private ProgressDialog progressdialog;
    /**
     * Handler() binds to the looper of the creating thread, here the main thread, so handleMessage
     * runs on the UI thread and may touch the views directly.
     */
    private RefundSubmitHandler mRefundSubmitHandler = new RefundSubmitHandler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tk);
        
		sp = getSharedPreferences("CibInfo", MODE_PRIVATE);
		Intent intentget = getIntent();
		String order = intentget.getStringExtra("order");//订单号码
		String total_fee = intentget.getStringExtra("fee");//金额
		// If the caller omits "pay_type", this is null, and the equals call in the handler throws
		// into its catch, which shows the communication-error toast.
		pay_type = intentget.getStringExtra("pay_type");//支付类型
		
		//防止截屏
		this.getWindow().addFlags(LayoutParams.FLAG_SECURE);// 禁止截屏
		
		topbar_tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
		topbar_tvTitle.setText("退款"); 
		  
		// 交易状态
		tv_status = (TextView) findViewById(R.id.tv_status);
		iv_status = (ImageView) findViewById(R.id.iv_status);
        et_shddh = (EditText) findViewById(R.id.et_shddh);
        if (order!=null){et_shddh.setText(order);}
        et_ptddh = (EditText) findViewById(R.id.et_ptddh);
        et_tkje = (EditText) findViewById(R.id.et_tkje);
        // Removes the unit so the amount is numeric, e.g. "12.50元" becomes "12.50".
        if (total_fee!=null){et_tkje.setText(total_fee.replace("元", ""));}
        et_cjmm = (EditText) findViewById(R.id.et_cjmm);
        
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
		    	
		    	out_trade_no = et_shddh.getText().toString();
		    	pass_trade_no = et_ptddh.getText().toString();
		    	refund_fee = et_tkje.getText().toString();
		    	superpwd =et_cjmm.getText().toString();
		    	
				// Either order number is enough, and only both being empty is rejected. The checks
				// run in this order, so only the first missing input is reported.
				if (pass_trade_no.equals("")&&out_trade_no.equals("")){
					Toast.makeText(getApplicationContext(), "请输入商户订单号或平台订单号...", Toast.LENGTH_SHORT).show();
				}else if(refund_fee.equals("")){
					Toast.makeText(getApplicationContext(), "请输入退款金额...", Toast.LENGTH_SHORT).show();
				}else if(superpwd.equals("")){
					Toast.makeText(getApplicationContext(), "请输入超级密码...", Toast.LENGTH_SHORT).show();
				}else{
					//隐藏键盘
					InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					//弹出进度条
			        progressdialog = ProgressDialog.show(Tk_Activity.this, "请等待...","退款操作中...");
					// 隐藏扫描
					findViewById(R.id.topbar_ll_scan).setVisibility(View.GONE);
					// Posting the work with a delay returns control to the message loop, so the
					// dialog can appear before the request runs. Because sleep removes any pending
					// message first, two taps within 100 ms submit once.
					mRefundSubmitHandler.sleep(100);
				}
			}
		});
        
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
                finish();
			}
		});
        
        // 绑定上面控件
		LinearLayout topbar_ll_scan = (LinearLayout) findViewById(R.id.topbar_ll_scan);
		topbar_ll_scan.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0)
			{
				Bundle bundle = new Bundle();
				bundle.putString("total_fee", "");
				bundle.putString("actionTag", "tk");
				Intent i = new Intent(Tk_Activity.this,CaptureActivity.class);
				i.putExtras(bundle);
				// Request code 1 with actionTag "tk" and an empty total_fee. The scanned value
				// arrives in onActivityResult.
				startActivityForResult(i,1);
			}
		});
		
        LinearLayout topbar_ll_return = (LinearLayout) findViewById(R.id.topbar_ll_return);
        topbar_ll_return.setOnClickListener(new OnClickListener(){
			public void onClick(View v){				  
				finish();
			}	
        }); 
        
        et_shddh.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean hasFocus) {
			}
		});
    }
    
    /**
     * Sends the refund on the UI looper and maps the reply's result code to the status panel, a
     * toast, or a delayed status query.
     */
    class RefundSubmitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
	        	try {
	        			// 提交退款申请
	        			 JSONObject json = new JSONObject();
	        			 json.put("appid", sp.getString("Appid", ""));
	        			 json.put("mch_id", sp.getString("Mch_id", ""));
	        			 json.put("store_appid", sp.getString("Store_appid",""));
	        			 // Type is "2" when a non-empty sub-merchant list is stored and "1"
	        			 // otherwise. The query uses the same rule, so the two requests match.
	        			 if(!sp.getString("allMchJson", "").equals("")){
	        				 //有子商户
	        				 json.put("type", "2");
	        			 }else{
	        				 //无子商户
	        				 json.put("type", "1");
	        			 }
	        			 json.put("syy_id", sp.getString("syy_id", ""));
	        			 json.put("pass_trade_no", pass_trade_no);
	        			 json.put("out_trade_no", out_trade_no);
	        			 // Only "ali" and "moneypay" map to a method name; any other pay type
	        			 // sends an empty method.
	        			 if(pay_type.equals("ali")){
		        			 json.put("method", "dcorepay.alipay.refund");//支付宝退款接口
	        			 }else if(pay_type.equals("moneypay")){
		        			 json.put("method", "dcorepay.moneypay.refund");//钱大支付接口
	        			 }else{
		        			 json.put("method", "");
	        			 }
	        			 // Yuan is converted to fen without floating point, e.g. "0.29" gives 29 and
	        			 // "0.125" gives 12. Text that is not a number throws and reaches the catch.
	        			 json.put("refund_fee", Integer.parseInt(Xd_Activity.changeY2F(refund_fee)));
	        			 json.put("super_pwd", superpwd);
	        			 //签名方式从配置文件中读取
	        			 String signstr = Signature.getSign(sp.getString("Sign_key", ""),json);
	        			 json.put("sign", signstr);
	        			String refundUrlSt = Utils.HTTP+"app/refund.action";
	        			
	        			Utils.log("------queryMchInfoUrl："+refundUrlSt);
	        			 URL refundUrl = new URL(refundUrlSt);         
	        			 HttpURLConnection refundConn = (HttpURLConnection) refundUrl.openConnection();
	        			 refundConn.setRequestMethod("POST");
	        			 refundConn.setConnectTimeout(30000);
	        			 refundConn.setReadTimeout(30000);
	        			 refundConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
	        			 refundConn.setRequestProperty("Accept", "application/json");
	        			 refundConn.setDoOutput(true);
	        			 refundConn.getOutputStream().write(json.toString().getBytes());
	        			// 日志中隐藏超级密码
	        			JSONObject logJson = new JSONObject(json.toString());
	        			logJson.put("super_pwd", "***");
	        			Utils.log("------refundReq："+logJson.toString());
	        			 InputStream refundIn = refundConn.getInputStream();
	        			String refundRes = RestClient.convertStreamToString(refundIn);
	        			Utils.log("------refundRes:" + refundRes);
	        			//断开连接
	        			if (refundConn != null && refundIn != null) {
	        				refundConn.disconnect();
	        				refundIn.close();
	        			}

	        			// An empty body is reported like a network failure.
	        			if (refundRes != null && refundRes.length() > 0) {
	        					json = new JSONObject(refundRes);
	        					//解析退款结果
	        					int result = json.getInt("result");
	        					// 成功
	        					if (result == 0) {
	        						tv_status.setText("恭喜：退款成功！");
	        						findViewById(R.id.ll_tk).setVisibility(View.GONE);
	        						findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
	        						iv_status.setImageResource(R.drawable.success);
	        						progressdialog.dismiss();
	        					}
	        					else if (result >= 0 && result!=1) {
	        						if (result==2){//退款未明，需要查询
										//启动定时器
	        							out_refund_no = json.getString("out_refund_no");
	        							// The dialog is deliberately left open here; mTasks closes
	        							// it when the query finishes.
	        							objHandler.postDelayed(mTasks, 5000);
	        						} else {
	        							Toast.makeText(getApplicationContext(),"抱歉，操作失败："+json.optString("errmsg"), Toast.LENGTH_SHORT).show();
	        							progressdialog.dismiss();
	        						}
	        					}else{
	        						String errmsg = json.getString("errmsg");
	        						Toast.makeText(getApplicationContext(),"抱歉，操作失败："+errmsg, Toast.LENGTH_SHORT).show();
	        						progressdialog.dismiss();
	        					}
	        			} else {
	        				progressdialog.dismiss();
	        				Toast.makeText(getApplicationContext(), "抱歉：通讯异常！", Toast.LENGTH_SHORT).show();
	        			}
	        	} catch (Exception e) {
	        			e.printStackTrace();
	        			progressdialog.dismiss();
	        			Toast.makeText(getApplicationContext(), "抱歉：通讯异常！", Toast.LENGTH_SHORT).show();
	        	}
        }  
        
        /**
         * Replaces any queued submit with one delivered after delayMillis, so only the latest
         * request is kept.
         */
        public void sleep(long delayMillis) {  
            this.removeMessages(0);  
            sendMessageDelayed(obtainMessage(0), delayMillis);  
        }  
    };  
	
    /**
     * Runs on the main looper; mTasks is posted to it once per pending reply and does not re-post
     * itself.
     */
    private Handler objHandler = new Handler();
	 // 退款未明时延迟执行的退款查询
	 private Runnable mTasks = new Runnable() {
		 public void run()
		 {
			try {
					// 退款查询
					json = new JSONObject();
	    			 json.put("appid", sp.getString("Appid", ""));
	    			 json.put("mch_id", sp.getString("Mch_id", ""));
	    			 json.put("store_appid", sp.getString("Store_appid",""));
	    			 json.put("syy_id", sp.getString("syy_id", ""));
	    			 json.put("pass_trade_no", pass_trade_no);
	    			 json.put("out_trade_no", out_trade_no);
	    			 //判断是否有子商户号
	    			 if(!sp.getString("allMchJson", "").equals("")){
	    				 //有子商户
	    				 json.put("type", "2");
	    			 }else{
	    				 //无子商户
	    				 json.put("type", "1");
	    			 }
	    			 json.put("out_refund_no", out_refund_no);
	    			 // Unlike the submit request, there is no else branch here, so any other pay
	    			 // type omits the method key entirely.
	    			 if(pay_type.equals("ali")){
	    				 json.put("method", "dcorepay.alipay.refundquery");//支付宝退款结果主动查询
	    			 }else if(pay_type.equals("moneypay")){
	    				 json.put("method", "dcorepay.moneypay.refundquery");//钱大支付退款结果主动查询
	    			 }
	    			 
	        			//签名方式从配置文件中读取
	    			String signstr = Signature.getSign(sp.getString("Sign_key", ""),json);
	    	    	 json.put("sign", signstr);
	    	    					String refundQueryUrlSt = Utils.HTTP+"app/refundQuery.action";
	    	    					URL queryUrl = new URL(refundQueryUrlSt);
	    	    					HttpURLConnection queryconn = (HttpURLConnection) queryUrl
	    	    							.openConnection();
	    	    					Utils.log("------------refundQueryUrl："
	    	    							+ queryUrl);
	    	    					queryconn.setRequestMethod("POST");
	    	    					queryconn.setConnectTimeout(30000);
	    	    					queryconn.setReadTimeout(30000);
	    	    					queryconn.setRequestProperty("Content-Type",
	    	    							"application/json; charset=UTF-8");
	    	    					queryconn.setRequestProperty("Accept", "application/json");
	    	    					queryconn.setDoOutput(true);
	    	    					queryconn.getOutputStream().write(
	    	    							json.toString().getBytes());
	    	    					Utils.log("------------refundQueryReq："
	    	    							+ json.toString());
	    	    					// Asking for the response code sends the request.
	    	    					// getInputStream then throws for HTTP 4xx and 5xx, which lands
	    	    					// in the catch.
	    	    					queryconn.getResponseCode();
	    	    					InputStream queryin = queryconn.getInputStream();
	    	    					if (queryin != null) {
	    	    						String queryres = RestClient.convertStreamToString(queryin);
	    	    						json = new JSONObject(queryres);
	    	    						Utils.log("------------refundQueryRes："
	    	    								+ json.toString());
	    	    						// A negative result means the outcome is unknown, 0 means
	    	    						// success, and 1 means failure; results 2 and up show
	    	    						// errmsg in the status panel instead of a toast.
	    	    						int resultQuery = json.getInt("result");
	    	    						if (resultQuery < 0) {
	    	    							// << 结果不明确
	    	    							String errmsg2 = json.getString("errmsg");
	    	    							Toast.makeText(getApplicationContext(),
	    	    									"交易未明，请联系管理员核实！" + errmsg2,
	    	    									Toast.LENGTH_SHORT).show();
	    	    						} else if (resultQuery == 0) {
	    	    							tv_status.setText("恭喜：退款成功！");
	    	    							findViewById(R.id.ll_tk).setVisibility(
	    	    									View.GONE);
	    	    							findViewById(R.id.ll_status).setVisibility(
	    	    									View.VISIBLE);
	    	    							iv_status.setImageResource(R.drawable.success);
	    	    						} else if (resultQuery == 1) {
	    	    							String errmsg2 = json.getString("errmsg");
	    	    							Toast.makeText(getApplicationContext(),
	    	    									"抱歉，操作失败：" + errmsg2,
	    	    									Toast.LENGTH_SHORT).show();
	    	    						} else {
	    	    							String errmsg2 = json.getString("errmsg");
	    	    							tv_status.setText(errmsg2);
	    	    							findViewById(R.id.ll_tk).setVisibility(
	    	    									View.GONE);
	    	    							findViewById(R.id.ll_status).setVisibility(
	    	    									View.VISIBLE);
	    	    						}
	    	    					}
						
				}catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), "抱歉：通讯异常！", Toast.LENGTH_SHORT).show();
				}finally{
					// Runs on every path, including parse errors, so the dialog opened at submit
					// always closes after the query.
					progressdialog.dismiss();
				}
		 }
	 };
    
}
