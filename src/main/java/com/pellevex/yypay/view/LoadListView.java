/*
 * Tracks scroll position in onScroll and checks it in onScrollStateChanged. When the list comes to
 * rest with its last item in view, it sets isLoading, shows the footer spinner and calls onLoad.
 * The listener must call loadComplete after adding rows, which clears the flag and refreshes the
 * adapter; until then no further onLoad fires.
 */
package com.pellevex.yypay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pellevex.yypay.R;

/**
 * A ListView that asks its listener for the next page when it is scrolled to its end, with a
 * loading footer shown meanwhile.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	public interface IloadListener {
		void onLoad();
	}

	private IloadListener iLoadListener;
	private View footer;
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = View.inflate(context, R.layout.footer_loading, null);
		footer.findViewById(R.id.filter_loadmore).setVisibility(View.GONE);
		// The non-selectable footer counts in totalItemCount, so the end is reached when the
		// footer shows.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setInterface(IloadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, 20 rows plus the footer make 21 items; first visible 12 with 9 visible
		// gives 21, so a load starts.
		if (totalItemCount > 0 && lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE
				&& !isLoading && iLoadListener != null) {
			isLoading = true;
			footer.findViewById(R.id.filter_loadmore).setVisibility(View.VISIBLE);
			iLoadListener.onLoad();
		}
	}

	/**
	 * Hides the loading footer and shows whatever rows the listener added to the adapter's list.
	 */
	public void loadComplete() {
		isLoading = false;
		footer.findViewById(R.id.filter_loadmore).setVisibility(View.GONE);
		ListAdapter adapter = getAdapter();
		// With a footer the ListView wraps the adapter, so it is the inner one that must be
		// notified.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
