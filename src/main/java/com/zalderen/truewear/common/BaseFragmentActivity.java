/*
 * Base class for fragment-hosting activities. On creation it builds an ApiClient, caches the
 * application object and adds itself to the shared SApplication activity stack, unless an activity
 * with the same class name is already there. Subclasses then call initView to collect the
 * title-bar views.
 */
package com.zalderen.truewear.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.dialog.PromptDialog;

public class BaseFragmentActivity extends FragmentActivity {

	public LinearLayout topLeftLayout;
	public LinearLayout topRightLayout;
	public TextView	 titleView;
	public TextView leftTitle;
	public TextView	rightTitle;
	public ImageView	leftImage;
	public ImageView	rightImage;
	
	public SApplication app;
	private Context context;
	private PromptDialog promptDialog = null;
	private ApiClient apiClient = null;
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		apiClient = new ApiClient();
		app = (SApplication) getApplicationContext();
		
		String className = this.getClass().getName();
		if (app.findActivity(className) == null) {
			SApplication.activityStack.add(this);
		}
	}

	/**
	 * The two layouts are looked up in the activity's own content view, while the title and image
	 * views come from the given view, so the title bar must be reachable from both.
	 */
	public void initView(View view) {
		topLeftLayout = (LinearLayout) findViewById(R.id.top_left_linear);
		topRightLayout = (LinearLayout) findViewById(R.id.top_right_linear);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		leftTitle = (TextView) view.findViewById(R.id.title_left);
		rightTitle = (TextView) view.findViewById(R.id.title_right);
		leftImage = (ImageView) view.findViewById(R.id.title_left_img);
		rightImage = (ImageView) view.findViewById(R.id.title_right_img);
	}
	
}
