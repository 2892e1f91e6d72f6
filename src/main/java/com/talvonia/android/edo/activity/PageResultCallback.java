/*
 * Drives the list screen's loading, empty and refresh states from the three task callbacks, and
 * passes successful results to loadData. The index extra selects first-load or refresh behaviour.
 * Bundle.getInt returns 0 for a missing key, so a task started without an index is handled as a
 * first load.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;
import android.view.View;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.task.SimpleTaskCallback;
import com.talvonia.android.edo.ui.UIHelper;

/**
 * Answers of the app list requests of AppSigninActivity. Extra "index" 0 is the first load (or a
 * retry), which shows the progress view; otherwise it is a pull-to-refresh, which is completed.
 */
class PageResultCallback extends SimpleTaskCallback<String> {

    private final AppSigninActivity activity;

    PageResultCallback(AppSigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskStarted(String tag, Bundle extras) {
        // A refresh changes nothing here; only a first load shows the progress view and hides the
        // empty state.
        if (extras.getInt("index") == 0) {
            activity.progressContainer.setVisibility(View.VISIBLE);
            activity.noDataContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskSuccess(String result, Bundle extras) {
        if (extras.getInt("index") == 0) {
            activity.progressContainer.setVisibility(View.GONE);
        } else {
            activity.listView.onRefreshComplete();
        }
        activity.loadData(result);
    }

    @Override
    public void onTaskFailure(Throwable error, Bundle extras) {
        if (extras.getInt("index") == 0) {
            activity.progressContainer.setVisibility(View.GONE);
            activity.noDataContainer.setVisibility(View.VISIBLE);
        } else {
            activity.listView.onRefreshComplete();
        }
        // The error image is chosen on both paths: icon_load_error when checkNetWork returns true,
        // icon_net_error otherwise.
        if (UIHelper.checkNetWork(activity)) {
            activity.noDataView.setImageResource(R.drawable.icon_load_error);
        } else {
            activity.noDataView.setImageResource(R.drawable.icon_net_error);
        }
    }
}
