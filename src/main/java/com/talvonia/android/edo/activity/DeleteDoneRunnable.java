package com.talvonia.android.edo.activity;

/**
 * Runs the base notifyDeleted of the APK manager, posted to the main thread.
 */
class DeleteDoneRunnable implements Runnable {

    private final ApkManageActivity_ activity;

    DeleteDoneRunnable(ApkManageActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ApkManageActivity_.callSuperNotifyDeleted(activity);
    }
}
