/*
 * Checks today's bill screen against orders placed through the payment service before each test: a
 * 10.00 payment, and a 2.50 payment that is then refunded in full. Each test opens the screen from
 * the main menu and waits for the paid-count label. It then checks totals, row labels, copying the
 * order number by long press, the detail screen, the paid and refund tabs, and paging through the
 * footer.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillsTest extends AppTestBase {

	/**
	 * These hold the order numbers returned by the two payments in todaysOrders.
	 */
	String first, refunded;

	@Before
	public void todaysOrders() throws Exception {
		configured("1001", "123456");
		first = paidToday(1000);
		refunded = paidToday(250);
		// The whole 250 fen is refunded, so this order shows as refunded rather than successful.
		call("refund", "out_trade_no", refunded, "refund_fee", "250", "super_pwd", "888888");
	}

	TodayBillActivity open(String count) throws Exception {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.channel2).performClick();
		TodayBillActivity bill = next(main, TodayBillActivity.class);
		// The label is filled only after the server answers, so waiting on it also waits for the
		// list to load.
		waitFor(() -> text(bill, R.id.today_bg_num).equals(count));
		return bill;
	}

	static View row(ListView lv, int position) {
		// Each call builds a new row view from the adapter. Orders start at position 1 in these
		// tests.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void todaysBillsWithTotalsLabelsAndDetail() throws Exception {
		// This order stays unpaid. It appears as a row, but adds nothing to the paid count or
		// total.
		call("aliPrecreate", "total_fee", "999"); // a QR order the customer never pays
		TodayBillActivity bill = open("已支付2笔");
		// 1000 fen plus 250 fen gives 12.50. The refunded order still counts toward the day's
		// total.
		assertEquals("￥12.50", text(bill, R.id.today_bg_mon));
		ListView lv = (ListView) bill.findViewById(R.id.ls_today_title_listview);
		assertTrue(lv.getMeasuredHeight() > 0);
		assertEquals("等待付款", ((android.widget.TextView) row(lv, 1).findViewById(R.id.filderlv_item_tvstate)).getText());
		View newest = row(lv, 2);
		assertEquals("刷卡支付", ((android.widget.TextView) newest.findViewById(R.id.filderlv_item_tvtype)).getText());
		assertEquals("已退款", ((android.widget.TextView) newest.findViewById(R.id.filderlv_item_tvstate)).getText());
		assertEquals("交易成功", ((android.widget.TextView) row(lv, 3).findViewById(R.id.filderlv_item_tvstate)).getText());

		// A long press copies the row's order number to the clipboard.
		lv.getOnItemLongClickListener().onItemLongClick(lv, newest, 2, 0);
		ClipboardManager clip = (ClipboardManager) bill.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(refunded, clip.getText().toString());

		lv.performItemClick(newest, 2, 0);
		Filter_OrderDetail_Activity detail = next(bill, Filter_OrderDetail_Activity.class);
		assertEquals("微信支付", text(detail, R.id.filter_detail_tv5));
		assertEquals("2.50元", text(detail, R.id.filter_detail_tv3));
		assertEquals(refunded, text(detail, R.id.filter_detail_tv6));
	}

	@Test
	public void paidTabOffersRefund() throws Exception {
		TodayBillActivity bill = open("已支付2笔");
		bill.findViewById(R.id.ls_bill_rl_pay).performClick();
		// The paid tab leaves out the refunded order, so one order remains.
		waitFor(() -> text(bill, R.id.today_bg_num).equals("已支付1笔"));
		ListView lv = (ListView) bill.findViewById(R.id.ls_today_title_listview);
		lv.performItemClick(row(lv, 1), 1, 0);
		// Confirming the dialog opens the refund screen, filled with that order's number and its
		// full amount.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Tk_Activity tk = next(bill, Tk_Activity.class);
		assertEquals(first, text(tk, R.id.et_shddh));
		assertEquals("10.00", text(tk, R.id.et_tkje));

		bill.findViewById(R.id.ls_bill_rl_refund).performClick();
		waitFor(() -> text(bill, R.id.today_bg_num).equals("已支付1笔") && lv.getAdapter().getCount() == 3);
	}

	@Test
	public void moreLoadsUntilAShortPage() throws Exception {
		// Twenty more payments make 22 paid orders. Reaching the footer takes more than one page.
		for (int i = 0; i < 20; i++) {
			paidToday(100 + i);
		}
		TodayBillActivity bill = open("已支付22笔");
		ListView lv = (ListView) bill.findViewById(R.id.ls_today_title_listview);
		assertEquals(22, lv.getAdapter().getCount());
		// Positions 1 to 20 hold orders, so position 21 is the footer.
		View footer = row(lv, 21);
		assertEquals(View.VISIBLE, footer.getVisibility());
		int[] notices = notices(lv);
		footer.performClick();
		waitFor(() -> lv.getAdapter().getCount() == 24);
		// Exactly one change notice means the next page is appended with a single notify.
		assertEquals(1, notices[0]);
		// The second page is short, which hides the footer.
		assertFalse(footer.isShown() && footer.getVisibility() == View.VISIBLE);

		// A refresh starts again from the first page and drops the loaded second page.
		bill.onRefresh();
		waitFor(() -> lv.getAdapter().getCount() == 22);
	}
}
