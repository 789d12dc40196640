/*
 * Tests the order filter as the merchant admin. It builds the session the setup screens would
 * leave, opens the filter from today's bill and sets a one-week date range. It then chooses store,
 * cashier and pay types, and checks the filtered list and its detail screen. It also checks paging
 * after a refused page, and the result when nothing matches.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.ListView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest extends AppTestBase {

	/** The whole merchant's admin session, as Init and Login leave it. */
	FilterOrder_Activity openFilterAsAdmin() throws Exception {
		// Merchant-admin credentials. The store list fetched with them is saved the way the admin
		// login saves it.
		JSONObject q = new JSONObject().put("user_name", "yuelaihq").put("pwd", "hq2026");
		configured("", "");
		prefs().edit().putString("allMchJson", Utils.GetDateFormHttp(q, Utils.HTTP + "app/queryMchInfo.action").toString())
				.putString("Store_appid", "").putString("Sign_key", "MCHKEY1488001yuelaibianli2026ab").commit();
		Login_Activity login = launch(Login_Activity.class);
		type(login, R.id.et_syy_id, "yuelaihq");
		type(login, R.id.et_syy_pwd, "hq2026");
		login.findViewById(R.id.btn_login).performClick();
		MainActivity main = next(login, MainActivity.class);
		main.findViewById(R.id.channel2).performClick();
		TodayBillActivity bill = next(main, TodayBillActivity.class);
		bill.findViewById(R.id.ls_bt_shaixuan).performClick();
		return next(bill, FilterOrder_Activity.class);
	}

	/** The range from a week ago to today on the two date pickers. */
	static void lastWeek(FilterOrder_Activity filter) {
		// The end date is today. The start picker gets seven days earlier, and Calendar carries
		// the month or year back when the week crosses one.
		Calendar day = Calendar.getInstance();
		((DatePicker) filter.findViewById(R.id.filder_date_picker2)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		day.add(Calendar.DAY_OF_YEAR, -7);
		((DatePicker) filter.findViewById(R.id.filder_date_picker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Taps a picker row, then sends the picker's result code and intent to the filter screen as
	 * the answer to its latest startActivityForResult.
	 */
	static void pick(Activity from, Activity picker, int position) {
		ListView lv = (ListView) picker.findViewById(R.id.filter_spinnerlv_lv);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void storeCashierAndDatesFilterTheOrders() throws Exception {
		FilterOrder_Activity filter = openFilterAsAdmin();
		lastWeek(filter);

		filter.findViewById(R.id.filter_order_rl_store).performClick();
		// Row 1 picks the second store. Its cashiers then fill the cashier picker.
		pick(filter, next(filter, FilterSpinnerStoreLv.class), 1);
		assertEquals("悦来便利中山路店", text(filter, R.id.filter_order_tv_storename));
		filter.findViewById(R.id.filter_order_rl_syy).performClick();
		pick(filter, next(filter, FilterSpinnerSyyLv.class), 0);
		assertEquals("王芳", text(filter, R.id.filter_order_tv_syyname));

		filter.findViewById(R.id.filder_bt_submit).performClick();
		FilterOrder_ActivityLv list = next(filter, FilterOrder_ActivityLv.class);
		// The chosen cashier's name goes to the list screen as the op_user extra.
		assertEquals("王芳", list.getIntent().getStringExtra("op_user"));
		ListView lv = (ListView) list.findViewById(R.id.filderlv_lv);
		// The adapter is set only after the answer arrives, so the wait checks it for null first.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Filter_OrderDetail_Activity detail = next(list, Filter_OrderDetail_Activity.class);
		assertEquals("20261206150000000004", text(detail, R.id.filter_detail_tv6));
		assertEquals("9.90元", text(detail, R.id.filter_detail_tv3));
	}

	@Test
	public void laterPagesLoadAndARefusedOneIsAskedAgain() throws Exception {
		configured("1001", "123456");
		// Twenty-one orders paid today, on top of the service's own records, give the list more
		// than one page.
		for (int i = 0; i < 21; i++) {
			paidToday(100 + i);
		}
		FilterOrder_Activity filter = openFilterAsAdmin();
		lastWeek(filter);
		filter.findViewById(R.id.filder_bt_submit).performClick();
		FilterOrder_ActivityLv list = next(filter, FilterOrder_ActivityLv.class);
		ListView lv = (ListView) list.findViewById(R.id.filderlv_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 21);
		String key = prefs().getString("Sign_key", "");
		// With a wrong key, the service refuses the next page, and the refusal is shown as a
		// toast.
		prefs().edit().putString("Sign_key", "not-the-key").commit();
		list.onLoad();
		idleFor(1000);
		assertEquals("签名错误，请重新初始化", toast());
		// With the key restored, loading again must add rows. So the refused page was not counted
		// as loaded.
		prefs().edit().putString("Sign_key", key).commit();
		int[] notices = notices(lv);
		list.onLoad();
		idleFor(1000);
		assertTrue(notices[0] > 0);
		assertTrue(lv.getAdapter().getCount() > 21);
	}

	@Test
	public void deselectedPayTypeIsLeftOutAndNoMatchIsShown() throws Exception {
		FilterOrder_Activity filter = openFilterAsAdmin();
		lastWeek(filter);
		// This deselects WeChat. The remaining pay types match nothing in the range, so a toast
		// appears and no list screen opens.
		filter.findViewById(R.id.filder_rl_wx).performClick();
		filter.findViewById(R.id.filder_bt_submit).performClick();
		waitFor(() -> "暂无交易记录".equals(toast()));
		assertEquals(null, shadowOf(filter).getNextStartedActivity());
	}
}
