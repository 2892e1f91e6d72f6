/*
 * Extends CustomBrowserActivity so the "ad_link" string extra lands in myLoadUrl, and offers a
 * builder that puts that extra into an explicit intent to this class.
 */
package com.talvonia.android.edo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Subclass that reads the page address of CustomBrowserActivity from the intent.
 */
public final class CustomBrowserActivity_
    extends CustomBrowserActivity
{

    public final static String MY_LOAD_URL_EXTRA = "ad_link";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate, which loads the page.
        injectExtras_();
        super.onCreate(savedInstanceState);
    }

    public static CustomBrowserActivity_.IntentBuilder_ intent(Context context) {
        return new CustomBrowserActivity_.IntentBuilder_(context);
    }

    /**
     * A missing extras bundle or a missing key leaves myLoadUrl as it was, so on first creation
     * the page address then stays null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MY_LOAD_URL_EXTRA)) {
                myLoadUrl = extras_.getString(MY_LOAD_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CustomBrowserActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, CustomBrowserActivity_.class);
        }

        public CustomBrowserActivity_.IntentBuilder_ myLoadUrl(String myLoadUrl) {
            return super.extra(MY_LOAD_URL_EXTRA, myLoadUrl);
        }

    }

}
