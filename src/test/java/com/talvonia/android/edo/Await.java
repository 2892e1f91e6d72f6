package com.talvonia.android.edo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper in 50 ms steps while the app's worker threads talk to the stand-in, until the
 * condition holds (10 s at most).
 */
public final class Await
{
    public static void until(String what, BooleanSupplier condition)
    {
        for(int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if(condition.getAsBoolean())
                return;
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
