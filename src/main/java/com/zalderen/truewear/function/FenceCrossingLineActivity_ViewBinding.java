/*
 * Connects FenceCrossingLineActivity's view fields to the views found in source. Clicks on the
 * top-left view are passed to the activity's onClick through a debouncing listener. unbind
 * reverses this: it clears the fields, removes the listener and drops the target, so a second call
 * throws.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalderen.truewear.R;

public class FenceCrossingLineActivity_ViewBinding<T extends FenceCrossingLineActivity> implements Unbinder {
    protected T target;

    private View viewTopLeftLinear;

    @UiThread
    public FenceCrossingLineActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws, naming the field, when the view is missing or of another
        // type.
        target.pulltorefresh = Utils.findRequiredViewAsType(source, R.id.pulltorefresh, "field 'pulltorefresh'", PullToRefreshListView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.titleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'titleRight'", TextView.class);
        view = Utils.findRequiredView(source, R.id.top_left_linear, "field 'topLeftLinear' and method 'onClick'");
        target.topLeftLinear = Utils.castView(view, R.id.top_left_linear, "field 'topLeftLinear'", LinearLayout.class);
        // The view is kept so unbind can remove its click listener later.
        viewTopLeftLinear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The debouncing listener ignores further clicks that arrive right after one, so a
                // double tap does not run onClick twice.
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.pulltorefresh = null;
        target.tvTitle = null;
        target.titleRight = null;
        target.topLeftLinear = null;

        viewTopLeftLinear.setOnClickListener(null);
        viewTopLeftLinear = null;

        this.target = null;
    }
}
