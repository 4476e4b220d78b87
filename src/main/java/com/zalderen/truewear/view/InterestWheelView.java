/*
 * Adds nothing to WheelView; it has only the two-argument constructor that layout inflation uses.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The skill (interest) picker of the profile editor: a WheelView.
 */
public class InterestWheelView extends WheelView {
    public InterestWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
