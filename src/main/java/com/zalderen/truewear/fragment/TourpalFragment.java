/*
 * Shows the bound watch and nearby users on a Google Map, clustering the users as tappable
 * markers. requestWatchInfo posts to watch/getwatchinfo. The response (callback id 2 in
 * handleEvent) stores watchInfo and updateFrequency, asks tourpal/filtertourpal for users near the
 * watch (id 0), and 500 ms later redraws the clusters and the watch marker. The id 0 response
 * rebuilds tourpalList and the ClusterManager items, leaving out the current user. Tapping a user
 * opens a popup, then a confirm dialog, then sends a message request (id 1). The refresh button
 * calls the watch (id 4), and messageHandler keeps refresh disabled until a broadcast reply or a
 * 90 s timeout.
 */
package com.zalderen.truewear.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.GpsBean;
import com.zalderen.truewear.entity.Message;
import com.zalderen.truewear.entity.SaveWatchInfo;
import com.zalderen.truewear.entity.TourpalBean;
import com.zalderen.truewear.entity.WatchInfo;
import com.zalderen.truewear.function.IsBindWatchActivity;
import com.zalderen.truewear.function.RealTimeRoulteActivity;
import com.zalderen.truewear.function.TourpalListActivity;
import com.zalderen.truewear.helper.CoordinateConverter;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.NavigationHelper;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.helper.WebSocketManager;
import com.zalderen.truewear.view.CustomDialog;
import com.zalderen.truewear.view.RoundImageView;
import com.zalderen.truewear.view.StackedDrawable;
import com.zalderen.truewear.view.loader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all four ClusterManager listener interfaces; renderClusters registers this fragment
 * as each of them.
 */
public class TourpalFragment extends BaseFragment implements OnMapReadyCallback,
		ClusterManager.OnClusterClickListener<TourpalBean>,
		ClusterManager.OnClusterInfoWindowClickListener<TourpalBean>,
        ClusterManager.OnClusterItemClickListener<TourpalBean>,
        ClusterManager.OnClusterItemInfoWindowClickListener<TourpalBean> {
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.refresh)
	ImageView refresh_btn;
	@BindView(R.id.btn_mylocation)
	ImageButton btn_mylocation;

	/**
	 * Replaced with a new list on every parsed id 0 response, even a failed one, and holds only
	 * other users; moreTourpal passes it on as JSON.
	 */
	private List<TourpalBean> tourpalList;
	private Activity activity;
	private NavigationHelper mapManager;
	/**
	 * Created in onCreate and shared by every request except requestWatchInfo, which builds its
	 * own ApiClient.
	 */
	private ApiClient requestSender = null;
	private Gson gson;
	private PopupWindow popupWindow;
	private MapView mapView;
	private GoogleMap googleMap;
	private boolean firstLoad = true;

	/**
	 * Gates refreshGps: it is false from INITIAL until CANBEUSE, DOESNTRESPONSE, RESPONSE or a
	 * failed callWatch response sets it back to true.
	 */
	private boolean refreshEnabled = true;
	/**
	 * msg.what codes for messageHandler; handleStateMessage switches on them.
	 */
	private static final int CANBEUSE = 1;
	private static final int DOESNTRESPONSE = 2;
	private static final int RESPONSE = 3;
	private static final int INITIAL = 0;
	private boolean isRequesting = false;
	private Handler refreshHandler;
	/**
	 * Poll period in minutes, as a decimal string parsed with Long.parseLong; each watch-info
	 * response replaces it with the watch's own value.
	 */
	private String updateFrequency = "1";

	/**
	 * Latest parsed watch state, read by the locate button, moreTourpal and the delayed
	 * watch-marker drawing.
	 */
	private WatchInfo watchInfo;
	private ImageLoader imageLoader;
	/**
	 * Registered in onCreateView and unregistered in onDestroy.
	 */
	BroadcastReceiver gpsReceiver = null;

	/**
	 * Polls watch info by re-posting itself, so one post from onCreate keeps it running; the
	 * period is read on each run, so a new updateFrequency takes effect from the next scheduling.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// The token is read only to log whether one is stored; its value is masked.
			String token = (String) PreferenceUtils.getPreference(TourpalFragment.this.activity, "token", "");
			Logger.debug("-------token: "+((token == null || token.isEmpty()) ? "" : "***"));

			requestWatchInfo();
			Logger.debug("----------------updateFrequency:  "+updateFrequency);
			// For example, updateFrequency "5" gives 5 * 1000 * 60 = 300000 ms until the next run.
			refreshHandler.postDelayed(this, Long.parseLong(updateFrequency)*1000*60);
		}
	};

	/**
	 * googleMap.clear() in the delayed watch-info step removes the previous marker before this
	 * field is reassigned.
	 */
	private Marker myLocationMarker;
	/**
	 * Null until onMapReady, which is why handleEvent and renderClusters check it before use.
	 */
	private ClusterManager<TourpalBean> clusterManager;


	/**
	 * Holds the fragment weakly, so a delayed message still queued (up to 90 s) does not keep a
	 * destroyed fragment alive; if the fragment is gone, the message is dropped.
	 */
	private static final class MessageHandler extends Handler {
		private final WeakReference<TourpalFragment> fragmentRef;

		public MessageHandler(TourpalFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			TourpalFragment f = fragmentRef.get();
			if (f != null) {
				f.handleStateMessage(msg.what);
			}
		}
	}

	private final Handler messageHandler = new MessageHandler(this);

	/**
	 * Runs the refresh-wait state machine. INITIAL disables refresh and arms a timeout; whichever
	 * of RESPONSE, CANBEUSE or DOESNTRESPONSE comes first re-enables refresh and clears the queue,
	 * which also cancels the timeout.
	 */
	private void handleStateMessage(int message) {
		switch (message) {
			case INITIAL:
				// Drops any INITIAL still queued, so repeated taps do not restart the wait.
				messageHandler.removeMessages(INITIAL);
				refreshEnabled = false;
				// The timeout is 90000 ms, so without a reply refresh comes back after 90 s with a
				// toast.
				messageHandler.sendEmptyMessageDelayed(DOESNTRESPONSE, 90000);
				Logger.debug("----------------开始定时十秒，手表是否有响应");
				break;
			case CANBEUSE:
				refreshEnabled = true;
				messageHandler.removeMessages(INITIAL);
				// A null token removes every pending message and callback of this handler,
				// including the queued DOESNTRESPONSE timeout.
				messageHandler.removeCallbacksAndMessages(null);
				break;
			case DOESNTRESPONSE:
				refreshEnabled = true;
				ToastUtils.showToast(activity,SApplication.appContext.getResources().getString(R.string.T0270));
				Logger.debug("----------------十秒内手表没响应");
				messageHandler.removeMessages(INITIAL);
				messageHandler.removeCallbacksAndMessages(null);
				break;
			// Posted by gpsReceiver when the watch reports back, ending the wait early.
			case RESPONSE:
				refreshEnabled = true;
				Logger.debug("----------------接收到手表的回调信息");
				messageHandler.removeMessages(INITIAL);
				messageHandler.removeCallbacksAndMessages(null);
				break;
			default:
				break;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle callbacks forwarded to it by hand.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is only set in onCreateView, so it may still be null here.
        if (mapView != null) {
        	mapView.onDestroy();
        }
        // Ends the watch-info poll that onCreate started.
        refreshHandler.removeCallbacks(refreshRunnable);
        // Unregistering needs both the receiver and the activity it was registered on.
        if (gpsReceiver != null && activity != null) {
        	activity.unregisterReceiver(gpsReceiver);
		}
    }
    

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader must exist before MarkerRenderer or the popup use it.
        imageLoader = new ImageLoader(activity);
        View view = inflater.inflate(R.layout.fragment_tourpal_layout, container, false);
        initViews(view);
       mapView = (MapView) view.findViewById(R.id.mapView);
       // MapView calls in this order: onCreate with the saved state, onResume so the map draws at
       // once, then getMapAsync, which calls onMapReady later.
       mapView.onCreate(savedInstanceState);
       mapView.onResume();
       mapView.getMapAsync(this);
        
		// This first request may be answered before onMapReady; the googleMap null check in
		// handleEvent then skips that whole response, updateFrequency included.
		requestWatchInfo();

		// One receiver handles both broadcast actions; the registration lasts until onDestroy.
		IntentFilter intentFilter = new IntentFilter("UPDATA_GPS");
		intentFilter.addAction("WEBSOCKET_START_TWENTY_ONE");
		gpsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					// A GPS update fetches fresh watch info and also ends any refresh wait.
					if (action.equals("UPDATA_GPS")) {
						requestWatchInfo();
						if (messageHandler != null) {
							// A delay of 0 queues RESPONSE on the handler instead of handling it
							// inside onReceive.
							messageHandler.sendEmptyMessageDelayed(RESPONSE, 0);
						}
					}
					// This action only ends the refresh wait; it fetches nothing.
					if (action.equals("WEBSOCKET_START_TWENTY_ONE")) {
						if (messageHandler != null) {
							messageHandler.sendEmptyMessageDelayed(RESPONSE, 0);
						}
					}
				}
			}
		};
		activity.registerReceiver(gpsReceiver, intentFilter);
       

        return view;
    }
    /**
     * popupwindow显示附近的驴友
     * @param infoWindow
	 * @param tourpalInfo
     */
    public void fillInfoWindow(View infoWindow, final TourpalBean tourpalInfo) {
        ImageView imageView;
        TextView usernameTv;
        TextView hobbyTv;
        TextView distanceTv;

        imageView = (ImageView) infoWindow.findViewById(R.id.img_touxiang);
        usernameTv = (TextView) infoWindow.findViewById(R.id.username_tv);
        hobbyTv = (TextView) infoWindow.findViewById(R.id.hobby_tv);
        distanceTv = (TextView) infoWindow.findViewById(R.id.distance_tv);

		ImageView img_find = (ImageView) infoWindow.findViewById(R.id.find_img);

		img_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllowRefuseDialog(tourpalInfo);
				popupWindow.dismiss();
			}
		});
        if (tourpalInfo != null){

            // The photo URL is ServerConfig.imageUrl with the user's relative photo path appended.
            imageLoader.displayImage(ServerConfig.imageUrl+tourpalInfo.getPhotos(),imageView);
            usernameTv.setText(tourpalInfo.getUsername());
            setGenderIcon(usernameTv,tourpalInfo);
            hobbyTv.setText(tourpalInfo.getSkills());
            // The localized format string receives the raw range string from the bean.
            distanceTv.setText(String.format(getActivity().getString(R.string.T0256),tourpalInfo.getRange()));
        }

    }
	/**
	 * 设置性别图标
	 */
	private void setGenderIcon(TextView username,TourpalBean tourpalInfo){
		if (tourpalInfo.getGender().equals("1")){
			Drawable manIcon = activity.getResources().getDrawable(R.mipmap.man);
			manIcon.setBounds(0,0, manIcon.getMinimumWidth(), manIcon.getMinimumHeight());
			username.setCompoundDrawables(null,null,manIcon,null);
		}else{
			Drawable womanIcon= activity.getResources().getDrawable(R.mipmap.woman);
			womanIcon.setBounds(0,0, womanIcon.getMinimumWidth(), womanIcon.getMinimumHeight());
			username.setCompoundDrawables(null,null,womanIcon,null);
		}
	}

    /**
     * 当地图加载完成时所执行的方法
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        mapManager = new NavigationHelper(map,activity);
		googleMap = map;
		clusterManager = new ClusterManager<TourpalBean>(getActivity(), googleMap);

		int hasFineLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		int hasCoarseLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
		// With either location permission, the built-in my-location layer stays off and the custom
		// button is shown; that button centres on the watch, not on the phone.
		if (hasFineLocation == PackageManager.PERMISSION_GRANTED || hasCoarseLocation == PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(false);
			btn_mylocation.setVisibility(View.VISIBLE);

		}
    }
	/**
	 * 接口回调方法
	 * @param arguments true/false/Object处理完成后的返回结果
	 */
	@Override
	public void handleEvent(Object... arguments) {
		super.handleEvent(arguments);
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		String response ;
		String msg;

		switch ((int) arguments[0]) {
			//附近驴友列表响应
			case 0:
				if (arguments.length>0 && arguments[1] != null && arguments[1] instanceof String){
					response = arguments[1].toString();
					Logger.debug("---------------------------附近驴友="+response);
					try {
						jsonObject = new JSONObject(response);
						int statusInt = jsonObject.optInt("status");
						msg = jsonObject.optString("msg");

						tourpalList = new ArrayList<>();
						TourpalBean tourpalBean = new TourpalBean();

						if (statusInt == 0) {
								if (jsonObject.has("data")){
								firstLoad = false;
								jsonArray = jsonObject.getJSONArray("data");
								Gson gson = new Gson();
								// The current user's id, "0" if none is stored; any entry with
								// this userID is kept off the map and the list.
								String id = (String) PreferenceUtils.getPreference(getActivity(), "id", "0");
								if (clusterManager != null){
									// Clearing first keeps repeated responses from stacking
									// duplicate markers.
									clusterManager.clearItems();
								}

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    TourpalBean tourpal = gson.fromJson(jsonArray.getJSONObject(i).toString(), TourpalBean.class);
                                    // The position is CoordinateConverter's result for the parsed
                                    // coordinates; when it returns null, the parsed lat/lng are
                                    // used unchanged.
                                    GpsBean g = new GpsBean(Double.valueOf(tourpal.getLat()), Double.valueOf(tourpal.getLng()));
                                    LatLng gcj02Latlng = CoordinateConverter.toGcj02(new LatLng(g.getWgLat(), g.getWgLon()));

                                    if (gcj02Latlng != null){
                                        tourpal.setPosition(gcj02Latlng);
                                    }else{
                                        tourpal.setPosition(new LatLng(Double.valueOf(tourpal.getLat()), Double.valueOf(tourpal.getLng())));
                                    }

                                    // Rewrites lat/lng through Double, so for example "22.50" is
                                    // stored as "22.5".
                                    tourpal.setLat(String.valueOf(Double.valueOf(tourpal.getLat())));
                                    tourpal.setLng(String.valueOf(Double.valueOf(tourpal.getLng())));
                                    String userID = tourpal.getUserID();
                                    Logger.debug(id+"-------id------"+userID);
                                    if (!userID.equals(id)){
										tourpalList.add(tourpal);
										if (clusterManager != null){
											clusterManager.addItem(tourpal);
										}
                                    }
                                    
                                }
                                // Runs once per response, after all items are added, so clustering
                                // is computed on the full set.
                                renderClusters();
                            }
						} else {
								ToastUtils.showToast(activity, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			//发送消息响应
			case 1:
				if (arguments.length>0 && arguments[1] != null && arguments[1] instanceof String){
					response = arguments[1].toString();
					try {
						jsonObject = new JSONObject(response);
						int statusInt = jsonObject.optInt("status");
						msg = jsonObject.optString("msg");
						if (statusInt == 0) {
								ToastUtils.showToast(activity, getActivity().getString(R.string.T0063));
						} else {
								ToastUtils.showToast(activity, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			//手表位置信息响应
			case 2:
				if (arguments.length>0 && arguments[1] != null && arguments[1] instanceof String){

					response = arguments[1].toString();
					Logger.debug("----------date=" + response);
					try {
						jsonObject = new JSONObject(response);
						int statusInt = jsonObject.optInt("status");
						msg = jsonObject.optString("msg");
						if (statusInt == 0) {
								String data = jsonObject.getString("data");
								// gson is created in onCreate(), so that has to have run before a
								// watch-info response arrives.
								watchInfo = gson.fromJson(data, WatchInfo.class);
								// Without a map the whole response is ignored, including the new
								// update frequency and the saved copy.
								if (watchInfo != null && googleMap != null){

                                    updateFrequency=watchInfo.getUpdateFrequency();

									Logger.debug("----------------------------watchInfo=" + watchInfo.toString());
									// Persists the watch state under the key "WATCHINFO".
									SaveWatchInfo.saveObject(activity, "WATCHINFO", watchInfo);

									if (watchInfo != null && googleMap != null){
										// The nearby-user request is asynchronous; its response
										// (id 0) also ends in renderClusters.
										requestFilteredTourpals(watchInfo);
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												// clear() removes every marker on the map, cluster
												// markers and the old watch marker alike, so
												// renderClusters must redraw right after it.
												googleMap.clear();
												renderClusters();
												if (watchInfo != null){
													LatLng watchLatLng = CoordinateConverter.toGcj02(new LatLng(watchInfo.getLatitude(),watchInfo.getLongitude()));

															if (watchLatLng != null && googleMap != null){
																// The camera centres on the converted watch position
																// at zoom 15.
																googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(watchLatLng, 15));
																BitmapDescriptor icon = null;
																// The red flavor gets the red dot icon and every
																// other flavor the blue one.
																if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)){
																	icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.red_dot));
																}else{
																	icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.blue_dot));
																}
																myLocationMarker = googleMap.addMarker(new MarkerOptions().title("").icon(icon).position(watchLatLng));
													}
												}
											}
										}, 500);
									}

									}
						} else if (statusInt == 1066) {
								ToastUtils.showToast(activity, msg);
								PreferenceUtils.putPreference(getActivity(), "watchImei", "");
								PreferenceUtils.putPreference(getActivity(), "ISBINDWATCH",false);
								Intent intent = new Intent(getActivity(), IsBindWatchActivity.class);
								// NEW_TASK with CLEAR_TASK starts the activity as the root of a
								// fresh task, dropping the back stack.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								// A failure while finishing activities is logged and ignored; the
								// new activity has already been started.
								try {
									getActivity().finish();
									SApplication.getInstance().finishAllActivities();
								} catch (Exception e) {
									e.printStackTrace();
								}
						} else {
								ToastUtils.showToast(activity, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 5://实时轨迹
				if (arguments.length>0 && arguments[1] != null && arguments[1] instanceof String){
					response = arguments[1].toString();
					try {
						jsonObject = new JSONObject(response);
						int statusInt = jsonObject.optInt("status");
						msg = jsonObject.optString("msg");
						if (statusInt == 0) {
								// data holds a track id: an empty id shows a toast, and any other
								// id opens RealTimeRoulteActivity with it as the "lid" extra.
								String lid = jsonObject.getString("data");
								Logger.debug("---lid: "+lid);
								if (lid.equals("") || lid == null){
									ToastUtils.showToast(activity, activity.getString(R.string.T0272));
								}else{
									Intent map_intent = new Intent(activity, RealTimeRoulteActivity.class);
									map_intent.putExtra("lid",lid);
									startActivity(map_intent);
								}
						} else {
								ToastUtils.showToast(activity, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4://刷新手表位置
				if (arguments.length>0 && arguments[1] != null && arguments[1] instanceof String){
					response = arguments[1].toString();
					try {
						jsonObject = new JSONObject(response);
						int statusInt = jsonObject.optInt("status");
						msg = jsonObject.optString("msg");
						// On success refresh stays disabled; only a RESPONSE broadcast or the 90 s
						// timeout re-enables it.
						if (statusInt == 0) {
								ToastUtils.showToast(activity, activity.getResources().getString(R.string.T0268));
								Logger.info(" >>>>>> 成功调用刷新GPS位置信息接口");
						} else {
								Logger.info(" >>>>>> 手表不在线");
								ToastUtils.showToast(activity, msg);
								// On failure refresh is re-enabled directly, and clearing the
								// handler's queue cancels the pending timeout.
								refreshEnabled = true;
								messageHandler.sendEmptyMessage(CANBEUSE);
								messageHandler.removeCallbacksAndMessages(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;

		}

	}
	@Override
	public boolean onClusterClick(Cluster<TourpalBean> cluster) {
		return true;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<TourpalBean> cluster) {

	}

	@Override
	public boolean onClusterItemClick(TourpalBean item) {
		showMessagePopup(activity.findViewById(R.id.view), item);
		return false;
	}

	@Override
	public void onClusterItemInfoWindowClick(TourpalBean item) {

	}

	/**
	 * 根据设备ID获取获取设备当前的各种数据
	 */
	public void requestWatchInfo(){
		ApiClient sender = new ApiClient();
		Logger.info(" >>>>>> 根据设备ID获取获取设备当前的各种数据");
		sender.postBeanForm(this, new ArrayList<Bean>(), "watch/getwatchinfo", false, 2);
	}

	/**
	 * 展示所有的Marker对象
	 */
	protected void renderClusters() {
		if (clusterManager != null){
			if (activity == null){
				activity = getActivity();
			}
			if (activity == null){
				return;
			}
			// A new renderer on each call, so all marker icons are built again.
			clusterManager.setRenderer(new MarkerRenderer(activity));
			googleMap.setOnCameraIdleListener(clusterManager);
			googleMap.setOnMarkerClickListener(clusterManager);
			googleMap.setOnInfoWindowClickListener(clusterManager);
			clusterManager.setOnClusterClickListener(this);
			clusterManager.setOnClusterInfoWindowClickListener(this);
			clusterManager.setOnClusterItemClickListener(this);
			clusterManager.setOnClusterItemInfoWindowClickListener(this);
			clusterManager.cluster();
		}

	}





	/**
	 * Draws markers as bitmaps. One BubbleIconGenerator snapshots the single-user layout and
	 * another the stacked-photo layout. The same views are reused for every marker, so each
	 * callback rewrites them before makeIcon captures them.
	 */
	private class MarkerRenderer extends DefaultClusterRenderer<TourpalBean> {
		private final RoundImageView markerAvatar;
		private final ImageView clusterImageView;
		private final int avatarSize;
		private BubbleIconGenerator clusterIconGenerator;
		private RelativeLayout markerLayout;
		private TextView nameLabel;
		private RoundImageView dibiao;

		private BubbleIconGenerator userIconGenerator;

		public MarkerRenderer(Context context) {
			// Reads the googleMap and clusterManager fields, so it can only be built after
			// onMapReady.
			super(context, googleMap, clusterManager);

			userIconGenerator = new BubbleIconGenerator(context);
			clusterIconGenerator = new BubbleIconGenerator(context);
			// The context is the hosting activity: MainActivity or JoinFenceMainActivity.
			View multiProfile = ((Activity)context).getLayoutInflater().inflate(R.layout.multi_profile, null);
			clusterIconGenerator.setContentView(multiProfile);
			clusterIconGenerator.setBackground(null);
			clusterIconGenerator.setColor(0);
			clusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
			markerAvatar = new RoundImageView(context);
			// One size in pixels from dimens, used for the avatar view and for the bounds of every
			// stacked photo.
			avatarSize = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
			markerAvatar.setLayoutParams(new ViewGroup.LayoutParams(avatarSize, avatarSize));
			int mPadding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);
			markerAvatar.setPadding(mPadding, mPadding, mPadding, mPadding);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View markerView = inflater.inflate(R.layout.maker_layout, null);
			markerLayout = (RelativeLayout) markerView.findViewById(R.id.rel_background);
			dibiao = (RoundImageView) markerView.findViewById(R.id.dibiao);
			nameLabel = (TextView)markerView.findViewById(R.id.tv_no);
			userIconGenerator.setContentView(markerView);
		}

		/**
		 * Cluster集合显示
		 */
		@Override
		protected void onBeforeClusterRendered(Cluster<TourpalBean> cluster, MarkerOptions markerOptions) {
			// Draw multiple people.
			List<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(100, cluster.getSize()));
			int width = avatarSize;
			int height = avatarSize;


			for (TourpalBean p : cluster.getItems()){

				// At most four photos are stacked, whatever the cluster size.
				if (profilePhotos.size() == 4) break;
				ImageView imgGallery = new ImageView(activity);
				imageLoader.displayImage(ServerConfig.imageUrl+p.getPhotos(),imgGallery);

				// The bitmap is taken from the ImageView right after displayImage and wrapped in a
				// new drawable sized avatarSize by avatarSize.
				Bitmap bitmap = ((BitmapDrawable)imgGallery.getDrawable()).getBitmap();

				Drawable drawable = new BitmapDrawable((Resources) null, bitmap);
				drawable.setBounds(0, 0, width, height);
				profilePhotos.add(drawable);
			}
			StackedDrawable stackedDrawable = new StackedDrawable(profilePhotos);
			stackedDrawable.setBounds(0, 0, width, height);
			clusterImageView.setImageDrawable(stackedDrawable);
			// The icon text is the member count, so a cluster of 7 users shows "7".
			Bitmap icon = clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
		}

		/**
		 * 单个点数据显示
		 */
		@Override
		protected void onBeforeClusterItemRendered(TourpalBean tourpalBean, MarkerOptions markerOptions) {
			// Gender "1" picks the dibiao3 background and any other value dibiao2.
			if (tourpalBean.getGender().equals("1")){
				markerLayout.setBackgroundResource(R.drawable.dibiao3);
			}else{
				markerLayout.setBackgroundResource(R.drawable.dibiao2);
			}
			// A null photo path shows the empty placeholder in both avatar views.
			if (tourpalBean.getPhotos() == null){
				markerAvatar.setImageResource(R.mipmap.icon_empty);
				dibiao.setImageResource(R.mipmap.icon_empty);
			}else{
				imageLoader.displayImage(ServerConfig.imageUrl+tourpalBean.getPhotos(),markerAvatar);
				imageLoader.displayImage(ServerConfig.imageUrl+tourpalBean.getPhotos(),dibiao);
			}

			nameLabel.setText(String.valueOf(tourpalBean.getUsername()));
			// makeIcon snapshots markerView as it stands, with the background, photos and name set
			// above.
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(userIconGenerator.makeIcon())).title("");
		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster cluster) {
			// Only groups of more than 1000 users draw as one cluster; for example, 250 users in
			// one spot still show as 250 separate markers.
			return cluster.getSize() > 1000;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		requestSender = new ApiClient();
		gson = new Gson();

		refreshHandler = new Handler();
		// The first run waits updateFrequency read as minutes, as refreshRunnable reads it, so the
		// default "1" gives 60 s.
		refreshHandler.postDelayed(refreshRunnable, Long.parseLong(updateFrequency)*1000*60);
		// Opens the shared WebSocket connection with the flag false.
		WebSocketManager.getInstance().connect(activity,false);


	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		tvTitle.setText(getActivity().getString(R.string.T0083));
		btn_mylocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (watchInfo != null && googleMap != null){
					LatLng center = new LatLng(watchInfo.getLatitude(),watchInfo.getLongitude());
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center,15));
					//更新周边驴友信息
					requestFilteredTourpals(watchInfo);
				}
			}
		});
	}

	/**
	 * 附件驴友列表
	 * @param view
	 */
	@OnClick(R.id.img_more)
	public void moreTourpal(View view){
		Intent i = new Intent(activity, TourpalListActivity.class);
		i.putExtra("watch", watchInfo);
		i.putExtra("tourpalList",gson.toJson(tourpalList));
		startActivity(i);
	}

	/**
	 * Sends the watch's lng and lat as form fields; the response is handled as id 0. With null
	 * watch info it only shows a toast.
	 */
	private void requestFilteredTourpals(WatchInfo watchInfo) {
		List<Bean> data = new ArrayList<Bean>();
		if (watchInfo != null){
			data.add(new Bean("lng", String.valueOf(watchInfo.getLongitude())));
			data.add(new Bean("lat", String.valueOf(watchInfo.getLatitude())));
			requestSender.postBeanForm(this, data, "tourpal/filtertourpal", false, 0);
		}else {
			ToastUtils.showToast(activity,getActivity().getString(R.string.T0185));
		}

	}

	/**
	 * The message text is the stored nickName, a space and a localized string; distance carries
	 * the range the confirm dialog parsed.
	 */
	private void sendMessageRequest(String userID,String username, Double distance) {
		String sendMessage = null;

		String nickName = (String) PreferenceUtils.getPreference(this.getActivity(), "nickName", "");
		Message msg = new Message();
		msg.setRecipientsID(userID);
		sendMessage = nickName+" "+ResourceUtils.getString(R.string.T0187);
		msg.setMessage(sendMessage);
		msg.setDistance(distance);
		// Posted as JSON; the response is handled as id 1.
		requestSender.postJsonObject(this, msg, gson, "message/requestmessage", true, 1);
	}


	@OnClick(R.id.real_time_true)
	public void realTimeMap(View v){
		List<Bean> data = new ArrayList<Bean>();
		requestSender.postBeanForm(this, data, "/line/check_track_status", false, 5);
	}

	@OnClick(R.id.refresh)
	public void refreshGps(View view){
		if (refreshEnabled){
			List<Bean> data = new ArrayList<Bean>();
			requestSender.postBeanForm(this, data, "tourpal/callWatch", false, 4);
			messageHandler.sendEmptyMessageDelayed(INITIAL,0);
		}else {
			ToastUtils.showToast(activity,activity.getResources().getString(R.string.T0269));
		}
    }

	/**
	 * 显示popwindow
	 * @param v
	 */
	private void showMessagePopup(View v , final TourpalBean tourpalBean) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_tourpal_msg, null);

        // popupWindow must be assigned before fillInfoWindow, whose find button dismisses it.
        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
	
		fillInfoWindow(layout, tourpalBean);
        //设置动画
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable makes setOutsideTouchable dismiss the popup on older
        // platforms.
        popupWindow.setBackgroundDrawable  (new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Shown at the bottom of the anchor's window.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 允许是拒绝的点击弹框
	 */
	private void showAllowRefuseDialog(final TourpalBean tourpalInfo) {
		final CustomDialog mCustomDialog;
		this.selectedBean = tourpalInfo;
		if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)){
			mCustomDialog = new CustomDialog(getActivity(), R.layout.custom_allow_refuse_dialog);
		}else {
			mCustomDialog = new CustomDialog(getActivity(), R.layout.custom_allow_refuse_dialog_blue);
		}
		mCustomDialog.setAnimationStyle(android.R.style.Animation_Dialog);
		mCustomDialog.show(getActivity().findViewById(R.id.rel_mapview), Gravity.CENTER);
		TextView tv_title =(TextView) mCustomDialog.findView(R.id.tv_title);
		TextView tv_content =(TextView) mCustomDialog.findView(R.id.tv_content);
		ImageView ivClose = (ImageView)mCustomDialog.findView(R.id.ivClose);
		Button btn_sure =(Button) mCustomDialog.findView(R.id.btn_sure);
        btn_sure.setText(getActivity().getString(R.string.B0004));
        tv_title.setText(ResourceUtils.getString(R.string.T0096));
        tv_content.setText(ResourceUtils.getString(R.string.T0097));

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mCustomDialog.dismiss();
				String range = selectedBean.getRange();
                sendMessageRequest(selectedBean.getUserID(), selectedBean.getUsername(), Double.valueOf(range));
            }
		});
}

	/**
	 * Set by showAllowRefuseDialog; read by its confirm button.
	 */
	private TourpalBean selectedBean;
}
