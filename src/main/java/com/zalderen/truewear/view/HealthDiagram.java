/*
 * Draws integer values as a polyline over a background grid: vertical lines per column in groups
 * of four, a baseline near the bottom, a gradient fill under the curve, point bitmaps at the
 * vertices and a dashed target line. onDraw does nothing without values and otherwise draws the
 * grid, the curve and the overlay in that order. Points are placed from the bottom using gridUnit
 * margins, and zero-height stretches are bridged with one straight segment.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class HealthDiagram extends View {

    /**
     * Horizontal step between values; value i is drawn at x = i × columnWidth.
     */
    private float columnWidth;
    /**
     * Base length for the vertical margins and dash sizes.
     */
    private float gridUnit;
    private List<Integer> values;


    private Paint gridPaint;
    private Paint linePaint;
    private Paint dashPaint;
    private Path fillPath;
    private Paint baselinePaint;
    private Paint fillPaint;

    private Bitmap pointBitmap;

    private float dottedText;
    private int gridColor;
    private int targetColor;

    public HealthDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //绘制背景格子
    public void drawGrid(Canvas canvas){
        // A counter cycles 0..3 per value. 0 draws a full-height solid line, 2 draws a solid line
        // starting 1.5 units down, and 1 and 3 draw dashed lines over that span. Example: eight
        // values give full lines at columns 0 and 4, short ones at 2 and 6, and dashed ones at 1,
        // 3, 5 and 7.
        dashPaint.setColor(gridColor);
        // 每4个数据为一组绘制格子
        int dotted = 0;
        for (int i=0; i < values.size(); i++) {
            if (dotted == 0) {
                canvas.drawLine( i * columnWidth, 0, i * columnWidth, getHeight(), gridPaint);
            }
            if ( dotted == 2 ) {
                canvas.drawLine( i * columnWidth, 1.5f * gridUnit, i * columnWidth, getHeight(), gridPaint);
            }
            if ( dotted == 1 || dotted == 3 ) {

                Path path = new Path();
                path.moveTo( columnWidth * i, 1.5f * gridUnit);
                path.lineTo(columnWidth * i, getHeight());
                // Dashes and gaps are each 0.3 units, with the pattern shifted by 0.1 units.
                DashPathEffect effect = new DashPathEffect(new float[]{gridUnit * 0.3f, gridUnit * 0.3f, gridUnit * 0.3f, gridUnit * 0.3f}, gridUnit * 0.1f);
                dashPaint.setPathEffect(effect);
                canvas.drawPath(path, dashPaint);
            }
            dotted++;
            if (dotted >= 4) {
                dotted = 0;
            }
        }
        // Baseline across the full width, 0.2 units above the bottom.
        canvas.drawLine( 0, getHeight() - 0.2f * gridUnit, getWidth(), getHeight() - 0.2f * gridUnit, baselinePaint);
    }

    //绘制曲线
    public void drawCurve(Canvas canvas){
        //获取坐标及数据调整
        //计算曲线Y方向缩放
        float yScale = (getHeight() - 3 * gridUnit) / (Collections.max(values) - Collections.min(values));
        //曲线渐变填充色
        int[] colors = new int[]{ Color.argb(100, 0, 255, 255),  Color.argb(45, 0, 255, 255),  Color.argb(10, 0, 255, 255)};
        LinearGradient rg = new LinearGradient(0.0f, 0.0f, 0.0f, getHeight(), colors, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(rg);

        // yScale maps the spread max − min onto the height less 3 units, and each point lies at
        // bottom − 1.5 units − value × yScale. Example: height 300, unit 20, values 0..40 give
        // yScale 6, so value 20 sits at y 150.
        float runStartY = 0.0f;
        float runStartX = 0.0f;
        // Non-zero while the next value scales to 0 after truncation. runStartX/Y keep the start
        // of the first skipped segment, so the segment after the run is drawn from there.
        int skipping = 0;
        //绘制曲线
        for (int i = 0; i < values.size() - 1; i++) {
            float startX = columnWidth * i;
            float startY = getHeight() - 1.5f * gridUnit - values.get(i) * yScale;
            float stopX = columnWidth * (i + 1);
            float stopY = getHeight() - 1.5f * gridUnit - values.get(i + 1) * yScale;
            // Example with scaled values 5, 0, 0, 7: segment 0→1 starts the run, 1→2 is skipped,
            // and 2→3 is drawn straight from point 0 to point 3.
            if ((int)(values.get(i + 1) * yScale) == 0 && skipping == 0){
                skipping++;
                runStartY = startY;
                runStartX = startX;
            }
            if ((int)(values.get(i + 1) * yScale) != 0 && skipping != 0){
                skipping = 0;
                startY = runStartY;
                startX = runStartX;
              
            }
            if (skipping == 0) {
                canvas.drawLine(startX, startY, stopX, stopY, linePaint);
                // fillPath gains a vertex for each drawn segment and is closed only on the last
                // one, down to the bottom and back to x 0.
                fillPath.lineTo(startX, startY);
                // A point bitmap marks each segment's start except the first; the last segment
                // also marks its end.
                if (i != 0) {
                    canvas.drawBitmap(pointBitmap, startX - pointBitmap.getWidth() / 2, startY - pointBitmap.getHeight() / 2, null);
                }
                // Reached only if the last segment is drawn, so a series ending in a zero run gets
                // no fill and no end point.
                if (i == values.size() - 2) {
                    fillPath.lineTo(stopX, stopY);
                    fillPath.lineTo(stopX, getHeight());
                    fillPath.lineTo(0, getHeight());
                    fillPath.close();
                    canvas.drawPath(fillPath, fillPaint);
            
                    canvas.drawBitmap(pointBitmap, stopX - pointBitmap.getWidth() / 2, stopY - pointBitmap.getHeight() / 2, null);
                }
            }
        }

        //绘制目标线
        dashPaint.setColor(targetColor);
        Path path = new Path();
        // Target line sits 6.5 units above the bottom, whatever the data.
        path.moveTo(0, getHeight() - 6.5f * gridUnit);
        path.lineTo(getWidth(), getHeight() - 6.5f * gridUnit);
        DashPathEffect effect = new DashPathEffect( new float[]{gridUnit * 0.3f, gridUnit * 0.3f, gridUnit * 0.3f, gridUnit * 0.3f}, gridUnit * 0.1f);
        dashPaint.setPathEffect(effect);
        canvas.drawPath(path, dashPaint);

    }

    public void drawOverlay( Canvas canvas){

    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here also keeps Collections.max/min in drawCurve off an empty list.
        if (values == null || values.size() == 0) return;
        drawGrid(canvas);
        drawCurve(canvas);
        drawOverlay(canvas);
    }



    public float getDottedText() {
        return dottedText;
    }

    public void setDottedText(float dottedText) {
        this.dottedText = dottedText;
    }
}
