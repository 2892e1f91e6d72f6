package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The app list's empty state: asks for the list again.
 */
class NoDataClickListener implements View.OnClickListener {

    private final AppSigninActivity activity;

    NoDataClickListener(AppSigninActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onRetryClick();
    }
}
