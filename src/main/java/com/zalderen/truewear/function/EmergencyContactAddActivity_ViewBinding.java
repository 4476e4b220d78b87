/*
 * Connects EmergencyContactAddActivity's layout to its fields and click handler. The constructor
 * looks up each view by id, assigns it to the matching field on target, and routes clicks on four
 * views to target.onClick. The four clickable views are kept in this object so that unbind can
 * remove their listeners and clear every field it set. Construct it once with the activity and its
 * root view, and call unbind at most once.
 */
package com.zalderen.truewear.function;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class EmergencyContactAddActivity_ViewBinding<T extends EmergencyContactAddActivity> implements Unbinder {
    /**
     * Becomes null after unbind; unbind checks it to refuse a second call.
     */
    protected T target;

    /**
     * Kept only so that unbind can detach the listener from the same view it was set on.
     */
    private View viewRelDict;
    private View viewSubmitBtn;
    private View viewTopLeftLinear;
    private View viewTopRightLinear;

    @UiThread
    public EmergencyContactAddActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description if the layout lacks the id or
        // the view is of another type.
        target.tvContact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tvContact'", EditText.class);
        view = Utils.findRequiredView(source, R.id.rel_dict, "field 'relDict' and method 'onClick'");
        target.relDict = Utils.castView(view, R.id.rel_dict, "field 'relDict'", RelativeLayout.class);
        viewRelDict = view;
        // Debounced listener that ignores a second click arriving before the first is handled,
        // then forwards to onClick, which switches on p0's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", EditText.class);
        view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onClick'");
        target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
        viewSubmitBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvDict = Utils.findRequiredViewAsType(source, R.id.tv_dict, "field 'tvDict'", TextView.class);
        target.tvCountryName = Utils.findRequiredViewAsType(source, R.id.tv_countryName, "field 'tvCountryName'", TextView.class);
        target.tvContactEmail = Utils.findRequiredViewAsType(source, R.id.tv_contact_email, "field 'tvContactEmail'", TextView.class);
        // top_left_linear and top_right_linear get no field, only a listener, so the stored view
        // reference is all that unbind needs for them.
        view = Utils.findRequiredView(source, R.id.top_left_linear, "method 'onClick'");
        viewTopLeftLinear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.top_right_linear, "method 'onClick'");
        viewTopRightLinear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvContact = null;
        target.relDict = null;
        target.tvNumber = null;
        target.submitBtn = null;
        target.tvDict = null;
        target.tvCountryName = null;
        target.tvContactEmail = null;

        // Removing the listeners stops these views from holding references back to the activity.
        viewRelDict.setOnClickListener(null);
        viewRelDict = null;
        viewSubmitBtn.setOnClickListener(null);
        viewSubmitBtn = null;
        viewTopLeftLinear.setOnClickListener(null);
        viewTopLeftLinear = null;
        viewTopRightLinear.setOnClickListener(null);
        viewTopRightLinear = null;

        this.target = null;
    }
}
