/*
 * Feedback web page whose address carries the current user's uid from User.getUid as a query
 * value. The address is built in onCreate before load calls getPageUrl, which returns that field.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.model.User;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseWebviewActivity {
    String myOpenUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.setting_feedback);
        myOpenUrl="http://www.company.example:8088/webfeedback/getfeedback?uid="+ User.getUid(this);
        load();
    }

    @Override
    protected String getPageUrl() {
        return myOpenUrl;
    }

}
