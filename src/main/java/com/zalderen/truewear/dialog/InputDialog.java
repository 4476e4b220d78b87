/*
 * A dialog with one text field. Its close icon and OK button both go to the caller's listener,
 * which decides whether to read the input or dismiss.
 */
package com.zalderen.truewear.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalderen.truewear.R;

public class InputDialog extends Dialog{

	private EditText	inputView;
	private ImageView	closeView;
	private Button		okButton;
	boolean flag = true;
	private View.OnClickListener listener;
	private Context		context;
	
	public InputDialog(Context context, int defStyle, View.OnClickListener listener) {
		super(context, defStyle);
		this.listener = listener;
		this.context = context;
	}
	
	private void initViews() {
		inputView = (EditText) findViewById(R.id.mEditText);
		closeView = (ImageView) findViewById(R.id.ivClose);
		okButton = (Button) findViewById(R.id.btn_ok);
		
		closeView.setOnClickListener(listener);
		okButton.setOnClickListener(listener);
	}
	
	/**
	 * Returns the text with leading and trailing whitespace removed, so an untouched field yields
	 * an empty string. Needs onCreate to have run, or inputView is null.
	 */
	public String getInput() {
		String input = "";
		
		input = inputView.getText().toString();
		input = input.trim();

		return input;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_input_dialog);
        initViews();
    }
}
