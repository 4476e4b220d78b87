/*
 * Draws a circular progress ring with a white inner disc and up to four centred text lines: a
 * current count, a time, a target title and a target count. init reads the CircleProgressBar
 * attributes for text, colours, sizes, strokes, angles and animation time, then builds the paints
 * and animates toward the starting value. onSizeChanged fixes the radius, centre, arc rectangle,
 * text baselines and the sweep-gradient shader. onDraw draws the disc, then the texts, with the
 * count and time pushed a quarter further down the view, then the background and progress arcs
 * rotated to startAngle. setValue animates progressFraction, the share of maxValue, and each frame
 * redraws.
 */
package com.zalderen.truewear.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zalderen.truewear.R;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.view.util.DisplayUtil;

/**
 * 功能描述：一个环形进度条<br/>
 */

@SuppressWarnings("unused")
public class CircleProgressRed extends View {

    /**
     * 所有的文本字符串
     */
    private CharSequence currentSetps;//当前的步数
    private CharSequence time;//这是时间
    private CharSequence targetTitle;//这是目标
    /**
     * Target count text, drawn below the target title and only while targetTitle is non-null.
     */
    private CharSequence setpCount;
    /**
     * ... 进度条的初始值及最大值
     */
    private float value;//圆环进度条的进度progress值[默认为50]
    private float maxValue;//圆环进度条的最大值[默认为100]

    /**
     * ... 圆环的半径
     */
    private float radius;   //圆环的半径

    /**
     * ... 进度条前景和背景的画笔
     */
    private Paint progressPaint;    //进度条前景画笔
    private Paint backgroundPaint;  //进度条背景画笔

    /**
     * ... 渲染进度条的渐变颜色
     *
     * @see SweepGradient
     */
    private int[] gradientColors = {Color.WHITE, Color.WHITE
            , Color.WHITE};    //设置圆弧的颜色数组

    /**
     * ... 进度条的前景圆弧和背景圆弧的宽度
     */
    private float strokeWidth;          //设置圆弧前景圆弧的描边宽度[默认12]
    private float backgroundStrokeWidth;//设置圆弧背景的描边宽度[默认12]

    private float startAngle;//起始角度[默认为270]
    private float sweepAngle;//扫过角度[默认为360]

    /**
     * ... 上下标签文本相对半径的偏移比例
     */
    private float labelRatio;

    /**
     * ... 开发时辅助计算的变量
     *
     * @see ValueAnimator
     */
    private int defaultSize;
    /**
     * Arc bounds used by both drawArc calls; onSizeChanged sets them to the radius plus half the
     * wider stroke.
     */
    private RectF arcRect;
    /**
     * Refreshed from the measured size in every onDraw; the height sets the target count's
     * distance below its title.
     */
    private float measuredWidth, measuredHeight;
    private SweepGradient sweepShader;

    private TextPaint currentSetpsPaint, timePaint, targetPaint, setpPaint;

    /**
     * ... 动画相关的本地成员变量
     */
    private int precision;               //精准度
    private String numberFormat;         //进度百分比字符串格式化模板
    private ValueAnimator animator;
    /**
     * Zero until the first frame, so the opening animation grows from an empty ring; only the
     * update listener writes it.
     */
    private float progressFraction;//当前进度占最大值的比例
    private long animTime;   //进度条的动画时间

    /**
     * ... 圆环中间的、时间、目标、步数文本的坐标数据
     */
    private float currentSetpsY;         //当前步数绘制文本的y坐标
    private float timeY;//时间的y坐标
    private float targetY;//目标的y坐标
    /**
     * Centre point in whole pixels, set in onSizeChanged, so an odd width such as 301 yields 150.
     */
    private Point center;//圆点

    private boolean antiAlias;            //是否抗锯齿

    //步数相关
    private float currentSetpsTextSize;
    private float timeTextSize;
    private float targetTextSize;
    private float setpTextSize;
    private int currentSetpsColor;
    private int timeColor;
    private int targetColor;
    private int setpColor;
    private int backgroundColor;
    private int titleColor;
    private float titleTextSize;

    private Context context;

    public CircleProgressRed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 获取文本高度的一半
     */
    private float getTextHalfHeight(Paint paint) {
        // Half the font height DisplayUtil reports for this paint; added to a line's y so the text
        // is centred on it.
        return DisplayUtil.getFontHeight(paint) / 2.0F;
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        //-------------------------------------------------------------------------------------
        timePaint = new TextPaint();
        timePaint.setAntiAlias(antiAlias);              //设置抗锯齿效果
        timePaint.setTextSize(timeTextSize);            //设置给定文本的尺寸
        timePaint.setColor(timeColor);                  //设置给定文本的颜色
        timePaint.setTextAlign(Paint.Align.CENTER);     //设置给定文本的对齐方式居中对齐

        //--------------------------------------------------------------------------------------
        currentSetpsPaint = new TextPaint();
        currentSetpsPaint.setAntiAlias(antiAlias);
        currentSetpsPaint.setTextSize(titleTextSize);   //这里用的是标题的尺寸
        currentSetpsPaint.setColor(titleColor);                 //同上
        currentSetpsPaint.setTypeface(Typeface.DEFAULT_BOLD);   //setTypeface()是设置或者清除字体样式
        currentSetpsPaint.setTextAlign(Paint.Align.CENTER);      //设置给定文本的对齐方式

        //--------------------------------------------------------------------------------------
        targetPaint = new TextPaint();
        targetPaint.setAntiAlias(antiAlias);
        targetPaint.setTextSize(targetTextSize);//设置给定文本的尺寸
        targetPaint.setColor(targetColor);
        targetPaint.setTextAlign(Paint.Align.CENTER);

        //--------------------------------------------------------------------------------------
        targetPaint = new TextPaint();
        targetPaint.setAntiAlias(antiAlias);
        targetPaint.setTextSize(targetTextSize);
        targetPaint.setColor(targetColor);
        targetPaint.setTextAlign(Paint.Align.CENTER);

        //--------------------------------------------------------------------------------------
        setpPaint = new TextPaint();
        setpPaint.setAntiAlias(antiAlias);
        setpPaint.setTextSize(targetTextSize);
        setpPaint.setColor(targetColor);
        setpPaint.setTextAlign(Paint.Align.CENTER);

        //--------------------------------------------------------------------------------------
        setpPaint = new TextPaint();
        setpPaint.setAntiAlias(antiAlias);
        setpPaint.setTextSize(currentSetpsTextSize);
        setpPaint.setColor(currentSetpsColor);
        setpPaint.setTextAlign(Paint.Align.CENTER);

        //--------------------------------------------------------------------------------------
        progressPaint = new Paint();                   //初始化带圆弧进度条的画笔
        // No plain colour is given; updateShader later attaches a sweep gradient that colours this
        // paint.
        progressPaint.setAntiAlias(antiAlias);
        progressPaint.setStyle(Paint.Style.STROKE);          //画笔风格：描边
        progressPaint.setStrokeWidth(strokeWidth);           //设置圆弧前景圆弧的描边宽度
        progressPaint.setStrokeCap(Paint.Cap.ROUND);         //Cap.ROUND : 线冒为头部外切的半圆

        backgroundPaint = new Paint();                 //初始化圆弧背景画笔
        backgroundPaint.setAntiAlias(antiAlias);       //设置抗锯齿效果
        backgroundPaint.setColor(backgroundColor);     //设置圆弧背景的颜色
        backgroundPaint.setStyle(Paint.Style.STROKE);  //风格 : 描边
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth); //设置圆弧背景的描边宽度
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);         //Cap.ROUND : 线冒为头部向外凸出的半圆
    }

    /**
     * 开始动画
     *
     * @param from     progress的动画起始值(0~1f)
     * @param to       progress的动画结束值(0~1f)
     * @param animTime 动画时间
     */
    private void animateTo(float from, float to, long animTime) {
        // Animates the fraction, not the value. Value is derived as fraction * maxValue on each
        // frame, so 0 to 0.5 with max 100 ends at 50, and getValue returns in-between numbers
        // while running. A running animation is cancelled so only the newest target is drawn.
        animator.cancel();
        animator = ValueAnimator.ofFloat(from, to);     //生成属性值变化的动画
        animator.setDuration(animTime);                 //设置动画时间
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames deliver boxed Float values between from and to, kept as the fraction
                // drawProgressArc reads.
                progressFraction = (float) animation.getAnimatedValue();
                value = progressFraction * maxValue;
                // Each frame requests onDraw so the arc tracks the animation.
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Sets up the default size, animator, arc rectangle and centre first; the calls below depend
     * on them in the order shown.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        //--全局默认尺寸为150dp，实际会根据layout_width和layout_height而变
        defaultSize = DisplayUtil.dp2px(this.context, 150f);
        //--动画控制器
        animator = new ValueAnimator();
        //--圆弧所建构的矩形[在变更尺寸时计算具体的数值]
        arcRect = new RectF();
        //--圆心点
        center = new Point();

        // Must run before initPaints, which reads the sizes, colours and anti-alias flag stored
        // here.
        readAttributes(attrs);
        initPaints();
        // Needs maxValue, animTime and the animator, so it comes last; with defaults of 50 and 100
        // it sweeps to half the ring over 1000 ms.
        setValue(value);
    }

    /**
     * 1.绘制圆环中间的文本<br />
     * 2.TextPaint的绘制有点特殊   y=>文本的底部的所在直线，x=>文本的中间，不是左侧，切记！！<br>
     */
    private void drawTexts(Canvas canvas) {
        //绘制当前步数
        if (currentSetps != null) {
            // Lifts the baseline by the stroke, then scales its distance from the top by 5/4. A
            // count y of 160 with stroke 12 becomes 148 * 1.25 = 185.
            canvas.drawText(currentSetps.toString(), center.x, (currentSetpsY - strokeWidth) * 5 / 4, currentSetpsPaint);
        }
        //绘制时间
        if (time != null) {
            // The time line is scaled the same way: a timeY of 120 with stroke 12 becomes 108 *
            // 1.25 = 135. The target lines below are not scaled.
            canvas.drawText(time.toString(), center.x, (timeY - strokeWidth) * 5 / 4, timePaint);
        }
        //绘制目标
        if (targetTitle != null) {
            canvas.drawText(targetTitle.toString(), center.x, targetY - strokeWidth, targetPaint);
        }
        //绘制目标值
        if (targetTitle != null && setpCount != null) {
            // Drawn with the title's paint, one sixth of the view height under the title: 50 px
            // for a 300 px view.
            canvas.drawText(setpCount.toString(), center.x, targetY + measuredHeight / 6 - strokeWidth, targetPaint);

        }


    }

    /**
     * 读取布局中配置的属性
     */
    private void readAttributes(AttributeSet attrs) {
        // Defaults below apply to attributes the layout leaves out; the array stays in use until
        // recycle closes this method.
        TypedArray attr = context.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar);

        antiAlias = attr.getBoolean(R.styleable.CircleProgressBar_antiAlias, true);
        time = attr.getString(R.styleable.CircleProgressBar_textTime);
        timeColor = attr.getColor(R.styleable.CircleProgressBar_textTimeColor, Color.BLACK);
        timeTextSize = attr.getDimension(R.styleable.CircleProgressBar_textTimeSize, 15f);
        // The initial target only; init animates toward it through setValue.
        value = attr.getFloat(R.styleable.CircleProgressBar_value, 50);
        maxValue = attr.getFloat(R.styleable.CircleProgressBar_maxValue, 100);
        precision = attr.getInt(R.styleable.CircleProgressBar_precision, 0);
        numberFormat = DisplayUtil.getPrecisionFormat(precision);
        titleColor = attr.getColor(R.styleable.CircleProgressBar_titleColor, Color.BLACK);
        titleTextSize = attr.getDimension(R.styleable.CircleProgressBar_titleSize, 15f);
        targetTitle = attr.getString(R.styleable.CircleProgressBar_textTarget);
        targetColor = attr.getColor(R.styleable.CircleProgressBar_textTargetColor, Color.BLACK);
        targetTextSize = attr.getDimension(R.styleable.CircleProgressBar_textTargetSize, 30f);
        currentSetps = attr.getString(R.styleable.CircleProgressBar_textCurrenSetps);
        currentSetpsColor = attr.getColor(R.styleable.CircleProgressBar_textSetpCountColor, Color.BLACK);
        currentSetpsTextSize = attr.getDimension(R.styleable.CircleProgressBar_textSetpCountSize, 30f);
        setpCount = attr.getString(R.styleable.CircleProgressBar_textSetpCount);
        //目标步数字体大小
        setpColor = attr.getColor(R.styleable.CircleProgressBar_textSetpCountColor, Color.BLACK);
        setpTextSize = attr.getDimension(R.styleable.CircleProgressBar_textSetpCountSize, 30f);
        //圆弧宽度
        strokeWidth = attr.getDimension(R.styleable.CircleProgressBar_strokeWidth, 12);
        // Degrees. 270 rotates angle 0 to the top with arcs running clockwise, and 360 spans a
        // full circle.
        startAngle = attr.getFloat(R.styleable.CircleProgressBar_startAngle, 270);
        sweepAngle = attr.getFloat(R.styleable.CircleProgressBar_sweepAngle, 360);
        backgroundColor = attr.getColor(R.styleable.CircleProgressBar_backgroundColor,
                ResourceUtils.getColor(R.color.white));
        backgroundStrokeWidth = attr.getDimension(R.styleable.CircleProgressBar_backgroundWidth, 12);
        // Share of the radius that separates the time line above the centre and the target line
        // below it.
        labelRatio = attr.getFloat(R.styleable.CircleProgressBar_labelRatio, 0.33f);
        // Animation length in milliseconds, read as an int.
        animTime = attr.getInt(R.styleable.CircleProgressBar_animTime, 1000);

        //--圆环的画笔的渐变色
        int arrayId = attr.getResourceId(R.styleable.CircleProgressBar_gradientColors, 0);
        // No gradientColors attribute yields 0 here and leaves the white defaults in place.
        if (0 != arrayId) {
            try {
                final int[] colorArray = getResources().getIntArray(arrayId);
                // With an empty array the id is taken as one colour, which is used for both
                // gradient stops.
                if (colorArray.length == 0) {
                    int singleColor = getResources().getColor(arrayId);
                    gradientColors = new int[]{singleColor, singleColor};
                } else if (colorArray.length == 1) {
                    // A single colour is doubled because SweepGradient needs at least two.
                    gradientColors = new int[]{colorArray[0], colorArray[0]};
                } else {
                    gradientColors = colorArray;
                }
            } catch (Resources.NotFoundException e) {
                // The rethrown exception carries only this message.
                throw new Resources.NotFoundException("the give resource not found.");
            }
        }
        attr.recycle(); //用完即释放，达到复用的效果
    }

    /**
     * 更新到扫描渐变类型，同时给予对应的当前着色器<br/>
     */
    private void updateShader() {
        // Evenly spaced colours around the centre, with null positions. The canvas rotation in
        // drawProgressArc starts them at startAngle. The centre is 0,0 until onSizeChanged has
        // run.
        sweepShader = new SweepGradient(center.x, center.y, gradientColors, null);
        progressPaint.setShader(sweepShader);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 带圆弧的进度条绘制<br/>
     */
    private void drawProgressArc(Canvas canvas) {
        canvas.save();

        // Degrees of progress: a fraction of 0.5 with a sweep of 360 gives 180.
        final float progressSweep = sweepAngle * progressFraction;
        // The rotation about the centre turns both arcs and the shader together.
        canvas.rotate(startAngle, center.x, center.y);

        //绘制圆弧的背景
        final float backSweep = sweepAngle - progressSweep + 2;
        // The background runs from the end of the progress span for the remaining angle plus 2.
        // With 180 degrees of progress it covers 180 to 362, and the progress arc covers 2 to 182.
        canvas.drawArc(arcRect, progressSweep, backSweep, false, backgroundPaint);
        //绘制圆弧的进度
        canvas.drawArc(arcRect, 2, progressSweep, false, progressPaint);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //测量控件的宽高
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        //绘制在圆的里面的圆
        Paint backCirclePaint = new Paint();
        backCirclePaint.setColor(Color.WHITE);
        backCirclePaint.setAntiAlias(true);

        // White disc under the text, radius half the height minus twice the stroke: 126 for a 300
        // px view with a 12 px stroke. Drawing it first keeps the text and arcs visible on top.
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, measuredHeight / 2 - strokeWidth * 2, backCirclePaint);
        //绘制文本
        drawTexts(canvas);

        //绘制圆弧进度
        drawProgressArc(canvas);
    }

    /**
     * 本控件的默认尺寸为{@link #defaultSize}<br/>
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces what super.onMeasure set with DisplayUtil.measureSize results for each spec,
        // given defaultSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //默认的话，大小为defaultSize
        setMeasuredDimension(DisplayUtil.measureSize(widthMeasureSpec, defaultSize)
                , DisplayUtil.measureSize(heightMeasureSpec, defaultSize));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //根据圆弧的最大宽度和padding,算出真实的半径
        float maxStrokeWidth = Math.max(strokeWidth, backgroundStrokeWidth);
        // Integer arithmetic: the stroke is cast before doubling and Math.min takes ints, so the
        // halving truncates. A 300 by 300 view with stroke 12 gives 138, and a width of 299 gives
        // 137.
        radius = Math.min((w - getPaddingLeft() - getPaddingRight() - (int) maxStrokeWidth * 2),
                (h - getPaddingTop() - getPaddingBottom() - (int) maxStrokeWidth * 2)) / 2;
        center.x = w / 2;   //圆心的x坐标为当前View的中心
        center.y = h / 2;   //圆心的y坐标为当前View的中心

        // The radius plus half the wider stroke; centre 150, radius 138 and stroke 12 give bounds
        // of 6 to 294, so the stroke reaches the view's edge.
        arcRect.left = center.x - radius - maxStrokeWidth / 2f;
        arcRect.top = center.y - radius - maxStrokeWidth / 2f;
        arcRect.right = center.x + radius + maxStrokeWidth / 2f;
        arcRect.bottom = center.y + radius + maxStrokeWidth / 2f;

        // Count on the centre, time above and target below by radius * labelRatio, about 45.5 px
        // for radius 138 and ratio 0.33, each shifted by half its text height.
        currentSetpsY = center.y + getTextHalfHeight(currentSetpsPaint);
        timeY = center.y - radius * labelRatio + getTextHalfHeight(timePaint);
        targetY = center.y + radius * labelRatio + getTextHalfHeight(targetPaint);

        // Rebuilt here because the shader is anchored on the centre just computed.
        updateShader();
    }

    /**
     * 获取当前进度动画的时间<br/>
     */
    public long getAnimTime() {
        return animTime;
    }

    /**
     * 获取步数当前的数量<br/>
     */
    public CharSequence getCurrentSetps() {
        return currentSetps;
    }


    /**
     * 获取用于绘制{@link #progressPaint}的扫描渐变着色器的颜色数组<br/>
     */
    public int[] getGradientColors() {
        // Hands back the stored array, not a copy.
        return gradientColors;
    }

    /**
     * 获取此类支持的最大进度值<br/>
     */
    public float getMaxValue() {
        return maxValue;
    }

    /**
     * 获取数值格式化时设定的小数部分位数<br/>
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * 获取当前步数目标数量字符串CharSequence<br/>
     */
    public CharSequence getSetpCount() {
        return setpCount;
    }

    public CharSequence getTargetTitle() {
        return targetTitle;
    }

    public CharSequence getTime() {
        return time;
    }

    /**
     * 获取当前的进度[大小]<br/>
     */
    public float getValue() {
        return value;
    }

    /**
     * 设定一个动画时间(millis毫秒),此时间用来控制当value值发生变化时，整个进度动画的时长 <br>
     *
     * @param animTime 进度动画时间
     */
    public void setAnimTime(long animTime) {
        // The new duration is used from the next setValue; a running animation is unaffected.
        this.animTime = animTime;
    }

    /**
     * 向控件的中部、也就是圆弧内部添加当前的步数string<br/>
     *
     * @param currentSetps 当前步数字符串
     */
    public void setCurrentSetps(CharSequence currentSetps) {
        this.currentSetps = currentSetps;
        // Redraws at once, unlike the time, target title and target count setters.
        invalidate();
    }

    /**
     * 设置{@link #progressPaint}的渐变颜色<br/>
     *
     * @param gradientColors 渐变颜色组
     */
    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        // The shader is rebuilt but nothing is invalidated, so the colours change on the next
        // draw. Fewer than two colours makes SweepGradient throw here.
        updateShader();
    }

    /**
     * 更新当前最大支持的进度数量<br/>
     *
     * @param maxValue 最大进度
     */
    public void setMaxValue(float maxValue) {
        // Leaves progressFraction alone, so the ring holds still until setValue; frames of a
        // running animation compute value with the new maximum.
        this.maxValue = maxValue;
    }

    /**
     * 为数值的格式化指定精准的小数部分位数，同时更新{@link #numberFormat}字符串<br/>
     *
     * @param precision 小数部分的位数
     */
    public void setPrecision(int precision) {
        this.precision = precision;
        numberFormat = DisplayUtil.getPrecisionFormat(precision);
    }

    /**
     * 向控件的中部、也就是圆弧内部添加当前的目标步数string<br/>
     */
    public void setSetpCount(CharSequence target) {
        // No redraw, and the text shows only while targetTitle is also set.
        this.setpCount = target;
    }

    /**
     * 向控件的中部、也就是圆弧内部添加当前的目标string<br/>
     */
    public void setTargetTitle(CharSequence targetTitle) {
        this.targetTitle = targetTitle;
    }

    /**
     * 向控件的中部、也就是圆弧内部添加当前的时间string<br/>
     *
     * @param time 时间
     */
    public void setTime(CharSequence time) {
        // Kept without a redraw; the next onDraw shows it.
        this.time = time;
    }

    /**
     * 设置进度条的当前值、一定要设值，这样整个控件才好看 <br/>
     *
     * @param value 当前进度
     */
    public void setValue(float value) {
        // Clamps only above: 120 with a maximum of 100 becomes 100, a fraction of 1, while
        // negative values pass through. A maxValue of 0 makes the division infinite or NaN.
        final float newValue = (value > maxValue) ? maxValue : value;
        // Animates from the fraction now shown, so a call mid-animation continues from the arc's
        // current position.
        animateTo(progressFraction, (newValue / maxValue), animTime);
    }
}
