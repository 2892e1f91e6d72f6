/*
 * Customer-service menu screen whose three rows open FeedbackActivity, open FAQActivity, or dial
 * the help_line string resource through SysIntentUtil.goPhone.
 */
package com.talvonia.android.edo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.util.SysIntentUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.act_customer_service)
public class CustomerServiceActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.customer_service);
    }

    @Click(R.id.layout_feedback)
    void onFeedbackClick() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    @Click(R.id.layout_normal_problem)
    void onFaqClick() {
        startActivity(new Intent(this, FAQActivity.class));
    }

    @Click(R.id.layout_help_line)
    void onHelpLineClick() {
        // The number is read from resources at click time, so changing it needs no code change
        // here.
        SysIntentUtil.goPhone(this, getString(R.string.help_line));
    }
}
