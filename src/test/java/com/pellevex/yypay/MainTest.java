/*
 * Checks that each of the main screen's five entries starts its own activity, in the order
 * channel1 to channel4 then btn_jrls. Also checks that the day list opened from the main screen
 * shows a return button.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

	@Test
	public void eachEntryOpensItsSection() {
		configured("1001", "123456");
		MainActivity main = launch(MainActivity.class);
		int[] entries = { R.id.channel1, R.id.channel2, R.id.channel3, R.id.channel4, R.id.btn_jrls };
		Class<?>[] sections = { Sk_Activity.class, TodayBillActivity.class, StatisticsActivity.class,
				Qt_Activity.class, Jrls_Activity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(sections[i].getName(), started.getComponent().getClassName());
		}
		// getNextStartedActivity only records the intent, so Jrls_Activity is started from it here
		// to inspect the real screen.
		main.findViewById(R.id.btn_jrls).performClick();
		Jrls_Activity jrls = start(Jrls_Activity.class, shadowOf(main).getNextStartedActivity()).get();
		assertEquals(true, shown(jrls, R.id.topbar_ll_return));
	}
}
