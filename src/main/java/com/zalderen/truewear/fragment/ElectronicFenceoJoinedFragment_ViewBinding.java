/*
 * Connects ElectronicFenceoJoinedFragment's annotated fields and click handler to its layout. The
 * constructor finds each required view by id and casts those that have a field to the field's
 * type. It wraps clicks on the people and radius labels, the rebuild button, both top bars and the
 * success container so they all reach target.onClick. Each clickable view is also kept here, so
 * unbind can clear the fields, remove every listener and then drop the target.
 */
package com.zalderen.truewear.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalderen.truewear.R;

public class ElectronicFenceoJoinedFragment_ViewBinding<T extends ElectronicFenceoJoinedFragment> implements Unbinder {
  protected T target;

  private View peopleView;

  private View radiusView;

  private View rebuildView;

  private View topLeftView;

  private View createSuccessView;

  private View topRightView;

  /**
   * Each lookup throws if source lacks the id. The description string names the field or method in
   * that error.
   */
  @UiThread
  public ElectronicFenceoJoinedFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.electronic_fence_people, "field 'electronicFencePeople' and method 'onClick'");
    target.electronicFencePeople = butterknife.internal.Utils.castView(view, R.id.electronic_fence_people, "field 'electronicFencePeople'", TextView.class);
    peopleView = view;
    // The debouncing wrapper drops rapid repeat taps, so one tap produces one onClick call.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.electronic_fence_radius, "field 'electronicFenceRadius' and method 'onClick'");
    target.electronicFenceRadius = butterknife.internal.Utils.castView(view, R.id.electronic_fence_radius, "field 'electronicFenceRadius'", TextView.class);
    radiusView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.electronic_fence_rebuild, "field 'electronicFenceRebuild' and method 'onClick'");
    target.electronicFenceRebuild = butterknife.internal.Utils.castView(view, R.id.electronic_fence_rebuild, "field 'electronicFenceRebuild'", Button.class);
    rebuildView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.top_left_linear, "field 'topLeftLinear' and method 'onClick'");
    target.topLeftLinear = butterknife.internal.Utils.castView(view, R.id.top_left_linear, "field 'topLeftLinear'", LinearLayout.class);
    topLeftView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The whole success container is clickable and forwards to the same onClick. target.onClick
    // therefore has to tell sources apart by view id.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.activity_fence_create_success, "field 'activityFenceCreateSuccess' and method 'onClick'");
    target.activityFenceCreateSuccess = butterknife.internal.Utils.castView(view, R.id.activity_fence_create_success, "field 'activityFenceCreateSuccess'", LinearLayout.class);
    createSuccessView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The top-right bar has a click handler but no field on the fragment, so it is kept only in
    // topRightView.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.top_right_linear, "method 'onClick'");
    topRightView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A cleared binding has a null target, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.electronicFencePeople = null;
    target.electronicFenceRadius = null;
    target.electronicFenceRebuild = null;
    target.topLeftLinear = null;
    target.activityFenceCreateSuccess = null;

    // All six listeners are detached through the views stored in this binding, because the
    // target's fields were nulled just above and the top-right view never had one.
    peopleView.setOnClickListener(null);
    peopleView = null;
    radiusView.setOnClickListener(null);
    radiusView = null;
    rebuildView.setOnClickListener(null);
    rebuildView = null;
    topLeftView.setOnClickListener(null);
    topLeftView = null;
    createSuccessView.setOnClickListener(null);
    createSuccessView = null;
    topRightView.setOnClickListener(null);
    topRightView = null;

    this.target = null;
  }
}
