/*
 * Subclass providing intent(Context), whose IntentBuilder_ targets CountTimeService_. Callers
 * chain .start() or .stop() on it, as LockService and CountTimeService do.
 */
package com.talvonia.android.edo.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class CountTimeService_
    extends CountTimeService
{

    public static CountTimeService_.IntentBuilder_ intent(Context context) {
        return new CountTimeService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<CountTimeService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, CountTimeService_.class);
        }

    }

}
