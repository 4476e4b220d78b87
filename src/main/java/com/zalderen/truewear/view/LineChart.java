/*
 * Draws a line chart as a custom view. Each value is scaled against a running maximum, consecutive
 * points are joined by lines over gradient-filled trapezoids, labels are drawn below, and a bitmap
 * icon marks the point at selectedIndex. Colours and sizes come from theme attributes read in the
 * constructor. setData loads the points and starts a one-second animator whose value, held in
 * progress, raises the points from the baseline on each redraw. onDraw lays out from the width and
 * height that onMeasure records, and a value of -1 marks an empty point, drawn at zero in
 * emptyColor.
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

public class LineChart extends View{

    /**
     * Set only in onMeasure and used by onDraw as the layout area.
     */
    private int width, height;
    private float textSize = 12;                        //字体大小
    private float strokeWidth = 2;                      //阴影线画笔宽度
    private float padding = 2;                          //标签和文字直接的距离
    private int textColor;                           //文字颜色
    private int lineColor;                           //线颜色
    private int emptyColor;                          //空数据颜色
    private int fillColor;                           //填充颜色
    /**
     * Number of points onDraw iterates; it must not exceed the length of values or labels.
     */
    private int count = 7;                              //图表上面坐标点组个数，默认七条

    private float[] values;
    private String[] labels;

    private Bitmap icon;
    private Paint labelPaint = new Paint();
    private Paint iconPaint = new Paint();
    private Paint linePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Context context;

    /**
     * An index outside 0..count-1 is allowed and simply draws no icon.
     */
    private int selectedIndex = 0;                      //用户选定的数据
    /**
     * Only ever raised, never lowered, so a later smaller data set is still scaled against the
     * largest value seen so far.
     */
    private float maxValue = 7;                         //默认最大值7，可根据数据动态调整
    /**
     * Stays 0 until setData starts an animation, so every point is drawn on the zero line until
     * then.
     */
    private float progress = 0;                         //渐变控制变量，变化范围0~1
    /**
     * Replaced with a new animator on every setData call.
     */
    public ValueAnimator animator;

    public LineChart(Context context) {
        this(context,null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        textColor = ResourceUtils.getColor(R.color.health_blue);
        lineColor = ResourceUtils.getColor(R.color.health_blue);
        emptyColor = ResourceUtils.getColor(R.color.health_blue);
        fillColor = ResourceUtils.getColor(R.color.health_blue);
        //获得自定义参数
        TypedArray  array = this.context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.LineChart,0,0);
        // Attributes are read by their position in the LineChart styleable array, so reordering
        // that declaration changes which value each call receives; the finally block recycles the
        // array even if a read throws.
        try {
            //字体颜色
            textColor = array.getColor(5,textColor);
            //线条颜色
            lineColor = array.getColor(3,lineColor);
            //空数据线颜色
            emptyColor = array.getColor(4,emptyColor);
            //阴影色块颜色
            fillColor = array.getColor(6,fillColor);

            // Each default is converted from sp or dp to pixels first, so an attribute that is not
            // set still yields a pixel value.
            textSize = array.getDimensionPixelSize(1,
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            textSize, this.context.getResources().getDisplayMetrics()));
            strokeWidth = array.getDimensionPixelSize(0,
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            strokeWidth, this.context.getResources().getDisplayMetrics()));
            padding = array.getDimensionPixelSize(2,
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            padding, this.context.getResources().getDisplayMetrics()));
        } finally {
            array.recycle();
        }
        initPaints();
    }

    /**
     * Builds a fresh linear animator from begin to end each call, and each frame is forwarded to
     * updateProgress.
     */
    private ValueAnimator startAnimation(float begin,float end, long time){
        animator = ValueAnimator.ofFloat(begin,end);
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateProgress(animation);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
        if(!animator.isRunning())
            animator.start();

        return animator;
    }

    private void initPaints(){
        labelPaint.setTextSize(textSize);
        // Labels are drawn with a fully transparent colour, so they are not visible even though
        // drawText is called.
        labelPaint.setColor(Color.TRANSPARENT);

        iconPaint.setTextSize(textSize);
        iconPaint.setColor(lineColor);

        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);     //不应该跟随字体大小
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lineColor);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);      //填充
        fillPaint.setColor(fillColor);

        // Decoded once here and reused for every draw of the selection marker.
        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.blue_icon);//标签符号
    }

    /**
     * Stores the animated fraction and forces a redraw, so onDraw is what turns progress into
     * point heights.
     */
    protected void updateProgress(ValueAnimator animation) {
        progress = (float)animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data, including after setData with an empty list, seven placeholder labels are
        // used: the first point is 0 and the other six are empty.
        if(null == labels) {
            labels = new String[]{"日", "一", "二", "三", "四", "五", "六"};
            values = new float[]{0, -1, -1, -1, -1, -1, -1};
            count = labels.length;
        }
        // Raises maxValue to the largest value so no point is drawn above the top offset of
        // 4*textSize.
        for(int i =0;i< count;i++){
            if(values[i] > maxValue)
                maxValue = values[i];
        }
        // The divide and multiply by maxValue cancel, leaving 4*textSize + height -
        // count*textSize. For example, with textSize 36, height 300 and count 7, zeroY is 144 +
        // 300 - 252 = 192.
        int zeroY = (int)( 4 * textSize + ((height - count * textSize)/maxValue)*maxValue);

        int[] cx = new int[count];
        int[] cy = new int[count];

        canvas.save();
        for (int i = 0; i < count; i++) {
            // width/count is integer division before the half-step offset. With width 700 and
            // count 7 the points fall at 50, 150, 250 and so on.
            cx[i] = (int)((i+0.5)*(width/count));
            // A value of -1 is drawn as 0. With progress 1, a value equal to maxValue sits at
            // 4*textSize and 0 sits at zeroY. While progress climbs from 0 to 1, every point rises
            // from the zero line.
            cy[i] = (int)( 4 * textSize + ((height - count * textSize)/maxValue)*(maxValue-(values[i] == -1?0:values[i])*progress));
            // The gradient spans the full view height with falling alpha (150, then 0x46, then
            // 0x16), so fills are most opaque near the top.
            Shader shader = new LinearGradient(0, 0, 0, getHeight(), new int[]
                    { Color.argb(150, 0x00, 0xc8, 0xfa), Color.argb(0x46,0x00, 0xc8, 0xfa), Color.argb(0x16,0x00, 0xc8, 0xfa) }, null, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
            // Each fill is a closed quadrilateral under the segment from point i-1 to point i,
            // with its base half the padding below zeroY.
            if(i>0){
                Path path = new Path();
                path.moveTo(cx[i-1],zeroY+padding/2);
                path.lineTo(cx[i-1],cy[i-1]);
                path.lineTo(cx[i],cy[i]);
                path.lineTo(cx[i],zeroY+padding/2);
                path.close();
                canvas.drawPath(path,fillPaint);
            }
            // Subtracting textSize/2 roughly centres a single-glyph label under its point, with
            // the baseline one textSize above the bottom edge.
            canvas.drawText(labels[i], (int)(width * (i + 0.5) / count) - textSize / 2f, height - textSize, labelPaint);
        }

        // Lines are drawn after all fills so they sit on top. Each segment takes the colour of its
        // right-hand point, so a segment ending on an empty value uses emptyColor.
        for (int i = 0; i < count; i++) {
            if(values[i] == -1){
                linePaint.setColor(emptyColor);
                iconPaint.setColor(emptyColor);
            }else{
                linePaint.setColor(lineColor);
                iconPaint.setColor(lineColor);
            }
            if(i>0)
                canvas.drawLine(cx[i-1], cy[i-1], cx[i],cy[i], linePaint);
        }

        for (int i = 0; i < count; i++) {
            if(values[i] == -1){
                linePaint.setColor(emptyColor);
                iconPaint.setColor(emptyColor);
            }else{
                linePaint.setColor(lineColor);
                iconPaint.setColor(lineColor);
            }

            // Drawn last so the marker covers the line, centred on the selected point.
            if(i == selectedIndex)
                canvas.drawBitmap(icon, cx[i] - (icon.getWidth() / 2), cy[i] - (icon.getHeight() / 2), iconPaint);//绘制符号
        }
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        width = widthSize;
        //按照宽度动态调整高度，比例3/7
        height = heightSize;
        // Under AT_MOST the height follows the width using integer division first. With width 700
        // the height is 100*3 = 300, and width 705 also gives 300.
        if (heightMode == MeasureSpec.AT_MOST) {
            height = width / 7 * 3;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Arrays are replaced for a non-empty list; an empty one drops them, so onDraw shows the
     * empty week and sets count to match. onDraw relies on count matching the arrays.
     */
    public void setData(List<LineChartData> list){
        count = list.size();
        if(count > 0) {
            labels = new String[count];
            values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = list.get(i).getPoint();
                labels[i] = list.get(i).getItem();
            }
        } else {
            labels = null;
        }

        // Every call restarts progress at 0, so the new points rise from the zero line over 1000
        // ms and remain at full height afterward.
        startAnimation(0,1,1000);
        invalidate();
    }


    /**
     * No range check is made here; an out-of-range position just hides the marker on the next
     * draw.
     */
    public void setSelectPosition(int position){
        selectedIndex = position;
        invalidate();
    }
}
