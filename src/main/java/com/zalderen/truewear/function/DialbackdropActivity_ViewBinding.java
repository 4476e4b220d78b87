/*
 * Wires DialbackdropActivity's title-right image to selectDialPhoto through a debouncing click
 * listener, keeping the view so unbind can detach the listener and drop both references. The
 * source must contain R.id.title_right_img, and a second unbind throws IllegalStateException.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class DialbackdropActivity_ViewBinding<T extends DialbackdropActivity> implements Unbinder {
    protected T target;

    private View titleRightView;

    @UiThread
    public DialbackdropActivity_ViewBinding(final T target, View source) {
        this.target = target;

        titleRightView = Utils.findRequiredView(source, R.id.title_right_img, "method 'selectDialPhoto'");
        titleRightView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.selectDialPhoto(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        titleRightView.setOnClickListener(null);
        titleRightView = null;

        this.target = null;
    }
}
