/*
 * Callback for a tap on a reminder, passing the tapped view and reminder.
 */
package com.zalderen.truewear.function.adapter;

import android.view.View;

import com.zalderen.truewear.entity.ReminderBean;

public interface OnReminderClickListener {

    void onReminderClick(View view, ReminderBean reminder);
}
