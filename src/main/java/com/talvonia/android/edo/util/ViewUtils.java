package com.talvonia.android.edo.util;

import android.app.Activity;
import android.view.View;

public class ViewUtils
{
    // hides the navigation bar (and a SmartBar drawn in its place) until the user swipes it back
    public static void hideSmartBar(Activity activity)
    {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
