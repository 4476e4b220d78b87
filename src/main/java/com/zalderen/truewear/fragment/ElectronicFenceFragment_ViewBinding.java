/*
 * Connects ElectronicFenceFragment's annotated fields and click handler to the inflated layout.
 * The constructor looks up each view by id, casts it to the field's type and stores it on the
 * target. It then routes clicks on the radius row, the create button and the join button to
 * target.onClick. unbind reverses this by nulling the fields and removing the listeners, and may
 * run only once.
 */
package com.zalderen.truewear.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zalderen.truewear.R;
import com.zalderen.truewear.view.WheelView;

public class ElectronicFenceFragment_ViewBinding<T extends ElectronicFenceFragment> implements Unbinder {
  protected T target;

  private View radiusofView;

  private View createView;

  private View joinView;

  /**
   * findRequiredView throws when an id is missing from source. The quoted description names the
   * field or method in that error, so a layout without one of these ids fails here at bind time.
   */
  @UiThread
  public ElectronicFenceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.electronic_fence_radiusof, "field 'electronicFenceRadiusof' and method 'onClick'");
    target.electronicFenceRadiusof = butterknife.internal.Utils.castView(view, R.id.electronic_fence_radiusof, "field 'electronicFenceRadiusof'", RelativeLayout.class);
    radiusofView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before forwarding to
    // target.onClick, so a double tap on create sends one request.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.electronic_fence_create, "field 'electronicFenceCreate' and method 'onClick'");
    target.electronicFenceCreate = butterknife.internal.Utils.castView(view, R.id.electronic_fence_create, "field 'electronicFenceCreate'", Button.class);
    createView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.wv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.wv, "field 'wv'", WheelView.class);
    target.electronicFenceRadiusofText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.electronic_fence_radiusof_text, "field 'electronicFenceRadiusofText'", TextView.class);
    target.fenceRadioGroup = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fenceRadioGroup, "field 'fenceRadioGroup'", RadioGroup.class);
    target.fenceFixed = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fenceFixed, "field 'fenceFixed'", RadioButton.class);
    target.fenceMoving = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fenceMoving, "field 'fenceMoving'", RadioButton.class);
    // The join button has no field on the fragment. Its view is kept here only so unbind can
    // detach the listener.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.electronic_fence_join, "method 'onClick'");
    joinView = view;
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
    // target is set to null at the end of unbind, so a second call throws instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.electronicFenceRadiusof = null;
    target.electronicFenceCreate = null;
    target.wv = null;
    target.electronicFenceRadiusofText = null;
    target.fenceRadioGroup = null;
    target.fenceFixed = null;
    target.fenceMoving = null;

    // The listeners are removed through the views kept by this binding, because the target's
    // fields were already nulled above.
    radiusofView.setOnClickListener(null);
    radiusofView = null;
    createView.setOnClickListener(null);
    createView = null;
    joinView.setOnClickListener(null);
    joinView = null;

    this.target = null;
  }
}
