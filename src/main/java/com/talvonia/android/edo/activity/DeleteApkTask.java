/*
 * Background task that calls the base deleteSelectedApks through ApkManageActivity_; any throwable
 * goes to the default uncaught-exception handler instead of being lost on the executor thread.
 */
package com.talvonia.android.edo.activity;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs the base deleteSelectedApks of the APK manager on the background executor.
 */
class DeleteApkTask extends BackgroundExecutor.Task {

    private final ApkManageActivity_ activity;

    DeleteApkTask(ApkManageActivity_ activity, String id, int delay, String serial) {
        super(id, delay, serial);
        this.activity = activity;
    }

    @Override
    public void execute() {
        try {
            ApkManageActivity_.callSuperDeleteSelectedApks(activity);
        } catch (Throwable e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}
