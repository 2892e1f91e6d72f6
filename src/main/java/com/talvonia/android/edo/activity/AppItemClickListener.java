/*
 * Hands a tapped row's position in the app list to AppSigninActivity.onAppItemClick; the clicked
 * view and the adapter's row id play no part.
 */
package com.talvonia.android.edo.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * An app row: opens the app's download screen.
 */
class AppItemClickListener implements AdapterView.OnItemClickListener {

    private final AppSigninActivity activity;

    AppItemClickListener(AppSigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onAppItemClick(position);
    }
}
