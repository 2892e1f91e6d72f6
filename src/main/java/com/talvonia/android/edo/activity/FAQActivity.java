/*
 * Opens the common questions page: the title comes from a string resource, and load fetches the
 * fixed address that getPageUrl returns.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;

/**
 * 常见问题页面
 */
public class FAQActivity extends BaseWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.setting_normal_problem);
        load();

    }


    @Override
    protected String getPageUrl() {
        return "http://www.company.example:8088/webfeedback/index";
    }

}
