// Stand-in for the Android-PullToRefresh library: a vertical layout around a refreshable view. Pulling down at its top
// or up at its end (as the Mode allows) past a distance, then letting go, starts a refresh and calls the listener;
// onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends android.view.View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends android.view.View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends android.view.View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final T refreshableView;
	protected final LoadingLayout headerLayout;
	protected final LoadingLayout footerLayout;
	private final int touchSlop;
	private final float pullDistance;
	/**
	 * The default here is BOTH, unlike the library, whose default mode is PULL_FROM_START.
	 */
	private Mode mode = Mode.BOTH;
	private State state = State.RESET;
	private boolean fromStart;
	private float downY;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = 64 * context.getResources().getDisplayMetrics().density;
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addViews();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Header, refreshable view, footer, one under the other. */
	protected void addViews() {
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final State getState() {
		return state;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	/** The labels of both ends. */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** The labels of the start (header) and/or the end (footer). */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) headerLayout.setPullLabel(label);
				if (includeEnd) footerLayout.setPullLabel(label);
			}

			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) headerLayout.setLastUpdatedLabel(label);
				if (includeEnd) footerLayout.setLastUpdatedLabel(label);
			}
		};
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** Starts a refresh: from the end when the mode allows it and the last item shows, else from the start. */
	public final void setRefreshing() {
		if (state != State.REFRESHING) {
			startRefresh(!(mode.canPullEnd() && isReadyForPullEnd()));
		}
	}

	/** The refresh is done: the header/footer hides. */
	public final void onRefreshComplete() {
		setState(State.RESET);
	}

	private void startRefresh(boolean start) {
		fromStart = start;
		setState(State.REFRESHING);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (start) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void setState(State newState) {
		state = newState;
		headerLayout.show(fromStart ? newState : State.RESET);
		footerLayout.show(fromStart ? State.RESET : newState);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == State.REFRESHING || mode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - downY;
				if (dy > touchSlop && mode.canPullStart() && isReadyForPullStart()) {
					fromStart = true;
				} else if (dy < -touchSlop && mode.canPullEnd() && isReadyForPullEnd()) {
					fromStart = false;
				} else {
					break;
				}
				// This stub only shows the header or footer once a pull begins. The library also
				// scrolls the layout along with the finger as the pull grows.
				setState(State.PULL_TO_REFRESH);
				return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state != State.PULL_TO_REFRESH) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				float dy = event.getY() - downY;
				if (fromStart ? dy >= pullDistance : -dy >= pullDistance) {
					startRefresh(fromStart);
				} else {
					setState(State.RESET);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setState(State.RESET);
				break;
		}
		return true;
	}
}
