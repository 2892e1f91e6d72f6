/*
 * Turns an upward drag into an open request. onInterceptTouchEvent takes the gesture from the
 * children only once it runs mostly upward past the touch slop. onTouchEvent then follows the
 * finger with scrollTo and, on release, snaps back and calls the listener if the drag was long
 * enough. Both methods share the down point and the dragging flag.
 */
package com.talvonia.android.edo.ui.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lock-screen panel: an upward drag moves the content up with the finger; released past a third
 * of the height it reports the panel as opened, otherwise the content falls back. Horizontal
 * drags stay with the children (the wallpaper pager).
 */
public class SlidingUpPanel extends FrameLayout {

    public interface OnPanelOpenListener {
        void onPanelOpened();
    }

    private OnPanelOpenListener listener;
    /**
     * Scaled minimum upward distance before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public SlidingUpPanel(Context context) {
        this(context, null);
    }

    public SlidingUpPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPanelOpenListener(OnPanelOpenListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Example with a slop of 16: dx 30, dy -40 is intercepted; dx 60, dy -40 is more
                // horizontal and stays with the pager.
                if (dy < -touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Clamped to zero or below, so a downward drag never moves the content below its rest
        // place. The down point comes from whichever of the two methods saw ACTION_DOWN.
        float dy = Math.min(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Returning true keeps the move and up events coming when no child took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (-dy > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A positive scroll y shifts the content up by the drag distance.
                    scrollTo(0, (int) -dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: a height of 900 gives a threshold of 300, so a 350-pixel upward release
                // opens; a cancel never opens.
                boolean open = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && -dy > getHeight() / 3;
                dragging = false;
                // The content snaps back even when it opens, so the listener decides what follows.
                scrollTo(0, 0);
                if (open && listener != null) {
                    listener.onPanelOpened();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
