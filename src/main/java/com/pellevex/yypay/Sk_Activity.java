/*
 * Serves as a payment-collection keypad: digit and point buttons build an amount with up to six
 * integer and two fraction digits, shown in tv_num as "integer.fraction". The click handler keeps
 * the integer digits in zs and the fraction digits in xs, with isxs marking fraction entry, and
 * rebuilds the display after every press. Three payment entries read the displayed amount back
 * from tv_num, refuse "0.00", and pass it as the "total_fee" extra to CaptureActivity or
 * Xd_Activity. A double back press within two seconds calls SysApplication's exit.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevex.yypay.Function.SysApplication;

public class Sk_Activity extends Activity implements OnClickListener{

	
	
	/**
	 * The button fields are never assigned; the keys are wired by id in onCreate and told apart by
	 * id in onClick.
	 */
	Button btn1;
	Button btn2;
	Button btn3;
	Button btn4;
	Button btn5;
	Button btn6;
	Button btn7;
	Button btn8;
	Button btn9;
	Button btn0;
	Button btnPoint;
	ImageButton btnDel;
	TextView tv_num;
	
	/**
	 * Holds the last composed amount string, which is also what the payment listeners forward.
	 */
	String total_fee = "";
	String zs = "";
	String xs = "";
	String showxs = "";
	String showzs = "";
	/**
	 * Caps the integer digits, checked against the displayed integer part before a digit is added.
	 */
	private int length = 6;
	
	/**
	 * Set only by the point key and cleared only by delete once no fraction digits remain.
	 */
	Boolean isxs = false;
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Registers with the shared SysApplication instance, whose exit() is what the double back
		// press calls.
		SysApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sk);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
		((TextView) findViewById(R.id.topbar_tvTitle)).setText("钱e付");
		
		tv_num = (TextView) findViewById(R.id.tv_num);
		findViewById(R.id.btn1).setOnClickListener(this);
		findViewById(R.id.btn2).setOnClickListener(this);
		findViewById(R.id.btn3).setOnClickListener(this);
		findViewById(R.id.btn4).setOnClickListener(this);
		findViewById(R.id.btn5).setOnClickListener(this);
		findViewById(R.id.btn6).setOnClickListener(this);
		findViewById(R.id.btn7).setOnClickListener(this);
		findViewById(R.id.btn8).setOnClickListener(this);
		findViewById(R.id.btn9).setOnClickListener(this);
		findViewById(R.id.btn0).setOnClickListener(this);
		findViewById(R.id.btnPoint).setOnClickListener(this);
		findViewById(R.id.btnDel).setOnClickListener(this);
		
		LinearLayout wx_zf = (LinearLayout) findViewById(R.id.wx_zf);
		wx_zf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The amount is read from the display rather than from the fields, so whatever
				// onClick last wrote is what gets sent.
				total_fee = tv_num.getText().toString();
				if(total_fee.equals("0.00")) {
					Toast.makeText(getApplicationContext(), "请输入收款金额！", Toast.LENGTH_SHORT).show();
				} else {
					//判断相机权限
					final boolean iscan = cameraIsCanUse();
					// With no usable camera, the app's settings page is opened instead of the
					// scanner.
					if(iscan == false) {
						getAppDetailSettingIntent(Sk_Activity.this);
						Toast.makeText(getApplicationContext(), "请开启相机权限！", Toast.LENGTH_SHORT).show();	
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("total_fee", total_fee);
						bundle.putString("actionTag", "fk");
						bundle.putString("pay_type", "wx");
						Intent intent = new Intent(Sk_Activity.this, CaptureActivity.class);
						intent.putExtras(bundle);       		
						startActivity(intent);
					}
				}
			}
		});
		
		LinearLayout zfb_zf = (LinearLayout) findViewById(R.id.zfb_zf);
		zfb_zf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				total_fee = tv_num.getText().toString();
				if(total_fee.equals("0.00")) {
					Toast.makeText(getApplicationContext(), "请输入收款金额！", Toast.LENGTH_SHORT).show();
				} else {
					// Both dialog buttons open Xd_Activity with the same amount and "fk" tag; only
					// the positive one adds the zfb flag as true.
					CustomDialog.Builder builder = new CustomDialog.Builder(
							Sk_Activity.this);
						builder.setPositiveButton("", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {		
								Bundle bundle = new Bundle();
								bundle.putString("total_fee", total_fee);
								bundle.putString("actionTag", "fk");
								bundle.putBoolean("zfb", true);
								Intent intent = new Intent(Sk_Activity.this, Xd_Activity.class);
								intent.putExtras(bundle);
								dialog.dismiss();
								startActivity(intent);
							}
						});

						builder.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {	
								Bundle bundle = new Bundle();
								bundle.putString("total_fee", total_fee);
								bundle.putString("actionTag", "fk");
								Intent intent = new Intent(Sk_Activity.this, Xd_Activity.class);
								intent.putExtras(bundle);     
								dialog.dismiss();
								startActivity(intent);
							}
						});
						builder.create().show();
				}
			}
		});
		
		ImageView topbar_ll_scan = (ImageView) findViewById(R.id.topbar_ll_scan);
		topbar_ll_scan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				total_fee = tv_num.getText().toString();
				if(total_fee.equals("0.00")) {
					Toast.makeText(getApplicationContext(), "请输入收款金额！", Toast.LENGTH_SHORT).show();
				} else {
					// Unlike the other two entries, this one sends only the amount, with no
					// actionTag.
					Bundle bundle = new Bundle();
					bundle.putString("total_fee", total_fee);
					Intent intent = new Intent(Sk_Activity.this, Xd_Activity.class);
					intent.putExtras(bundle);       		
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		//获取震动服务
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// With repeat -1 the pattern plays once: a 40 ms pause, then a 40 ms pulse.
		vibrator.vibrate(new long[]{40,40}, -1);
		
		// The point key is handled in its own switch; in the second switch it matches no case, so
		// only the display is rebuilt.
		switch (v.getId()) {
		case R.id.btnPoint:
			isxs = true;
			break;
		}
		switch (v.getId()) {
		case R.id.btn1:
			// Fraction digits are capped at two; once full, the second test fails too because isxs
			// is set, so the press changes nothing.
			if(isxs && xs.length() < 2){
				xs = xs + 1;
				break;
			}
			if(!isxs && showzs.length() < length){
				// A displayed "0" is replaced rather than extended, so pressing 1 on an empty
				// amount gives "1", not "01".
				if(showzs.equals("0")){
					zs = "1";
				}else{
					zs = zs + 1;
				}
			}
			break;
		case R.id.btn2:
			if(isxs && xs.length() < 2){
				xs = xs + 2;
				break;
			}
			if(!isxs && showzs.length() < length){
				if(showzs.equals("0")){
					zs = "2";
				}else{
					zs = zs + 2;
				}
			}
			break;
		case R.id.btn3:
			if(isxs && xs.length() < 2){
				xs = xs + 3;
				break;
			}
			if(!isxs && showzs.length() < length){
				if(showzs.equals("0")){
					zs = "3";
				}else{
					zs = zs + 3;
				}
			}
			break;
		case R.id.btnDel:
			// Delete removes fraction digits first; only with none left does it leave fraction
			// mode and trim the integer part. For example, "12.5" with delete twice becomes "12"
			// and then "1".
			if(xs.equals("")){
				isxs = false;
				if(zs.length() > 1){
					zs = zs.substring(0, zs.length()-1);
				}else if(zs.length() == 1){
					zs = "";
				}
			}else{
				xs = xs.substring(0, xs.length()-1);
			}
			break;
		case R.id.btn4:
			if(isxs && xs.length() < 2){
				xs = xs + 4;
				break;
			}
			if(!isxs && showzs.length() < length){
				if(showzs.equals("0")){
					zs = "4";
				}else{
					zs = zs + 4;
				}
			}
			break;
		case R.id.btn5:
			if(isxs && xs.length() < 2){
				xs = xs + 5;
				break;
			}
			if(!isxs && showzs.length() < length){
				if(showzs.equals("0")){
					zs = "5";
				}else{
					zs = zs + 5;
				}
			}
			break;
		case R.id.btn6:
			if(isxs && xs.length() < 2){
				xs = xs + 6;
				break;
			}
			if(!isxs && showzs.length() < length){
				if(showzs.equals("0")){
					zs = "6";
				}else{
					zs = zs + 6;
				}
			}
			break;
		case R.id.btn7:
			if(isxs && xs.length() < 2){
				xs = xs + 7;
				break;
			}
			if(!isxs && showzs.length() < length){
				if(showzs.equals("0")){
					zs = "7";
				}else{
					zs = zs + 7;
				}
			}
			break;
		case R.id.btn8:
			if(isxs && xs.length() < 2){
				xs = xs + 8;
				break;
			}
			if(!isxs && showzs.length() < length){
				if(showzs.equals("0")){
					zs = "8";
				}else{
					zs = zs + 8;
				}
			}
			break;
		case R.id.btn9:
			if(isxs && xs.length() < 2){
				xs = xs + 9;
				break;
			}
			if(!isxs && showzs.length() < length){
				if(showzs.equals("0")){
					zs = "9";
				}else{
					zs = zs + 9;
				}
			}
			break;
		case R.id.btn0:
			// A zero is refused as the second fraction digit after a lone "0", and as the first
			// integer digit while the display shows "0".
			if(isxs && xs.length() < 2 && !xs.equals("0")){
				xs = xs + 0;
				break;
			}
			if(!isxs && showzs.length() < length && !showzs.equals("0")){
				zs = zs + 0;
			}
			break;
		}
		// Empty parts are padded for display: zs "12" and xs "5" give "12.50", and nothing entered
		// gives "0.00".
		if(zs.equals("")){
			showzs = "0";
		}else{
			showzs = zs;
		}
		if(xs.equals("")){
			showxs = "00";
		}else if(xs.length() == 1){
			showxs = xs+"0";
		}else{
			showxs = xs;
		}
		
		
		total_fee = showzs+"."+showxs;
		
		tv_num.setText(total_fee);
	}
	
	/**
	 * Time of the last back press that showed the exit hint; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// The first press, or any press more than 2000 ms after the last hint, only warns and
			// restarts the window; a second press inside it exits.
			if((System.currentTimeMillis()-exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
            	SysApplication.getInstance().exit();
            }
			// Back presses are consumed here, so the activity is never finished by the default
			// back handling.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	//检查相机是否可用
		@SuppressWarnings("deprecation")
		public boolean cameraIsCanUse() {  
		    boolean isCanUse = true;  
		    Camera mCamera = null;  
		    try {  
		        mCamera = Camera.open();  
		        Camera.Parameters mParameters = mCamera.getParameters();  
		        mCamera.setParameters(mParameters);  
		    } catch (Exception e) {  
		        isCanUse = false;  
		    }  

		    if (mCamera != null) {  
		        try {  
		            mCamera.release();  
		        } catch (Exception e) {  
		            e.printStackTrace();  
		            // A failed release still returns the result of the open attempt.
		            return isCanUse;  
		        }  
		    }  
		    return isCanUse;  
		}
		//打开应用详情设置页
		private void getAppDetailSettingIntent(Context context){
	    	Intent intent = new Intent();
	    	// The new-task flag lets the intent start even when given a non-activity context.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	// API 9 and above open the app details screen for this package URI; older levels fall
	    	// back to the settings app's details class with the package name as an extra.
	    	if(Build.VERSION.SDK_INT >= 9){
	    		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
	    		intent.setData(Uri.fromParts("package", getPackageName(), null));
	    	} else if(Build.VERSION.SDK_INT <= 8) {
	    		intent.setAction(Intent.ACTION_VIEW);
	    		intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	    		intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
	    	}
	    	startActivity(intent);
	    }
}
