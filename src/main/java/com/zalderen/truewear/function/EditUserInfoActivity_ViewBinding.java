/*
 * Binds EditUserInfoActivity's annotated view fields from a source view and routes two debounced
 * clicks: the submit button calls onClick() and the title-bar back area calls onClick(View). Each
 * lookup requires its view to be present and of the named type. unbind nulls every bound field and
 * detaches both listeners, and a second call throws IllegalStateException.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;
import com.zalderen.truewear.view.ClearEditText;
import com.zalderen.truewear.view.InterestWheelView;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditUserInfoActivity_ViewBinding<T extends EditUserInfoActivity> implements Unbinder {

    protected T target;

    /**
     * Both views are kept so that unbind can remove their click listeners.
     */
    private View submitView;
    private View backView;


    @UiThread
    public EditUserInfoActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.headImageview = Utils.findRequiredViewAsType(source, R.id.headView, "field 'headImageview'", CircleImageView.class);
        target.inputContent = Utils.findRequiredViewAsType(source, R.id.input_content, "field 'inputContent'", ClearEditText.class);
        target.nameLayout = Utils.findRequiredViewAsType(source, R.id.name_layout, "field 'nameLayout'", LinearLayout.class);
        target.dataListView = Utils.findRequiredViewAsType(source, R.id.dataListView, "field 'dataListView'", ListView.class);
        target.submitLayout = Utils.findRequiredViewAsType(source, R.id.submitLayout, "field 'submitLayout'", RelativeLayout.class);

        // The submit button is found once as a plain View for the listener and then cast for the
        // field, so both refer to the same instance.
        submitView = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onClick'");
        target.submitBtn = Utils.castView(submitView, R.id.submitBtn, "field 'submitBtn'", Button.class);
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });

        target.wheelView = Utils.findRequiredViewAsType(source, R.id.wheel_view_wv, "field 'wheelView'", InterestWheelView.class);

        // The back area has no field; only its click is bound, and onClick(View) dispatches on its
        // id.
        backView = Utils.findRequiredView(source, R.id.top_left_linear, "method 'onClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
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

        target.headImageview = null;
        target.inputContent = null;
        target.nameLayout = null;
        target.dataListView = null;
        target.submitLayout = null;
        target.submitBtn = null;
        target.wheelView = null;

        submitView.setOnClickListener(null);
        submitView = null;
        backView.setOnClickListener(null);
        backView = null;

        // Clearing target is what marks the binding as released, and the guard at the top of
        // unbind checks it.
        this.target = null;
    }
}
