/*
 * Callbacks for the edit and delete actions on a reminder row, with its position and reminder.
 */
package com.zalderen.truewear.function.adapter;

import android.view.View;

import com.zalderen.truewear.entity.ReminderBean;

public interface OnReminderActionListener {

    void onEditClick(View view, int position, ReminderBean reminder);
    void onDeleteClick(View view, int position, ReminderBean reminder);
}
