/*
 * Items, padded with offset blank strings at each end, become TextViews in a vertical LinearLayout
 * inside the ScrollView. The first view measured sets the row height and the wheel's own height.
 * After a finger lifts, a task polls the scroll every 50 ms until it stops, then snaps to the
 * nearest row and reports the middle row. Scroll changes recolour the rows so the middle one takes
 * the selection colour.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items scroll past a middle row and snap to it. offset blank rows
 * pad each end, so offset * 2 + 1 rows show. Positions reported to the listener count those blank
 * rows (list index + offset).
 */
public class WheelView extends ScrollView {

    /** Told the position (list index + offset) and text of the item the wheel stopped on. */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private LinearLayout views;
    private final List<String> items = new ArrayList<String>();
    /**
     * With these starting values, position 1, the first real item, is the middle row.
     */
    private int offset = 1;
    private int selectedIndex = 1;
    private int itemHeight = 0;
    private int selectTextColor = Color.parseColor("#0288ce");
    private OnWheelViewListener onWheelViewListener;
    private int initialY;
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            // The wheel is still moving, so the task keeps the position and checks again in 50 ms.
            if (initialY != newY) {
                initialY = newY;
                postDelayed(this, 50);
                return;
            }
            // Before any row is measured there is nothing to snap to.
            if (itemHeight == 0) {
                return;
            }
            int remainder = initialY % itemHeight;
            int divided = initialY / itemHeight;
            // Rounds to the nearest row. With rows of 100 and offset 1, a stop at 260 scrolls to
            // 300 and reports position 4, the fourth list item.
            if (remainder > itemHeight / 2) {
                smoothScrollTo(0, initialY - remainder + itemHeight);
                divided++;
            } else if (remainder != 0) {
                smoothScrollTo(0, initialY - remainder);
            }
            selectedIndex = divided + offset;
            notifySelected();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // Blank rows let the first and last items reach the middle row.
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            views.addView(createView(item));
        }
        // Highlights the row at position offset, the first item, as at scroll 0.
        refreshItemViews(0);
    }

    /** Blank rows at each end; set before setItems. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Scrolls to the list index position (not counting the blank rows); the listener is not told. */
    public void setSelection(int position) {
        final int p = position;
        // The scroll is posted to the view's queue and reads itemHeight when it runs; through
        // onScrollChanged it also recolours the rows.
        selectedIndex = p + offset;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * itemHeight);
            }
        });
    }

    public void setSelectTextColor(int color) {
        this.selectTextColor = color;
        refreshItemViews(getScrollY());
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        // Only the first view is measured, so all rows are taken as the same height. If the wheel
        // already has layout params, it is then made offset * 2 + 1 rows tall, for example 3 rows
        // for offset 1.
        if (itemHeight == 0) {
            tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            itemHeight = tv.getMeasuredHeight();
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = itemHeight * (offset * 2 + 1);
                setLayoutParams(lp);
            }
        }
        return tv;
    }

    private void refreshItemViews(int y) {
        if (itemHeight == 0) {
            return;
        }
        // Uses the same rounding as the snap: the top row plus offset is the middle row, moved
        // down one row when more than half of it has scrolled past.
        int position = y / itemHeight + offset;
        int remainder = y % itemHeight;
        if (remainder > itemHeight / 2) {
            position++;
        }
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            tv.setTextColor(i == position ? selectTextColor : Color.parseColor("#bbbbbb"));
        }
    }

    private void notifySelected() {
        // An index outside the padded list reports nothing.
        if (onWheelViewListener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemViews(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Flings travel at a third of their usual speed, so a swipe moves the wheel fewer rows.
        super.fling(velocityY / 3);
    }
}
