package com.talvonia.android.edo.activity;

import java.util.ArrayList;

/**
 * Runs the base showData of the app list, posted to the main thread.
 */
class SigninSuccessRunnable implements Runnable {

    private final AppSigninActivity_ activity;
    private final String resp;
    private final ArrayList list;

    SigninSuccessRunnable(AppSigninActivity_ activity, String resp, ArrayList list) {
        this.activity = activity;
        this.resp = resp;
        this.list = list;
    }

    @Override
    public void run() {
        AppSigninActivity_.callSuperShowData(activity, resp, list);
    }
}
