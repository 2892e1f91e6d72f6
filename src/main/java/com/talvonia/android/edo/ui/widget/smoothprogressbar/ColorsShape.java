/*
 * Draws the colours side by side as one horizontal line through the shape's middle, each over an
 * equal share of the width.
 */
package com.talvonia.android.edo.ui.widget.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A horizontal line of strokeWidth height split into equal segments, one per colour.
 */
public class ColorsShape extends Shape {

    private float mStrokeWidth;
    private int[] mColors;

    public ColorsShape(float strokeWidth, int[] colors) {
        mStrokeWidth = strokeWidth;
        mColors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float ratio = 1f / mColors.length;
        int i = 0;
        paint.setStrokeWidth(mStrokeWidth);
        for (int color : mColors) {
            paint.setColor(color);
            // The ++i in the end x makes each segment start where the previous one ended: four
            // colours over a width of 400 give 0-100, 100-200, 200-300 and 300-400.
            canvas.drawLine(i * ratio * getWidth(), getHeight() / 2, ++i * ratio * getWidth(), getHeight() / 2, paint);
        }
    }
}
