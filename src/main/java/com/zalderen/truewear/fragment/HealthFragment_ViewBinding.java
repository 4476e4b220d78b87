/*
 * Connects HealthFragment's annotated fields and arrow clicks to the inflated layout. The
 * constructor looks up each required view in source, stores it in the target's fields, and puts
 * debouncing click listeners on the left and right arrows that call onLeftClick and onRightClick.
 * unbind undoes this by nulling the fields and detaching the arrow listeners, and it can succeed
 * only once.
 */
package com.zalderen.truewear.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;
import com.zalderen.truewear.view.CircleProgress;

public class HealthFragment_ViewBinding<T extends HealthFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call is detected.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener set on this view.
   */
  private View ivLeft;

  private View ivRight;

  @UiThread
  public HealthFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or holds another view type; the quoted
    // text names the field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.id_recyclerview_horizontal, "field 'mRecyclerView'", RecyclerView.class);
    target.radioGroupWeekMonth = Utils.findRequiredViewAsType(source, R.id.rg_week_month, "field 'radioGroupWeekMonth'", RadioGroup.class);
    target.radiobutton_week = Utils.findRequiredViewAsType(source, R.id.radiobutton_week, "field 'radiobutton_week'", RadioButton.class);
    target.radiobutton_month = Utils.findRequiredViewAsType(source, R.id.radiobutton_month, "field 'radiobutton_month'", RadioButton.class);
    target.rel_health = Utils.findRequiredViewAsType(source, R.id.rel_health, "field 'rel_health'", RelativeLayout.class);
    target.tv_kacl = Utils.findRequiredViewAsType(source, R.id.tv_kacl, "field 'tv_kacl'", TextView.class);
    target.tv_distance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tv_distance'", TextView.class);
    target.circleProgress = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'circleProgress'", CircleProgress.class);
    view = Utils.findRequiredView(source, R.id.ivLeft, "method 'onLeftClick'");
    ivLeft = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap does
    // not move the week or period twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeftClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRight, "method 'onRightClick'");
    ivRight = view;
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
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.radioGroupWeekMonth = null;
    target.radiobutton_week = null;
    target.radiobutton_month = null;
    target.rel_health = null;
    target.tv_kacl = null;
    target.tv_distance = null;
    target.circleProgress = null;

    // The listeners are removed before the references are dropped, so the arrows no longer call
    // into the fragment.
    ivLeft.setOnClickListener(null);
    ivLeft = null;
    ivRight.setOnClickListener(null);
    ivRight = null;

    this.target = null;
  }
}
