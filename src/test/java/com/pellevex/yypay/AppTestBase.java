package com.pellevex.yypay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import payservice.PayService;

/**
 * Starts the payment-service stand-in on a free loopback port (fresh data for every test) and
 * points the app at it; helpers to drive screens and read what they show.
 */
public abstract class AppTestBase {

	static PayService service;
	static int port = 0;

	@Before
	public void startService() throws Exception {
		if (service != null) {
			service.stop();
		}
		service = new PayService(port, new File("stubs/payservice/seed.json"));
		port = service.port();
		System.setProperty("yypay.http", service.base());
		// a new process: the app's process-wide state starts empty
		com.pellevex.yypay.bean.MchChoose.choose = 0;
		com.pellevex.yypay.bean.MchChoose.name = "";
		com.pellevex.yypay.bean.InfoBean.storeList.clear();
		com.pellevex.yypay.bean.InfoBean.syyList.clear();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("CibInfo", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, letting background threads answer. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idleFor(30);
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(30);
		}
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Starts the activity of the intent that the given activity started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!intent[0].getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("started " + intent[0].getComponent().getClassName());
		}
		return (T) start(expected, intent[0]).get();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static <T extends Activity> T launch(Class<T> cls) {
		return start(cls, new Intent(app(), cls)).get();
	}

	/** Stores the configuration Init saves, and the cashier Login saves. */
	static void configured(String cashier, String pwd) {
		prefs().edit().putString("Appid", "wx8a8f5e1c2d3b4a01").putString("Mch_id", "1488001")
				.putString("Store_appid", "st1488001001").putString("Sign_key", "STKEY001renminlu2026abcdef0123")
				.putString("syy_id", cashier).putString("syy_pwd", pwd).commit();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Counts the change notices that the list's adapter sends to the list from now on. */
	static int[] notices(android.widget.ListView lv) {
		int[] count = { 0 };
		lv.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			public void onChanged() {
				count[0]++;
			}
		});
		return count;
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Clicks the keys of Sk's keypad, e.g. "12.5" or "<" for delete. */
	static void keys(Sk_Activity sk, String keys) {
		int[] digits = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
				R.id.btn8, R.id.btn9 };
		for (char c : keys.toCharArray()) {
			sk.findViewById(c == '.' ? R.id.btnPoint : c == '<' ? R.id.btnDel : digits[c - '0']).performClick();
		}
	}

	/** Shows a barcode of the code to the scanner's camera, as one preview frame. */
	static void scan(CaptureActivity capture, String code) throws Exception {
		android.view.SurfaceView preview = (android.view.SurfaceView) capture.findViewById(R.id.preview_view);
		for (android.view.SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		android.hardware.Camera.Size size = capture.camera.getParameters().getPreviewSize();
		com.google.zxing.common.BitMatrix m = new com.google.zxing.oned.Code128Writer().encode(code,
				com.google.zxing.BarcodeFormat.CODE_128, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(capture.camera).invokePreviewCallback(frame);
	}

	/** The customer's wallet opens the QR code's address. */
	static String customerOpens(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		return RestClient.convertStreamToString(c.getInputStream());
	}

	/** Calls the service as the configured store and cashier would, e.g. to take a payment. */
	static org.json.JSONObject call(String name, String... fields) throws Exception {
		org.json.JSONObject json = new org.json.JSONObject();
		json.put("appid", prefs().getString("Appid", ""));
		json.put("mch_id", prefs().getString("Mch_id", ""));
		json.put("store_appid", prefs().getString("Store_appid", ""));
		json.put("syy_id", prefs().getString("syy_id", ""));
		json.put("type", "1");
		for (int i = 0; i < fields.length; i += 2) {
			json.put(fields[i], fields[i + 1]);
		}
		json.put("sign", Signature.getSign(prefs().getString("Sign_key", ""), json));
		return Utils.GetDateFormHttp(json, Utils.HTTP + "app/" + name + ".action");
	}

	/** A customer pays the amount (fen) with a WeChat pay code today; returns the order number. */
	static String paidToday(int fen) throws Exception {
		return call("microPay", "total_fee", String.valueOf(fen), "auth_code", "134567890123456789")
				.getString("out_trade_no");
	}

	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The texts a user sees on the screen, in layout order. */
	static String screen(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
				t = "[" + ((EditText) v).getHint() + "]";
			}
			if (t.length() > 0) {
				sb.append(t).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
