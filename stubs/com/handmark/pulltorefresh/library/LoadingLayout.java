// Stand-in for the Android-PullToRefresh library: the header/footer shown while pulling or refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {
	private CharSequence pullLabel = "";
	private CharSequence lastUpdatedLabel;

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setVisibility(View.GONE);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		pullLabel = label;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
	}

	void show(PullToRefreshBase.State state) {
		if (state == PullToRefreshBase.State.RESET) {
			setVisibility(View.GONE);
			return;
		}
		// This stub shows a fixed "…" while refreshing, where the library shows a refreshing label
		// callers can set.
		CharSequence text = state == PullToRefreshBase.State.REFRESHING ? "…" : pullLabel;
		setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
		setVisibility(View.VISIBLE);
	}
}
