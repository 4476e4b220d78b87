/*
 * A wheel picker dialog. On creation it passes the items, offset and wheel listener to the
 * WheelView and attaches one click listener to both the yes and no views.
 */
package com.zalderen.truewear.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.view.WheelView;

import java.util.List;

public class SelectDialog extends Dialog{

	private WheelView wheelView;
	private TextView yesView;
	private TextView noView;
	private List<String> items;
	private int offset;
	private WheelView.OnWheelViewListener wheelListener;
	private View.OnClickListener clickListener;
	
    /**
     * The constructor is protected, so instances come only from subclasses or this package.
     */
    protected SelectDialog(Context context) {
		super(context);
	}

	public void initViews() {
		wheelView = (WheelView) findViewById(R.id.wv);
		yesView = (TextView)	findViewById(R.id.select_yes);
		noView = (TextView)	findViewById(R.id.select_no);
		
		wheelView.setItems(items);
		wheelView.setOffset(offset);
		wheelView.setOnWheelViewListener(wheelListener);
		
		// The shared listener must tell yes from no by the clicked view.
		noView.setOnClickListener(clickListener);
		yesView.setOnClickListener(clickListener);
		
		wheelView.setSelection(3);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_dialog);
        initViews();
    }
}
