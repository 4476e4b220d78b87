/*
 * Connects TourpalFragment's views and click handlers through ButterKnife. The constructor looks
 * up three fields in the source view and attaches debounced listeners that call refreshGps,
 * moreTourpal and realTimeMap on the target. unbind reverses all of this and may run only once per
 * binding.
 */
package com.zalderen.truewear.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalderen.truewear.R;

public class TourpalFragment_ViewBinding<T extends TourpalFragment> implements Unbinder {
    protected T target;
    private View refreshView;
    private View moreView;
    private View realTimeView;

    @UiThread
    public TourpalFragment_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException when the id is missing or has
        // another type, and puts the quoted description in the message, so a layout mismatch shows
        // up at bind time.
        target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.btn_mylocation = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_mylocation, "field 'btn_mylocation'", ImageButton.class);
        // The refresh view both fills a field and carries a handler, so it is found once as a
        // plain View, cast for the field and kept in refreshView for unbind.
        View button = butterknife.internal.Utils.findRequiredView(source, R.id.refresh, "field 'refresh_btn' and method 'refreshGps'");
        target.refresh_btn = butterknife.internal.Utils.castView(button, R.id.refresh, "field 'refresh_btn'", ImageView.class);
        refreshView = button;
        refreshView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refreshGps(v);
            }
        });
        moreView = butterknife.internal.Utils.findRequiredView(source, R.id.img_more, "method 'moreTourpal'");
        moreView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.moreTourpal(v);
            }
        });
        realTimeView = butterknife.internal.Utils.findRequiredView(source, R.id.real_time_true, "method 'realTimeMap'");
        realTimeView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.realTimeMap(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call fails here instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.btn_mylocation = null;
        target.refresh_btn = null;

        // Each anonymous listener holds the target; clearing them stops the views from keeping the
        // fragment reachable.
        refreshView.setOnClickListener(null);
        refreshView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        realTimeView.setOnClickListener(null);
        realTimeView = null;

        this.target = null;
    }
}
