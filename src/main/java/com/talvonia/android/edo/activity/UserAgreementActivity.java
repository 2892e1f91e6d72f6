/*
 * Shows the user agreement layout on a swipe-back screen, with the action bar titled from the
 * user_agreement string.
 */
package com.talvonia.android.edo.activity;

import android.os.Bundle;

import com.talvonia.android.edo.R;

import org.androidannotations.annotations.EActivity;

/**
 * 用户协议页面
 */
@EActivity(R.layout.act_user_agreement)
public class UserAgreementActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.user_agreement);
    }
}
