/*
 * Opens a web page for the address in the launching intent's goods_url extra; url is set before
 * load() runs and is returned by getPageUrl().
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;

public class StoreWebActivity extends BaseWebviewActivity {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.exchange_txt);
        url = getIntent().getStringExtra("goods_url");
        load();
    }

    @Override
    protected String getPageUrl() {
        return url;
    }
}
