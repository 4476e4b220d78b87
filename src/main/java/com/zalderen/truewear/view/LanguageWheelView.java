/*
 * A WheelView with no changes; it has only the layout-inflation constructor.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The language picker: a WheelView.
 */
public class LanguageWheelView extends WheelView {
    public LanguageWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
