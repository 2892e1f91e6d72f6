/*
 * Shows a pull-to-refresh list of apps for the account in the my_mobile extra, fetched a page at a
 * time through TaskQueue. requestPage submits a Callable built by PageParamBuilder together
 * with the shared callback and this activity, the same object onDestroy passes to cancelAll. loadData
 * parses a response string into APPModel objects off the main thread, and showData puts them on
 * screen on the UI thread. A String event reloads the list, the menu opens ApkManageActivity, and
 * tapping a row opens DownloadAppActivity for that app.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.APPModel;
import com.talvonia.android.edo.task.TaskCallback;
import com.talvonia.android.edo.task.TaskQueue;
import com.talvonia.android.edo.ui.adapter.AppSigninAdapter;
import com.talvonia.android.edo.util.ListUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.act_app_signin)
public class AppSigninActivity extends SwipeBackBaseActivity {

    private final static String TAG = AppSigninActivity.class.getSimpleName();

    @ViewById(R.id.lv_app_signin)
    PullToRefreshListView listView;

    @ViewById
    View noDataContainer;

    @ViewById
    ImageView noDataView;

    @ViewById(R.id.progressContainer)
    View progressContainer;

    @Extra("my_mobile")
    String mobile;

    @Extra("my_pass")
    String pass;

    private AppSigninAdapter adapter;

    /**
     * A single callback instance, built with this activity, serves every page request.
     */
    final TaskCallback<String> callback = new PageResultCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.app_sign_in);
        EventBus.getDefault().register(this);

    }

    @AfterViews
    void initViews() {
        adapter = new AppSigninAdapter(this);
        listView.setAdapter(adapter);
        listView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
        listView.setOnRefreshListener(new RefreshListener(this));
        // The first load asks for index 0.
        requestPage(0);
    }

    @Background(id = "app_data_init")
    void loadData(String resp) {
        // Parsing runs on a background thread under id app_data_init and is given mobile; the
        // result goes to showData, which the subclass posts to the UI thread.
        showData(resp, APPModel.parseJsonArray(this, resp, mobile));
    }

    @UiThread
    void showData(String resp, ArrayList<APPModel> list) {
        // An empty result shows the empty-state view and leaves the adapter untouched; a non-empty
        // one hides it and is handed to adapter.addMoreItems.
        if (ListUtils.isEmpty(list)) {
            showEmptyState();
        } else {
            noDataContainer.setVisibility(View.GONE);
            adapter.addMoreItems(list);
        }
    }

    private void requestPage(int page) {
        TaskQueue.getDefault().add(createPageRequest(page), callback, this);
    }

    private Callable<String> createPageRequest(int page) {
        // PageParamBuilder receives the activity and TAG, and the page number goes in as the index
        // parameter.
        return new PageParamBuilder(this, TAG).addParam("index", page);
    }

    private void showEmptyState() {
        // Tapping the container asks for index 0 again through onRetryClick.
        noDataContainer.setVisibility(View.VISIBLE);
        noDataView.setImageResource(R.drawable.icon_rub_empty);
    }

    @Click(R.id.noDataContainer)
    void onRetryClick() {
        requestPage(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_manage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_app_manage) {
            ApkManageActivity_.intentFor(this).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests submitted with this activity, cancels parsing under app_data_init with
        // interruption allowed, and then clears the adapter.
        TaskQueue.getDefault().cancelAll(this);
        EventBus.getDefault().unregister(this);
        BackgroundExecutor.cancelAll("app_data_init", true);
        adapter.removeAllItems();
    }

    @ItemClick(R.id.lv_app_signin)
    void onAppItemClick(int position) {
        // The list position is shifted down by one, so position 1 opens adapter item 0.
        DownloadAppActivity_.intent(this)
                .myApp(adapter.getItem(position - 1)).start();
    }

    final void reloadPage() {
        // Clears the current rows first, then requests index 1.
        adapter.removeAllItems();
        requestPage(1);
    }

    /**
     * The name follows EventBus's main-thread delivery convention, so this runs on the UI thread
     * for every String event; only app_signin_success triggers a reload.
     */
    public void onEventMainThread(String event) {
        if ("app_signin_success".equals(event)) {
            reloadPage();
        }
    }

}
