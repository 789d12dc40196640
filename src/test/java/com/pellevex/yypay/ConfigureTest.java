/*
 * Covers store setup on the init screen reached from login. It tests the merchant-admin login that
 * saves the merchant's store list, and the store login by appid and code that fills in and saves
 * the configuration. It also tests the order of field checks on save, choosing another store from
 * the admin's list, and clearing the configuration from the others screen and from login,
 * including with the service stopped. The last test covers the confirmation shown on back.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest extends AppTestBase {

	/**
	 * With nothing configured, login goes straight to init. The top-bar button opens the search
	 * form.
	 */
	Init_Activity openInit() throws Exception {
		Login_Activity login = launch(Login_Activity.class);
		Init_Activity init = next(login, Init_Activity.class);
		init.findViewById(R.id.topbar_ll_find).performClick();
		return init;
	}

	/**
	 * Merchant-admin credentials: on success the app returns to login without going through the
	 * save button.
	 */
	Login_Activity adminLogin() throws Exception {
		Init_Activity init = openInit();
		type(init, R.id.et_store_appid1, "yuelai");
		type(init, R.id.et_super_pwd, "admin888");
		init.findViewById(R.id.btn_search).performClick();
		return next(init, Login_Activity.class);
	}

	@Test
	public void merchantAdminLogin() throws Exception {
		Login_Activity login = adminLogin();
		assertEquals("门店管理员登入成功", toast());
		// The saved list holds a second store, which chooseAnotherStore picks later.
		assertTrue(prefs().getString("allMchJson", "").contains("st1488001002"));
		assertEquals("yuelai", text(login, R.id.et_syy_id));
		assertEquals("悦来便利人民路店", text(login, R.id.login_mch_name));
		assertTrue(shown(login, R.id.login_mchall));
	}

	@Test
	public void storeLoginFillsAndSaves() throws Exception {
		Init_Activity init = openInit();
		// This switches the search form from admin login to store login.
		init.findViewById(R.id.init_rel2).performClick();
		// An empty appid is rejected locally with a toast before any request.
		init.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入门店appid", toast());
		type(init, R.id.et_store_appid1, "st1488001002");
		type(init, R.id.et_super_pwd, "WRONG");
		init.findViewById(R.id.btn_search).performClick();
		// A wrong code is reported by toast only after the server answers, so the test waits on
		// it.
		waitFor(() -> "门店appid或授权码错误".equals(toast()));
		type(init, R.id.et_super_pwd, "B3M8R1");
		init.findViewById(R.id.btn_search).performClick();
		// The sign key field is filled only from the server's answer, which makes it a signal that
		// the lookup finished.
		waitFor(() -> !text(init, R.id.et_sign_key).isEmpty());
		assertEquals("悦来便利中山路店", text(init, R.id.et_store_name));
		init.findViewById(R.id.init_btn_ok).performClick();
		next(init, Login_Activity.class);
		// Saving writes the filled fields to the CibInfo preferences.
		assertEquals("STKEY002zhongshanlu2026abcdef01", prefs().getString("Sign_key", ""));
		assertEquals("st1488001002", prefs().getString("Store_appid", ""));
	}

	@Test
	public void saveChecksTheFieldsInOrder() throws Exception {
		Init_Activity init = openInit();
		int[] fields = { R.id.et_appid, R.id.et_mch_id, R.id.et_store_appid, R.id.et_sign_key };
		String[] messages = { "请填写门店APPID！", "请填写门店Mch_id！", "请填写门店Store_appid！", "请填写门店Sign_key！" };
		// Each round presses save with the next field still empty, checks that field's message,
		// then fills it. The messages must come in the order appid, mch_id, store appid, sign key.
		for (int i = 0; i < fields.length; i++) {
			init.findViewById(R.id.init_btn_ok).performClick();
			assertEquals(messages[i], toast());
			type(init, fields[i], "x");
		}
		init.findViewById(R.id.init_btn_ok).performClick();
		assertEquals("x", prefs().getString("Sign_key", ""));
	}

	@Test
	public void chooseAnotherStore() throws Exception {
		Login_Activity login = adminLogin();
		login.findViewById(R.id.login_mchall).performClick();
		Init2_Activity init2 = next(login, Init2_Activity.class);
		assertEquals("选择门店", text(init2, R.id.topbar_tvTitle));
		ListView lv = (ListView) init2.findViewById(R.id.init2_lv);
		// The button on row 1 picks the second store in the admin's list.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.init2_item_bt).performClick();
		Login_Activity again = next(init2, Login_Activity.class);
		assertEquals("悦来便利中山路店", text(again, R.id.login_mch_name));
		again.findViewById(R.id.btn_login).performClick();
		next(again, MainActivity.class);
		// Logging in after the choice saves the chosen store's appid.
		assertEquals("st1488001002", prefs().getString("Store_appid", ""));
	}

	@Test
	public void resetFromOthersAndFromLogin() throws Exception {
		configured("1001", "123456");
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.channel4).performClick();
		Qt_Activity qt = next(main, Qt_Activity.class);
		qt.findViewById(R.id.ll_cshmd).performClick();
		// Confirming the reset dialog empties the configuration and opens init.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(qt, Init_Activity.class);
		assertEquals("", prefs().getString("Sign_key", ""));

		configured("1001", "123456");
		Login_Activity login = launch(Login_Activity.class);
		login.findViewById(R.id.login_clear).performClick();
		next(login, Init_Activity.class);
		assertEquals("", prefs().getString("Store_appid", ""));
	}

	@Test
	public void clearWithoutTheServiceStillClears() throws Exception {
		configured("1001", "123456");
		Login_Activity login = launch(Login_Activity.class);
		// The service is stopped, but clearing still empties the local configuration and opens
		// init.
		service.stop();
		login.findViewById(R.id.login_clear).performClick();
		next(login, Init_Activity.class);
		assertEquals("", prefs().getString("Store_appid", ""));
	}

	@Test
	public void backOnInitAsksAndCancelStays() {
		Init_Activity init = launch(Init_Activity.class);
		// A full back press, down then up, shows the confirmation. Cancelling it keeps the screen
		// open.
		init.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		init.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(init.isFinishing());
	}
}
