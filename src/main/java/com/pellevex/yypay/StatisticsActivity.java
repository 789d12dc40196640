/*
 * Creates both statistics fragments up front and serves them to a ViewPager through an inline
 * adapter. The pager then goes to PagerSlidingTab, whose tabs use the page titles. The query
 * button opens Ls_Activity.
 */
package com.pellevex.yypay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

/**
 * Day and month statistics in two pages, and the entry to the history totals.
 */
public class StatisticsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_statistics);
		// getItem hands back these same instances, and titles must stay index-aligned with them:
		// position 0 is the day page, 1 the month page.
		final Fragment[] fragments = { new StatisticsDayFragment(this), new StatisticsMonthFragment(this) };
		final String[] titles = { "日统计", "月统计" };
		ViewPager viewPager = (ViewPager) findViewById(R.id.staistics_viewpager);
		// The adapter is set before the tab strip is wired, because setViewPager reads the page
		// count and titles from it.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		((PagerSlidingTab) findViewById(R.id.staistics_tabstrip)).setViewPager(viewPager);
		findViewById(R.id.statistics_qurey).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatisticsActivity.this, Ls_Activity.class));
			}
		});
	}
}
