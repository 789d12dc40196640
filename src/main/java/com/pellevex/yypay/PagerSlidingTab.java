/*
 * Builds one equal-width TextView tab per adapter page and keeps their color and selected state in
 * step with the pager through select. setViewPager needs the pager's adapter to be set first,
 * since it reads the page count and titles from it.
 */
package com.pellevex.yypay;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip over a ViewPager: one tab per page title, a tap selects its page and the selected
 * tab follows the pager.
 */
public class PagerSlidingTab extends LinearLayout {

	private static final int SELECTED_COLOR = Color.parseColor("#2974C7");
	private static final int NORMAL_COLOR = Color.parseColor("#666666");

	public PagerSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(final ViewPager pager) {
		// Clearing first means every child is a tab built below, which the TextView cast in select
		// relies on.
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(16);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 splits the strip evenly; for example, two tabs take half
			// each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Marks the page already showing, because onPageSelected fires only on later changes.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
			tab.setSelected(i == position);
		}
	}
}
