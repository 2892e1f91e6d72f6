// Stand-in for the Android-PullToRefresh library's list widget: a ListView whose loading header and footer are its own
// header and footer views, so item positions count the header (the app subtracts 1).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(NO_ID); // not the id from attrs: that one is the wrapper's
		return listView;
	}

	@Override
	protected void addViews() {
		FrameLayout header = new FrameLayout(getContext());
		header.addView(headerLayout, new FrameLayout.LayoutParams(-1, -2));
		FrameLayout footer = new FrameLayout(getContext());
		footer.addView(footerLayout, new FrameLayout.LayoutParams(-1, -2));
		refreshableView.addHeaderView(header, null, false);
		refreshableView.addFooterView(footer, null, false);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
