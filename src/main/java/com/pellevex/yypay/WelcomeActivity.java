/*
 * Splash screen shown at launch. It registers itself with SysApplication, goes full-screen and
 * sets FLAG_SECURE to block screenshots. If the activity is not the root of its task, it finishes
 * at once. Otherwise it shows its layout, and a Timer opens Login_Activity after one second and
 * then finishes this screen. isEmulator is a separate static check based on the device id and
 * Build.MODEL.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.pellevex.yypay.Function.SysApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用启动界面
 */
public class WelcomeActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);

        /** 全屏并禁止截屏 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // When another activity already sits below this one in the task, a relaunch just returns
        // to it without replaying the splash and login.
        if (!isTaskRoot()) {
        	finish();
        }
        else {
            setContentView(R.layout.activity_wolcome);

            // The task runs on the Timer's own thread, so startActivity and finish are called from
            // there one second after scheduling.
            TimerTask task = new TimerTask(){
                public void run() {
                    startActivity(new Intent(getBaseContext(), Login_Activity.class));
                    finish();
                }


            };
            Timer timer = new Timer();
            timer.schedule(task, 1000);

        }
    }
    /**
     * Either check alone sets true: a device id equal to a fixed string, or a model named "sdk" or
     * "google_sdk". Any exception forces false.
     */
    public static boolean isEmulator(Context context)
    {
                 boolean result = false;
                 try 
                 {
                          TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                          String imei = tm.getDeviceId();
                          if (imei != null && imei.equals("000000000000000")) 
                          {
                                   result = true;
                          }
                          if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) 
                          {
                                   result = true;
                          }
                 }
                 catch(Exception e)
                 {
                          result = false;
                 }
                 return result;
    }
}
