/*
 * Builds a ShapeDrawable around a ColorsShape with the given stroke width and colors, returning
 * null when the color array is null or empty.
 */
package com.talvonia.android.edo.ui.widget.smoothprogressbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils
{
    public static Drawable generateDrawableWithColors(int[] colors, float strokeWidth)
    {
        Drawable drawable = null;
        if((colors != null) && (colors.length != 0))
        {
            ColorsShape colorsShape = new ColorsShape(strokeWidth, colors);
            drawable = new ShapeDrawable(colorsShape);
        }
        return drawable;
    }
}
