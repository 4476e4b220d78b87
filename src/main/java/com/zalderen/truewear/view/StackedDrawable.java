/*
 * Splits its bounds into cells according to the count, then draws each picture clipped to its
 * cell. Only the first four are drawn, and an empty list draws nothing.
 */
package com.zalderen.truewear.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Up to four pictures in one square: one fills it, two share it side by side, three or four
 * take its quarters (the first of three then fills the left half).
 */
public class StackedDrawable extends Drawable {
    private final List<Drawable> drawables;

    public StackedDrawable(List<Drawable> drawables) {
        // The list is kept as given, so later changes to it show at the next draw.
        this.drawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int n = Math.min(4, drawables.size());
        int w = b.width(), h = b.height();
        for (int i = 0; i < n; i++) {
            Rect r;
            if (n == 1) {
                r = new Rect(0, 0, w, h);
            } else if (n == 2) {
                r = new Rect(i * w / 2, 0, (i + 1) * w / 2, h);
            } else if (n == 3 && i == 0) {
                r = new Rect(0, 0, w / 2, h);
            } else {
                int cell = n == 3 ? i + 1 : i;
                // A cell's column is cell % 2 and its row is cell / 2; with four pictures in
                // 100x100, the last gets (50,50)-(100,100).
                r = new Rect((cell % 2) * w / 2, (cell / 2) * h / 2, (cell % 2 + 1) * w / 2, (cell / 2 + 1) * h / 2);
            }
            r.offset(b.left, b.top);
            canvas.save();
            canvas.clipRect(r);
            Drawable d = drawables.get(i);
            // Each picture becomes a square of the cell's longer side, centred on the cell and
            // clipped to it. A 50x100 cell gets (-25,0)-(75,100), which crops the sides.
            int side = Math.max(r.width(), r.height());
            int left = r.centerX() - side / 2, top = r.centerY() - side / 2;
            d.setBounds(left, top, left + side, top + side);
            d.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
