/*
 * Renders ChatView into a bitmap using native graphics and checks where the area under its curve
 * is filled. Three values are drawn at 600×400.
 */
package com.zalderen.truewear.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatViewTest {

    @Test
    public void drawsTheCurveAcrossTheView() {
        ChatView chart = new ChatView(RuntimeEnvironment.getApplication(), null);
        chart.setMilliliter(Arrays.asList(100f, 300f, 200f));
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // With points at x 20, 206.7 and 393.3, x 300 falls under the curve and x 500 lies past
        // its last point.
        chart.draw(new Canvas(bitmap));
        // Margin 20 and step 560 / 3: the fill under the curve runs from x 20 to x 393.
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(300, 390));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(500, 390));
    }
}
