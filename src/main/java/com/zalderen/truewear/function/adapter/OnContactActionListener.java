/*
 * Callbacks for the edit and delete actions on an emergency contact row, with its position and
 * contact.
 */
package com.zalderen.truewear.function.adapter;

import android.view.View;

import com.zalderen.truewear.entity.EmergencyContact;

public interface OnContactActionListener {

    void onEditClick(View view, int position, EmergencyContact contact);
    void onDeleteClick(View view, int position, EmergencyContact contact);
}
