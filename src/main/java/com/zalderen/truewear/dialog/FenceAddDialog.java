/*
 * A dialog that takes a code typed into four fields, one character each. Only the first field
 * starts focusable. A shared TextWatcher unlocks the next field and moves focus to it as each
 * field gets its character. onKeyDown walks focus back on backspace, clearing the field it lands
 * on. The layout follows the configured flavour, the confirm button runs the caller's listener,
 * and getCode joins the four fields or returns emptyCode.
 */
package com.zalderen.truewear.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;

public class FenceAddDialog extends Dialog {
	private EditText	editOne;
	private EditText	editTwo;
	private EditText	editThree;
	private EditText	editFour;
	private ImageView	closeView;
	private Button		confirmButton;
	private View.OnClickListener confirmListener;
	/**
	 * Returned by getCode in place of a code whenever any field is blank once spaces are removed.
	 */
	public static String emptyCode = "n";
	private Context		context;
	/**
	 * Tracks the two-step backspace on the last field: false after its text was cleared, true once
	 * focus has moved back to the third field.
	 */
	boolean backspaceFlag = true;
	
	public FenceAddDialog(Context context, int defStyle, View.OnClickListener confirmListener) {
		super(context, defStyle);
		this.confirmListener = confirmListener;
		this.context = context;
	}

	private void initViews() {
		editOne	= (EditText) findViewById(R.id.mEditTextOne);
		editTwo	= (EditText) findViewById(R.id.mEditTextTwo);
		editThree	= (EditText) findViewById(R.id.mEditTextThree);
		editFour	= (EditText) findViewById(R.id.mEditTextFour);
		closeView	= (ImageView) findViewById(R.id.ivClose);
		confirmButton	= (Button) findViewById(R.id.btn_confirm);
		closeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmButton.setOnClickListener(confirmListener);
		
		int edittextCount = 0;
		edittextCount = editOne.getText().toString().replace(" ", "").length() + 
						editTwo.getText().toString().replace(" ", "").length() + 
						editThree.getText().toString().replace(" ", "").length() +
						editFour.getText().toString().replace(" ", "").length();
		
		// Only the first field is focusable until it has been filled in
		if (edittextCount == 0) {
			editOne.setFocusable(true);
			editTwo.setFocusable(false);
			editThree.setFocusable(false);
			editFour.setFocusable(false);
		}
		editOne.addTextChangedListener(watcher);
		editTwo.addTextChangedListener(watcher);
		editThree.addTextChangedListener(watcher);
		editFour.addTextChangedListener(watcher);
	}

	public String getCode() {
		// A field holding only spaces counts as blank. Once all four fields are filled, their
		// texts are joined unchanged, spaces included; for 1, 2, 3 and 4 the result is 1234.
		boolean allFilled = editOne.getText().toString().replace(" ", "").length() != 0 && 
						editTwo.getText().toString().replace(" ", "").length() != 0 && 
						editThree.getText().toString().replace(" ", "").length() != 0 &&
						editFour.getText().toString().replace(" ", "").length() != 0;
		
		if (allFilled) {
			String codeText = "";
			
			codeText = editOne.getText().toString() + editTwo.getText().toString() +
					editThree.getText().toString() + editFour.getText().toString();
			
			return   codeText;
		}else{
			return emptyCode;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the red or blue layout by flavour. Both layouts need the same view ids, since
		// initViews looks them up without checking.
		if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
			setContentView(R.layout.layout_fence_add_dialog);
		} else {
			setContentView(R.layout.layout_fence_add_dialog_blue);
		}
		
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Backspace moves the focus back to the previous field
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// On the last field, a backspace first clears it and sets backspaceFlag false. The
			// next backspace on the now empty field moves back to the third field and resets the
			// flag, so leaving the last field takes two presses.
			if (editFour.isFocused()) {
				if (!editFour.getText().toString().equals("")) {
					editFour.getText().clear();
					editFour.requestFocus();
					backspaceFlag = false;
				} else {
					if (backspaceFlag==false) {
						editFour.clearFocus();
						editFour.setFocusable(false);
						
						editThree.setFocusableInTouchMode(true);
						editThree.getText().clear();
						editThree.requestFocus();
						backspaceFlag = true;
					} else {
						editFour.getText().clear();
						editFour.requestFocus();
						backspaceFlag = false;
					}
				}
			} else if (editThree.isFocused()) {
				editThree.clearFocus();
				editThree.setFocusable(false);
				
				editTwo.setFocusableInTouchMode(true);
				editTwo.getText().clear();
				editTwo.requestFocus();
			} else if (editTwo.isFocused()) {
				editTwo.clearFocus();
				editTwo.setFocusable(false);
				
				editOne.setFocusableInTouchMode(true);
				editOne.getText().clear();
				editOne.requestFocus();
			}
		}
		// Back dismisses the dialog, but the method still returns false, so the event is not
		// reported as handled here.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return false;
	}
	
	// Moves the focus forward once a field holds one character
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Unlocks the field after the first one that is still focusable. This relies on
			// afterTextChanged having locked every filled field; without that lock it would keep
			// unlocking the second field.
			if(s.length()==1){
				if(editOne.isFocusable()){
					editTwo.setFocusable(true);
					editTwo.setFocusableInTouchMode(true);
				}else if(editTwo.isFocusable()){
					editThree.setFocusable(true);
					editThree.setFocusableInTouchMode(true);
				}else if(editThree.isFocusable()){
					editFour.setFocusable(true);
					editFour.setFocusableInTouchMode(true);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after onTextChanged for the same edit, so the next field is already focusable
			// when requestFocus is called. On the last field the keyboard is hidden instead.
			if (s.toString().length()==1) {
				if (editOne.isFocused()) {
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editFour, 0);
					editOne.setFocusable(false);
					editTwo.requestFocus();
				} else if (editTwo.isFocused() ) {
					editTwo.setFocusable(false);
					editThree.requestFocus();
				} else if (editThree.isFocused()) {
					editThree.setFocusable(false);
					editFour.requestFocus();
				} else if (editFour.isFocused()) {
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editFour.getWindowToken(), 0);
				} 
			}
		}
	};
}
