package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The APK manager's delete button: deletes the marked APKs.
 */
class DeleteClickListener implements View.OnClickListener {

    private final ApkManageActivity activity;

    DeleteClickListener(ApkManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onDeleteClick();
    }
}
