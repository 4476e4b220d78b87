/*
 * One matrix places the picture: a pinch scales it about the fingers, a one-finger drag moves it,
 * and the first layout after setImage fits it to the frame. The image view draws with that matrix
 * and a BorderView on top shades around the frame. clip() draws the bitmap with the same matrix
 * into a frame-sized bitmap, so the result matches what is shown.
 */
package com.zalderen.truewear.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The crop screen's view: the picture can be moved and pinch-zoomed under a square frame, and
 * clip() returns what lies inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
    private final int horizontalPadding;
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float lastX, lastY;
    /**
     * Cleared by setImage and set after the fit, so later layouts keep the user's moves and zoom.
     */
    private boolean fitted;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new BorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        fitted = false;
        requestLayout();
    }

    /** The square frame in this view's coordinates. */
    private RectF frame() {
        // A square as wide as the view less 20dp on each side, centred vertically. Width 1080 at
        // density 3 gives padding 60 and side 960, and in a 1600-tall view the top is 320.
        float side = getWidth() - 2 * horizontalPadding;
        float top = (getHeight() - side) / 2f;
        return new RectF(horizontalPadding, top, horizontalPadding + side, top + side);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!fitted && bitmap != null && getWidth() > 0) {
            // The picture starts centred and just covering the frame.
            RectF f = frame();
            // max makes the shorter side fill the frame. A 2000x1000 bitmap in that frame gets
            // scale 0.96, becomes 1920x960 and is shifted by -420 and 320 to centre it.
            float scale = Math.max(f.width() / bitmap.getWidth(), f.height() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
            imageView.setImageMatrix(matrix);
            fitted = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked alongside drags.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A pan runs only with one finger and no pinch in progress. The last point is
                // updated anyway, so a drag after a pinch does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    imageView.setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Always returns true, so the view receives the whole gesture.
        return true;
    }

    /** The picture inside the square frame, at screen resolution. */
    public Bitmap clip() {
        RectF f = frame();
        // The output is the frame size in view pixels; createBitmap rejects a size of zero or
        // less, so the view must be wider than twice the padding.
        Bitmap out = Bitmap.createBitmap((int) f.width(), (int) f.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Moves the frame's corner to the output's origin, so drawing with the view matrix keeps
        // only what lies inside the frame.
        canvas.translate(-f.left, -f.top);
        // With no image the result stays a blank bitmap.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }

    /** Darkens everything outside the square frame and outlines it. */
    private class BorderView extends View {
        private final Paint shade = new Paint();
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

        BorderView(Context context) {
            super(context);
            shade.setColor(Color.parseColor("#AA000000"));
            line.setColor(Color.WHITE);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses the outer view's frame, which lines up because both views fill the layout.
            RectF f = frame();
            Path path = new Path();
            // Even-odd filling of the view rectangle and the frame leaves the frame itself
            // unshaded.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(f, Path.Direction.CW);
            canvas.drawPath(path, shade);
            canvas.drawRect(f, line);
        }
    }
}
