package com.talvonia.android.edo.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Base of the services that handle their intents one at a time on a single worker thread and stop
 * themselves when the queue is empty. The tag handed on is the intent's action.
 */
public abstract class SingleIntentService extends IntentService {

    public SingleIntentService() {
        super("SingleIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent != null) {
            onHandleIntent(intent, intent.getAction());
        }
    }

    protected abstract void onHandleIntent(Intent intent, String tag);
}
