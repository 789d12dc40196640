/*
 * Extends ListView with a refresh header and a load-more footer, driven by vertical drags or a
 * click on the footer. onTouchEvent records the raw Y at touch-down and compares it on release. A
 * pull of more than 50 pixels down with position 0 visible starts a refresh. A pull of more than
 * 50 up with the last position visible starts a load. startRefresh and startLoadMore set busy
 * flags, so the listener is called once until the host calls stopRefresh or stopLoadMore. The
 * footer joins the list on the first setAdapter call.
 */
package com.pellevex.yypay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevex.yypay.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is always the
 * first list position, so data rows start at position 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in pixels, a pull must travel to count. */
	private static final int PULL_DISTANCE = 50;

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;
	/**
	 * -1 means no touch-down was seen, so a release without a matching down starts nothing.
	 */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// The header is added before any adapter and is not selectable, so it always holds
		// position 0.
		addHeaderView(header, null, false);
		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullRefreshEnable(true);
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Without this flag, a second setAdapter call would add the same footer again.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Any change to this setting clears the busy flag, so a load that was running can start
		// again.
		mPullLoading = false;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		if (mEnablePullRefresh && !mPullRefreshing) {
			mPullRefreshing = true;
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			// A repeated drag or click is ignored here until stopLoadMore clears mPullLoading.
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float deltaY = ev.getRawY() - mDownY;
			// Example: down at 300 and up at 360 gives deltaY 60, which is over 50, so a refresh
			// starts if the header row is visible.
			if (mDownY >= 0 && getFirstVisiblePosition() == 0 && deltaY > PULL_DISTANCE) {
				startRefresh();
			} else if (mDownY >= 0 && getLastVisiblePosition() >= getCount() - 1 && deltaY < -PULL_DISTANCE) {
				startLoadMore();
			}
			// This reset means the next release needs a fresh touch-down.
			mDownY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
