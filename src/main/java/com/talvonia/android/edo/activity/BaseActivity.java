package com.talvonia.android.edo.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

/**
 * Base of the plain screens with a titled action bar whose Up arrow closes the screen.
 */
public class BaseActivity extends ActionBarActivity {

    public void setActionBar(int titleRes) {
        setActionBar(getString(titleRes));
    }

    public void setActionBar(String title) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
