/*
 * Forwards every click on its view to onHelpLineClick of the CustomerServiceActivity it was built
 * with; the listener keeps no other state.
 */
package com.talvonia.android.edo.activity;

import android.view.View;

/**
 * The customer-service help-line row: dials the help line.
 */
class HelpLineClickListener implements View.OnClickListener {

    private final CustomerServiceActivity activity;

    HelpLineClickListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onHelpLineClick();
    }
}
