/*
 * Callback for a tap on an emergency contact, passing the tapped view and contact.
 */
package com.zalderen.truewear.function.adapter;

import android.view.View;

import com.zalderen.truewear.entity.EmergencyContact;

public interface OnContactClickListener {

    void onContactClick(View view, EmergencyContact contact);
}
