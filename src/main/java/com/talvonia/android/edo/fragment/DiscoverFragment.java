/*
 * Shows a list of discover entries fetched from the server, with pull-to-refresh at both ends of
 * the list. Every fetch goes through loadData, which queues a TaskCallable on TaskQueue. The
 * shared callback reads the "index" extra to decide whether to update the full-screen progress
 * view or end the refresh gesture, and initData then parses the JSON and appends the entries to
 * the adapter. A "change_user_info" event from EventBus clears the list and reloads it a second
 * later. The EventBus registration lasts from onCreate to onDestroy, and queued tasks are
 * cancelled in onDestroyView.
 */
package com.talvonia.android.edo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.DiscoverWebActivity;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.Discover;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.adapter.DiscoverAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fm_discover)
public class DiscoverFragment extends BaseFragment {

    private static final String TAG = DiscoverFragment.class.getSimpleName();

    @ViewById(R.id.lv_discover)
    PullToRefreshListView mListView;

    @ViewById(R.id.progressContainer)
    View mLoadingView;

    @ViewById
    View noDataContainer;

    @ViewById
    ImageView noDataView;

    private DiscoverAdapter mAdapter;

    /**
     * Every task queued by this fragment reports here. The "index" extra, set in getCallable from
     * loadData's flag, picks the UI to drive: 0 means the progress view, any other value means the
     * list's refresh indicator.
     */
    final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
        @Override
        public void onTaskStarted(String tag, Bundle extras) {
            // Only a first load or a reload shows the spinner and hides the empty state; refresh
            // gestures keep the list on screen.
            if (extras.getInt("index") == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                noDataContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTaskSuccess(String result, Bundle extras) {
            if (extras.getInt("index") == 0){
                mLoadingView.setVisibility(View.GONE);
            } else {
                // Ends the header or footer refresh animation, which would otherwise keep
                // spinning.
                mListView.onRefreshComplete();
            }
            initData(result);
        }

        @Override
        public void onTaskFailure(Throwable ex, Bundle extras) {
            if (extras.getInt("index") == 0) {
                mLoadingView.setVisibility(View.GONE);
                noDataContainer.setVisibility(View.VISIBLE);
            } else {
                mListView.onRefreshComplete();
                // a pull-down emptied the list first: the error shows in its place
                if (mAdapter.getCount() == 0) {
                    noDataContainer.setVisibility(View.VISIBLE);
                }
            }
            // Picks the network-off icon when there is no connection and the load-error icon
            // otherwise. The icon is set even when the container stays hidden.
            if (UIHelper.checkNetWork(getActivity())) {
                noDataView.setImageResource(R.drawable.icon_load_error);
            } else {
                noDataView.setImageResource(R.drawable.icon_net_error);
            }
        }
    };

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void initViews() {
        mAdapter = new DiscoverAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // The flags (true, false) select the top, pull-down layout; (false, true) selects the
        // bottom one.
        ILoadingLayout startLabels = mListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        ILoadingLayout endLabels = mListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The list is cleared before fetching, so the lid sent by loadData comes from the
                // emptied adapter and the result replaces the old list.
                mAdapter.removeAllItems();
                loadData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Existing items stay; the request carries the last item's lid, and initData
                // appends the new page after them.
                loadData(1);
            }

        });

        // Flag 0 makes the first fetch show the full-screen progress view.
        loadData(0);
    }

    private void initData(String result) {
        // Results are only appended. Callers that want a fresh list clear the adapter first, as
        // refreshData and pull-down do.
        ArrayList<Discover> discovers = Discover.parseJsonArray(result);
        mAdapter.addMoreItems(discovers);
        if (mAdapter.getCount() == 0) {
            noData();
        } else {
            noDataContainer.setVisibility(View.GONE);
        }
    }

    // flag 0 shows the loading view; any other value comes from pull-to-refresh
    private void loadData(int flag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", getMobile());
        // The last adapter item's lid is sent so the server knows where the next page continues.
        params.put("lid", mAdapter.getLast().getLid());
        TaskQueue.getDefault().add(getCallable(params, flag), callback, this);
    }

    private Callable<String> getCallable(final HashMap<String, Object> params, int flag) {
        // putExtra attaches the flag so the Bundle handed to each callback method carries "index".
        return new TaskCallable<String>(TAG) {
            @Override
            public String call() throws Exception {
                String url = getSerUrl() + "/api/disc/getdisclist.ashx";
                // params is captured by the closure; loadData builds a new map for each call.
                return AppClient.get(url, params);
            }
        }.putExtra("index", flag);
    }

    private void noData() {
        noDataContainer.setVisibility(View.VISIBLE);
        noDataView.setImageResource(R.drawable.icon_rub_empty);
    }

    @Click(R.id.btn_reload)
    void onReloadData() {
        loadData(0);
    }

    @ItemClick(R.id.lv_discover)
    void onItemClick(final int position) {
        // position - 1 skips the header row that PullToRefreshListView places above the data rows.
        // "{0}" in the click URI is replaced by the user id; for example "…?u={0}" with uid 42
        // becomes "…?u=42".
        String clkUri = mAdapter.getItem(position - 1).getClkUri().replace("{0}", getUid());
        final Intent intent = new Intent(getActivity(), DiscoverWebActivity.class);
        intent.putExtra("discover_url", clkUri);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the tasks tagged with this fragment stops callbacks from touching views that
        // no longer exist.
        TaskQueue.getDefault().cancelAll(this);
        mAdapter.removeAllItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for String events. Only "change_user_info" is
     * handled, and the reload is posted on the list view with a one-second delay.
     */
    public void onEventMainThread(String event) {
        if ("change_user_info".equals(event)) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            }, 1000);
        }
    }

    /**
     * Clears the list and reloads with flag 0, so the spinner shows as on first open.
     */
    private void refreshData() {
        mAdapter.removeAllItems();
        loadData(0);
    }
}
