/*
 * Robolectric tests of the login screen: a cashier login with remembered credentials, a wrong
 * password, a stored sign key the service rejects, and the update offer shown on start. Every test
 * first calls configured with an empty id and password. It then drives Login_Activity through its
 * fields and button and reads the outcome from the next activity, a toast, the stored preferences
 * or the service's data.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.pellevex.yypay.bean.InfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	/**
	 * Launches a fresh login screen, types the id and password and presses login; the caller
	 * checks what follows.
	 */
	Login_Activity loginAs(String id, String pwd) {
		Login_Activity login = launch(Login_Activity.class);
		type(login, R.id.et_syy_id, id);
		type(login, R.id.et_syy_pwd, pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void cashierLogsInAndIsRemembered() throws Exception {
		configured("", "");
		Login_Activity login = loginAs("1002", "123456");
		next(login, MainActivity.class);
		// A good login stores the cashier's name and fills the static InfoBean store and cashier
		// lists from the reply; here the list has two cashiers.
		assertEquals("李建国", prefs().getString("syy_name", ""));
		assertEquals("悦来便利人民路店", InfoBean.storeList.get(0).getStore_name());
		assertEquals(2, InfoBean.syyList.size());
		ImageView logo = (ImageView) login.findViewById(R.id.login_bank_img);
		waitFor(() -> logo.getDrawable() != null);
		// A second launch pre-fills both fields, because the remember box is checked unless a test
		// unchecks it.
		Login_Activity again = launch(Login_Activity.class);
		assertEquals("1002", text(again, R.id.et_syy_id));
		assertEquals("123456", text(again, R.id.et_syy_pwd));
	}

	@Test
	public void uncheckedRememberKeepsNoPassword() throws Exception {
		configured("", "");
		Login_Activity login = launch(Login_Activity.class);
		((CheckBox) login.findViewById(R.id.remember)).setChecked(false);
		type(login, R.id.et_syy_id, "1002");
		type(login, R.id.et_syy_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		next(login, MainActivity.class);
		// With remember unchecked, no password is kept: the stored value is empty or absent.
		assertEquals("", prefs().getString("syy_pwd", ""));
	}

	@Test
	public void wrongPasswordIsShown() throws Exception {
		configured("", "");
		loginAs("1001", "000000");
		waitFor(() -> "收银员ID或密码错误".equals(toast()));
	}

	@Test
	public void unknownConfigurationGoesBackToInit() throws Exception {
		configured("", "");
		// A sign key other than the configured one makes login fail the signature check. The user
		// is sent back to Init_Activity with the toast "signature error, please initialize again".
		prefs().edit().putString("Sign_key", "not-the-key").commit();
		Login_Activity login = loginAs("1001", "123456");
		next(login, Init_Activity.class);
		assertEquals("签名错误，请重新初始化", toast());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		configured("", "");
		// Raising the served version to 2.0 makes start-up ask "new version 2.0 found, download
		// the update?", with write permission granted before launch.
		service.data.addProperty("version", "2.0");
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Login_Activity login = launch(Login_Activity.class);
		assertEquals("发现新版本 2.0，是否下载更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the offer downloads the package; the test waits for an install intent of the
		// APK mime type whose file is not empty.
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
	}
}
