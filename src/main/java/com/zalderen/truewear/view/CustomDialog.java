/*
 * Wraps a focusable PopupWindow around an inflated layout, full width and as tall as its content.
 * Callers show it at a gravity over a parent view and reach its widgets through findView.
 */
package com.zalderen.truewear.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A pop-up built from a layout, shown over a view of the screen; a touch outside it closes it.
 * A PopupWindow, so it may be built with the app context.
 */
public class CustomDialog extends PopupWindow {

    public CustomDialog(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // Outside touches close the window only when it has a background; a transparent one leaves
        // the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows it in the window of parent, placed by gravity (e.g. Gravity.CENTER). */
    public void show(View parent, int gravity) {
        showAtLocation(parent, gravity, 0, 0);
    }

    public View findView(int id) {
        return getContentView().findViewById(id);
    }
}
