/*
 * Hosts the app's five-page tab screen and turns pushed messages into dialogs, replies and map
 * navigation. onCreate builds the tabs, picking one of two fence pages from the stored "JOINFENCE"
 * flag. It then connects the WebSocket, starts the GCM service and registers the broadcast
 * receivers. Messages from a "respone" broadcast or a "message" launch extra are parsed with Gson
 * into the shared message field and shown by showMessageDialog, and a badge is set on tab 3.
 * Accepting a request posts a reply through ApiClient, and handleEvent reports the outcome.
 * Choosing navigation runs GPS and permission checks, a map chooser popup and location updates
 * before NavigationHelper is called.
 */
package com.zalderen.truewear;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.dialog.ConfirmDialog;
import com.zalderen.truewear.entity.Message;
import com.zalderen.truewear.entity.SaveWatchInfo;
import com.zalderen.truewear.entity.WatchInfo;
import com.zalderen.truewear.fragment.ElectronicFenceFragment;
import com.zalderen.truewear.fragment.ElectronicFenceoJoinedFragment;
import com.zalderen.truewear.fragment.MainFragment;
import com.zalderen.truewear.fragment.MessageFragment;
import com.zalderen.truewear.fragment.PersonalFragment;
import com.zalderen.truewear.fragment.TourpalFragment;
import com.zalderen.truewear.function.adapter.FragmentTabAdapter;
import com.zalderen.truewear.function.googlegcm.GcmIntentService;
import com.zalderen.truewear.function.location.LocationCallback;
import com.zalderen.truewear.function.location.LocationHelper;
import com.zalderen.truewear.helper.CoordinateConverter;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.NavigationHelper;
import com.zalderen.truewear.helper.ObjectUtils;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.helper.WebSocketManager;
import com.zalderen.truewear.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends BaseActivity {
    private TabLayout tabLayout;
	/**
	 * Static, so it outlives any single activity instance; setupTabs clears and refills it. The
	 * page order it fixes is relied on elsewhere: 0 tourpal, 1 fence, 2 main, 3 messages, 4
	 * personal.
	 */
	public static List<Fragment> fragments = new ArrayList<>();
	private FragmentTabAdapter pagerAdapter;
	private NoScrollViewPager viewPager;
	private QBadgeView badgeView;
	/**
	 * Used only by replyToTourpal; the trailing 2 passed to postJsonObject is the same flag that
	 * case 2 of handleEvent handles.
	 */
	private ApiClient messageSender = null;
	/**
	 * Holds the most recently parsed message; each new broadcast overwrites it, and navigateToMap
	 * takes its destination from whatever is stored here.
	 */
	private Message message;
	private Gson gson;
	private ConfirmDialog dialog;
	/**
	 * Filled once at construction through ResourceUtils and loaded again from this activity's
	 * resources in setupTabs.
	 */
	private String[] tabTitles = ResourceUtils.getStringArray(R.array.tabTitles);
	private Activity activity;
	private PopupWindow mapPopup;
	private LocationHelper locationService;//定位
	private NavigationHelper mapHelper;//导航
	/**
	 * Kept so that MapLocationCallback can resume navigation with the same map choice once a
	 * location fix arrives.
	 */
	private int mapType = GOOGLE_MAP_TYPE;//0: google map 1: 高德地图
	/**
	 * Also serves as a signal: a location fix starts navigation only while this dialog is showing.
	 */
	private ProgressDialog progressDialog;
	// 系统语言切换时结束进程
	BroadcastReceiver localeReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context,Intent intent){
			String action=intent.getAction();
			if(null!=action&&action.equals(Intent.ACTION_LOCALE_CHANGED)){
				// Ends the whole process instead of recreating the activity, so no screen is left
				// running under the old language.
				System.exit(0);
			}
		}
	};
	// 接收消息及WebSocket状态广播
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (null != action) {
				// The JSON message travels in the "message" extra and replaces the stored message
				// before the dialog is chosen.
				if (action.equals("respone")) {
					String data = intent.getStringExtra("message");

					Logger.debug(" >>>>>>>>>> message = "+message);
					message = gson.fromJson(data, Message.class);
					showMessageDialog(message);
					int msgType = message.getMsgType();
					int item = viewPager.getCurrentItem();
					Logger.debug("===="+item);
					// The badge appears only for message types other than 0 and 4, and only when
					// the user is not already on the messages tab (index 3).
					if (0 != msgType && 4 != msgType && 3 != item) {
						badgeView.setBadgeNumber(-1 )
								.setGravityOffset(10 , 0 , false);
					}
				} else if (action.equals("WEBSOCKET_START_ZERO")) {
					Logger.debug("-----------------0");
					ToastUtils.showToast(MainActivity.this,context.getResources().getString(R.string.T0210));
				} else if (action.equals("WEBSOCKET_START_TWO")) {
					Logger.debug("-----------------2");
					ToastUtils.showToast(MainActivity.this,context.getResources().getString(R.string.T0221));
				} else if (action.equals("WEBSOCKET_START_THREE")) {
					Logger.debug("-----------------3");
					ToastUtils.showToast(MainActivity.this,context.getResources().getString(R.string.T0222));
				} else if (action.equals("WEBSOCKET_START_SIXTEEN")) {
					Logger.debug("-----------------16");
					ToastUtils.showToast(MainActivity.this, context.getString(R.string.T0255));
				}else if(action.equals("WEBSOCKET_START_TWENTY_ONE")){
					Logger.debug("-----------------21");
					ToastUtils.showToast(MainActivity.this, context.getString(R.string.T0267));
				}
			}
		}
	};
	/**
	 * Starts at 0, so the first back press is always more than two seconds after it and shows the
	 * hint toast.
	 */
	private long lastBackPressTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		messageSender = new ApiClient();
		gson = new Gson();
		activity = this;
		// Must run before setupTabs, which uses viewPager and tabLayout.
		bindViews();
		Intent intent = getIntent();
		String language = intent.getStringExtra("update_language");
		// True selects the joined fence fragment for tab 1 (setupTabs(2)); false selects the plain
		// fence fragment.
		boolean isJoinFence = (boolean) PreferenceUtils.getPreference(this, "JOINFENCE", false);
		String JoinedElectronic = intent.getStringExtra("JoinedElectronicFenceo");
		WebSocketManager.getInstance().scheduleReconnect(activity);
		WebSocketManager.getInstance().connect(this, false);
		if (isJoinFence) {
			setupTabs(2);
			// In this branch only the exact value "update_language" opens the personal tab; the
			// other branch accepts any non-null value.
			if (language != null && language.equals("update_language")) {
				viewPager.setCurrentItem(4, true);
			}
			// The later setCurrentItem calls override the earlier ones. With both a language extra
			// and JoinedElectronicFenceo plus exitORcreate, the pager goes to 4 and then ends on
			// 1.
			if (JoinedElectronic != null) {
				String exitORcreate = intent.getStringExtra("exitORcreate");
				if (exitORcreate != null) {
					viewPager.setCurrentItem(1, true);
				} else {
					viewPager.setCurrentItem(0, true);

				}
			}
		} else {
			// Same choices as the joined branch, but the page changes here are made without smooth
			// scrolling.
			setupTabs(1);
			if (language != null) {
				viewPager.setCurrentItem(4, true);
			}
			String exitORcreate = intent.getStringExtra("exitORcreate");
			if (JoinedElectronic != null) {
				if (exitORcreate != null) {
					viewPager.setCurrentItem(1);
				} else {
					viewPager.setCurrentItem(0);

				}
			}
		}
		int pageIndex = intent.getIntExtra("pageIndex", -1); // the tab a fence screen asks for
		// This runs after all the choices above, so a valid pageIndex always decides the starting
		// tab.
		if (pageIndex != -1) viewPager.setCurrentItem(pageIndex);

		startService(new Intent(MainActivity.this, GcmIntentService.class));

		// 注册接收消息广播
		IntentFilter filter = new IntentFilter("respone");
		filter.addAction("message");
		filter.addAction("WEBSOCKET_START_TWENTY_ONE");
		filter.addAction("WEBSOCKET_START_TWO");
		filter.addAction("WEBSOCKET_START_THREE");
		filter.addAction("WEBSOCKET_START_SIXTEEN");
		filter.addAction("WEBSOCKET_START_ZERO");
		// Not exported (before Android 13, guarded by the app's own signature permission): only the
		// app's own broadcasts reach it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The filter also lists "message", but messageReceiver has no branch for it, so such
			// broadcasts are dropped.
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter, getPackageName() + ".permission.MESSAGE", null);
		}

		//这里监听语言的切换，如果语言切换则退出app
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(localeReceiver,mFilter);

    	// A launch that carries a message (for example from a notification) gets the same
    	// handling: type 4 shows the info dialog and the other types go to showMessageDialog,
    	// which ignores type 0.
    	String msg = intent.getStringExtra("message");
		if (null != msg) {
			message = gson.fromJson(msg, Message.class);
			if (message.getMsgType() == 4) {
				showInfoDialog();
			} else {
				showMessageDialog(message);
			}
		}
		// Request code 134 is shared with the permission prompt in dialogClickListener.
		requestLocationPermission();
	}

	// Setup fragments and tab titles
	private void setupTabs(int flag) {
		// Clearing is required because the list is static and still holds the previous instance's
		// fragments.
		if (fragments.size() > 0) {
			fragments.clear();
		}
		tabTitles = getResources().getStringArray(R.array.tabTitles);
		TourpalFragment friendFrag = new TourpalFragment();
		fragments.add(friendFrag);
		if (flag == 1) {
			ElectronicFenceFragment ElectronicFenceFrag = new ElectronicFenceFragment();
			fragments.add(ElectronicFenceFrag);
		} else {
			ElectronicFenceoJoinedFragment ElectronicFenceFrag = new ElectronicFenceoJoinedFragment();
			fragments.add(ElectronicFenceFrag);
		}
		MainFragment mainFrag = new MainFragment();
		fragments.add(mainFrag);
		MessageFragment messageFrag = new MessageFragment();
		fragments.add(messageFrag);;
		PersonalFragment meFrag = new PersonalFragment();
		fragments.add(meFrag);

		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, Arrays.asList(tabTitles));
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorHeight(0);
		int[] tabIcons;
		// The build flavour chooses both the icon set and the tab layout; both icon arrays are
		// indexed by tab position.
		if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
			tabIcons = normalTabIcons;
		} else {
			tabIcons = blueTabIcons;
		}
		// tabTitles must have no more entries than the five icons, or tabIcons[i] throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < tabTitles.length; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null) {
				if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
					tab.setCustomView(R.layout.item_tab);
				} else
					tab.setCustomView(R.layout.item_tab_blue);

				((TextView) tab.getCustomView().findViewById(R.id.tv_name)).setText(tabTitles[i]);
				((ImageView) tab.getCustomView().findViewById(R.id.iv_img)).setImageResource(tabIcons[i]);
			}
		}

		// Marks tab 0's custom view as selected so that its selector icon shows the selected state
		// before any page change.
		tabLayout.getTabAt(0).getCustomView().setSelected(true);

		// 显示徽章
		badgeView = new QBadgeView(this);
		// The badge is attached to the messages tab (index 3) and starts at 0.
		badgeView.bindTarget(tabLayout.getTabAt(3).getCustomView()).setBadgeNumber(0).setGravityOffset(10 , 0 , false);

		// Set a listener that will be invoked whenever a page becomes selected.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Opening the messages tab clears the badge that messageReceiver set.
				if (position == 3) {
					badgeView.setBadgeNumber(0).setGravityOffset(10 , 0 , false);
				}
				viewPager.setCurrentItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}
	/**
	 * Handed to dialogs whose button clicks should do nothing.
	 */
	View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private void showInfoDialog(){
		// Looks the same as the type 4 branch of showMessageDialog: both buttons are hidden and
		// only the message and button text remain.
		final ConfirmDialog infoDialog = new ConfirmDialog(this, R.style.dialog_style, emptyClickListener);
		infoDialog.show();
		infoDialog.setTitleText("");
		infoDialog.setMessageText(getResources().getString(R.string.T0216));
		infoDialog.setButtonText(getResources().getString(R.string.B0009));
		infoDialog.getSureView().setVisibility(View.GONE);
		infoDialog.getCancelView().setVisibility(View.GONE);


	}

	/**
	 * 显示地图选择对话框
	 */
	private void showMapTypePopup(View parent) {
		View view = getLayoutInflater().inflate(R.layout.pop_select_maptype, null);
		mapPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mapPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
		mapPopup.setFocusable(true);
		// Focusable plus outside-touchable with a background drawable set means a touch outside
		// the popup dismisses it.
		mapPopup.setOutsideTouchable(true);
		mapPopup.setBackgroundDrawable(new BitmapDrawable());
		mapPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mapPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		TextView googleMap = (TextView) view.findViewById(R.id.tv_googlemap);
		TextView gaodeMap = (TextView) view.findViewById(R.id.tv_gaodemap);
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancal_map);
		// All three rows go to dialogClickListener, which tells them apart by view id.
		googleMap.setOnClickListener(dialogClickListener);
		gaodeMap.setOnClickListener(dialogClickListener);
		cancel.setOnClickListener(dialogClickListener);
	}

	/**
	 * Type 0 is ignored. Type 1 is a tourpal request whose buttons call replyToTourpal with 0 or
	 * 1. Type 2 is the answer to one, and type 4 is an info notice. Any other type dismisses the
	 * current dialog but shows nothing.
	 */
	private void showMessageDialog(final Message msg) {
		if (null != msg) {
			int messageType = msg.getMsgType();
			if (messageType != 0) {
				// Only one message dialog is kept; a showing one is closed before it is replaced.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (messageType == 1) {
					dialog = new ConfirmDialog(this, R.style.dialog_style, dialogClickListener);
					dialog.show();
					dialog.setTitleText(getResources().getString(R.string.T0219));
					String messageText = String.format(getString(R.string.T0253), msg.getSenderName(), String.valueOf(message.getDistance()));
					dialog.setMessageText(messageText);
					TextView cancelTextView = dialog.getCancelView();
					TextView sureTextView = dialog.getSureView();
					cancelTextView.setText(getString(R.string.T0231));
					sureTextView.setText(getString(R.string.T0232));

					// Setting a click listener here replaces the one the dialog was built with, so
					// these two buttons send a reply instead of going through dialogClickListener.
					cancelTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							replyToTourpal(msg, 0);
						}
					});

					sureTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							replyToTourpal(msg, 1);
						}
					});

				} else if (messageType == 2) {
					dialog = new ConfirmDialog(this, R.style.dialog_style, dialogClickListener);
					dialog.show();
					// isagree 0 means the other side declined: one red button is left. Otherwise
					// the accepted form shows the sure button.
					if (msg.getIsagree() == 0) {
						dialog.setTitleText(getResources().getString(R.string.T0235));
						String messageText = String.format(getString(R.string.T0252), message.getSenderName());
						dialog.setMessageText(messageText);
						dialog.getSureView().setVisibility(View.GONE);
						dialog.getCancelView().setBackgroundResource(R.color.transparent);
						dialog.getCancelView().setBackgroundColor(Color.TRANSPARENT);
						dialog.getCancelView().setBackgroundResource(R.drawable.bg_new_redbtn);
						dialog.getCancelView().setText(getString(R.string.B0018));
					} else {
						dialog.setTitleText(getResources().getString(R.string.T0233));

						String messageText = String.format(getString(R.string.T0251), message.getSenderName());
						dialog.setMessageText(messageText);

						dialog.setButtonText(getResources().getString(R.string.B0009));
						dialog.getSureView().setBackgroundResource(R.drawable.bg_new_redbtn);
						dialog.getCancelView().setVisibility(View.GONE);
					}
				} else if (messageType == 4) {
					dialog = new ConfirmDialog(this, R.style.dialog_style, dialogClickListener);
					dialog.show();
					dialog.setTitleText("");
					dialog.setMessageText(getResources().getString(R.string.T0216));
					dialog.setButtonText(getResources().getString(R.string.B0009));
					dialog.getSureView().setVisibility(View.GONE);
					dialog.getCancelView().setVisibility(View.GONE);

				}
			}
		}
	}

	private void replyToTourpal(Message message, int isAgree) {
		// The reply goes to the original sender and reuses the original message ID; the text is
		// the stored nickname (empty if none) followed by a localized phrase.
		Message msg = new Message();
		msg.setRecipientsID(message.getSenderID());
		msg.setMessageID(message.getMessageID());
		String nickName = (String) PreferenceUtils.getPreference(this, "nickName", "");
		if (isAgree == 0) {
			msg.setMessage(String.format("%s " + getString(R.string.T0181), nickName));
			msg.setIsagree(isAgree);

		} else if (isAgree == 1) {
			// Accepting also attaches the saved watch coordinates, read from the object stored
			// under "WATCHINFO".
			WatchInfo watchInfo = (WatchInfo) SaveWatchInfo.readObject(this, "WATCHINFO");
			msg.setMessage(String.format("%s " + getString(R.string.T0182), nickName));
			msg.setIsagree(isAgree);
			
			// When either coordinate is missing, only a toast is shown and no reply is sent at
			// all.
			if (null == watchInfo.getLongitude() || null == watchInfo.getLatitude()) {
				ToastUtils.showToast(this, getString(R.string.T0185));
				return;
			}
			msg.setLongitude(String.valueOf(watchInfo.getLongitude()));
			msg.setLatitude(String.valueOf(watchInfo.getLatitude()));

		}
		messageSender.postJsonObject(this, msg, gson, "message/replytourpal", false, 2);

	}

	@Override
	public void handleEvent(Object... params) {
		super.handleEvent(params);
		// params[0] must be an Integer flag; any other type makes this cast throw
		// ClassCastException.
		int flag = (int) params[0];

		switch (flag) {
		case 1:
			// Both cases expect params[1] to be a JSON string with "status" and "msg"; status 0
			// counts as success. Malformed JSON is only printed.
			if (params.length > 1 && null != params[1] && params[1] instanceof String) {

				String result = params[1].toString();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					String msg = jsonObject.optString("msg");
					if (status == 0) {
						PreferenceUtils.getPreference(this, "false", "true");

					} else {
						ToastUtils.showToast(MainActivity.this, msg);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
			break;
		case 2:
			if (params.length > 1 && null != params[1] && params[1] instanceof String) {

				String result = params[1].toString();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					String msg = jsonObject.optString("msg");
					if (status == 0) {
						// On success a fixed localized toast is shown; on failure the server's msg
						// text is shown as it is.
						ToastUtils.showToast(MainActivity.this,
								getString(R.string.T0063));
					} else {
						ToastUtils.showToast(MainActivity.this, msg);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
			break;

		}
	}


	/**
	 * 底部tab icon，默认主题
	 */
	private int[] normalTabIcons = { R.drawable.selector_tab_friends, R.drawable.selector_tab_me,
			R.drawable.selector_tab_health, R.drawable.selector_tab_search, R.drawable.selector_tab_weixin };

	/**
	 * 底部tab icon，蓝色主题
	 */

	private int[] blueTabIcons = { R.drawable.selector_tab_friends_blue, R.drawable.selector_tab_me_blue,
			R.drawable.selector_tab_health_blue, R.drawable.selector_tab_search_blue, R.drawable.selector_tab_weixin_blue };

	/**
	 *  消息对话框及地图选择按钮的监听
	 */
	public View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.tv_cancal:
				dialog.dismiss();

				break;
			case R.id.tv_sure:
				dialog.dismiss();
				// The checks run in order: GPS must be on, then on API 23 and above fine location
				// must be granted. After a permission request the user has to tap again, because
				// this branch returns without showing the popup.
				if (!isGpsEnabled()) {
					showGpsSettingsDialog();
				} else {
					if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
						// 检查是否已经授予GPS权限
						if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(MainActivity.this,
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 134);
							return;
						}
					}
					showMapTypePopup(viewPager); // the dialog holding v is dismissed
				}

				break;

				case R.id.tv_googlemap:
					mapPopup.dismiss();
					startLocationListening();
					// mapType is stored before navigating, so a fix that arrives later, while the
					// locating dialog is up, resumes with the same map.
					mapType = GOOGLE_MAP_TYPE;
					navigateToMap(GOOGLE_MAP_TYPE);
					break;
				case R.id.tv_gaodemap:
					mapPopup.dismiss();
					startLocationListening();
					mapType = AMAP_TYPE;
					navigateToMap(AMAP_TYPE);
					break;
				case R.id.tv_cancal_map:
					mapPopup.dismiss();
					break;
			default:
				break;
			}
		}
	};
	/**
	 * 跳转地图导航
	 */
	private void navigateToMap(int mapType) {
		// Reads the last fix stored globally by MapLocationCallback. A value of 0 in either
		// coordinate counts as no fix yet.
		Double latitude = ObjectUtils.latitudeLongitude.lat;
		Double longitude = ObjectUtils.latitudeLongitude.lng;
		if (null != message) {
			// With no fix, for example lat 0 and lng 0 before any update, the locating dialog is
			// shown. MapLocationCallback closes it and calls back here when a location arrives.
			if (latitude == 0 || longitude == 0 ) {
				showLocatingDialog();
			} else {
				if(mapType == GOOGLE_MAP_TYPE) {
					LatLng start = new LatLng(latitude, longitude);
					// The destination comes from the stored message's string coordinates; a
					// non-numeric value makes Double.valueOf throw NumberFormatException.
					LatLng destination = new LatLng(Double.valueOf(message.getLatitude()), Double.valueOf(message.getLongitude()));
					mapHelper.navigateWithGoogleMaps(this, start, destination);
				}else {
					LatLng start = new LatLng(latitude, longitude);
					LatLng destination = new LatLng(Double.valueOf(message.getLatitude()), Double.valueOf(message.getLongitude()));
					// The Google branch passes raw coordinates, while this branch first converts
					// both ends with CoordinateConverter.toGcj02.
					LatLng startGcj02 = CoordinateConverter.toGcj02(start);
					LatLng destinationGcj02 = CoordinateConverter.toGcj02(destination);
					mapHelper.navigateWithAmap(this, startGcj02, destinationGcj02);
				}
			}
		}

		}

	/**
	 * 定位中对话框
	 */
	private void showLocatingDialog() {
		progressDialog = new ProgressDialog(MainActivity.this);
		// Cancelling only dismisses the dialog; because MapLocationCallback checks isShowing, a
		// later fix then updates the stored location without navigating.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("");
		progressDialog.setMessage(ResourceUtils.getString(R.string.T0223));
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceUtils.getString(R.string.T0129), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		progressDialog.show();
	}
	/**
	 * 如果没有授予GPS权限，申请GPS权限
	 */

	private void requestLocationPermission(){
		// Runtime permissions apply from API 23, the first level above LOLLIPOP_MR1.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
			// 检查是否已经授予GPS权限
			if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MainActivity.this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 134);
			}
		}
	}
	/**
	 * 手机GPS是否打开
	 */
	private boolean isGpsEnabled() {
		LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With no location service available, GPS is reported as off.
		if (service != null) {
			// 是否启用了GPS
			return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} else {
			return false;
		}
	}

	/**
	 * 弹出GPS设置对话框
	 */
	private void showGpsSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.T0227));
		builder.setPositiveButton(getString(R.string.B0004),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS); // 进入系统定位设置界面
						// Request code 180 is matched in onActivityResult when the settings screen
						// returns.
						startActivityForResult(intent, 180);
					}
				});
		builder.setNegativeButton(getString(R.string.B0008), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(String.valueOf(requestCode) + "------------------" + String.valueOf(isGpsEnabled()));
		// resultCode is not checked; GPS is queried again instead. Listening starts, but
		// navigation does not resume, because no locating dialog is showing.
		if (requestCode == 180) {
			if (isGpsEnabled()) {
				startLocationListening();
			}
		}
	}
	private static final int AMAP_TYPE = 1;
	private static final int GOOGLE_MAP_TYPE = 0;
	/**
	 * Receives LocationHelper events. Status code 0 restarts listening, and each fix is stored
	 * globally and then updates are stopped, so every start yields at most one fix.
	 */
	class MapLocationCallback implements LocationCallback {
		@Override
		public void onStatusCode(int code) {
			switch (code) {
				case 0:
					startLocationListening();
					break;
				default:
					break;
			}
		}
		@Override
		public void onLocation(Location location) {
			if (location != null) {
				ObjectUtils.latitudeLongitude.lat = location.getLatitude();
				ObjectUtils.latitudeLongitude.lng = location.getLongitude();
				// A fix navigates only when the user is waiting on the locating dialog; otherwise
				// it is just stored.
				if (progressDialog == null || !progressDialog.isShowing()) {
					//No loading dialog. Ignore.
				} else {
					progressDialog.dismiss();
					//定位成功后自动跳转地图导航
					navigateToMap(mapType);
				}
				ToastUtils.showToastWithAppContext(String.valueOf(location.getLongitude()));
				locationService.stopUpdates();

			}
		}
		@Override
		public void onProviderStatus(String provider, int status, Bundle extras) {
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
			}
		}
	}
	private void startLocationListening() {
		// Kept in a field so that onDestroy can stop updates; each start registers a new callback.
		locationService=LocationHelper.getInstance(this);
		locationService.startUpdates(new MapLocationCallback());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate, so they are unregistered here to avoid
		// leaking the activity.
		if (null != localeReceiver) {
			unregisterReceiver(localeReceiver);
		}
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		if (locationService != null) {
			locationService.stopUpdates();
		}
	}

	private void bindViews(){
		// NavigationHelper is created here together with the views, so it exists before any dialog
		// can lead to navigateToMap.
		mapHelper=new NavigationHelper(this);
		viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
	}

	/**
	 * 两秒内连按两次返回键回到桌面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if(keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){
			// Two presses no more than 2000 ms apart send the user to the home screen without
			// finishing the activity. For example, a first press records the time and shows the
			// hint, and a second press 1500 ms later opens the launcher.
			if(System.currentTimeMillis()-lastBackPressTime>2000){
				Toast.makeText(getApplicationContext(), getString(R.string.T0239), Toast.LENGTH_SHORT).show();
				lastBackPressTime=System.currentTimeMillis();
			}else{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(intent.CATEGORY_HOME);
				this.startActivity(intent);
			}
			// Every back key-down is consumed, so the default back behaviour never runs here.
			flag= true;
		}else{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;

	}


}
