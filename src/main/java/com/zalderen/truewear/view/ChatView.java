/*
 * Draws a line chart of a list of float readings, with one point per entry spaced evenly across
 * the width. Around the line it draws a dashed vertical guide per point, a horizontal axis, a
 * gradient fill under the line, a value label per point, a marker image on the selected point and
 * a row of day labels ("1天", "2天", ...) along the top. Data and selection come in through
 * setMilliliter and setSelectPosition. On each pass onDraw recomputes margin, step and a fresh
 * curvePath from the current size, then calls drawDashedGrid, drawCurve and drawDayLabels, which
 * all read those shared fields, so they must not be called before onDraw has set them. Nothing is
 * drawn while the list is null or empty.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalderen.truewear.R;
import com.zalderen.truewear.helper.Logger;

import java.util.Collections;
import java.util.List;

/**
 * 功能描述：一个简单的折线图<br/>
 */

public class ChatView extends View {
    private Paint labelPaint = new Paint();
    private Paint linePaint = new Paint();
    private float viewWidth, viewHeight;
    /**
     * Marker image drawn centred on the selected point. Its size also offsets every value label,
     * including on points that have no marker.
     */
    private Bitmap marker;
    private float dottedText;
    private List<Float> milliliters;
    private float step;
    private int dashColor;
    private Paint dashPaint = new Paint();
    private Paint axisPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Layout unit, one twentieth of the view height. Vertical offsets and dash lengths are all
     * multiples of it.
     */
    private float margin;
    private Path curvePath;
    private int selectPosition;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker = BitmapFactory.decodeResource(getResources(), R.mipmap.blue_icon);
    }

    public float getDottedText() {
        return dottedText;
    }

    public void setDottedText(float dottedText) {
        this.dottedText = dottedText;
    }

    /**
     * Keeps the caller's list as it is and does not redraw. Call invalidate or setSelectPosition
     * afterwards for the change to show.
     */
    public void setMilliliter(List milliliters) {
        this.milliliters = milliliters;
    }

    /**
     * Index of the reading that gets the marker. Values outside 0 to count - 1 simply draw no
     * marker.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        invalidate();//重新启动绘制。
    }

    /**
     * 绘制虚线
     */
    public void drawDashedGrid(Canvas canvas) {
        dashPaint.setColor(dashColor);//设置颜色

        Path path = new Path();
        // path keeps every earlier line, so each drawPath call also redraws the guides already
        // drawn.
        for (int i = 0; i < milliliters.size(); i++) {
            //画竖直的虚线
            path.moveTo(step * i + margin, margin * 1.5F);
            path.lineTo(step * i + margin, getHeight() - margin);
            // Dash lengths follow the margin: a 400 px tall view gives a margin of 20, so dashes
            // are 6 px on and 6 px off, starting 2 px into the pattern.
            DashPathEffect dashEffect = new DashPathEffect(new float[]{margin * 0.3F, margin * 0.3F, margin * 0.3F, margin * 0.3F}, margin * 0.1F);
            dashPaint.setPathEffect(dashEffect);
            canvas.drawPath(path, dashPaint);
        }

        //画出横坐标线
        canvas.drawLine(0, getHeight() - margin * 1.5F, getWidth(), getHeight() - margin * 1.5F, axisPaint);

    }

    public void drawCurve(Canvas canvas) {
        // Scales readings so the largest reaches 70 percent of the plot height. Example: height
        // 400 gives margin 20 and 340 px of room, so with a maximum of 500 the ratio is 340 / 500
        // * 0.7 = 0.476 and a reading of 500 rises 238 px. A maximum of 0 makes this a division by
        // zero.
        float heightRatio = (getHeight() - margin * 3F) / Collections.max(milliliters) * 0.7F;

        // Vertical fill gradient from alpha 150 at the top down to 22 at the bottom; the colours
        // are spread evenly because positions are null.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{
                Color.argb(150, 0, 200, 250),
                Color.argb(70, 0, 200, 250),
                Color.argb(22, 0, 200, 250)},
                null, Shader.TileMode.CLAMP);
        fillPaint.setShader(linearGradient);
        // Runs once per segment, count - 1 times, so a single reading draws no line, label or
        // fill.
        for (int i = 0; i < milliliters.size() - 1; i++) {
            //画线
            Logger.debug("--------------i=" + i);
            float startX = (step) * i + margin;//起始点X的坐标
            // Each point is later shifted down by one margin, so a reading of 0 sits at height -
            // 0.5 * margin, which is 390 for a 400 px view.
            float startY = getHeight() - margin * 1.5F - milliliters.get(i) * heightRatio;//起始点Y的坐标
            float stopX = ((step) * (i + 1) + margin);//终止点
            float stopY = getHeight() - margin * 1.5F - milliliters.get(i + 1) * heightRatio;//终止点Y的坐标
            // The first pass starts curvePath on the first point, so the filled outline begins on
            // the line itself.
            if (i == 0) {
                //移动起始点的位置
                curvePath.moveTo(margin, getHeight() - margin * 1.5F - milliliters.get(0) * heightRatio + margin);
            }

            //画起始点到终止点的所有连线
            canvas.drawLine(startX, startY + margin, stopX, stopY + margin, linePaint);

            //添加每一个结点
            curvePath.lineTo(startX, startY + margin);

            //画上选中的图片
            if (i == selectPosition) {
                Logger.debug(selectPosition + "=======================================" + i);
                //画上图片
                canvas.drawBitmap(marker, startX - (marker.getWidth() / 2), startY - (marker.getHeight() / 2) + margin, null);

            }

            // Below, each start point's value is drawn with its baseline at the marker's top edge,
            // so the text sits just above the point.
            Log.w("drawBitmap", "" + milliliters.size());
            //画出图片的文字
            canvas.drawText("" + String.valueOf(milliliters.get(i)), startX - (marker.getWidth() / 2), startY - (marker.getHeight() / 2) + margin, labelPaint);

            // The last segment also handles the end point: it draws its marker and label, then
            // closes curvePath down the right side and back along the bottom of the view, so the
            // fill covers the area under the line.
            if (i == milliliters.size() - 2) {
                //将终点也画上
                if (milliliters.size() - 1 == selectPosition) {
                    //画上图片
                    canvas.drawBitmap(marker, stopX - (marker.getWidth() / 2), stopY - (marker.getHeight() / 2) + margin, null);
                }

                curvePath.lineTo(stopX, stopY + margin);
                //画完后关闭
                curvePath.lineTo(stopX, getHeight());
                curvePath.lineTo(margin, getHeight());

                curvePath.close();
                canvas.drawPath(curvePath, fillPaint);

                //画上图片文字
                canvas.drawText("" + String.valueOf(milliliters.get(i + 1)), stopX - (marker.getWidth() / 2), stopY - (marker.getHeight() / 2) + margin, labelPaint);
            }

        }
    }

    /**
     * 绘制日期
     */
    public void drawDayLabels(Canvas canvas) {
        // Draws one label per reading, at y = margin, each half a margin left of its point's x.
        int length = milliliters.size();
        for (int i = 0; i < length; i++) {
            textPaint.setStrokeWidth(margin * 0.4F);
            // i + 1 is added before the text is joined, so index 0 reads "1天", not "01天".
            canvas.drawText(i + 1 + "天", margin / 2F + step * i, margin * 1F, textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This guard also keeps Collections.max in drawCurve away from an empty list, where it
        // would throw.
        if (milliliters == null || milliliters.size() == 0) {
            Log.w("onDraw()", "为空");
        } else {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            // The layout unit and the point spacing follow the view's size; the curve starts anew.
            margin = viewHeight / 20;
            // Example: a 300 by 400 px view with seven readings gives margin 20 and a step of 260
            // / 7 ≈ 37.1, so points run from x 20 to about 242.9.
            step = (viewWidth - margin * 2) / milliliters.size();
            // A new path each pass, because drawCurve appends to it and keeping the old one would
            // carry over the previous points.
            curvePath = new Path();

            //画虚线
            drawDashedGrid(canvas);
            //绘制曲线
            drawCurve(canvas);
            //绘制日期
            drawDayLabels(canvas);
        }

    }

}
