/*
 * Robolectric tests of the statistics screen's day and month pages, each a line chart above a
 * list. tap sends one tap at an x position, which is expected to select that point and fill the
 * list below. firstRow reads the order text of a list's first row. The second test checks that the
 * pages are rebuilt after the activity is recreated.
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevex.yypay.view.MyChartLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTestBase {

	/**
	 * Sends a down and an up 50 ms apart at the given x and at y 10, as one tap.
	 */
	static void tap(View chart, float x) {
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
	}

	static String firstRow(ListView lv) {
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.order)).getText().toString();
	}

	@Test
	public void tappedDayAndMonthListTheirTradeTypes() throws Exception {
		configured("1001", "123456");
		// 1500 fen gives the 15.00 point at today's index, Utils.getCurDayInt() - 1, on a chart
		// with one x value per day of the month so far.
		paidToday(1500);
		call("aliPrecreate", "total_fee", "300");
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.channel3).performClick();
		StatisticsActivity stats = next(main, StatisticsActivity.class);
		View page = ((ViewPager) stats.findViewById(R.id.staistics_viewpager)).getChildAt(0);
		ListView day = (ListView) page.findViewById(R.id.statistics_item_day_listview);
		MyChartLine chart = (MyChartLine) page.findViewById(R.id.statistics_item_chartline);
		assertEquals(Utils.getCurDayInt(), chart.getData().getXVals().size());
		assertEquals(15f, chart.getData().getDataSets().get(0).getEntryForIndex(Utils.getCurDayInt() - 1).getVal(), 0f);

		// x 0 picks the first day of the month, which has a trade only when today is the 1st. The
		// right edge picks today, whose one row is the seeded WeChat card payment.
		tap(chart, 0);
		assertEquals(Utils.getCurDayInt() == 1 ? 1 : 0, day.getAdapter().getCount());
		tap(chart, chart.getWidth());
		assertEquals(1, day.getAdapter().getCount());
		assertEquals("微信刷卡支付", firstRow(day));

		((android.view.ViewGroup) stats.findViewById(R.id.staistics_tabstrip)).getChildAt(1).performClick();
		idleFor(100);
		View monthPage = ((ViewPager) stats.findViewById(R.id.staistics_viewpager)).getChildAt(1);
		MyChartLine monthChart = (MyChartLine) monthPage.findViewById(R.id.statistics_item_chartline);
		ListView month = (ListView) monthPage.findViewById(R.id.statistics_item_listview);
		assertEquals(Utils.getCurMonthInt(), monthChart.getData().getXVals().size());
		tap(monthChart, monthChart.getWidth());
		assertEquals("微信刷卡支付", firstRow(month));
	}

	@Test
	public void pagesComeBackWhenTheScreenIsRecreated() throws Exception {
		configured("1001", "123456");
		paidToday(1500);
		// setup followed by recreate rebuilds the activity as on a configuration change; the day
		// page must come back with its chart filled.
		StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().recreate().get();
		View page = ((ViewPager) stats.findViewById(R.id.staistics_viewpager)).getChildAt(0);
		MyChartLine chart = (MyChartLine) page.findViewById(R.id.statistics_item_chartline);
		assertEquals(Utils.getCurDayInt(), chart.getData().getXVals().size());
	}
}
