/*
 * Forwards every click on the view it is attached to to the customer-service activity's
 * onFaqClick, whichever view fired.
 */
package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The customer-service FAQ row: opens FAQActivity.
 */
class NormalProblemClickListener implements View.OnClickListener {

    private final CustomerServiceActivity activity;

    NormalProblemClickListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onFaqClick();
    }
}
