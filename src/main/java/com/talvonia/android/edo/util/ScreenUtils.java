/*
 * Reads display metrics from the context's resources to report screen size in pixels and density,
 * and to convert dp to pixels.
 */
package com.talvonia.android.edo.util;

import android.content.Context;

public class ScreenUtils
{
    public static float dpToPx(Context context, float dp)
    {
        // 16 dp at density 2.0 gives 32.0, with no rounding.
        return dp * screenDensity(context);
    }

    public static int screenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth_97(Context context)
    {
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 104760 / 100
        // = 1047, truncated.
        return 97 * context.getResources().getDisplayMetrics().widthPixels / 100;
    }

    public static int screenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float screenDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }
}
