/*
 * Fetches the user's task list from the server through TaskQueue, parses the JSON reply on a
 * background thread and shows it in a pull-to-refresh list ten items at a time. The whole parsed
 * list lives in taskList, while the adapter holds only the pages revealed so far, and endIndex
 * marks where the next page ends. Pulling down clears both and refetches; pulling up reveals the
 * next page from memory without a request. The raw JSON is kept in data and saved with the
 * instance state, so a recreated fragment re-parses it instead of refetching. A string event
 * triggers a refresh, and a ChangeEvent rewrites the state of the task last opened.
 */
package com.talvonia.android.edo.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.activity.TaskWebActivity_;
import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.model.Task;
import com.talvonia.android.edo.model.User;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.task.TaskCallable;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.UIHelper;
import com.talvonia.android.edo.ui.adapter.TaskAdapter;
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

@EFragment(R.layout.fm_task)
public class TaskFragment extends BaseFragment {
    private static final String TAG = TaskFragment.class.getSimpleName();
    /**
     * Posted on EventBus after an opened task changes; its id and text are copied into the task at
     * selection.
     */
    public static class ChangeEvent {
        public int stateID;
        public String state;

        public ChangeEvent(int stateID, String state) {
            this.stateID = stateID;
            this.state = state;
        }
    }

    @ViewById(R.id.lv_task) PullToRefreshListView mListView;
    @ViewById(R.id.progressContainer) View mLoadingView;
    @ViewById View noDataContainer;
    @ViewById ImageView noDataView;
    private TaskAdapter mAdapter;
    private ArrayList<Task> taskList = new ArrayList<>();
    /**
     * Last non-empty JSON reply; it is restored in onCreate and decides in initViews whether to
     * fetch or only parse.
     */
    private String data;
    /**
     * Exclusive end of the next page to reveal, advanced by 10; e.g. with 25 tasks the pages are
     * 0-10, 10-20 and then 20-25, while endIndex stays 30.
     */
    private int endIndex = 10;
    /**
     * Adapter index of the last clicked task, read by the ChangeEvent handler.
     */
    private int selection;

    public static TaskFragment newInstance() {
        return new TaskFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            data = savedInstanceState.getString("task_data");
        }
        // Registered here and unregistered in onDestroy, so events still reach the fragment while
        // its views are torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @AfterViews void initViews() {
        mAdapter = new TaskAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshData();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadMore();
            }
        });
        // More rows are requested only when taskList holds items the adapter does not show yet, so
        // refreshing is not started once every task is displayed.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override public void onLastItemVisible() {
                // 滑动到最后一条
                if (taskList.size() > mAdapter.getCount()) {
                    mListView.setRefreshing();
                }
            }
        });
        // A restored reply is parsed instead of fetched; flag 0 makes the callback show the
        // full-screen progress view.
        if (StringUtils.isEmpty(data)) {
            loadData(0);
        } else {
            initData(data);
        }
    }

    /**
     * Runs under the id "task_data_init" so onDestroyView can cancel a parse whose result would
     * land on destroyed views.
     */
    @Background(id = "task_data_init") void initData(String result) {
        ArrayList<Task> tasks = Task.parseJsonArray(result);
        init(result, tasks);
    }

    /**
     * Appends to taskList, so callers clear it first when replacing data; with 7 tasks all 7 are
     * shown and endIndex stays 10, and with 12 the first 10 are shown and endIndex becomes 20.
     */
    @UiThread void init(String result, ArrayList<Task> tasks) {
        taskList.addAll(tasks);
        if (taskList.size() >= endIndex) {
            mAdapter.addMoreItems(taskList.subList(0, endIndex));
            endIndex += 10;
        } else {
            mAdapter.addMoreItems(taskList);
        }
        // An empty reply is not stored in data, so a recreated fragment fetches again rather than
        // restoring an empty list.
        if (mAdapter.getCount() == 0) {
            noData();
        } else {
            data = result;
        }
    }

    private void loadData(int flag) {
        TaskQueue.getDefault().add(getCallable(flag), callback, this);
    }

    /**
     * Adds the next page from memory, or the remaining tail when fewer than ten are left, and
     * nothing once the adapter shows all of taskList.
     */
    private void loadMore() {
        int size = taskList.size();
        if (size > mAdapter.getCount()) {
            if (size >= endIndex) {
                mAdapter.addMoreItems(taskList.subList(endIndex - 10, endIndex));
                endIndex += 10;
            } else {
                mAdapter.addMoreItems(taskList.subList(endIndex - 10, size));
            }
        }
        // Posted even when nothing was added, so the pull-up footer always finishes.
        mListView.getHandler().postDelayed(new Runnable() {
            @Override public void run() {
                //上拉加载更多后adapter已更新，调用此方法让listview Footer恢复
                mListView.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * Index 0 marks the initial load or a reload from the empty view, and index 1 a pull-down
     * refresh; the first uses the full-screen progress view, the second the list's own spinner.
     */
    final TaskCallback<String> callback = new SimpleTaskCallback<String>() {
        @Override public void onTaskStarted(String tag, Bundle extras) {
            if (extras.getInt("index") == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                noDataContainer.setVisibility(View.GONE);
            }
        }

        @Override public void onTaskSuccess(String result, Bundle extras) {
            // 更新界面
            if (extras.getInt("index") == 0) {
                mLoadingView.setVisibility(View.GONE);
            } else {
                mListView.onRefreshComplete();
            }
            initData(result);
        }

        @Override public void onTaskFailure(Throwable ex, Bundle extras) {
            if (extras.getInt("index") == 0) {
                mLoadingView.setVisibility(View.GONE);
                noDataContainer.setVisibility(View.VISIBLE);
            } else {
                mListView.onRefreshComplete();
            }
            // With a network connection the failure is shown as a load error, without one as a
            // network error.
            if (UIHelper.checkNetWork(getActivity())) {
                noDataView.setImageResource(R.drawable.icon_load_error);
            } else {
                noDataView.setImageResource(R.drawable.icon_net_error);
            }
        }
    };

    /**
     * Posts the stored mobile and password to the task list endpoint; the flag travels as the
     * "index" extra that the callback reads back.
     */
    private Callable<String> getCallable(int flag) {
        return new TaskCallable<String>(TAG) {
            @Override public String call() throws Exception {
                String url = getSerUrl() + "/api/task/gettasklist.ashx";
                HashMap<String, Object> params = new HashMap<>();
                params.put("mobile", getMobile());
                params.put("pwd", User.getPwd(getActivity()));
                return AppClient.post(url, params);
            }
        }.putExtra("index", flag);
    }

    private void noData() {
        noDataContainer.setVisibility(View.VISIBLE);
        noDataView.setImageResource(R.drawable.icon_rub_empty);
    }

    /**
     * Tapping the empty or error view retries as an initial load.
     */
    @Click(R.id.noDataContainer)
    void onReloadData() {
        loadData(0);
    }

    /**
     * The fragment outlives its views, so pending requests and parses are cancelled and both lists
     * emptied; otherwise the rebuilt views would run init again on top of the old tasks and
     * duplicate them, while data survives to be re-parsed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TaskQueue.getDefault().cancelAll(this);
        BackgroundExecutor.cancelAll("task_data_init", true);
        mAdapter.removeAllItems();
        taskList.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("task_data", data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opening a task needs a logged-in user with a verified mobile; otherwise a toast is shown and
     * the drawer opened.
     */
    @ItemClick(R.id.lv_task) void onItemClick(int position) {
        if (StringUtils.isEmpty(getMobile())) {
            UIHelper.showToast(getActivity(), "请先注册或登录~");
            openDrawer();
        } else if (!User.isValidateMobile(getActivity())) {
            UIHelper.showToast(getActivity(), "为保证安全，请您先绑定手机~");
            openDrawer();
        } else {
            // Subtracts one from the click position to get the adapter index and keeps it in
            // selection for a later ChangeEvent.
            selection = position - 1;
            Task task = mAdapter.getItem(selection);
            // The "{0}" placeholder in the click URI is filled with the user id before the web
            // page opens.
            String clkUri = task.getClkUri().replace("{0}", getUid());
            TaskWebActivity_.intent(this).myLoadUrl(clkUri).myJs(task.getJs()).start();
        }
    }

    /**
     * Resets paging to the first page and fetches with flag 1, so the callback ends the pull
     * spinner instead of showing the full-screen loader.
     */
    private void refreshData() {
        mAdapter.removeAllItems();
        taskList.clear();
        endIndex = 10;
        loadData(1);
    }

    /**
     * Named onEvent, so EventBus calls it on the posting thread; only "refresh_app_data" is acted
     * on.
     */
    public void onEvent(String event) {
        if ("refresh_app_data".equals(event)) {
            refreshData();
        }
    }

    /**
     * Updates both the adapter item and the taskList entry at selection, keeping the shown row and
     * the stored list in step, then redraws the list.
     */
    public void onEventMainThread(ChangeEvent event) {
        Task task = mAdapter.getItem(selection);
        task.setStateID(event.stateID);
        task.setState(event.state);
        mAdapter.notifyDataSetChanged();

        Task listTask = taskList.get(selection);
        listTask.setStateID(event.stateID);
        listTask.setState(event.state);
    }
}
