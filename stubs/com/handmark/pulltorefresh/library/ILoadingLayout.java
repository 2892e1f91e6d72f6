// Stand-in for the Android-PullToRefresh library: the labels of a loading header/footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setLastUpdatedLabel(CharSequence label);
}
