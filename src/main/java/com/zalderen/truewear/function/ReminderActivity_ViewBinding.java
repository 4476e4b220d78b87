/*
 * Copies three views of an inflated ReminderActivity layout into the activity's fields, each
 * looked up by id and checked for type, and on unbind sets those fields back to null. The
 * constructor must run after the layout exists, and unbind works only once because it drops its
 * target.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class ReminderActivity_ViewBinding<T extends ReminderActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ReminderActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.newReminderTextView = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'newReminderTextView'", TextView.class);
    target.backTV = Utils.findRequiredViewAsType(source, R.id.title_left, "field 'backTV'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and fails here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.newReminderTextView = null;
    target.backTV = null;

    this.target = null;
  }
}
