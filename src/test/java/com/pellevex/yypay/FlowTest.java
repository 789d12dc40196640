/*
 * Robolectric tests of the trade screens: the day's trade list, its date picker, a trade's refund
 * detail, and the history query that ends in per-day totals. The date picker Xzrq_Activity is
 * always driven through pickDate. pickDate starts the picker from the caller's pending
 * startActivityForResult request, sets the day and feeds the result back, so the click that opens
 * the picker must come just before each call. Amounts and rows are read from screen text, and
 * checks that follow a load poll with waitFor rather than asserting at once.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FlowTest extends AppTestBase {

	/**
	 * Each test starts with cashier 1001 and password 123456 configured through the base class.
	 */
	@Before
	public void cashier() {
		configured("1001", "123456");
	}

	/**
	 * Formats today minus the given days as yyyy-MM-dd in the default time zone, so on the 10th of
	 * a month daysAgo(3) gives the 7th; the screens are compared against this form.
	 */
	static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Picks the day in Xzrq and hands its result back to the caller, as the system would. */
	static ShadowActivity.IntentForResult pickDate(Activity caller, int daysAgo) throws Exception {
		// If the caller has not just started Xzrq for a result, request is null and request.intent
		// throws NullPointerException.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		Xzrq_Activity xzrq = start(Xzrq_Activity.class, request.intent).get();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		((DatePicker) xzrq.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		xzrq.findViewById(R.id.btn_ok).performClick();
		// receiveResult hands Xzrq's result code and intent to the caller's onActivityResult,
		// which Robolectric does not do on its own when Xzrq finishes.
		shadowOf(caller).receiveResult(request.intent, shadowOf(xzrq).getResultCode(), shadowOf(xzrq).getResultIntent());
		return request;
	}

	@Test
	public void flowOfAPickedDayAndARefundedTrade() throws Exception {
		// 700 is in fen, so the one seeded trade shows as a total of 7.00 yuan.
		paidToday(700);
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.btn_jrls).performClick();
		Jrls_Activity jrls = next(main, Jrls_Activity.class);
		waitFor(() -> text(jrls, R.id.tv_ordernum).equals("交易笔数：1笔"));
		assertEquals("交易总额：7.00元", text(jrls, R.id.tv_totalfee));

		// The value is captured before the day is picked, so the check that follows covers only
		// that change and expects exactly one.
		int[] notices = notices((ListView) jrls.findViewById(R.id.xListView));
		jrls.findViewById(R.id.topbar_ll_find).performClick();
		// Opening the picker from topbar_ll_find and picking three days back reloads the list for
		// that day: a 56.00 total, three rows and a title that starts with that date.
		pickDate(jrls, 3);
		assertEquals(1, notices[0]);
		waitFor(() -> text(jrls, R.id.tv_totalfee).equals("交易总额：56.00元"));
		assertTrue(text(jrls, R.id.topbar_tvTitle).startsWith(daysAgo(3)));
		ListView lv = (ListView) jrls.findViewById(R.id.xListView);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// Row 1 of the three is the refunded trade; its detail must show the state "turned to
		// refund" and, in row 1 of its refund list, a refund of 56.00.
		lv.getAdapter().getView(1, null, lv).performClick();
		JylsDetail_Activity detail = next(jrls, JylsDetail_Activity.class);
		assertEquals("交易状态：转入退款", text(detail, R.id.tv_trade_state));
		ListView refunds = (ListView) detail.findViewById(R.id.xListView);
		waitFor(() -> refunds.getAdapter() != null && refunds.getAdapter().getCount() == 3);
		assertEquals("退款金额：￥56.00", ((android.widget.TextView) refunds.getAdapter().getView(1, null, refunds)
				.findViewById(R.id.tv_refund_fee)).getText());
	}

	@Test
	public void emptyDayShowsNoRecords() throws Exception {
		// Starting Jrls_Activity directly with act_tag "1" and no trade seeded must end on the
		// no_result view with the text "no trade records yet".
		Jrls_Activity jrls = start(Jrls_Activity.class, new Intent(app(), Jrls_Activity.class).putExtra("act_tag", "1")).get();
		waitFor(() -> shown(jrls, R.id.no_result));
		assertEquals("暂无流水记录", text(jrls, R.id.emptyText));
	}

	@Test
	public void historyTotalsOfAChosenRange() throws Exception {
		StatisticsActivity stats = launch(StatisticsActivity.class);
		stats.findViewById(R.id.statistics_qurey).performClick();
		Ls_Activity ls = next(stats, Ls_Activity.class);
		ls.findViewById(R.id.rlrzrq).performClick();
		// rlrzrq sets the start and rlldrq the end. A start two days back and an end three days
		// back puts the end first, which the query refuses with the toast "end date earlier than
		// start date".
		pickDate(ls, 2);
		ls.findViewById(R.id.rlldrq).performClick();
		pickDate(ls, 3);
		ls.findViewById(R.id.btn_lsls).performClick();
		assertEquals("结束日期小于开始日期", toast());

		ls.findViewById(R.id.rlrzrq).performClick();
		// Moving the start to 40 days back makes the range valid; the field shows the day followed
		// by " （星期" and the weekday.
		pickDate(ls, 40);
		assertTrue(text(ls, R.id.tv_rzrq).startsWith(daysAgo(40) + " （星期"));
		ls.findViewById(R.id.btn_lsls).performClick();
		Tj_Activity tj = next(ls, Tj_Activity.class);
		ListView lv = (ListView) tj.findViewById(R.id.xListView);
		// The 40-day range is expected to give five rows, with row 3 for three days back showing a
		// net of 0.00 and a refund of 56.00.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		android.view.View day = lv.getAdapter().getView(3, null, lv);
		assertEquals(daysAgo(3), ((android.widget.TextView) day.findViewById(R.id.tv_billdate)).getText());
		assertEquals("净额：0.00(元)", ((android.widget.TextView) day.findViewById(R.id.tv_total_trade_fee)).getText());
		assertEquals("退款金额：￥56.00", ((android.widget.TextView) day.findViewById(R.id.tv_total_refund_fee)).getText());
	}

	@Test
	public void datePickerResultCodes() throws Exception {
		// Each datetag maps to its own result code (kssj 2, jssj 3, cxsj 4), and the day given in
		// data_name comes back unchanged when OK is pressed.
		String[] tags = { "kssj", "jssj", "cxsj" };
		int[] codes = { 2, 3, 4 };
		for (int i = 0; i < tags.length; i++) {
			Intent intent = new Intent(app(), Xzrq_Activity.class).putExtra("datetag", tags[i]).putExtra("data_name",
					daysAgo(5));
			Xzrq_Activity xzrq = start(Xzrq_Activity.class, intent).get();
			xzrq.findViewById(R.id.btn_ok).performClick();
			assertEquals(codes[i], shadowOf(xzrq).getResultCode());
			assertEquals(daysAgo(5), shadowOf(xzrq).getResultIntent().getStringExtra("data_name"));
		}
		// A day 400 days back is clamped, so pressing OK returns the day exactly 365 days back.
		Xzrq_Activity xzrq = start(Xzrq_Activity.class,
				new Intent(app(), Xzrq_Activity.class).putExtra("datetag", "kssj").putExtra("data_name", daysAgo(400))).get();
		xzrq.findViewById(R.id.btn_ok).performClick();
		assertEquals("kept within a year back", daysAgo(365),
				shadowOf(xzrq).getResultIntent().getStringExtra("data_name"));
	}
}
