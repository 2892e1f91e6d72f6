/*
 * Fills TaskWebActivity's myLoadUrl and myJs from the intent extras "url" and "js", and fills them
 * again whenever setIntent replaces the intent. Intents are built only from a support fragment,
 * and startForResult goes through that fragment.
 */
package com.talvonia.android.edo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Subclass that reads the task's page address and JS of TaskWebActivity from the intent.
 */
public final class TaskWebActivity_ extends TaskWebActivity {

    public final static String MY_LOAD_URL_EXTRA = "url";
    public final static String MY_JS_EXTRA = "js";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, which loads the page.
        injectExtras_();
        super.onCreate(savedInstanceState);
    }

    public static TaskWebActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new TaskWebActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * A missing bundle or key leaves a field as it was, so on first creation the field stays null
     * and getPageUrl can return null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MY_LOAD_URL_EXTRA)) {
                myLoadUrl = extras_.getString(MY_LOAD_URL_EXTRA);
            }
            if (extras_.containsKey(MY_JS_EXTRA)) {
                myJs = extras_.getString(MY_JS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The fields are updated here, but nothing in this method reloads the page already shown.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<TaskWebActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Fragment fragment) {
            // The fragment's getActivity() supplies the context, so the fragment should be
            // attached when the builder is made.
            super(fragment.getActivity(), TaskWebActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // This builder has only a fragment constructor, so the else branch is reached only if
            // null was passed for the fragment.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public TaskWebActivity_.IntentBuilder_ myLoadUrl(String myLoadUrl) {
            // Stored under the same keys that injectExtras_ reads, which keeps the builder and the
            // reader in step.
            return super.extra(MY_LOAD_URL_EXTRA, myLoadUrl);
        }

        public TaskWebActivity_.IntentBuilder_ myJs(String myJs) {
            return super.extra(MY_JS_EXTRA, myJs);
        }
    }
}
