package com.talvonia.android.edo.activity;

import com.talvonia.android.edo.http.AppClient;
import com.talvonia.android.edo.task.TaskCallable;

import java.util.HashMap;

/**
 * The app list request of AppSigninActivity: the CPA download list for the activity's mobile and
 * password. Its int params go to the callback as extras ("index": 0 first load, 1 refresh).
 */
class PageParamBuilder extends TaskCallable<String> {

    private final AppSigninActivity activity;

    PageParamBuilder(AppSigninActivity activity, String tag) {
        super(tag);
        this.activity = activity;
    }

    PageParamBuilder addParam(String key, int value) {
        putExtra(key, value);
        return this;
    }

    @Override
    public String call() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", activity.mobile);
        params.put("pwd", activity.pass);
        return AppClient.post("https://api.example/cpa/downlist", params);
    }
}
