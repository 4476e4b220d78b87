/*
 * Measures the handle, then the content in the space the handle leaves along the drawer's axis.
 * The drawer takes the sum of the two along that axis and the larger of the two across it. An
 * orientation of 1 counts as vertical, which is also the choice when attrs is null or lacks the
 * attribute.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer as tall (or wide) as its handle and content need, rather than its whole parent.
 */
public class WrappingSlidingDrawer extends SlidingDrawer {
    private final boolean vertical;

    public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrappingSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int orientation = attrs == null ? 1
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1);
        vertical = orientation == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        View handle = getHandle();
        View content = getContent();
        // Without both children, or with an unbounded side, the SlidingDrawer measure is used
        // unchanged.
        if (handle == null || content == null || widthMode == MeasureSpec.UNSPECIFIED
                || heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        if (vertical) {
            // For example, 800 available and a 60 handle leave at most 740 for the content;
            // content that measures 300 makes the drawer 360 tall.
            int height = heightSize - handle.getMeasuredHeight();
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            heightSize = handle.getMeasuredHeight() + content.getMeasuredHeight();
            widthSize = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
        } else {
            int width = widthSize - handle.getMeasuredWidth();
            // A horizontal drawer works the same way, with widths and heights swapped.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
            widthSize = handle.getMeasuredWidth() + content.getMeasuredWidth();
            heightSize = Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight());
        }
        setMeasuredDimension(widthSize, heightSize);
    }
}
