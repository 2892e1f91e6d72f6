/*
 * Forwards each pull-to-refresh gesture to the list activity's reloadPage and ignores the view
 * that was pulled.
 */
package com.talvonia.android.edo.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh of the app list: reloads it.
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    private final AppSigninActivity activity;

    RefreshListener(AppSigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.reloadPage();
    }
}
