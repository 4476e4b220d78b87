/*
 * Draws a vertical wheel of strings centred on the selected entry, with entries shrinking and
 * fading with distance from the middle, and lets a drag scroll through them. Each move adds to
 * scrollOffset. Once the offset passes half an item spacing, the list is rotated (loop mode) or
 * selectedIndex moves (non-loop mode), and the offset is pulled back by one spacing. On release, a
 * Timer task posts to a Handler every 10 ms, and each tick steps the offset toward zero on the
 * handler's thread until it snaps, stops and reports the centred text to the listener. Nothing is
 * drawn until onMeasure has set the sizes.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalderen.truewear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚动日期控件
 */
public class DatePickerView extends View {
    /**
     * The running settle task, or null when idle; touch-down and each new start cancel the
     * previous one, so one task ticks at a time.
     */
    private ScrollTask scrollTask;
    private float lastTouchY;
    private boolean isLoop = true;
    private int viewHeight;
    private int viewWidth;
    /**
     * Defaults only; onMeasure replaces both with sizes derived from the view height.
     */
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    /**
     * Pixel distance the wheel is dragged from rest; positive means items moved down. The move
     * handler takes one spacing off it each time it passes half a spacing.
     */
    private float scrollOffset = 0;

    private boolean ready = false;
    private boolean canScroll = true;

    private Paint sidePaint;
    private Paint centerPaint;
    private Timer timer;

    private OnSelectListener listener;
    /**
     * Index of the centred item in items; in loop mode it stays put and the list rotates around
     * it.
     */
    private int selectedIndex;
    /**
     * The list passed to setData is stored as is and rotated in place in loop mode, so the
     * caller's list is reordered too.
     */
    private List<String> items;

    private Context context;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * 选择回调
     */
    public interface OnSelectListener {
        /**
         * Called only when the settle animation after a drag finishes; setData and setSelected do
         * not call it.
         */
        void onSelect(String text);
    }

    /**
     * 不可滚动时不分发触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return canScroll && super.dispatchTouchEvent(event);
    }

    /**
     * Bound to the Looper of the thread that builds the view, so ticks posted from the Timer's own
     * thread run onScrollTick on that thread.
     */
    private final Handler handler = new WeakHandler(this);

    /**
     * Holds the view weakly so queued ticks do not keep it alive; a tick that arrives after the
     * view is gone is dropped.
     */
    private static final class WeakHandler extends Handler {
        private final WeakReference<DatePickerView> viewRef;

        public WeakHandler(DatePickerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DatePickerView view = viewRef.get();
            if (view != null) {
                view.onScrollTick();
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts an empty message; all state changes happen in
     * onScrollTick.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Weight 1 − (radius/maxRadius)², clamped at 0; the sign of radius does not matter. Example:
     * maxRadius 100, radius 50 gives 0.75, and radius 100 or more gives 0.
     */
    private float computeScale(float maxRadius, float radius) {
        float scale = (float) (1 - Math.pow(radius / maxRadius, 2.0));
        return scale < 0 ? 0 : scale;
    }

    /**
     * Each tick moves the offset 10 px toward zero, taking the sign from offset/|offset|. Within
     * 10 px it snaps to 0, cancels the task and notifies once. Example: 25 → 15 → 5 → 0.
     */
    private void onScrollTick() {
        if (Math.abs(scrollOffset) < 10) {
            scrollOffset = 0.0f;
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
                notifySelected();
            }
        } else {
            scrollOffset -= (scrollOffset / Math.abs(scrollOffset)) * 10;
        }
        invalidate();
    }

    /**
     * Size and alpha fall from max at the centre to min at a quarter of the view height away,
     * using the same weight for the centre item and the side items.
     */
    private void drawItems(Canvas canvas) {
        float center = viewHeight / 4.0f;
        float centerScale = computeScale(center, scrollOffset);
        float centerTextSize = minTextSize + (maxTextSize - minTextSize) * centerScale;
        centerPaint.setTextSize(centerTextSize);
        centerPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * centerScale));
        float centerX = (float) (viewWidth / 2.0);
        float centerY = (float) ((viewHeight / 2.0) + scrollOffset);
        Paint.FontMetricsInt metrics = centerPaint.getFontMetricsInt();
        // Shifts the baseline by the midpoint of the font's top and bottom so the glyphs are
        // centred vertically on centerY.
        centerY -= metrics.bottom / 2.0 + metrics.top / 2.0;
        canvas.drawText(items.get(selectedIndex), centerX, centerY, centerPaint);

        // Walks out to both ends of the list, so items far off screen are still drawn at the
        // minimum size and alpha.
        for (int i = 1; selectedIndex - i >= 0; ++i) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; selectedIndex + i < items.size(); ++i) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * The y position works out to centre + direction·spacing·i + scrollOffset, so every item moves
     * with the drag, while offset (its distance from the centre) drives the size and alpha weight.
     */
    private void drawItem(Canvas canvas, int i, int direction) {
        // Items are spaced 2.8 × minTextSize apart, and direction is -1 above the centre and +1 below.
        // Example: minTextSize 20, i = 2, no scroll gives 112 px from the centre.
        float offset = 2.8f * minTextSize * i + direction * scrollOffset;
        float offsetScale = computeScale(viewHeight / 4.0f, offset);
        float textSize = minTextSize + (maxTextSize - minTextSize) * offsetScale;
        sidePaint.setTextSize(textSize);
        sidePaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * offsetScale));
        float x = (float) (viewWidth / 2.0);
        float y = (float) ((viewHeight / 2.0) + direction * offset);
        Paint.FontMetricsInt metrics = sidePaint.getFontMetricsInt();
        float baseline = (float) (y - (metrics.bottom / 2.0 + metrics.top / 2.0));
        canvas.drawText(items.get(selectedIndex + direction * i), x, baseline, sidePaint);
    }

    /**
     * Stops any settle animation so the new drag starts from the current offset without the timer
     * also moving it, and records the start Y for the deltas.
     */
    private void onTouchDown(MotionEvent e) {
        if (null != scrollTask) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = e.getY();
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    /**
     * In loop mode, moves the first item to the end so the next item slides into selectedIndex. In
     * non-loop mode it does nothing, and callers change selectedIndex instead.
     */
    private void rotateForward() {
        if (isLoop) {
            String item = items.get(0);
            items.remove(0);
            items.add(item);
        }
    }

    private void rotateBackward() {
        if (isLoop) {
            String item = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, item);
        }
    }

    /**
     * Needs context, which the constructor assigns first. The selected item is drawn with colour
     * text1 and the others with text2.
     */
    private void initPaints() {
        timer = new Timer();
        items = new ArrayList<>();
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.text1));

        sidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sidePaint.setStyle(Paint.Style.FILL);
        sidePaint.setTextAlign(Paint.Align.CENTER);
        sidePaint.setColor(ContextCompat.getColor(context, R.color.text2));
    }

    /**
     * If the offset is effectively zero it is cleared and no task runs, so no selection is
     * reported. Otherwise a fresh task fires at once and then every 10 ms.
     */
    private void startScrollTimer() {
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0.0f;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new ScrollTask(handler);
            timer.schedule(scrollTask, 0, 10);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // ready is set in onMeasure; before that the sizes are 0.
        if (!ready) {
            return;
        }
        drawItems(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // Example: height 700 gives max 100 and min about 45.5, so items sit about 127 px apart.
        maxTextSize = viewHeight / 7.0f;
        minTextSize = maxTextSize / 2.2f;

        ready = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Downward drags make the delta positive.
                scrollOffset += event.getY() - lastTouchY;
                // Past half a spacing downward, the previous item becomes centred and one spacing
                // is removed so the picture does not jump. Example with spacing 127: offset 70
                // becomes −57.
                if (scrollOffset > (minTextSize * 2.8f) / 2) {
                    // At the first item in non-loop mode no step is taken, but the offset still
                    // grows with the drag.
                    if (!isLoop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    if (!isLoop) {
                        selectedIndex--;
                    }
                    rotateBackward();
                    scrollOffset -= minTextSize * 2.8f;
                } else if (scrollOffset < (-minTextSize * 2.8f) / 2) {
                    // Stops at the last position; this check does not depend on isLoop.
                    if (selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        break;
                    }
                    if (!isLoop) {
                        selectedIndex++;
                    }
                    rotateForward();
                    scrollOffset += minTextSize * 2.8f;
                }
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                startScrollTimer();
                break;
        }
        // Consuming every event keeps the later move and up events coming to this view.
        return true;
    }

    /**
     * Checked in dispatchTouchEvent; false blocks touches without a redraw.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setData(List<String> items) {
        this.items = items;
        // Starts a quarter of the way into the list. Example: 12 items gives index 3.
        this.selectedIndex = items.size() / 4;
        invalidate();
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * In loop mode, rotates until the chosen item sits at index size/2 so there are items on both
     * sides. Example: 10 items, index 8 gives position −3, and three forward rotations leave it at
     * index 5.
     */
    public void setSelected(int index) {
        this.selectedIndex = index;
        if (isLoop) {
            int position = items.size() / 2 - selectedIndex;
            if (position < 0) {
                for (int i = 0; i < -position; i++) {
                    rotateForward();
                    selectedIndex--;
                }
            } else if (position > 0) {
                for (int i = 0; i < position; i++) {
                    rotateBackward();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    public void setSelected(String text) {
        // Selects the first equal entry; text that is not found leaves the selection unchanged.
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).equals(text)) {
                setSelected(i);
                break;
            }
        }
    }
}
