/*
 * A confirm dialog with a title, a message and two buttons. The caller's single click listener is
 * attached to both the confirm and cancel views, so it must tell them apart by the clicked view.
 * The close icon only dismisses the dialog.
 */
package com.zalderen.truewear.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderen.truewear.R;

public class ConfirmDialog extends Dialog{

	private TextView	titleView;
	private TextView	contentView;
	private TextView	sureView;
	private TextView	cancelView;
	private ImageView	closeView;
	private View.OnClickListener listener;
	
	public ConfirmDialog(Context context, int defStyle, View.OnClickListener listener) {
		super(context, defStyle);
		this.listener = listener;
	}
	
	private void initViews() {
		titleView 	= (TextView) 	findViewById(R.id.tv_title);
		contentView = (TextView) 	findViewById(R.id.tv_content);
		sureView 	= (TextView) 	findViewById(R.id.tv_sure);
		cancelView 	= (TextView) 	findViewById(R.id.tv_cancal);
		
		sureView.setOnClickListener(listener);
		cancelView.setOnClickListener(listener);
		
		closeView	= (ImageView)	findViewById(R.id.ivClose);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Returns null until onCreate has run, because initViews fills these fields only after the
	 * layout is set.
	 */
	public TextView getSureView() {
		return sureView;
	}

	/**
	 * This and the other text setters throw if called before the dialog is shown, since the views
	 * are found only in onCreate.
	 */
	public void setTitleText(String title) {
		titleView.setText(title);
	}

	public TextView getCancelView() {
		return cancelView;
	}

	public void setMessageText(String content) {
		contentView.setText(content);
	}

	public void setButtonText(String confirm) {
		sureView.setText(confirm);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_layout);		
		initViews();
	}
}
