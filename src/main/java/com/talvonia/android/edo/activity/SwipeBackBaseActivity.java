package com.talvonia.android.edo.activity;

import android.os.Bundle;
import android.view.MenuItem;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Base of the secondary screens: a titled action bar with the Up arrow, and a close that goes
 * through scrollToFinishActivity(), so that a screen can intercept it.
 */
public class SwipeBackBaseActivity extends BaseActivity {

    private final SwipeBackLayout mSwipeBackLayout = new SwipeBackLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            scrollToFinishActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
