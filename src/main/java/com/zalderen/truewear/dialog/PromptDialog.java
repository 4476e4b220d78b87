/*
 * A message dialog with a title, content text and a single cancel view that runs the caller's
 * listener.
 */
package com.zalderen.truewear.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalderen.truewear.R;

public class PromptDialog extends Dialog {
	private TextView titleView;
	private TextView contentView;
	private TextView cancelView;
	private View.OnClickListener cancelListener;

	public PromptDialog(Context context, int defStyle) {
		super(context, defStyle);
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.dialog_title);
		contentView = (TextView) findViewById(R.id.dialog_content);
		cancelView = (TextView) findViewById(R.id.txt_cancel);
		// The listener is read here, during onCreate, so setCancelListener must be called before
		// the dialog is first shown; a later call does not reach the view.
		cancelView.setOnClickListener(cancelListener);
	}
	
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * The text setters need the views from initViews, so they work only after the dialog is shown.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setContent(String content) {
		contentView.setText(content);
	}
	
	public void setCancelText(String cancel) {
		cancelView.setText(cancel);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prompt_dialog);
        initViews();
    }
	
}
