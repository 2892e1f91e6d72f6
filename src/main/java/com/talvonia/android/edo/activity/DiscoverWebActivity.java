/*
 * Web page opened from discover rewards: it appends "&flag=1" to the "discover_url" extra and
 * passes that address to load through getPageUrl.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;

/**
 * 发现奖励打开的页面
 */
public class DiscoverWebActivity extends BaseWebviewActivity {
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.discover_txt);
        // Set before load because getPageUrl returns this field; a missing extra still yields the
        // text "null&flag=1".
        url = getIntent().getStringExtra("discover_url") + "&flag=1";
        load();
    }

    @Override
    protected String getPageUrl() {
        return url;
    }
}
