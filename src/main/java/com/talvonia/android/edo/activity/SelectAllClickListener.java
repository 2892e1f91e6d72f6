package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The APK manager's select-all row: marks or unmarks every APK.
 */
class SelectAllClickListener implements View.OnClickListener {

    private final ApkManageActivity activity;

    SelectAllClickListener(ApkManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onSelectAllClick();
    }
}
