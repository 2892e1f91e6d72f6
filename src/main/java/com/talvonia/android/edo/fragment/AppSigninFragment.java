/*
 * Shows a pull-to-refresh list of app entries fetched from the downlist endpoint for the current
 * mobile and parsed into APPModel items. Each load goes through TaskQueue with an index extra: 0
 * for the first load and the reload button, 1 for pulls and bus events. The shared callback uses
 * that index to toggle the loading view or end the pull animation. Successful JSON is parsed on a
 * background thread and handed to the UI thread, where a non-empty result is kept in data so a
 * recreated fragment can rebuild the list without a new request.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.DownloadAppActivity_;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.APPModel;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.adapter.AppSigninAdapter;
import com.talvonia.android.edo.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fm_app_signin)
public class AppSigninFragment extends BaseFragment {

    private static final String TAG = AppSigninFragment.class.getSimpleName();
    private AppSigninAdapter mAdapter;
    /**
     * Last JSON that parsed into at least one item; it is written out in onSaveInstanceState and
     * parsed again in initViews.
     */
    private String data;

    @ViewById(R.id.lv_app_signin)
    PullToRefreshListView mListView;

    @ViewById(R.id.progressContainer)
    View mLoadingView;

    @ViewById
    View noDataContainer;

    @ViewById
    ImageView noDataView;

    /**
     * Returns the AppSigninFragment_ subclass that AndroidAnnotations generates to inject the
     * views and run initViews.
     */
    public static AppSigninFragment newInstance() {
        return new AppSigninFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            data = savedInstanceState.getString("app_signin_data");
        }

        // Registered here and unregistered in onDestroy, so onEventMainThread receives bus strings
        // for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    void initViews() {
        mAdapter = new AppSigninAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });

        // Without saved JSON, a network load with index 0 shows the loading view; otherwise the
        // saved JSON is parsed again with no request.
        if (StringUtils.isEmpty(data)) {
            loadData(0);
        } else {
            initData(data);
        }
    }


    /**
     * The background id lets onDestroyView cancel a parse that is still running.
     */
    @Background(id = "app_data_init")
    void initData(String result) {
        ArrayList<APPModel> appModels = APPModel.parseJsonArray(getActivity(), result, getMobile());
        init(result, appModels);
    }

    @UiThread
    void init(String result, ArrayList<APPModel> appModels) {
        // An empty parse shows the empty icon and leaves data unchanged.
        if (appModels.isEmpty()) {
            noData();
        } else {
            noDataContainer.setVisibility(View.GONE);
            data = result;
            // Items are appended to whatever the adapter already holds.
            mAdapter.addMoreItems(appModels);
        }
    }

    private void loadData(int flag) {
        TaskQueue.getDefault().add(getCallable(flag), callback, this);
    }

    private Callable<String> getCallable(int flag) {
        return new TaskCallable<String>(TAG) {
            @Override
            public String call() throws Exception {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mobile", getMobile());
                params.put("pwd", User.getPwd(getActivity()));
                return AppClient.post("https://api.example/cpa/downlist", params);
            }
        }.putExtra("index", flag);
    }

    private void noData() {
        noDataContainer.setVisibility(View.VISIBLE);
        noDataView.setImageResource(R.drawable.icon_rub_empty);
    }

    final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
        @Override
        public void onTaskStarted(String tag, Bundle extras) {
            if (extras.getInt("index") == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                noDataContainer.setVisibility(View.GONE);

            }
        }

        @Override
        public void onTaskSuccess(String result, Bundle extras) {
            // Index 0 hides the loading view, while index 1 ends the pull animation instead.
            if (extras.getInt("index") == 0) {
                mLoadingView.setVisibility(View.GONE);
            } else {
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
            }
            // The error image depends on checkNetWork: true picks the load-error icon, false the
            // network-error icon.
            if (UIHelper.checkNetWork(getActivity())) {
                noDataView.setImageResource(R.drawable.icon_load_error);
            } else {
                noDataView.setImageResource(R.drawable.icon_net_error);
            }
        }
    };

    @Click(R.id.btn_reload)
    void onReloadData() {
        loadData(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued requests added with this fragment and any parse running under
        // app_data_init, then empties the adapter.
        TaskQueue.getDefault().cancelAll(this);
        BackgroundExecutor.cancelAll("app_data_init", true);
        mAdapter.removeAllItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("app_signin_data", data);
    }

    @ItemClick(R.id.lv_app_signin)
    void onItemClick(int position) {
        // The clicked position is shifted down by one before reading the adapter, so position 1
        // opens item 0.
        DownloadAppActivity_.intent(this)
                .myApp(mAdapter.getItem(position - 1))
                .start();
    }

    private void refreshData() {
        // The adapter is cleared first because init appends. Loading with index 1 makes the
        // callback end the pull animation rather than show the loading view.
        mAdapter.removeAllItems();
        loadData(1);
    }

    public void onEventMainThread(String event) {
        // Both event strings trigger the same refresh; any other string is ignored.
        if ("app_signin_success".equals(event) || "refresh_app_data".equals(event)) {
            refreshData();
        }
    }
}
