/*
 * Sets up a horizontal ProgressBar with an indeterminate drawable in four colours, and lets
 * callers add or remove a blinking fade on top of it.
 */
package com.talvonia.android.edo.ui.widget.smoothprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;

/**
 * Thin indeterminate bar in several colours shown while a web page loads; progressiveStart/Stop run and end it.
 */
public class SmoothProgressBar extends ProgressBar {

    private static final int[] COLORS = {Color.parseColor("#FF4081"), Color.parseColor("#3F51B5"),
            Color.parseColor("#FFC107"), Color.parseColor("#4CAF50")};

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // Four density-independent pixels, for example 12 px at density 3.
        float strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        setIndeterminateDrawable(SmoothProgressBarUtils.generateDrawableWithColors(COLORS, strokeWidth));
        setIndeterminate(true);
    }

    public void progressiveStart() {
        // Fades between full and 30% opacity every 600 ms, reversing forever until progressiveStop
        // clears it.
        Animation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(600);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        startAnimation(blink);
    }

    public void progressiveStop() {
        clearAnimation();
    }
}
