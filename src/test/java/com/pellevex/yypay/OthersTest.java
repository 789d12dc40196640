/*
 * Robolectric tests of the "others" screen Qt_Activity and what it opens: password change, the
 * voice setting, logout, exit on the second back, the about page, a web page and the token shown
 * on a long press. openOthers configures cashier 1001 and stores a name and a token in
 * preferences. It then reaches Qt_Activity through the main screen's channel4, so qt is the
 * instance every test acts on.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OthersTest extends AppTestBase {

	Qt_Activity qt;

	@Before
	public void openOthers() throws Exception {
		configured("1001", "123456");
		prefs().edit().putString("syy_name", "张晓梅").putString("token", "tk-0017").commit();
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.channel4).performClick();
		qt = next(main, Qt_Activity.class);
	}

	/**
	 * Opens the password screen from qt, fills in the old, new and repeated passwords and presses
	 * OK. It opens a new Xgmm_Activity on each call, so one test can call it several times.
	 */
	Xgmm_Activity changePassword(String old, String pwd, String again) throws Exception {
		qt.findViewById(R.id.ll_xgmm).performClick();
		Xgmm_Activity xgmm = next(qt, Xgmm_Activity.class);
		type(xgmm, R.id.et_password, old);
		type(xgmm, R.id.et_password_new, pwd);
		type(xgmm, R.id.et_password_two, again);
		xgmm.findViewById(R.id.btn_ok).performClick();
		return xgmm;
	}

	@Test
	public void passwordChangeHoldsFromThenOn() throws Exception {
		Xgmm_Activity xgmm = changePassword("123456", "abc12345", "abc12345");
		waitFor(() -> "密码修改成功！".equals(toast()));
		assertTrue(xgmm.isFinishing());
		// After the change, the service accepts the new password for syyLogin (result 0) and
		// refuses the old one (-1).
		assertEquals(0, call("syyLogin", "syy_pwd", "abc12345").getInt("result"));
		assertEquals(-1, call("syyLogin", "syy_pwd", "123456").getInt("result"));
	}

	@Test
	public void passwordChecks() throws Exception {
		// Both new entries must match, and their length must be 6 to 16. So abc12 (5 characters)
		// and the 17-character entry are refused at once. A wrong old password is reported only
		// later, hence waitFor.
		changePassword("123456", "abc12345", "abc12346");
		assertEquals("两次输入的密码不一致，请重新输入...", toast());
		changePassword("123456", "abc12", "abc12");
		assertEquals("请输入6-16位密码！", toast());
		changePassword("123456", "abcdefghijklmnopq", "abcdefghijklmnopq");
		assertEquals("请输入6-16位密码！", toast());
		changePassword("654321", "abc123", "abc123");
		waitFor(() -> "原密码错误".equals(toast()));
	}

	@Test
	public void voiceSettingIsSaved() {
		// Tapping the "no" toggle stores yuyin as false and shows the off toggle. A new
		// Qt_Activity reads the stored value back, and tapping off stores true.
		qt.findViewById(R.id.qt_yuyin_flag_no).performClick();
		assertFalse(prefs().getBoolean("yuyin", true));
		assertTrue(shown(qt, R.id.qt_yuyin_flag_off));
		Qt_Activity again = launch(Qt_Activity.class);
		assertTrue(shown(again, R.id.qt_yuyin_flag_off));
		again.findViewById(R.id.qt_yuyin_flag_off).performClick();
		assertTrue(prefs().getBoolean("yuyin", false));
	}

	@Test
	public void logoutForgetsTheCashierAndClosesTheApp() {
		// Confirming logout clears the cashier id but keeps the sign key, so the device stays
		// configured, and finishes qt.
		qt.findViewById(R.id.btn_quite).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals("", prefs().getString("syy_id", ""));
		assertEquals("STKEY001renminlu2026abcdef0123", prefs().getString("Sign_key", ""));
		assertTrue(qt.isFinishing());
	}

	@Test
	public void secondBackExits() {
		// The first back press on qt only toasts "press again to exit"; the second finishes other
		// open activities too, here Sk_Activity.
		Sk_Activity sk = launch(Sk_Activity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		qt.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(sk.isFinishing());
		qt.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(sk.isFinishing() && qt.isFinishing());
	}

	@Test
	public void aboutWebPageAndHiddenToken() throws Exception {
		// The about page must show version 1.0. The web entry must load qdzg.html under
		// Utils.HTTP, and the page served there must contain the expected name.
		qt.findViewById(R.id.ll_about).performClick();
		AboutActivity about = next(qt, AboutActivity.class);
		assertEquals("版本号：1.0", text(about, R.id.about_version));

		qt.findViewById(R.id.ll_qdzg).performClick();
		WebViewActvity web = next(qt, WebViewActvity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.qdzg_webView)).getLastLoadedUrl();
		assertEquals(Utils.HTTP + "qdzg.html", url);
		assertTrue(customerOpens(url).contains("钱大掌柜"));

		assertEquals("张晓梅", text(qt, R.id.tv_syy_name));
		// A long press on the cashier name opens a list dialog whose first item is the stored
		// token.
		qt.findViewById(R.id.tv_syy_name).performLongClick();
		AlertDialog token = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("tk-0017", token.getListView().getAdapter().getItem(0));
	}
}
