/*
 * Drives the collect keypad opened from the main menu, with a store and cashier already
 * configured, and follows each payment route. These are an Alipay QR that the customer pays by
 * opening its address, and a WeChat pay code scanned through the camera preview. Other tests cover
 * a code the service rejects, status polling that loses the service, and the back key on the QR
 * screen. The keypad's input limits and the yuan-to-fen conversion are checked directly.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectTest extends AppTestBase {

	Sk_Activity sk;

	@Before
	public void openKeypad() throws Exception {
		configured("1001", "123456");
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.channel1).performClick();
		sk = next(main, Sk_Activity.class);
	}

	@Test
	public void alipayQrIsPaidByTheCustomer() throws Exception {
		keys(sk, "12.5");
		sk.findViewById(R.id.zfb_zf).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		// Confirming the pay-type dialog opens the QR order screen.
		choice.findViewById(R.id.positiveButton).performClick();
		Xd_Activity xd = next(sk, Xd_Activity.class);
		waitFor(() -> shown(xd, R.id.qrcode_img));
		assertEquals("请使用支付宝扫一扫完成支付", text(xd, R.id.xd_paytype_hint));
		// Opening the QR address pays the order. The screen then finds it paid on its own and
		// shows the success panel.
		assertEquals("支付成功", customerOpens(xd.code_url));
		waitFor(() -> shown(xd, R.id.rl_success1));
		assertEquals(xd.out_trade_no, text(xd, R.id.tv_out_trade_no1));
		assertEquals("￥：12.50", text(xd, R.id.tv_total_fee3));
		assertEquals("支付宝扫码支付", text(xd, R.id.tv_pay_type1));
	}

	@Test
	public void scannedWechatPayCodeIsPaid() throws Exception {
		keys(sk, "8");
		sk.findViewById(R.id.wx_zf).performClick();
		CaptureActivity capture = next(sk, CaptureActivity.class);
		// The code is shown as one camera preview frame. The decoded code and the amount go to the
		// pay screen.
		scan(capture, "134567890123456789");
		Bs_Activity bs = next(capture, Bs_Activity.class);
		waitFor(() -> shown(bs, R.id.rl_success));
		assertEquals("微信被扫支付", text(bs, R.id.tv_pay_type233));
		assertEquals("￥：8.00", text(bs, R.id.order_tv_total_fee22));
	}

	@Test
	public void unknownPayCodeShowsTheServiceError() throws Exception {
		keys(sk, "3");
		sk.findViewById(R.id.wx_zf).performClick();
		CaptureActivity capture = next(sk, CaptureActivity.class);
		// The service refuses this code, and its error text appears on the failure panel.
		scan(capture, "999999999");
		Bs_Activity bs = next(capture, Bs_Activity.class);
		waitFor(() -> shown(bs, R.id.ll_faild));
		assertEquals("抱歉，操作失败：无效的付款码", text(bs, R.id.tv_status));
	}

	@Test
	public void failedPollsShowTheTradeAsUnclear() throws Exception {
		keys(sk, "1200");
		sk.findViewById(R.id.wx_zf).performClick();
		CaptureActivity capture = next(sk, CaptureActivity.class);
		scan(capture, "134567890123456789");
		Bs_Activity bs = next(capture, Bs_Activity.class);
		// This gives the pay screen time to send its order first. Only the status queries that
		// follow then fail.
		idleFor(500);
		service.stop();
		waitFor(() -> shown(bs, R.id.ll_faild));
		assertEquals("交易未明，请联系管理员核实！", text(bs, R.id.tv_status));

		// The service is restarted so the QR order can be created, then stopped while the screen
		// waits for payment.
		startService();
		sk.findViewById(R.id.topbar_ll_scan).performClick();
		Xd_Activity xd = next(sk, Xd_Activity.class);
		waitFor(() -> shown(xd, R.id.qrcode_img));
		service.stop();
		waitFor(() -> shown(xd, R.id.ll_faild));
		assertEquals("交易未明，请联系管理员核实！", text(xd, R.id.tv_status));
	}

	@Test
	public void backOnTheQrClosesIt() throws Exception {
		keys(sk, "5");
		sk.findViewById(R.id.topbar_ll_scan).performClick();
		Xd_Activity xd = next(sk, Xd_Activity.class);
		waitFor(() -> shown(xd, R.id.qrcode_img));
		xd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(xd.isFinishing());
	}

	@Test
	public void keypadRules() {
		// Leading zeros are dropped, so the keys 0, 0, 1 show 1.00.
		keys(sk, "001");
		assertEquals("leading zero", "1.00", text(sk, R.id.tv_num));
		// After the delete, only six integer digits are taken, so the 7 is ignored.
		keys(sk, "<1234567");
		assertEquals("six integer digits", "123456.00", text(sk, R.id.tv_num));
		// Six deletes clear 123456. Of the decimals 6, 7 and 8, only the first two are kept.
		keys(sk, "<<<<<<5.678");
		assertEquals("two decimals", "5.67", text(sk, R.id.tv_num));
		keys(sk, "<<<");
		// Paying with a zero amount is refused with a toast before any screen opens.
		assertEquals("delete", "0.00", text(sk, R.id.tv_num));
		sk.findViewById(R.id.zfb_zf).performClick();
		assertEquals("请输入收款金额！", toast());
	}

	@Test
	public void yuanToFen() {
		assertEquals("1250", Xd_Activity.changeY2F("12.5"));
		assertEquals("1200", Xd_Activity.changeY2F("12"));
		// Extra decimals are cut, not rounded, so 12.345 gives 1234.
		assertEquals("1234", Xd_Activity.changeY2F("12.345"));
		// This version also strips the currency sign and the thousands comma before converting.
		assertEquals("123450", Bs_Activity.changeY2F("￥1,234.5"));
		// As a double, 0.29 times 100 is 28.999999999999996, which truncation would turn into 28.
		// The expected 29 rules out that path.
		assertEquals("29", Xd_Activity.changeY2F("0.29"));
	}
}
