/*
 * Renders LineChart at 700×300 into a bitmap and checks pixels on and off its line. draw() builds
 * seven points, zero except index 3, and idles 1200 ms for the rise animation before it measures,
 * lays out and draws. lineBlue() matches health_blue within an anti-aliasing tolerance.
 */
package com.zalderen.truewear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.zalderen.truewear.entity.LineChartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineChartTest {

    /** Draws seven points (all zero but one) at 700x300 px once the rise animation has run. */
    private Bitmap draw(float peak) {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        List<LineChartData> data = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LineChartData d = new LineChartData();
            d.setItem(String.valueOf(i));
            d.setPoint(i == 3 ? peak : 0);
            data.add(d);
        }
        chart.setData(data);
        // Idled before drawing, so the rise animation has run and the line is drawn at its final
        // values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 700, 300);
        Bitmap bitmap = Bitmap.createBitmap(700, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTheLineThroughTheGivenValues() {
        // Columns are 100 px wide; with textSize 12 px the zero line is at y 264 and the maximum at y 48,
        // so the segment into the peak at (350, 48) passes (300, 156).
        assertTrue(lineBlue(draw(7000).getPixel(300, 156)));
        // With every point zero, the line lies flat at y 264 and does not reach (300, 156).
        assertFalse(lineBlue(draw(0).getPixel(300, 156)));
        // Fully transparent there: nothing is drawn above a flat zero line.
        assertEquals(Color.TRANSPARENT, draw(0).getPixel(300, 100));
    }

    @Test
    public void anEmptyListAfterDataDrawsTheEmptyWeek() {
        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        LineChartData d = new LineChartData();
        d.setItem("0");
        d.setPoint(5);
        chart.setData(new ArrayList<>(List.of(d)));
        // Replaces data that was already set with an empty list; the view must still draw its
        // empty week.
        chart.setData(new ArrayList<>());
        chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 700, 300);
        Bitmap bitmap = Bitmap.createBitmap(700, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        assertTrue(lineBlue(bitmap.getPixel(300, 264)));   // the empty week's zero line
    }

    /** health_blue #1E88E5, allowing for anti-aliasing. */
    private static boolean lineBlue(int c) {
        // A pixel counts as blue when alpha is above 0xC0 and each colour channel is within 12 of
        // 0x1E, 0x88 and 0xE5.
        return Color.alpha(c) > 0xC0 && Math.abs(Color.red(c) - 0x1E) < 12 && Math.abs(Color.green(c) - 0x88) < 12
                && Math.abs(Color.blue(c) - 0xE5) < 12;
    }
}
