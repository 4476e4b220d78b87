/*
 * Connects a NewReminderActivity's view fields to the views in its inflated layout and later
 * releases them, in the ButterKnife binding pattern. The constructor looks up each required view
 * by id in source, casts it to the given type and stores it on target. unbind() clears the same
 * five fields and drops the target reference.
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

public class NewReminderActivity_ViewBinding<T extends NewReminderActivity> implements Unbinder {
	protected T target;

	@UiThread
	public NewReminderActivity_ViewBinding(T target, View source) {
		this.target = target;

		// A required lookup fails with the quoted field name when the id is missing from source,
		// so every id here must exist in the layout.
		target.newReminderTextView = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'newReminderTextView'", TextView.class);
		target.backTV = Utils.findRequiredViewAsType(source, R.id.title_left, "field 'backTV'", TextView.class);
		target.reminderContentET = Utils.findRequiredViewAsType(source, R.id.reminder_content_et, "field 'reminderContentET'", EditText.class);
		target.reminderDateTV = Utils.findRequiredViewAsType(source, R.id.reminder_date_tv, "field 'reminderDateTV'", TextView.class);
		target.setDateIV = Utils.findRequiredViewAsType(source, R.id.set_date_IV, "field 'setDateIV'", ImageView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind finds target already null and returns at once.
		if (target == null) {
			return;
		}
		target.newReminderTextView = null;
		target.backTV = null;
		target.reminderContentET = null;
		target.reminderDateTV = null;
		target.setDateIV = null;
		this.target = null;
	}
}
