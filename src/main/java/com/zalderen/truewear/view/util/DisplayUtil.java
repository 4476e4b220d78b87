/*
 * Static helpers the custom views use to size their text and themselves in pixels.
 */
package com.zalderen.truewear.view.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

/**
 * Drawing helpers for the custom views.
 */
public class DisplayUtil {

    /** Height of a line of text drawn with paint (descent - ascent). */
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public static int dp2px(Context context, float dp) {
        // Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A String.format pattern with that many decimals: 0 gives "%.0f", 2 gives "%.2f". */
    public static String getPrecisionFormat(int precision) {
        return "%." + precision + "f";
    }

    /** The size a view takes under measureSpec: the exact size, or defaultSize (capped by AT_MOST). */
    public static int measureSize(int measureSpec, int defaultSize) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            return Math.min(defaultSize, size);
        }
        // UNSPECIFIED lands here, so the view takes defaultSize however large it is.
        return defaultSize;
    }
}
