/*
 * Streams camera preview frames into ZXing and acts on the first code it decodes. Both
 * surfaceCreated and onResume call openCamera, which holds at most one camera. onPause releases
 * the camera, so it is held only while the activity is in front and its surface exists. Each frame
 * goes through onPreviewFrame, and the first decoded text is routed by handleDecode according to
 * actionTag. The optional collect button skips scanning and goes straight to Xd_Activity.
 */
package com.pellevex.yypay;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pellevex.yypay.Function.SysApplication;

/**
 * Scans a pay code or an order number from the camera preview. actionTag "fk" pays the amount
 * with the scanned code, "tk" returns the code to the refund screen as "refund_fee".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	/**
	 * Set by the first successful decode so that frames still arriving before finish() takes
	 * effect are ignored.
	 */
	private boolean handled;
	private String total_fee, actionTag;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan);
		Intent intent = getIntent();
		total_fee = intent.getStringExtra("total_fee");
		actionTag = intent.getStringExtra("actionTag");
		((TextView) findViewById(R.id.topbar_tvTitle)).setText("tk".equals(actionTag) ? "扫描订单号" : "扫码收款");
		findViewById(R.id.topbar_ll_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View shoukuan = findViewById(R.id.scan_rela_shoukuan);
		// The manual collect button shows only for "fk"; any other tag, including a missing one,
		// hides it.
		shoukuan.setVisibility("fk".equals(actionTag) ? View.VISIBLE : View.GONE);
		shoukuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CaptureActivity.this, Xd_Activity.class);
				i.putExtra("total_fee", total_fee);
				i.putExtra("sm2sk", true);
				startActivity(i);
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the preview callback before release stops frames reaching onPreviewFrame after
		// the camera is released.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start the surface doesn't exist yet, so surfaceCreated opens the camera
		// instead.
		if (hasSurface) {
			openCamera();
		}
	}

	private void openCamera() {
		// Prevents a second open when both onResume and surfaceCreated run for the same showing.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handled || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The crop rectangle is the whole preview size, so a code anywhere in the frame can be
			// found.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			handled = true;
			handleDecode(result.getText());
		} catch (Exception e) {
			// no code in this frame
		} finally {
			// Clears the state kept by decodeWithState after every attempt, whether it succeeded
			// or threw.
			reader.reset();
		}
	}

	private void handleDecode(String code) {
		// "tk" hands the code back to the caller as the refund_fee result. Every other tag, null
		// included, starts Bs_Activity with the amount and the code as auth_code.
		if ("tk".equals(actionTag)) {
			Intent intent = new Intent();
			intent.putExtra("refund_fee", code);
			setResult(RESULT_OK, intent);
		} else {
			Intent intent = new Intent(this, Bs_Activity.class);
			intent.putExtra("total_fee", total_fee);
			intent.putExtra("auth_code", code);
			startActivity(intent);
		}
		finish();
	}
}
