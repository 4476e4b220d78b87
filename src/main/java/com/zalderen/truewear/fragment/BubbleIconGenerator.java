/*
 * Renders a bubble layout holding a text view into a Bitmap. The constructor inflates the layout,
 * takes its first child as the rotating holder, finds the text view inside it and applies style 1.
 * Callers may change the background, content view or text style, then call makeIcon, which
 * measures and lays out the container, draws it into a new transparent bitmap and turns the
 * drawing according to orientation. Every setter changes the one shared container, so each icon
 * shows whatever was set last.
 */
package com.zalderen.truewear.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.maps.android.ui.RotationLayout;
import com.zalderen.truewear.R;

public class BubbleIconGenerator {
    private final Context context;
    private ViewGroup container;
    private RotationLayout rotationLayout;
    private TextView textView;
    private View contentView;
    private float anchorU = 0.5F;
    private float anchorV = 1.0F;
    private int orientation;

    public BubbleIconGenerator(Context context) {
        this.context = context;
        this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.amu_text_bubble, null);
        this.rotationLayout = (RotationLayout) this.container.getChildAt(0);
        this.contentView = this.textView = (TextView) this.rotationLayout.findViewById(R.id.amu_text);
        // Style 1 falls into both default branches: text color Color.WHITE (-1) and the dark text appearance.
        this.setStyle(1);
    }

    /**
     * Maps a style number to an ARGB color int: styles 3 to 7 each get their own value, and every
     * other number, including 1 and 2, gets white.
     */
    private static int getTextColor(int style) {
        int textColor;
        switch (style) {
            case 3:
                textColor = -3407872;
                break;
            case 4:
                textColor = -16737844;
                break;
            case 5:
                textColor = -10053376;
                break;
            case 6:
                textColor = -6736948;
                break;
            case 7:
                textColor = -30720;
                break;
            default:
                textColor = Color.WHITE;
        }

        return textColor;
    }

    /**
     * Uses the same split as getTextColor: styles 3 to 7 get the light text appearance and all
     * others the dark one.
     */
    private static int getTextAppearance(int style) {
        int textAppearance;
        switch (style) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                textAppearance = R.style.amu_Bubble_TextAppearance_Light;
                break;
            default:
                textAppearance = R.style.amu_Bubble_TextAppearance_Dark;
        }

        return textAppearance;
    }

    public Bitmap makeIcon() {
        // An UNSPECIFIED spec with size 0 lets the container take its natural size, so the bitmap
        // fits the content exactly.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        this.container.measure(measureSpec, measureSpec);
        int measuredWidth = this.container.getMeasuredWidth();
        int measuredHeight = this.container.getMeasuredHeight();
        // Layout must run before draw; without it the child views keep zero bounds and nothing
        // visible is drawn.
        this.container.layout(0, 0, measuredWidth, measuredHeight);
        // Orientations 1 and 3 are quarter turns, so the bitmap takes the swapped size; for
        // example, a 100x40 container gives a 40x100 bitmap.
        if (this.orientation == 1 || this.orientation == 3) {
            int tempW = measuredWidth;
            measuredWidth = measuredHeight;
            measuredHeight = tempW;
        }

        Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        // Clearing to transparent keeps the area outside the bubble's background see-through.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        if (this.orientation != 0) {
            if (this.orientation == 1) {
                // Rotating 90 degrees about the origin maps a point (x, y) to (-y, x), and the
                // shift by the new width brings it back into view; in the 100x40 example, (x, y)
                // lands at (40 - y, x), which fills 0..40 by 0..100.
                canvas.translate((float) measuredWidth, 0.0F);
                canvas.rotate(90.0F);
            } else if (this.orientation == 2) {
                // A half turn about the bitmap's centre keeps the measured width and height.
                canvas.rotate(180.0F, (float) (measuredWidth / 2), (float) (measuredHeight / 2));
            } else {
                // Orientation 3 maps (x, y) to (y, measuredHeight - x). Any other nonzero value,
                // such as 4, also lands here, but without the size swap above.
                canvas.translate(0.0F, (float) measuredHeight);
                canvas.rotate(270.0F);
            }
        }

        this.container.draw(canvas);
        return bitmap;
    }

    public Bitmap makeIcon(CharSequence text) {
        // textView is null after setContentView is given content with no TextView of id amu_text;
        // the text is then dropped and the current content is drawn unchanged.
        if (this.textView != null) {
            this.textView.setText(text);
        }

        return this.makeIcon();
    }

    public void setStyle(int style) {
        this.setColor(getTextColor(style));
        this.setTextAppearance(this.context, getTextAppearance(style));
    }

    public void setColor(int color) {
    }

    public void setTextAppearance(Context context, int resid) {
        if (this.textView != null) {
            this.textView.setTextAppearance(context, resid);
        }

    }

    /**
     * The drawable's own padding is copied onto the container so the content sits inside the
     * bubble's insets; a null background resets the padding to zero.
     */
    public void setBackground(Drawable background) {
        this.container.setBackgroundDrawable(background);
        if (background != null) {
            Rect rect = new Rect();
            background.getPadding(rect);
            this.container.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            this.container.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * Replaces whatever the rotating holder contained. The text view is looked up again by id in
     * the new content, so makeIcon(text) and setTextAppearance only take effect if that content
     * has a TextView with id amu_text; otherwise both ignore their input.
     */
    public void setContentView(View contentView) {
        this.rotationLayout.removeAllViews();
        this.rotationLayout.addView(contentView);
        this.contentView = contentView;
        View view = this.rotationLayout.findViewById(R.id.amu_text);
        this.textView = view instanceof TextView ? (TextView) view : null;
    }

}
