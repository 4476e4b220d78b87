// Stand-in for LoopView's wheel: shows the items as a looping vertical list with the selected one
// in the middle; dragging turns it, and on release it settles on the nearest item and tells the
// listener.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float itemHeight;
    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int selected;
    private float dragOffset;
    private float lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = 36 * density;
        selectedPaint.setTextSize(18 * density);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setTextSize(16 * density);
        otherPaint.setColor(Color.GRAY);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        selected = 0;
        invalidate();
    }

    public void setInitPosition(int position) {
        if (position >= 0 && position < items.size()) selected = position;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            float y = centerY + i * itemHeight + dragOffset;
            Paint paint = i == 0 && Math.abs(dragOffset) < itemHeight / 2 ? selectedPaint : otherPaint;
            String label = items.get(wrap(selected + i));
            canvas.drawText(label, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                int steps = (int) (dragOffset / itemHeight);
                selected = wrap(selected - steps);
                dragOffset -= steps * itemHeight;
                invalidate();
                return true;
            // A release snaps straight to the nearest item and calls the listener at once; the
            // real LoopView keeps turning after a fling and reports the item only once it comes to
            // rest.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = wrap(selected - Math.round(dragOffset / itemHeight));
                dragOffset = 0;
                invalidate();
                if (listener != null) listener.onItemSelected(selected);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The wheel always wraps around here; the real LoopView can be told to stop at the ends with
     * setNotLoop, which this stub lacks.
     */
    private int wrap(int index) {
        int n = items.size();
        return ((index % n) + n) % n;
    }
}
