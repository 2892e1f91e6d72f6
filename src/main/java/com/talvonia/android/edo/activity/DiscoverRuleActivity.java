/*
 * Shows the discover reward rules page: it sets the action bar title, then calls load, which uses
 * the fixed address from getPageUrl.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;

/**
 * 发现奖励 规则页面
 */
public class DiscoverRuleActivity extends BaseWebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.discover_rule);
        load();
    }

    @Override
    protected String getPageUrl() {
        return "http://www.company.example:8088/blogshow/sharehelp";
    }
}
