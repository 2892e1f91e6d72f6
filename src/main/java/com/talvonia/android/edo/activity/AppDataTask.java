package com.talvonia.android.edo.activity;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs the base loadData of the app list (parsing the answer) on the background executor.
 */
class AppDataTask extends BackgroundExecutor.Task {

    private final AppSigninActivity_ activity;
    private final String resp;

    AppDataTask(AppSigninActivity_ activity, String id, int delay, String serial, String resp) {
        super(id, delay, serial);
        this.activity = activity;
        this.resp = resp;
    }

    @Override
    public void execute() {
        try {
            AppSigninActivity_.callSuperLoadData(activity, resp);
        } catch (Throwable e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}
