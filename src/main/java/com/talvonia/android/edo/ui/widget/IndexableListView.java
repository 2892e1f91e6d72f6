/*
 * Draws a column of section labels over the list's right edge and turns touches on that column
 * into jumps. setFastScrollEnabled and setAdapter decide whether sections() returns anything.
 * dispatchDraw spaces the labels evenly over the height after the rows are drawn. onTouchEvent
 * maps the touch height to the same cells and selects the section's first position through the
 * SectionIndexer.
 */
package com.talvonia.android.edo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar (the adapter's sections, e.g. # A-Z) down its right edge: touching
 * a letter jumps to the first row of that section. The bar shows once fast scroll is enabled and
 * the adapter is a SectionIndexer.
 */
public class IndexableListView extends ListView {

    private boolean indexEnabled;
    /**
     * True from a down on the bar until the up or cancel, so a finger that slides off the bar
     * keeps indexing.
     */
    private boolean indexing;
    private SectionIndexer indexer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context) {
        super(context);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Only this flag changes; the ListView's own fast scroller is not switched on here.
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return indexEnabled;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter clears the indexer, which hides the bar.
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] sections() {
        return (indexEnabled && indexer != null) ? indexer.getSections() : null;
    }

    private float barWidth() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        float cell = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            // The baseline sits half a text size below the cell's middle, roughly centring each
            // label; for example, 26 sections over 1300 px give 50 px cells.
            canvas.drawText(String.valueOf(sections[i]), x, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - barWidth()) {
                indexing = true;
            }
            if (indexing) {
                // Example: 26 sections, height 1300 and y 675 give section 13; the clamp keeps a
                // drag above or below the view inside 0..25.
                int section = (int) (ev.getY() * sections.length / getHeight());
                section = Math.max(0, Math.min(sections.length - 1, section));
                setSelection(indexer.getPositionForSection(section));
                if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    indexing = false;
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
