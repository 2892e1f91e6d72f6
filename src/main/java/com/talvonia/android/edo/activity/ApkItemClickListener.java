/*
 * Forwards a tap on a row of the APK list to ApkManageActivity.onApkItemClick with the row's
 * position; the view and the row id are ignored.
 */
package com.talvonia.android.edo.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * An APK row: flips its mark.
 */
class ApkItemClickListener implements AdapterView.OnItemClickListener {

    private final ApkManageActivity activity;

    ApkItemClickListener(ApkManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onApkItemClick(position);
    }
}
