/*
 * Binds an IndicateRouteActivity to its inflated layout. The constructor looks up each required
 * view by id and stores it in the activity's fields, then attaches a debounced click listener that
 * sends taps on the top-right area to shareRoute. unbind later nulls those same fields and
 * detaches the listener, and can succeed only once.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;
import com.zalderen.truewear.view.WrappingSlidingDrawer;

/**
 * ButterKnife binding that fills the activity's view fields from the inflated layout and wires the
 * top-right button to shareRoute.
 */
public class IndicateRouteActivity_ViewBinding<T extends IndicateRouteActivity> implements Unbinder {
  /**
   * Held so the click listener and unbind can reach the activity; it becomes null after unbind,
   * which marks the binding as cleared.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View topRightLinear;

  @UiThread
  public IndicateRouteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type. A
    // layout change that drops one of these ids therefore fails at bind time instead of leaving a
    // null field.
    target.slidingDrawer = Utils.findRequiredViewAsType(source, R.id.slidingdrawer, "field 'slidingDrawer'", WrappingSlidingDrawer.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_temp = Utils.findRequiredViewAsType(source, R.id.tv_temperature, "field 'tv_temp'", TextView.class);
    target.tv_air_pressure = Utils.findRequiredViewAsType(source, R.id.tv_air_pressure, "field 'tv_air_pressure'", TextView.class);
    target.tv_elevation = Utils.findRequiredViewAsType(source, R.id.tv_elevation, "field 'tv_elevation'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_steps = Utils.findRequiredViewAsType(source, R.id.tv_steps, "field 'tv_steps'", TextView.class);
    target.tv_pace = Utils.findRequiredViewAsType(source, R.id.tv_pace, "field 'tv_pace'", TextView.class);
    target.tv_distance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tv_distance'", TextView.class);
    target.tv_average_speed = Utils.findRequiredViewAsType(source, R.id.tv_average_speed, "field 'tv_average_speed'", TextView.class);
    target.tv_calories = Utils.findRequiredViewAsType(source, R.id.tv_calories, "field 'tv_calories'", TextView.class);
    // The description names the method this view serves and is used in the error if the view is
    // missing.
    topRightLinear = Utils.findRequiredView(source, R.id.top_right_linear, "method 'shareRoute'");
    // Debouncing drops rapid repeat taps, so one burst of taps calls shareRoute only once.
    topRightLinear.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.shareRoute(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.slidingDrawer = null;
    target.tv_title = null;
    target.tv_temp = null;
    target.tv_air_pressure = null;
    target.tv_elevation = null;
    target.tv_time = null;
    target.tv_steps = null;
    target.tv_pace = null;
    target.tv_distance = null;
    target.tv_average_speed = null;
    target.tv_calories = null;

    // Detaching the listener stops the view from reaching the activity through the anonymous class
    // after unbind.
    topRightLinear.setOnClickListener(null);
    topRightLinear = null;

    this.target = null;
  }
}
