/*
 * Base activity for the app's screens. On creation it applies the app theme, locks portrait
 * orientation, caches the application object and adds itself to the shared SApplication activity
 * stack, unless an activity with the same class name is already found there. After setting their
 * content view, subclasses call initViews to bind ButterKnife fields and look up the shared
 * title-bar views. The setter and visibility helpers then work on those views.
 */
package com.zalderen.truewear.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zhy.autolayout.AutoLayoutActivity;

public class BaseActivity extends AutoLayoutActivity {
	public static int pendingCount = 0;
	public static int activeCount = 0;

	public TextView	 titleView;
	public LinearLayout topLeftLayout;
	public LinearLayout topRightLayout;
	public TextView leftTitle;
	public TextView rightTitle;
	public ImageView leftImage;
	public ImageView rightImage;
	
	public SApplication app;

	private int flag = 0;
	private Context context;

	public void setRightTitle(String title) {
		rightTitle.setText(title);
	}
	
	public void handleEvent(Object... args) {
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void hideTopRight() {
		topRightLayout.setVisibility(View.INVISIBLE);
	}

	public void showRightImage() {
		rightTitle.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Must run after setContentView, because findViewById returns null until the layout holding
	 * the title bar is inflated. The helpers above would then throw.
	 */
	public void initViews() {
		ButterKnife.bind(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		topLeftLayout = (LinearLayout) findViewById(R.id.top_left_linear);
		topRightLayout = (LinearLayout) findViewById(R.id.top_right_linear);
		leftTitle = (TextView) findViewById(R.id.title_left);
		rightTitle = (TextView) findViewById(R.id.title_right);
		leftImage = (ImageView) findViewById(R.id.title_left_img);
		rightImage = (ImageView) findViewById(R.id.title_right_img);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.AppTheme);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		app = (SApplication) getApplicationContext();

		// The check uses the runtime subclass name, so a second instance of the same activity
		// class is not added to the stack again.
		String className = this.getClass().getName();
		if (app.findActivity(className) == null) {
			SApplication.activityStack.add(this);
		}
	}

}
