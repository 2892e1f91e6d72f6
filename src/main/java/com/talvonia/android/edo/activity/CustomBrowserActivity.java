/*
 * Shows the page whose address comes in the "ad_link" extra; myLoadUrl must be filled before
 * onCreate runs, because onCreate calls load() right away.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 广告链接和推送消息的网页
 */
@EActivity
public class CustomBrowserActivity extends BaseWebviewActivity {

    @Extra("ad_link")
    String myLoadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.app_name);
        load();
    }

    @Override
    protected String getPageUrl() {
        return myLoadUrl;
    }
}
