/*
 * Connects HeartRateFragment's annotated fields to views in the inflated layout and sends clicks
 * on the two arrow images to onLeftClick and onRightClick. unbind clears all of it, and it can run
 * only once.
 */
package com.zalderen.truewear.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;
import com.zalderen.truewear.view.CircleProgressRed;

public class HeartRateFragment_ViewBinding<T extends HeartRateFragment> implements Unbinder {
    /**
     * Set to null by unbind, which then uses it as the already-cleared marker.
     */
    protected T target;

    /**
     * Kept so unbind can detach the click listener from this view later.
     */
    private View viewIvLeft;

    private View viewIvRight;

    @UiThread
    public HeartRateFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // A missing view, or one of the wrong type, fails with an exception naming the field
        // instead of leaving it null.
        target.radioGroupDayMonth = Utils.findRequiredViewAsType(source, R.id.rg_day_month, "field 'radioGroupDayMonth'", RadioGroup.class);
        target.radiobutton_day = Utils.findRequiredViewAsType(source, R.id.radiobutton_day, "field 'radiobutton_day'", RadioButton.class);
        target.radiobutton_month = Utils.findRequiredViewAsType(source, R.id.radiobutton_month, "field 'radiobutton_month'", RadioButton.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_recyclerview_horizontal, "field 'mRecyclerView'", RecyclerView.class);
        target.rel_heart_rate = Utils.findRequiredViewAsType(source, R.id.rel_heart_rate, "field 'rel_heart_rate'", RelativeLayout.class);
        target.tv_max = Utils.findRequiredViewAsType(source, R.id.tv_max, "field 'tv_max'", TextView.class);
        target.tv_min = Utils.findRequiredViewAsType(source, R.id.tv_min, "field 'tv_min'", TextView.class);
        target.tv_average_heart = Utils.findRequiredViewAsType(source, R.id.tv_average_heart, "field 'tv_average_heart'", TextView.class);
        target.circleProgress = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'circleProgress'", CircleProgressRed.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivLeft, "field 'ivLeft' and method 'onLeftClick'");
        target.ivLeft = Utils.castView(view, R.id.ivLeft, "field 'ivLeft'", ImageView.class);
        viewIvLeft = view;
        // ButterKnife's debouncing listener ignores repeat clicks until it resets on the main
        // thread, so one burst of taps pages only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLeftClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivRight, "field 'ivRight' and method 'onRightClick'");
        target.ivRight = Utils.castView(view, R.id.ivRight, "field 'ivRight'", ImageView.class);
        viewIvRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRightClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each view field lets the fragment release its views after the layout is gone.
        target.radioGroupDayMonth = null;
        target.radiobutton_day = null;
        target.radiobutton_month = null;
        target.mRecyclerView = null;
        target.rel_heart_rate = null;
        target.tv_max = null;
        target.tv_min = null;
        target.tv_average_heart = null;
        target.circleProgress = null;
        target.ivLeft = null;
        target.ivRight = null;

        // Removing the listeners drops the anonymous classes' references to target.
        viewIvLeft.setOnClickListener(null);
        viewIvLeft = null;
        viewIvRight.setOnClickListener(null);
        viewIvRight = null;

        this.target = null;
    }
}
