/*
 * Binds the five title, content and date views of UpdateReminderActivity to its fields by resource
 * id and clears them again on unbind. The target is held from construction until unbind.
 */
package com.zalderen.truewear.function;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalderen.truewear.R;

public class UpdateReminderActivity_ViewBinding<T extends UpdateReminderActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UpdateReminderActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the view is missing from the layout or is not of the
    // stated class, naming the field in the message.
    target.newReminderTextView = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'newReminderTextView'", TextView.class);
    target.reminderContentET = Utils.findRequiredViewAsType(source, R.id.reminder_content_et, "field 'reminderContentET'", EditText.class);
    target.reminderDateTV = Utils.findRequiredViewAsType(source, R.id.reminder_date_tv, "field 'reminderDateTV'", TextView.class);
    target.setDateIV = Utils.findRequiredViewAsType(source, R.id.set_date_IV, "field 'setDateIV'", ImageView.class);
    target.backTV = Utils.findRequiredViewAsType(source, R.id.title_left, "field 'backTV'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.newReminderTextView = null;
    target.reminderContentET = null;
    target.reminderDateTV = null;
    target.setDateIV = null;
    target.backTV = null;

    this.target = null;
  }
}
