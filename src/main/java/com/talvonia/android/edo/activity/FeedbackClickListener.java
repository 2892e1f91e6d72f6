/*
 * Forwards every click on its view to onFeedbackClick of the CustomerServiceActivity passed in, so
 * the activity stays the one place that handles the row.
 */
package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The customer-service feedback row: opens FeedbackActivity.
 */
class FeedbackClickListener implements View.OnClickListener {

    private final CustomerServiceActivity activity;

    FeedbackClickListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onFeedbackClick();
    }
}
