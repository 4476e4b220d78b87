/*
 * Connects EmergencyContactListActivity to its layout. The constructor looks up the RecyclerView
 * and the two title-bar areas and routes their clicks, through debouncing listeners, to the
 * activity's onClick. unbind undoes this by clearing the field and the listeners.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class EmergencyContactListActivity_ViewBinding<T extends EmergencyContactListActivity> implements Unbinder {
    protected T target;
    private View topLeftView;
    private View topRightView;

    @UiThread
    public EmergencyContactListActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // Throws if the view is missing or is not a RecyclerView, naming the field in the message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source,R.id.mRecyclerView,"field 'mRecyclerView'", RecyclerView.class);
        topLeftView = Utils.findRequiredView(source,R.id.top_left_linear,"method 'onClick'");
        topLeftView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        topRightView = Utils.findRequiredView(source,R.id.top_right_linear,"method 'onClick'");
        topRightView.setOnClickListener(new DebouncingOnClickListener() {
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

        target.mRecyclerView = null;

        topLeftView.setOnClickListener(null);
        topLeftView = null;
        topRightView.setOnClickListener(null);
        topRightView = null;

        this.target = null;
    }
}
