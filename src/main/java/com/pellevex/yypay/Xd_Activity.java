/*
 * Shows a payment QR code for an amount passed in the launching Intent, then polls the server
 * until the order is paid, fails or the retries run out. onCreate reads total_fee and the zfb flag
 * and schedules SubmitHandler, which signs a JSON order request with merchant values from the
 * "CibInfo" preferences and posts it. A result of 0 stores code_url and out_trade_no and schedules
 * QrcodeHandler, which draws the code with ZXing, sets findFlag and starts mTasks. mTasks posts an
 * order query every 2 seconds and swaps the layout to a success or failure panel. The fields json,
 * findFlag, tag_close and i carry state between these steps, and clearing findFlag keeps mTasks
 * from rescheduling itself.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.SysApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Xd_Activity extends Activity {

	/**
	 * Only the order query reads this: TIMEOUT_MILLISEC*3/2 gives 20000*3/2 = 30000 ms, the same
	 * value the order request uses literally.
	 */
	int TIMEOUT_MILLISEC = 20000;
	SharedPreferences sp;
	TextView topbar_tvTitle,tv_status, tv_total_fee,tv_subject;
	ImageView iv_status;
	JSONObject json;
	/**
	 * Stays "2" until SubmitHandler sets "1" on a failed order or mTasks sets "0" once the order
	 * is paid.
	 */
	String payresult = "2";
	/**
	 * "0" means no outcome is shown yet, so the close button asks for confirmation; any outcome or
	 * query exception sets "1" and close then finishes at once.
	 */
	String tag_close = "0";
	boolean zfb = false;
	/**
	 * Becomes true only when the QR code is shown; close and back clear it so the next mTasks run
	 * does not post another query.
	 */
	boolean findFlag = false;
	/**
	 * Counts the reschedules of mTasks; with the cap of 30 there are at most 31 queries, each
	 * about 2 s after the previous one.
	 */
	private int i = 0;
	 /**
	  * Both are filled from a successful order response: code_url becomes the QR content and
	  * out_trade_no is sent with every query.
	  */
	 String code_url, out_trade_no;
	 private RelativeLayout xd_rl_saoyisao;
	 /**
	  * Amount in yuan as passed in the Intent, e.g. "12.50"; it is displayed unchanged and
	  * converted to fen only for the order request.
	  */
	 String total_fee;

	private SubmitHandler mSubmitHandler = new SubmitHandler();
	private QrcodeHandler mQrcodeHandler = new QrcodeHandler();
	private Handler objHandler = new Handler();
	/**
	 * The Intent extras are read first because the hint text, the title amount and the delayed
	 * order request all depend on them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xd);
		sp = getSharedPreferences("CibInfo", MODE_PRIVATE);
		 this.getWindow().addFlags(LayoutParams.FLAG_SECURE);//设置安全性，防止截屏
		Intent intentget = getIntent();
		total_fee = intentget.getStringExtra("total_fee");
		zfb = intentget.getBooleanExtra("zfb", false);
		if (zfb) {
			TextView tv = (TextView) findViewById(R.id.xd_paytype_hint);
			tv.setText("请使用支付宝扫一扫完成支付");
		}
		boolean sm2sk = intentget.getBooleanExtra("sm2sk", false);//判断是从哪个界面跳到此界面，如果是从扫码收款界面跳来，则sm2sk为true，显示项收款按钮
		//判断界面是否从扫码进入
		if(sm2sk){
			// Coming from the scan screen, the placeholder is hidden and the bottom bar is shown,
			// whose collect button simply finishes back to that screen.
			findViewById(android.R.id.empty).setVisibility(View.GONE);
			TextView tv_split = (TextView)findViewById(R.id.xd_tvsplit);
			tv_split.setVisibility(View.VISIBLE);
			LinearLayout xd_bottom_ll = (LinearLayout)findViewById(R.id.xd_bottom_ll);
			xd_bottom_ll.setVisibility(View.VISIBLE);
			RelativeLayout xd_rela_shoukuan = (RelativeLayout)findViewById(R.id.xd_rela_shoukuan);
			xd_rela_shoukuan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		 topbar_tvTitle = (TextView)findViewById(R.id.topbar_tvTitle);
		 topbar_tvTitle.setText("扫码付款");
		tv_total_fee  =  (TextView) findViewById(R.id.tv_zfje);
		tv_total_fee.setText("￥"+total_fee+"元");
		tv_status = (TextView) findViewById(R.id.tv_status);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		// The order request is posted 100 ms later as a message, so it runs after onCreate has
		// finished setting up the views it writes to.
		mSubmitHandler.sleep(100);
		LinearLayout topbar_ll_close = (LinearLayout)findViewById(R.id.topbar_ll_close);
		topbar_ll_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before an outcome the user must confirm; the positive button clears findFlag
				// before finishing, and the negative button only dismisses the dialog.
				if (tag_close.equals("0")) {
					new AlertDialog.Builder(Xd_Activity.this)
							.setTitle("提示")
							.setMessage("取消扫码付款吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											findFlag = false;
											finish();
											}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} else {
					findFlag = false;
					finish();
				}
			}

		});
		
		xd_rl_saoyisao = (RelativeLayout) findViewById(R.id.xd_rl_saoyisao);
		xd_rl_saoyisao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An exact string compare, so only "0.00" is rejected here; "0" or "0.0" go on to
				// the camera check.
				if(total_fee.equals("0.00")){
					Toast.makeText(getApplicationContext(), "请输入收款金额！", Toast.LENGTH_SHORT).show();
				}else{
					// cameraIsCanUse probes the camera by opening it; on success the scan screen
					// gets the amount and the "fk" action tag, and this screen closes.
					if (cameraIsCanUse()) {
						Bundle bundle = new Bundle();
						bundle.putString("total_fee", total_fee);
						bundle.putString("actionTag", "fk");
						bundle.putString("pay_type", "wx");
						Intent i = new Intent(Xd_Activity.this, CaptureActivity.class);
						i.putExtras(bundle);
						startActivity(i);
						finish();
					}else {
						// Without a usable camera the app's settings page is opened so the
						// permission can be granted.
						getAppDetailSettingIntent(Xd_Activity.this);
						Toast.makeText(getApplicationContext(), "请开启相机权限！", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
	}

	/**
	 * Each message 0 builds, signs and posts one order request; result 0 hands off to
	 * QrcodeHandler, a result below 0 or equal to 1 shows the failure panel, any other value only
	 * shows a toast.
	 */
	class SubmitHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				json = new JSONObject();
				json.put("appid", sp.getString("Appid", "")); 
				json.put("mch_id", sp.getString("Mch_id", ""));
				json.put("store_appid", sp.getString("Store_appid", ""));
				json.put("syy_id", sp.getString("syy_id", ""));
				// 判断商家是否是单商户还是多商户的 1、单商户老接口 2、多商户新接口
				if (!sp.getString("allMchJson", "").equals("")) {
					json.put("type", "2");
				} else {
					json.put("type", "1");
				}
				// The request carries fen, not yuan: "12.5" is sent as "1250".
				json.put("total_fee", changeY2F(total_fee));
				if (zfb) {
					json.put("method", "dcorepay.alipay.native");
				}
				// Order matters: "sign" is put into json only after getSign has been called with
				// every field added above.
				String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
				json.put("sign", signstr);
				String url1 =null;
				// zfb chooses the aliPrecreate.action endpoint, otherwise unifiedOrder.action,
				// both under the Utils.HTTP base.
				if(zfb){
					url1 = Utils.HTTP+"app/aliPrecreate.action";
				}else{
					url1 = Utils.HTTP+"app/unifiedOrder.action";
				}
				URL tjddUrl = new URL(url1);
				Utils.log("------aliOrUnifiedUrl："+url1);
				HttpURLConnection tjddConn = (HttpURLConnection) tjddUrl.openConnection();
				tjddConn.setRequestMethod("POST");
				tjddConn.setConnectTimeout(30000);
				tjddConn.setReadTimeout(30000);
				tjddConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				tjddConn.setRequestProperty("Accept", "application/json");
				tjddConn.setDoOutput(true);
				OutputStream tjddOutputStream = tjddConn.getOutputStream();
				tjddOutputStream.write(json.toString().getBytes());
				Utils.log("------aliOrUnifiedReq："+json.toString());
				// For HTTP error statuses getInputStream throws, which lands in the catch below:
				// toast and finish.
				InputStream tjddIn = tjddConn.getInputStream();
				String tjddRes = RestClient.convertStreamToString(tjddIn);
				Utils.log("------aliOrUnifiedRes:"+tjddRes);
				if (tjddConn != null && tjddIn !=null) {
					tjddConn.disconnect();
					tjddIn.close();
				}
				// An empty response changes nothing, so the layout stays as it was.
				if (tjddRes != null && tjddRes.length() > 0) {
					json = new JSONObject(tjddRes);
					int result1 = json.getInt("result");
					if (result1 == 0) {
						code_url = json.getString("code_url");
						out_trade_no = json.getString("out_trade_no");
						mQrcodeHandler.sleep(100);
					} else if (result1 < 0 || result1 == 1) {
						payresult = "1";
						tag_close = "1";
						String errmsg = json.getString("errmsg");
						tv_status.setText("抱歉，操作失败：" + errmsg);
						findViewById(R.id.ll_qrcode).setVisibility(View.GONE);
						findViewById(R.id.rl_success).setVisibility(View.GONE);
						findViewById(R.id.ll_faild).setVisibility(View.VISIBLE);
						findViewById(android.R.id.empty).setVisibility(View.GONE);
					}else{
						// Reached for any result other than 0, 1 or a negative value, e.g. 2 or 3.
						Toast.makeText(getApplicationContext(), "result=2！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any failure here, including a missing JSON key or an amount changeY2F cannot
				// parse, closes the screen.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "抱歉：获取二维码异常！",
						Toast.LENGTH_SHORT).show();
				finish();
			}

		}

		/**
		 * Removing pending message 0 first means repeated calls leave only the latest scheduled
		 * run.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	
	//生成二维码
	private Bitmap bitMatrix2Bitmap(BitMatrix matrix)  {  
	    int w = matrix.getWidth();  
	    int h = matrix.getHeight();  
	    // Pixels are stored row by row with i as x and j as y: for w = 500, module (3, 2) lands at
	    // index 3 + 2*500 = 1003.
	    int[] rawData = new int[w * h];  
	    for (int i = 0; i < w; i++) {  
	        for (int j = 0; j < h; j++) {  
	            int color = Color.WHITE;  
	            if (matrix.get(i, j)) {  
	                color = Color.BLACK;  
	            }  
	            rawData[i + (j * w)] = color;  
	        }  
	    }  
	    // RGB_565 suffices because every pixel is pure black or white.
	    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);  
	    bitmap.setPixels(rawData, 0, w, 0, 0, w, h);  
	    return bitmap;  
	}
	
	private Bitmap generateQRCode(String content) {
		Bitmap bitmap = null;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// The matrix is requested at 500x500; on WriterException this method returns null and
			// the ImageView receives a null bitmap.
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500);
			bitmap =bitMatrix2Bitmap(matrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Shows the QR code, marks polling as allowed and schedules the first status query 2000 ms
	 * later.
	 */
	class QrcodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				Bitmap qrcode=generateQRCode(code_url);
				ImageView imageView=((ImageView) findViewById(R.id.qrcode_img));
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(qrcode);
				findViewById(android.R.id.empty).setVisibility(View.GONE);
				findViewById(R.id.ll_qrcode).setVisibility(View.VISIBLE);
				findFlag = true;
				objHandler.postDelayed(mTasks, 2000);
			} catch (Exception e) {
				// An exception before postDelayed means polling never starts for this order.
				e.printStackTrace();
			}
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * Converts a yuan string to fen by text edits, truncating past two decimals: "12" gives
	 * "1200", "12.345" gives "1234", "12.5" gives "1250", "12." gives "1200".
	 */
	public static String changeY2F(String amount) {
		Utils.log("调试传入字符串金额："+amount);
		// "$", "￥" and "," are removed first, so "￥1,234.5" becomes "1234.5" and then "123450".
		String currency = amount.replaceAll(
				"\\$|\\￥|\\,", ""); // 处理包含, ￥ 或者$的金额
		int index = currency.indexOf(".");
		int length = currency.length();
		Long amLong = 0l;
		if (index == -1) {
			// Text that is still not a number after the edits makes Long.valueOf throw
			// NumberFormatException.
			amLong = Long.valueOf(currency + "00");
		} else if (length - index >= 3) {
			amLong = Long.valueOf((currency.substring(0, index + 3)).replace(".",
					""));
		} else if (length - index == 2) {
			// One decimal digit: ".5" keeps ".5", drops the dot and appends 0, giving "50".
			amLong = Long.valueOf((currency.substring(0, index + 2)).replace(
					".", "") + 0);
		} else {
			amLong = Long.valueOf((currency.substring(0, index + 1)).replace(".",
					"") + "00");
		}
		return amLong.toString();
	}

	/**
	 * One status query per run; only a pending result with findFlag set and i below 30 posts the
	 * next run.
	 */
	private Runnable mTasks = new Runnable() {
		public void run() {
			try {
				json = new JSONObject();
				json.put("appid", sp.getString("Appid", ""));
				json.put("mch_id", sp.getString("Mch_id", ""));
				json.put("store_appid", sp.getString("Store_appid", ""));
				json.put("syy_id", sp.getString("syy_id", ""));
				// 判断商家是否是单商户还是多商户的 1、单商户老接口 2、多商户新接口
				if (!sp.getString("allMchJson", "").equals("")) {
					json.put("type", "2");
				} else {
					json.put("type", "1");
				}
				json.put("out_trade_no", out_trade_no);
				if (zfb) {
					json.put("method", "dcorepay.alipay.query");
				}
				String signstr = Signature.getSign(sp.getString("Sign_key", ""), json);
				json.put("sign", signstr);
				// Both payment types use this one endpoint; zfb only adds the query method field.
				String url2 = Utils.HTTP+"app/orderQuery.action";
				Utils.log("------orderQueryUrl："+url2);
				URL payUrl = new URL(url2);
				HttpURLConnection payConn = (HttpURLConnection) payUrl.openConnection();
				payConn.setRequestMethod("POST");
				payConn.setConnectTimeout(TIMEOUT_MILLISEC*3/2);
				payConn.setReadTimeout(TIMEOUT_MILLISEC*3/2);
				payConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				payConn.setRequestProperty("Accept", "application/json");
				payConn.setDoOutput(true);
				OutputStream payOutputStream = payConn.getOutputStream();
				payOutputStream.write(json.toString().getBytes());
				Utils.log("------orderQueryReq："+json.toString());
				InputStream payIn = payConn.getInputStream();
				String payRes = RestClient.convertStreamToString(payIn);
				Utils.log("------orderQueryRes:"+payRes);
				if (payConn != null && payIn !=null) {
					payConn.disconnect();
					payIn.close();
				}
				if (payRes != null && payRes.length() > 0) {
					json = new JSONObject(payRes);
					int result1 = json.getInt("result");
					// A negative result shows the failure panel and ends polling, since nothing
					// reschedules.
					if (result1 < 0) {
						tag_close = "1";
						String errmsg = json.getString("errmsg");
						tv_status.setText("交易未明，请联系管理员核实！" + errmsg);
						findViewById(R.id.ll_faild).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_success).setVisibility(View.GONE);
						findViewById(R.id.ll_qrcode).setVisibility(View.GONE);
					} else if (result1 == 0) {
						xd_rl_saoyisao.setClickable(false);
						tag_close = "1";
						payresult = "0";
						Utils.log("------------开始显示成功界面");
						
						TextView tv_out_trade_no =  (TextView) findViewById(R.id.tv_out_trade_no1);
						TextView tv_total_fee =  (TextView) findViewById(R.id.tv_total_fee3);
						TextView tv_transaction_id =  (TextView) findViewById(R.id.order_tv_transaction_id);
						TextView tv_time_end =  (TextView) findViewById(R.id.order_tv_time_end);
						TextView tv_pay_type =  (TextView) findViewById(R.id.tv_pay_type1);
						// This local out_trade_no hides the field and holds the number the server
						// returned.
						String out_trade_no = json.getString("out_trade_no");
						String transaction_id = json.getString("transaction_id");
						tv_out_trade_no.setText(out_trade_no);
						tv_total_fee.setText("￥："+total_fee) ;
						tv_transaction_id.setText(transaction_id);
						// The end time shown is the device clock when the response arrived, cut
						// from yyyyMMddHHmmss to "yyyy-MM-dd HH:mm", so seconds are dropped.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						String time_end = sdf.format(new Date());
						tv_time_end.setText(time_end.substring(0, 4)+"-"+time_end.substring(4, 6)+"-"+time_end.substring(6, 8)+
								" "+time_end.substring(8, 10)+":"+time_end.substring(10, 12));
						if(zfb){
							tv_pay_type.setText("支付宝扫码支付");
							ImageView img = (ImageView)findViewById(R.id.xd_payTypeLogo);
							img.setBackgroundResource(R.drawable.icon_ali);
							TextView tv = (TextView)findViewById(R.id.xd_paytype_tv);
							tv.setText("支付宝单号");
						}else{
							tv_pay_type.setText("微信扫码支付");
							ImageView img = (ImageView)findViewById(R.id.xd_payTypeLogo);
							img.setBackgroundResource(R.drawable.weixin_logo);
						}
						findViewById(R.id.ll_faild1).setVisibility(View.GONE);
						findViewById(R.id.ll_qrcode).setVisibility(View.GONE);
						findViewById(R.id.rl_success1).setVisibility(View.VISIBLE);
					} else {
						// Any other result, e.g. 1 or 2, is treated as still pending; after 30
						// retries polling stops and the QR code stays visible.
						if (findFlag) {
							if (i < 30) {
								i++;
								objHandler.postDelayed(mTasks, 2000);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception, network or JSON, is reported as an unclear transaction and stops
				// polling.
				e.printStackTrace();
				tag_close = "1";
				tv_status.setText("交易未明，请联系管理员核实！");
				findViewById(R.id.ll_faild).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_success).setVisibility(View.GONE);
				findViewById(R.id.ll_qrcode).setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { //响应返回键
		boolean closeAct = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The key is consumed by returning true. Polling stops and the activity closes.
			findFlag = false;
			finish();
			closeAct = true;
		} else {
			 // Other keys, and back-key events other than ACTION_DOWN, get the default handling.
			 closeAct = super.onKeyDown(keyCode, event); //交给Activity处理
		}
		return closeAct; 
	}
	
	/**
	  * 尝试打开相机，判断相机是否可用（是否有相机权限）
	  */
	public boolean cameraIsCanUse() {  
	    // Any exception while opening or configuring the camera, such as a denied permission, a
	    // busy camera or a null return from Camera.open() on a device without a back camera,
	    // yields false.
	    boolean isCanUse = true;  
	    Camera mCamera = null;  
	    try {  
	        mCamera = Camera.open();
	        Camera.Parameters mParameters = mCamera.getParameters();
	        mCamera.setParameters(mParameters);
	    } catch (Exception e) {  
	        isCanUse = false;  
	    }  
	  
	    // The camera is released whenever it was opened, so the scan screen can open it
	    // afterwards.
	    if (mCamera != null) {  
	        try {  
	            mCamera.release();  
	        } catch (Exception e) {  
	            e.printStackTrace();
	        }  
	    }  
	    return isCanUse;  
	}
	
	/**
	* 跳转到应用详情设置页面
	*/
	private void getAppDetailSettingIntent(Context context){
		        Intent localIntent = new Intent();
		        // The settings screen is started with FLAG_ACTIVITY_NEW_TASK.
		        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        // API 9 and above use the application details action with a "package:" URI; older
		        // versions open the InstalledAppDetails class by name with the package passed as
		        // an extra.
		        if(Build.VERSION.SDK_INT >= 9){
		            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		      }else if(Build.VERSION.SDK_INT <= 8) {
		            localIntent.setAction(Intent.ACTION_VIEW);
		            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		       }  
		      startActivity(localIntent);      
	 }
	
}
