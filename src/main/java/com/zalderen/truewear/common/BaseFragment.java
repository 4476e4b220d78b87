/*
 * Base fragment that shares the title-bar lookups of the activity base classes and keeps the
 * application's foreground flag in step with the fragment lifecycle. onResume marks the app as in
 * the foreground. onStop clears the flag only when isAppInForeground finds no foreground process
 * with this package name. Subclasses call initViews with their inflated root view before using the
 * title helpers.
 */
package com.zalderen.truewear.common;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.api.ApiClient;

import java.util.List;

public class BaseFragment extends Fragment {
	public LinearLayout topLeftLayout;
	public LinearLayout topRightLayout;
	public TextView	 titleView;
	public TextView leftTitle;
	public TextView rightTitle;
	public ImageView leftImage;
	public ImageView rightImage;

	public SApplication app;
	private Context context;

	private ApiClient apiClient = null;
	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (SApplication) SApplication.getInstance().getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the flag only when it is currently false, so repeated resumes do not call
		// setForeground again.
		if (!app.isForeground) {
			app.setForeground(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A fragment can stop while the app is still on screen, so the flag is cleared only after
		// the process check fails.
		if (!isAppInForeground()) {
			app.setForeground(false);
		}
	}

	public void handleEvent(Object... args) {
		// The first argument must be an Integer; an empty array or a different type throws here.
		int event = (Integer) args[0];
		switch (event) {
		case 0:
			break;
		}
	}
	
	/**
	 * Returns true only when a running process whose name equals the package name has
	 * IMPORTANCE_FOREGROUND. A null process list counts as not in the foreground.
	 */
	public boolean isAppInForeground() { 
		boolean isActive = false; 
		String name = app.getPackageName();

		List<RunningAppProcessInfo>appProcesses = SApplication.activityManager.getRunningAppProcesses();
		if (appProcesses == null){
			return isActive;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(name)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isActive = true; 
				break; 
			}
		}
		return isActive;
	}
	
	public void hideTopLeft() {
		topLeftLayout.setVisibility(View.INVISIBLE);
	}
	
	public void hideTopRight() {
		topRightLayout.setVisibility(View.INVISIBLE);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void initViews(View view) {
		ButterKnife.bind(this, view);
		topLeftLayout = (LinearLayout) view.findViewById(R.id.top_left_linear);
		topRightLayout = (LinearLayout) view.findViewById(R.id.top_right_linear);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		leftTitle = (TextView) view.findViewById(R.id.title_left);
		rightTitle = (TextView) view.findViewById(R.id.title_right);
		leftImage = (ImageView) view.findViewById(R.id.title_left_img);
		rightImage = (ImageView) view.findViewById(R.id.title_right_img);
	}
}
