/*
 * Wires the back area of EmergentContactPositionActivity. The constructor finds top_left_linear
 * and sends its clicks, through a debouncing listener, to onClick. unbind removes that listener
 * and clears its references.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class EmergentContactPositionActivity_ViewBinding<T extends EmergentContactPositionActivity> implements Unbinder {
    protected T target;
    private View topLeftView;

    @UiThread
    public EmergentContactPositionActivity_ViewBinding(final T target, View source) {
        this.target = target;
        topLeftView = Utils.findRequiredView(source, R.id.top_left_linear, "method 'onClick'");
        topLeftView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        topLeftView.setOnClickListener(null);
        topLeftView = null;

        this.target = null;
    }
}
