/*
 * Binds FenceCreateSuccessActivity's views. The constructor fills randomCode, electronicFenceEnter
 * and activityFenceCreateSuccess from the source view and sends clicks on the button and on the
 * root layout to the activity's onClick through debouncing listeners. Each lookup throws if its id
 * is missing. unbind clears the three fields and both listeners, and a second call throws.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class FenceCreateSuccessActivity_ViewBinding<T extends FenceCreateSuccessActivity> implements Unbinder {
    protected T target;
    private View enterButtonView;
    private View contentView;

    @UiThread
    public FenceCreateSuccessActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a TextView.
        target.randomCode = Utils.findRequiredViewAsType(source, R.id.randomCode, "field 'randomCode'", TextView.class);
        enterButtonView = Utils.findRequiredView(source,R.id.electronic_fence_enter,"field 'electronicFenceEnter' and method 'onClick'");
        // castView checks that the view already found is a Button before assigning the field.
        target.electronicFenceEnter = Utils.castView(enterButtonView, R.id.electronic_fence_enter, "field 'electronicFenceEnter'", Button.class);
        enterButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The root layout is both a field and a click source, so it is found once and reused for
        // both.
        contentView = Utils.findRequiredView(source, R.id.activity_fence_create_success, "field 'activityFenceCreateSuccess' and method 'onClick'");
        target.activityFenceCreateSuccess = Utils.castView(contentView, R.id.activity_fence_create_success, "field 'activityFenceCreateSuccess'", RelativeLayout.class);
        contentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fields releases the activity's view references after unbind.
        target.randomCode = null;
        target.electronicFenceEnter = null;
        target.activityFenceCreateSuccess = null;

        enterButtonView.setOnClickListener(null);
        enterButtonView = null;
        contentView.setOnClickListener(null);
        contentView = null;

        // A null target makes any later unbind call throw.
        this.target = null;
    }
}
