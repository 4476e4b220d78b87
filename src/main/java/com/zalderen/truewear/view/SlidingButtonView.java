/*
 * Lets HorizontalScrollView do the dragging, then on release or cancel snaps the scroll fully open
 * or closed by comparing it with the button width. open records the snapped state, and closeMenu
 * or a changed layout brings the row back to closed.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A list row that slides left to uncover its delete button (the view with id tv_delete). On
 * release it snaps open or shut; the listener hears when it opens and when a touch starts on it.
 */
public class SlidingButtonView extends HorizontalScrollView {

    public interface SlidingMenuListener {
        void onMenuOpened(View view);

        /** A touch went down or moved on this row (so another open row can close). */
        void onDownOrMove(SlidingButtonView slidingButtonView);
    }

    private SlidingMenuListener listener;
    private boolean open = false;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(SlidingMenuListener listener) {
        this.listener = listener;
    }

    private int buttonWidth() {
        // The button is found by its resource name in the app package. Without it, the width is
        // the row's scrollable range (child width minus own width), which is never negative.
        View button = findViewById(getResources().getIdentifier("tv_delete", "id", getContext().getPackageName()));
        if (button != null) {
            return button.getWidth();
        }
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The scroll view handles the release first, the snap then decides the end
                // position, and the event is reported as handled.
                super.onTouchEvent(ev);
                snap();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void snap() {
        int width = buttonWidth();
        // The row opens once it is dragged at least half the button width: with width 160 it opens
        // from a scroll of 80 and closes from 79. A zero width always closes it.
        if (getScrollX() >= width / 2 && width > 0) {
            smoothScrollTo(width, 0);
            open = true;
            if (listener != null) {
                listener.onMenuOpened(this);
            }
        } else {
            closeMenu();
        }
    }

    public void closeMenu() {
        // Does nothing when the row is already closed and unscrolled.
        if (open || getScrollX() != 0) {
            smoothScrollTo(0, 0);
            open = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A new layout resets a row that is not open, so the row does not keep a partial scroll.
        if (changed && !open) {
            scrollTo(0, 0);
        }
    }
}
