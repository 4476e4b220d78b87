/*
 * A dialog that shows a title and a four-character code, one character per box. The caller's
 * listener handles both the yes text and the close icon. The layout follows the configured red or
 * blue flavour.
 */
package com.zalderen.truewear.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;

public class FenceRebuildDialog extends Dialog{

	private TextView	firstCodeView;
	private TextView	secondCodeView;
	private TextView	thirdCodeView;
	private TextView	fourthCodeView;
	private TextView	yesView;
	private TextView	titleView;
	private ImageView	closeView;
	private String		code;
	private String		title;
	private View.OnClickListener listener;
	
	public FenceRebuildDialog(Context context, int defStyle, String code, String title,
			View.OnClickListener listener) {
		super(context, defStyle);
		this.listener = listener;
		this.code = code;
		this.title = title;
	}

	private void initViews() {
		firstCodeView	= (TextView) findViewById(R.id.code1);
		secondCodeView	= (TextView) findViewById(R.id.code2);
		thirdCodeView	= (TextView) findViewById(R.id.code3);
		fourthCodeView	= (TextView) findViewById(R.id.code4);
		yesView			= (TextView) findViewById(R.id.fence_rebuild_txt_yes);
		closeView		= (ImageView) findViewById(R.id.ivClose);
		titleView		= (TextView) findViewById(R.id.text_title);
		
		// code must hold at least four characters, because each box takes substring(i, i + 1); a
		// shorter or null code throws when the dialog is created. For ABCD the boxes show A, B, C
		// and D, and any characters after the fourth are not shown.
		firstCodeView.setText(code.substring(0, 1));
		secondCodeView.setText(code.substring(1, 2));
		thirdCodeView.setText(code.substring(2, 3));
		fourthCodeView.setText(code.substring(3, 4));
		
		yesView.setOnClickListener(listener);
		closeView.setOnClickListener(listener);
		titleView.setText(title);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
			setContentView(R.layout.layout_fence_rebuild_dialog);
		} else {
			setContentView(R.layout.layout_fence_rebuild_dialog_blue);
		}
        initViews();
    }
	
}
