package com.pellevex.yypay;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would, under Robolectric against the payment-service stand-in, and
 * prints each screen it reaches. Input (optional): -Dstore=APPID:CODE configures the store by
 * store login, -Dcashier=ID:PASSWORD then logs the cashier in. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

	static void print(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + screen(a));
	}

	@Test
	public void start() throws Exception {
		System.out.println("payment service stand-in at " + service.base());
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		print(welcome);
		Login_Activity login = next(welcome, Login_Activity.class);
		print(login);
		String store = System.getProperty("store", "");
		if (store.isEmpty()) {
			print(next(login, Init_Activity.class));
			return;
		}
		Init_Activity init = next(login, Init_Activity.class);
		init.findViewById(R.id.topbar_ll_find).performClick();
		init.findViewById(R.id.init_rel2).performClick();
		type(init, R.id.et_store_appid1, store.split(":")[0]);
		type(init, R.id.et_super_pwd, store.split(":")[1]);
		org.robolectric.shadows.ShadowToast.reset();
		init.findViewById(R.id.btn_search).performClick();
		waitFor(() -> toast() != null || !text(init, R.id.et_appid).isEmpty());
		print(init);
		if (text(init, R.id.et_appid).isEmpty()) {
			System.out.println("== toast: " + toast());
			return;
		}
		init.findViewById(R.id.init_btn_ok).performClick();
		login = next(init, Login_Activity.class);
		print(login);
		String cashier = System.getProperty("cashier", "");
		if (!cashier.isEmpty()) {
			type(login, R.id.et_syy_id, cashier.split(":")[0]);
			type(login, R.id.et_syy_pwd, cashier.split(":")[1]);
			login.findViewById(R.id.btn_login).performClick();
			print(next(login, MainActivity.class));
		}
	}
}
