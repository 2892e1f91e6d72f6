/*
 * Web page screen titled with income_txt, whose page URL comes from the income_detail_url extra.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;

/**
 * One income log page, given by the extra "income_detail_url".
 */
public class InComeDetailWeb extends BaseWebviewActivity {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.income_txt);
        // getStringExtra gives null if the extra is absent; url is set before load() runs.
        url = getIntent().getStringExtra("income_detail_url");
        load();
    }

    @Override
    protected String getPageUrl() {
        return url;
    }
}
