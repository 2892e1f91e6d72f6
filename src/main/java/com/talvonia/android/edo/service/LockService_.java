/*
 * Subclass providing intent(Context), whose builder targets LockService_. LockService uses it to
 * start itself again from onDestroy.
 */
package com.talvonia.android.edo.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class LockService_
    extends LockService
{

    public static LockService_.IntentBuilder_ intent(Context context) {
        return new LockService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<LockService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LockService_.class);
        }

    }

}
