package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;

/**
 * Web page given by the extra "common_url" (messages, goods, logistics, invite pages).
 */
public class CommonWebActivity extends BaseWebviewActivity {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.app_name);
        url = getIntent().getStringExtra("common_url");
        load();
    }

    @Override
    protected String getPageUrl() {
        return url;
    }
}
