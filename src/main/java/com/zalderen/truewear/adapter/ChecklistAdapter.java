/*
 * Binds a list of strings to the platform's one-line row layout, writing each string into its
 * text1 view. Row creation and reuse come from CommonAdapter.getView.
 */
package com.zalderen.truewear.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The authorised list: one row per e-mail address.
 */
public class ChecklistAdapter extends CommonAdapter<String> {

    public ChecklistAdapter(List<String> emails, Context context) {
        // The list is held, not copied, so after changing it the caller must call
        // notifyDataSetChanged.
        super(context, emails, android.R.layout.simple_list_item_1);
    }

    @Override
    public void convert(ViewHolder holder, String email) {
        holder.setText(android.R.id.text1, email);
    }
}
