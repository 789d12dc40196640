/*
 * Robolectric tests of the refund screen Tk_Activity, reached from Qt_Activity's refund entry by
 * picking item 1 of its dialog. They cover a refund confirmed by a follow-up query, a failed
 * query, refunds the service refuses, and a scanned order number. refund types the merchant order
 * number, the amount in yuan and the super password, then presses OK. Results show as the status
 * panel or as a toast.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RefundTest extends AppTestBase {

	Tk_Activity tk;

	@Before
	public void chooseWechatRefund() throws Exception {
		configured("1001", "123456");
		Qt_Activity qt = launch(Qt_Activity.class);
		qt.findViewById(R.id.ll_tkgl).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tk = next(qt, Tk_Activity.class);
	}

	void refund(String order, String yuan, String superPwd) {
		type(tk, R.id.et_shddh, order);
		type(tk, R.id.et_tkje, yuan);
		type(tk, R.id.et_cjmm, superPwd);
		tk.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void earlierOrderIsRefundedAfterTheQuery() throws Exception {
		// 0.29 yuan must reach the service as 29 fen, recorded at index 1 of its refunds with
		// status SUCCESS once the screen reads "refund succeeded".
		refund("20261207083300000005", "0.29", "888888");
		waitFor(() -> shown(tk, R.id.ll_status));
		assertEquals("恭喜：退款成功！", text(tk, R.id.tv_status));
		JsonObject refund = service.data.getAsJsonArray("refunds").get(1).getAsJsonObject();
		assertEquals(29, refund.get("refund_fee").getAsInt());
		assertEquals("SUCCESS", refund.get("refund_status").getAsString());
	}

	@Test
	public void failedRefundQueryIsShown() throws Exception {
		refund("20261207083300000005", "0.29", "888888");
		// The service is stopped after the refund request has had time to go out but before the
		// follow-up query, so the query fails with the toast "communication error".
		idleFor(1000);
		service.stop();
		idleFor(5000);
		assertEquals("抱歉：通讯异常！", toast());
	}

	@Test
	public void refusedRefundsAreShown() throws Exception {
		// The service refuses a wrong super password, and an amount 0.01 over the 33.00 still
		// refundable, with the toasts shown. An empty super password is caught on the screen with
		// no wait.
		refund("20261207083300000005", "1", "123123");
		waitFor(() -> "抱歉，操作失败：超级密码错误".equals(toast()));
		refund("20261207083300000005", "33.01", "888888");
		waitFor(() -> "抱歉，操作失败：退款金额超出可退金额33.00元".equals(toast()));
		type(tk, R.id.et_cjmm, "");
		tk.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入超级密码...", toast());
	}

	@Test
	public void scanFillsThePlatformOrderNumber() throws Exception {
		tk.findViewById(R.id.topbar_ll_scan).performClick();
		CaptureActivity capture = next(tk, CaptureActivity.class);
		// The scanned code comes back as RESULT_OK. Fed through receiveResult, it lands in the
		// platform order field et_ptddh, not the merchant one.
		scan(capture, "420020261207083300000005");
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(tk).receiveResult(shadowOf(tk).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(capture).getResultIntent());
		assertEquals("420020261207083300000005", text(tk, R.id.et_ptddh));
	}
}
