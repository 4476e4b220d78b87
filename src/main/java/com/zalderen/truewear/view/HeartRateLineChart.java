/*
 * Draws an animated area-and-line chart, with a shaded strip under each segment, lines between the
 * points and an icon on the selected point. Without data it shows seven weekday placeholders.
 * setData copies points from LineChartData and starts a one-second animator whose progress scales
 * every value up from the baseline, redrawing on each frame. A value of -1 marks a missing point:
 * it is plotted as 0 and the segment into it uses lightColor.
 */
package com.zalderen.truewear.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zalderen.truewear.R;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.entity.LineChartData;

import java.util.List;

public class HeartRateLineChart extends View {

    /** 周数据 */
    private float[] values;
    /** 周标签 */
    private String[] labels;
    /** 数据条数 */
    private int count = 7;

    /** 字大小 */
    private float textSize = 12;
    /** 字颜色 */
    private int textColor = ResourceUtils.getColor(R.color.heart_red);
    /** 绘制线粗细 */
    private float strokeWidth = 2;
    /** 绘制点粗细 */
    private float pointSize = 2;
    /** 字 */
    private Paint textPaint = new Paint();
    /** 线 */
    private Paint linePaint = new Paint();
    /** 面 */
    private Paint fillPaint = new Paint();

    /**
     * Paint used for the selected-point icon; its colour follows that point's dark or light state.
     */
    private Paint labelPaint = new Paint();
    /** 尺寸 */
    private int viewWidth;
    private int viewHeight;
    /**
     * Decoded once in initPaints and centred on the selected point.
     */
    private Bitmap icon;
    /** 深色 */
    private int darkColor = ResourceUtils.getColor(R.color.heart_red);
    /** 浅色 */
    private int lightColor = ResourceUtils.getColor(R.color.heart_red);
    /** 面颜色 */
    private int shapeColor = ResourceUtils.getColor(R.color.heart_red);
    private Context context;
    /**
     * Only this index gets the icon; an index outside 0..count−1 shows none.
     */
    private int selectPosition = 0;
    public ValueAnimator animator;
    /**
     * Top of the y range; it starts at 7 and only grows as larger values are seen in onDraw, never
     * shrinking when data changes.
     */
    private float maxValue = 7;
    /**
     * Fraction multiplied into every value; it stays 0 until an animation runs, leaving all points
     * on the baseline.
     */
    private float animProgress = 0;

    public HeartRateLineChart(Context context) {
        this(context, null);
    }

    public HeartRateLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads colours and sizes from the LineChart styleable by index and falls back to the field
     * defaults, converted from sp (text, stroke) or dp (point) to whole pixels. The array is
     * recycled even if a read throws.
     */
    public HeartRateLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineChart, 0, 0);
        try {
            textColor = typedArray.getColor(5, textColor);

            darkColor = typedArray.getColor(3, darkColor);
            lightColor = typedArray.getColor(4, lightColor);
            shapeColor = typedArray.getColor(6, shapeColor);

            textSize = //
                    typedArray.getDimensionPixelSize(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, this.context.getResources()
                            .getDisplayMetrics()));
            strokeWidth = typedArray.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, strokeWidth, this.context.getResources()
                    .getDisplayMetrics()));
            pointSize = typedArray.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pointSize, this.context.getResources()
                    .getDisplayMetrics()));

        } finally {
            typedArray.recycle();
        }

        initPaints();
    }

    /**
     * A fresh animator is never running, so it always starts. REVERSE has no effect without a
     * repeat count. The progress animates from begin to end over durationMillis.
     */
    private ValueAnimator startAnimation(float begin, float end, long durationMillis) {
        animator = ValueAnimator.ofFloat(begin, end);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // Each frame stores the animated value and invalidates, so onDraw repaints with the new
        // progress.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress(animation);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        if (!animator.isRunning()) {
            animator.start();
        }
        return animator;
    }

    /**
     * Must run after the attributes are resolved. The fill colour is later overridden by the
     * gradient shader set in onDraw.
     */
    private void initPaints() {
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(darkColor);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(darkColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(shapeColor);
        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.red_icon);
    }

    protected void updateProgress(ValueAnimator animation) {
        animProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Placeholder week: the first value is 0 and the rest are -1 (missing).
        if (labels == null) {
            labels = new String[]{"日", "一", "二", "三", "四", "五", "六"};
            values = new float[]{0, -1, -1, -1, -1, -1, -1};
            count = labels.length;
        }

        // Because maxValue starts at 7, smaller data never reach the top. Example: a peak of 5
        // reaches 5/7 of the band.
        for (int i = 0; i < count; i++) {
            if (values[i] > maxValue) {
                maxValue = values[i];
            }
        }
        int textX = (int) (viewWidth / count * 0.5 - textSize / 2);
        // maxValue cancels out, leaving viewHeight − count × textSize + 4 × textSize. Example:
        // height 300, textSize 30, count 7 gives 90 + 120 = 210.
        int baseLine = (int) (maxValue * ((viewHeight - count * textSize) / maxValue) + textSize * 4);
        int[] pointX = new int[count];
        int[] pointY = new int[count];
        canvas.save();
        for (int i = 0; i < count; ++i) {
            // Each point sits in the middle of its slot; viewWidth / count is integer division.
            // Example: width 700, count 7 gives x = 50, 150, …
            pointX[i] = (int) ((i + 0.5) * (viewWidth / count));
            // Measured down from 4 × textSize over a band of viewHeight − count × textSize.
            // Example with the numbers above and maxValue 10: value 5 at progress 1 gives (10 − 5)
            // × 9 + 120 = 165.
            pointY[i] = (int) ((maxValue - (values[i] == -1 ? 0 : values[i]) * animProgress) * ((viewHeight - count * textSize) / maxValue) + textSize * 4);

            //面填充色
            int[] colors = new int[]{Color.argb(255, 237, 128, 139)
                    , Color.argb(176, 233, 140, 140)
                    , Color.argb(163, 236, 163, 163)
            };
            LinearGradient rg = new LinearGradient(0.0f, 0.0f, 0.0f, getHeight(), colors, null, Shader.TileMode.CLAMP);
            fillPaint.setShader(rg);

            // Each pair of neighbours gets a closed quad from the baseline (plus half the point
            // size) up to both points, so the strips together fill the area under the line.
            if (i > 0) {
                Path path = new Path();
                path.moveTo(pointX[i - 1], baseLine + pointSize / 2);
                path.lineTo(pointX[i - 1], pointY[i - 1]);
                path.lineTo(pointX[i], pointY[i]);
                path.lineTo(pointX[i], baseLine + pointSize / 2);
                path.close();
                canvas.drawPath(path, fillPaint);
            }
        }
        // Each segment takes the colour of its end point, so a segment into a -1 value uses
        // lightColor.
        for (int i = 0; i < count; i++) {
            if (values[i] == -1) {
                linePaint.setColor(lightColor);
                labelPaint.setColor(lightColor);
            } else {
                linePaint.setColor(darkColor);
                labelPaint.setColor(darkColor);
            }
            if (i > 0) {
                canvas.drawLine(pointX[i - 1], pointY[i - 1], pointX[i], pointY[i], linePaint);
            }
        }
        for (int i = 0; i < count; i++) {
            if (values[i] == -1) {
                linePaint.setColor(lightColor);
                labelPaint.setColor(lightColor);
            } else {
                linePaint.setColor(darkColor);
                labelPaint.setColor(darkColor);
            }
            // Only the selected index draws the icon, centred on its point.
            if (i == selectPosition) canvas.drawBitmap(icon, pointX[i] - icon.getWidth() / 2, pointY[i] - icon.getHeight() / 2, labelPaint);// 画点
        }

        canvas.restore();
    }

    /**
     * Takes the parent's size as given, except that an AT_MOST height becomes width / 7 × 3 in
     * integer steps. Example: width 700 gives 300, and width 100 gives 42.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        viewWidth = width;
        viewHeight = height;

        if (heightMode == MeasureSpec.AT_MOST) {
            // 高 = 宽 / 7 * 3
            viewHeight = viewWidth / 7 * 3;
        }
        this.setMeasuredDimension(viewWidth, viewHeight);
    }


    /**
     * 设置周数据
     *
     * @param weekFlows 周数据
     */
    public void setData(List<LineChartData> weekFlows) {
        // An empty list sets count to 0 and leaves the earlier arrays, so nothing is plotted
        // unless no data was ever set, in which case onDraw's placeholders bring count back to 7.
        // Every call restarts the rise from the baseline.
        this.count = weekFlows.size();
        if (count > 0) {
            labels = new String[count];
            values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = weekFlows.get(i).getPoint();
                labels[i] = weekFlows.get(i).getItem();
            }
        }
        startAnimation(0.0f, 1.0f, 1000);
        invalidate();
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        invalidate();
    }

    /**
     * linePaint and labelPaint take darkColor and lightColor on every draw, so this shows after
     * the invalidate.
     */
    public void setDarkColor(int darkColor) {
        this.darkColor = darkColor;
        invalidate();
    }

    public void setLightColor(int lightColor) {
        this.lightColor = lightColor;
        invalidate();
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
        invalidate();
    }
}
