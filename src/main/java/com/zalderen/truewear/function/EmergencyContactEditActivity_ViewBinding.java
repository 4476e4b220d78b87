/*
 * Connects EmergencyContactEditActivity's layout to its fields and click handler. The constructor
 * finds each view by id, stores it in the matching target field, and sends clicks on four views to
 * target.onClick. Those four views are also held here, so unbind can detach their listeners before
 * clearing the fields. Build it once with the activity and its root view, and unbind it no more
 * than once.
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

public class EmergencyContactEditActivity_ViewBinding<T extends EmergencyContactEditActivity> implements Unbinder {
    /**
     * Cleared by unbind; a null value here makes a later unbind throw.
     */
    protected T target;

    /**
     * Held only so unbind can remove the listener from this exact view.
     */
    private View viewRelDict;
    private View viewSubmitBtn;
    private View viewTopLeftLinear;
    private View viewTopRightLinear;

    @UiThread
    public EmergencyContactEditActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Fails with the quoted description when the id is missing from the layout or the view has
        // a different type.
        target.tvContact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tvContact'", EditText.class);
        target.tvDict = Utils.findRequiredViewAsType(source, R.id.tv_dict, "field 'tvDict'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rel_dict, "field 'relDict' and method 'onClick'");
        target.relDict = Utils.castView(view, R.id.rel_dict, "field 'relDict'", RelativeLayout.class);
        viewRelDict = view;
        // Debounced, so a second tap arriving before the first is handled is dropped; the tap then
        // reaches onClick, which dispatches on p0's id.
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
        target.tvCountryName = Utils.findRequiredViewAsType(source, R.id.tv_countryName, "field 'tvCountryName'", TextView.class);
        target.tvContactEmail = Utils.findRequiredViewAsType(source, R.id.tv_contact_email, "field 'tvContactEmail'", TextView.class);
        // The title-bar views are bound only for clicks; no activity field receives them.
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
        // Guards against unbinding twice by throwing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvContact = null;
        target.tvDict = null;
        target.relDict = null;
        target.tvNumber = null;
        target.submitBtn = null;
        target.tvCountryName = null;
        target.tvContactEmail = null;

        // Detaching the listeners drops the views' references to the activity.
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
