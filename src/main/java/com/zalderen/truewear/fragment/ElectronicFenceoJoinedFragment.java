/*
 * Shows a joined geofence on a map and watches how far its members are from the centre.
 * onCreateView binds the views, starts the map and registers a broadcast receiver, and initViews
 * then asks the server whether the user has joined a fence. Each server reply is handled in
 * handleEvent under the same code as the last argument of the ApiClient.postBeanForm call that
 * requested it. A successful join reply stores fenceInfo, starts a five-minute poll and requests
 * member positions, and the positions reply converts coordinates and calls drawFence. The static
 * requestList and requestTimes suppress repeated crossing alerts, and a chained 30-second
 * CountDownTimer prunes them.
 */
package com.zalderen.truewear.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocket;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.adapter.CommonAdapter;
import com.zalderen.truewear.adapter.ViewHolder;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.dialog.FenceRebuildDialog;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.ElectronicFence;
import com.zalderen.truewear.function.FenceCrossingLineActivity;
import com.zalderen.truewear.helper.CoordinateConverter;
import com.zalderen.truewear.helper.GeoDistance;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.MessageRepository;
import com.zalderen.truewear.helper.NetworkUtils;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.helper.WebSocketManager;
import com.zalderen.truewear.view.CustomDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the title bar and dialog buttons and as the map-ready
 * callback; until onMapReady runs, googleMap is null and drawFence draws nothing.
 */
public class ElectronicFenceoJoinedFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback {
    @BindView(R.id.activity_fence_create_success)
    LinearLayout activityFenceCreateSuccess;

    private int fenceType = 0;
    /**
     * Compared with ElectronicFence.getType() in drawFence: type 0 centres the rings on the
     * fence's stored coordinates, and any other type centres them on the owner's live position
     * from the positions list.
     */
    private int ownerType = 0;
    private int memberType = 1;
    private ApiClient apiClient;

    private Gson gson;
    private MapView mapView;
    private Activity activity;

    /**
     * Set from the latest successful join reply and null before it; click handlers guard on null,
     * and the poll thread is only started after this is set.
     */
    private ElectronicFence fenceInfo;
    private WebSocket socket;
    private Context context;
    /**
     * Member id of the last crossing message sent; the reply in handleEvent case 4 records this
     * id, so a second send before that reply arrives overwrites it and only the later id is
     * recorded.
     */
    private String senderId;
    /**
     * Members' positions from the last positions reply, already converted to GCJ-02 where
     * conversion succeeded; the member list dialog shows this same list.
     */
    private List<ElectronicFence> fenceList;
    private CustomDialog quitDialog;
    private CustomDialog memberDialog;
    private FencePeopleAdapter adapterFence;
    /**
     * Null until onMapReady; a locale change clears everything drawn on it.
     */
    private GoogleMap googleMap;

    //已记录越界的成员ID及对应的记录时间
    static List<String> requestList;
    /**
     * requestTimes holds, at the same index as requestList, the time each id was recorded as a
     * millisecond count in decimal text. Both lists are static, so every instance shares them, and
     * each onCreateView replaces both with empty lists.
     */
    static List<String> requestTimes;
    @BindView(R.id.electronic_fence_people)
    TextView electronicFencePeople;
    @BindView(R.id.electronic_fence_radius)
    TextView electronicFenceRadius;
    @BindView(R.id.electronic_fence_rebuild)
    Button electronicFenceRebuild;
    @BindView(R.id.top_left_linear)
    LinearLayout topLeftLinear;

    /**
     * Used both as the length of each TimeCount and as the minimum age, 30 000 ms, after which a
     * recorded crossing is forgotten.
     */
    private long sleepTime = 30 * 1000;
    /**
     * False until the first drawing, so the first drawFence skips clearing the map; every later
     * call clears all earlier circles and markers before drawing again.
     */
    private boolean drawnBefore = false;






    /**
     * Opens a centred dialog listing the given members with a new adapter each time; the list
     * comes from the last positions reply, so it is empty until one has arrived.
     */
    private void showPopWindow(View parent, List<ElectronicFence> fenceList) {
        adapterFence = new FencePeopleAdapter(getActivity(), fenceList, R.layout.fence_people_item);
        memberDialog = new CustomDialog(getActivity(), R.layout.popup_fence_member);
        memberDialog.show(parent, Gravity.CENTER);
        ListView listView = (ListView) memberDialog.findView(R.id.listview);
        ImageView ivClose = (ImageView) memberDialog.findView(R.id.ivClose);
        listView.setAdapter(adapterFence);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberDialog.dismiss();
            }
        });

    }

    /**
     * Shows the item's skill text with a left icon: gender 1 gets the man icon and any other value
     * the woman icon. setCompoundDrawables draws with the drawable's own bounds, so the bounds are
     * first set to its minimum width and height; without that the icon would not appear.
     */
    private void setGenderSkill(TextView genderSkillView, ElectronicFence item) {
        genderSkillView.setText(item.getSkill());
        if (item.getGender() == 1) {
            Drawable drawableLeft = getActivity().getResources().getDrawable(R.mipmap.man);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            genderSkillView.setCompoundDrawables(drawableLeft, null, null, null);
        } else {
            Drawable drawableLeft = getActivity().getResources().getDrawable(R.mipmap.woman);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            genderSkillView.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    private class FencePeopleAdapter extends CommonAdapter<ElectronicFence> {

        public FencePeopleAdapter(Context mContext, List<ElectronicFence> items, int itemViewResId) {
            super(mContext, items, itemViewResId);
        }

        /**
         * Binds one member row: gender and skill, the user name, and an avatar loaded from
         * ServerConfig.imageUrl followed by the member's head portrait path.
         */
        @Override
        public void convert(ViewHolder helper, ElectronicFence item) {
            TextView genderSkillView = (TextView) helper.findView(R.id.tv_gender_skill);
            setGenderSkill(genderSkillView, item);
            CircleImageView headView = (CircleImageView) helper.findView(R.id.iv_people);
            helper.setText(R.id.tv_name, item.getUsername());
            String uri = ServerConfig.imageUrl + item.getHeadPortrait();
            ImageLoader.getInstance().displayImage(uri, headView, SApplication.sampledImageOptions);
        }
    }


    /**
     * Builds the quit confirmation. The layout depends on whether the app version equals the red
     * flavour, and the text on whether the stored user id equals the nested fence's member id, the
     * same test handleEvent uses to show the rebuild button. OK dismisses the dialog and posts
     * fence/quit with no parameters under code 2, so the reply lands in case 2 of handleEvent.
     */
    private void showQuitDialog(View v) {
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            quitDialog = new CustomDialog(getActivity(), R.layout.custom_dialog);
        } else {
            quitDialog = new CustomDialog(getActivity(), R.layout.custom_dialog_blue);
        }
        quitDialog.setAnimationStyle(android.R.style.Animation_Dialog);
        quitDialog.show(v, Gravity.CENTER);
        TextView content = (TextView) quitDialog.findView(R.id.tv_content);
        content.setText(context.getString(R.string.T0043));
        if (fenceInfo.getFence().getMemberId().equals(PreferenceUtils.getPreference(context, "id", ""))) {
            content.setText(activity.getString(R.string.T0114));

        } else {
            content.setText(activity.getString(R.string.T0224));
        }

        quitDialog.findView(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
                List<Bean> beans = new ArrayList<Bean>();
                apiClient.postBeanForm(ElectronicFenceoJoinedFragment.this, beans, "fence/quit", true, 2);
            }
        });
        quitDialog.findView(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();

            }
        });
    }

    /**
     * MapView needs the host's lifecycle calls forwarded to it; onResume and onPause here keep the
     * map in step with the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Setting destroyed lets the poll thread leave its loop after its current sleep. The receiver
     * is unregistered from the same activity it was registered on in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (mapView != null) {
            mapView.onDestroy();

        }
        if (receiver != null && activity != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * ButterKnife binds first because initViews uses topLeftLinear and the join reply writes to
     * the bound TextViews. The crossing records are reset here, and because they are static the
     * reset affects every instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electronic_fence_joined, container, false);
        ButterKnife.bind(this, view);
        fenceType = ownerType;
        context = view.getContext();
        this.activity = getActivity();
        apiClient = new ApiClient();
        gson = new Gson();
        requestList = new ArrayList<>();
        requestTimes = new ArrayList<>();
        // 加载地图设置
        mapView = (MapView) view.findViewById(R.id.mapView);
        // The MapView is created and resumed here directly, then loads its map asynchronously;
        // onMapReady stores the result.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(ElectronicFenceoJoinedFragment.this);
        initViews(view);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction("UPDATE_FENCE_PEOPLE");
        intentFilter.addAction("WSREGISTERSUCCESS");
        // Handles three actions. WSREGISTERSUCCESS sends two socket messages: type 10 with the
        // stored token, and type 5 with the token and the user's own id as content. A locale
        // change clears the map. UPDATE_FENCE_PEOPLE repeats the join check and then rebroadcasts
        // WSREGISTERSUCCESS, which this same receiver picks up.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("WSREGISTERSUCCESS")) {
                    // Requires the socket returned by connect; the messages themselves are sent
                    // through WebSocketManager.getInstance(), not through this reference.
                    if (socket != null) {
                        try {
                            JSONObject msg = new JSONObject();
                            msg.put("messageType", 10);
                            msg.put("token", PreferenceUtils.getPreference(SApplication.appContext, "token", ""));
                            WebSocketManager.getInstance().sendMessage(msg.toString());

                            JSONObject memberMsg = new JSONObject();
                            memberMsg.put("messageType", 5);
                            memberMsg.put("token", PreferenceUtils.getPreference(SApplication.appContext, "token", ""));
                            memberMsg.put("content", PreferenceUtils.getPreference(getActivity(), "id", ""));
                            WebSocketManager.getInstance().sendMessage(memberMsg.toString());
                        } catch (Exception e) {

                        }

                    }
                } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    // Only clears circles and markers; drawnBefore stays true, and the next
                    // positions reply draws them again.
                    if (googleMap != null) {
                        googleMap.clear();
                    }
                } else if (action.equals("UPDATE_FENCE_PEOPLE")) {
                    // The join check refreshes fenceInfo and, through its reply, the positions;
                    // the rebroadcast makes this receiver resend both socket messages.
                    checkFenceJoined();

                    activity.sendBroadcast(new Intent("WSREGISTERSUCCESS"));

                }
            }
        };
        // Unregistered in onDestroy(); registering again without that would leak the receiver.
        getActivity().registerReceiver(receiver, intentFilter);
        // connect is called with the activity and false; the returned socket only decides whether
        // the WSREGISTERSUCCESS branch sends anything.
        socket = WebSocketManager.getInstance().connect(activity, false);
        return view;

    }

    /**
     * Created in onCreateView and unregistered in onDestroy; onDestroy checks for null in case
     * onCreateView never ran.
     */
    BroadcastReceiver receiver = null;

    /**
     * Asks the server to send a crossing message for the current user when the absolute distance
     * is beyond the fence range and fenceInfo's member id is not recorded yet. Nothing is recorded
     * here; the id enters requestList only when the case 4 reply reports status 0 or 1062.
     * Example: with range 500, a distance of 620 and no record sends, while 480 does not. The
     * title is T0241 formatted with the stored nickname.
     */
    public void checkBoundary(double distance, ElectronicFence fence) {
        Logger.debug(" >>>>>> sentMsg sentMsg");
        //超过围栏的距离发送越界消息
        if (!requestList.contains(fenceInfo.getMemberId()) && Math.abs(distance) > new Double(fence.getFenceRange())) {
            String name = (String) PreferenceUtils.getPreference(context, "nickName", "");
            String title = String.format(getActivity().getString(R.string.T0241), name);
            sendFenceMessage(title, fenceInfo.getMemberId(), fenceInfo.getFenceId());
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Holds the fragment through a weak reference, so a queued message does not keep it alive; a
     * message arriving after the fragment is collected does nothing.
     */
    private final FenceHandler handler = new FenceHandler(this);

    private static final class FenceHandler extends Handler {
        private final WeakReference<ElectronicFenceoJoinedFragment> mFragment;

        public FenceHandler(ElectronicFenceoJoinedFragment fragment) {
            mFragment = new WeakReference<ElectronicFenceoJoinedFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ElectronicFenceoJoinedFragment fragment = mFragment.get();
            // What 1 comes from PollRunnable and reloads positions; fenceInfo is set before the
            // poll thread starts, so it is non-null here.
            switch (msg.what) {
                case 1:
                    if (fragment != null) {
                        Logger.debug(" >>>>>>>>> handler定时获取电子围栏实时位置信息 ");
                        fragment.loadWearInfo(fragment.fenceInfo.getFenceId());
                    }
                    break;
            }

        }
    }


    /**
     * Draws the fence for one positions reply. For the owner type the centre is the fence's stored
     * coordinates converted to GCJ-02, falling back to the raw ones. For any other type it is the
     * position of the list item whose user id equals the fence's member id, with the last match
     * winning. Three rings share that centre at one third, two thirds and all of the range: range
     * 300 gives radii of 100, 200 and 300 metres. All use the same translucent colour, so overlaps
     * look darker toward the middle.
     */
    public void drawFence(ElectronicFence fence, List<ElectronicFence> fenceList) {
        if (googleMap != null) {
            if (drawnBefore) {
                // 清空上一次的地图点
                googleMap.clear();
            } else {
                drawnBefore = true;
            }
            LatLng latLngCenter ;
            if (fence.getType() == ownerType) {
                latLngCenter = new LatLng(fence.getLatitude(), fence.getLongitude());
                latLngCenter = CoordinateConverter.toGcj02(latLngCenter);

                //纠偏失败 改为不纠偏
                if(latLngCenter==null){
                    latLngCenter=new LatLng(fence.getLatitude(),fence.getLongitude());
                }
            } else {
                latLngCenter = null;
                //找到中心点栏主，动态展示栏主的实时轨迹
                for (ElectronicFence item : fenceList) {
                    if (item.getUserID().equals(fence.getMemberId())) {
                        latLngCenter = new LatLng(item.getLatitude(), item.getLongitude());
                    }
                }
                // The owner has no position in the list: there is no centre to draw around yet.
                if (latLngCenter == null) {
                    return;
                }
            }

            double innerRadius, middleRadius, outerRadius;
            innerRadius = Double.valueOf(fence.getFenceRange()) / 3;
            middleRadius = Double.valueOf(fence.getFenceRange()) * 2 / 3;
            outerRadius = Double.valueOf(fence.getFenceRange());

            CircleOptions innerCircle = new CircleOptions();
            innerCircle.clickable(false);
            innerCircle.center(latLngCenter);
            innerCircle.radius(innerRadius);

            innerCircle.strokeColor(Color.argb(60, 244, 124, 136));
            innerCircle.fillColor(Color.argb(60, 244, 124, 136));
            innerCircle.strokeWidth(0.0F);
            googleMap.addCircle(innerCircle);

            CircleOptions middleCircle = new CircleOptions();
            middleCircle.clickable(false);
            middleCircle.center(latLngCenter);
            middleCircle.radius(middleRadius);
            middleCircle.strokeColor(Color.argb(60, 244, 124, 136));
            middleCircle.fillColor(Color.argb(60, 244, 124, 136));
            middleCircle.strokeWidth(0.0F);
            googleMap.addCircle(middleCircle);

            CircleOptions outerCircle = new CircleOptions();
            outerCircle.clickable(false);
            outerCircle.center(latLngCenter);
            outerCircle.radius(outerRadius);
            outerCircle.strokeColor(Color.argb(60, 244, 124, 136));
            outerCircle.fillColor(Color.argb(60, 244, 124, 136));
            outerCircle.strokeWidth(0.0F);
            googleMap.addCircle(outerCircle);


            //marker 点

            try {
                Logger.debug(" >>>>>>>>  fenceList.size = " + fenceList.size());

                // The current user gets a red marker, the camera centres on them at zoom 15 and
                // checkBoundary runs. Every other member gets a blue marker, and one who is beyond
                // range and not yet recorded gets a local message. Marker rotation is random, so
                // it changes on each redraw.
                for (ElectronicFence item : fenceList) {
                    Logger.debug(" >>>>>>>>> UID = " + item.getUserID());
                    if (item.getUserID().equals(PreferenceUtils.getPreference(context, "id", ""))) {
                        Logger.debug(" >>>>>>>>  电子围栏的当前登录者");
                        LatLng latLng = new LatLng(item.getLatitude(), item.getLongitude());
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.red_dot));
                        markerOptions.flat(true);
                        markerOptions.rotation((float) (Math.random() * 360)); //设置marker的旋转角度
                        googleMap.addMarker(markerOptions);
                        //设置中心点和缩放比例
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        //自己
                        Logger.debug(" >>>>>> 判读自己是否越界，如果越界则请求服务器发送越界消息");
                        // GeoDistance.calculateDistance takes longitude before latitude for both
                        // points; the result is compared with the fence range as a plain number.
                        double distance = GeoDistance.calculateDistance(latLngCenter.longitude, latLngCenter.latitude,
                                item.getLongitude(), item.getLatitude());
                        checkBoundary(distance, fence);
                    } else { //别人
                        double distance = GeoDistance.calculateDistance(latLngCenter.longitude, latLngCenter.latitude,
                                item.getLongitude(), item.getLatitude());
                        Logger.debug(" >>>>>>>>  电子围栏的成员");
                        LatLng latLng = new LatLng(item.getLatitude(), item.getLongitude());
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.blue_dot));
                        markerOptions.flat(true);
                        markerOptions.rotation((float) (Math.random() * 360)); //设置marker的旋转角度
                        googleMap.addMarker(markerOptions);
                        // Other members are recorded locally at once, unlike the current user,
                        // whose record waits for the server reply; a recorded member is skipped
                        // until TimeCount prunes the entry.
                        if (Math.abs(distance) > new Double(fence.getFenceRange()) && !requestList.contains(item.getUserID())) {
                            Logger.debug(" >>>>>> 判读别人是否越界，如果越界则保存到本地提示");
                            MessageRepository repository = new MessageRepository(activity);
                            com.zalderen.truewear.entity.Message messageContact = new com.zalderen.truewear.entity.Message();
                            messageContact.setSenderID(item.getUserID());
                            messageContact.setSenderName(item.getUsername());
                            messageContact.setSenderPhoto(item.getHeadPortrait());
                            messageContact.setMessage(String.format(getActivity().getString(R.string.T0241), item.getUsername()));
                            String messageText = messageContact.getMessage();
                            // Html.fromHtml turns the markup in the formatted T0241 text into
                            // plain text before it is stored.
                            messageText = Html.fromHtml(messageText).toString();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            String date = sdf.format(new Date());
                            messageContact.setCreateDate(date);
                            messageContact.setMessage(messageText);
                            // The same second-resolution timestamp in English locale serves as
                            // both the creation date and the message id, and the message type is
                            // set to 3.
                            messageContact.setMessageID(date);
                            messageContact.setMsgType(3);
                            repository.saveMessage(messageContact);
                            if (!requestList.contains(item.getUserID())) {
                                Date nowDate = new Date();
                                requestList.add(item.getUserID());
                                requestTimes.add(nowDate.getTime() + "");

                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }



    /**
     * 发送越界消息
     *
     * @param title
     */
    public void sendFenceMessage(String title, String memberId, String fenceId) {
        Logger.debug(" >>>>>> 发送越界消息");
        Logger.debug(" >>>>>> fenceID = " + fenceId + " >>>>>> senderID = " + memberId + " >>>>>> title = " + title);
        senderId = memberId;
        List<Bean> beans = new ArrayList<Bean>();
        beans.add(new Bean("fenceID", fenceId));
        beans.add(new Bean("senderID", memberId));
        beans.add(new Bean("title", title));
        apiClient.postBeanForm(ElectronicFenceoJoinedFragment.this, beans, "message/sendmessage", false, 4);

    }

    /**
     * Every 300 000 ms (5 minutes) asks the handler to reload positions. destroyed is checked only
     * after each sleep, so one more message can be posted after onDestroy() sets it.
     */
    class PollRunnable implements Runnable {
        /**
         * An interruption is caught like any other exception, so the loop only ends through
         * destroyed.
         */
        @Override
        public void run() {
            while (!destroyed) {
                try {
                    Thread.sleep(5 * 60 * 1000);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null until the first successful join reply, which starts the only poll thread.
     */
    private Thread pollThread;
    /**
     * Created by the reset-code reply; the ivClose and fence_rebuild_txt_yes clicks dismiss it.
     */
    private FenceRebuildDialog rebuildDialog;
    private boolean destroyed = false;

    /**
     * params[0] is the request code and params[1] the raw JSON response text. Each case reads
     * status and msg, treats status 0 as success and otherwise shows msg as a toast, except case
     * 4, which only logs failures.
     */
    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);

        int what = (int) params[0];
        switch (what) {


            case 0://检查用户是否加入围栏
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String response = params[1].toString();
                    Logger.info(">>>>>>data=" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        String errorMsg = json.optString("msg");
                        if (status == 0) {
                            String fenceJson = json.getString("data");
                            JSONObject jsonObject = json.getJSONObject("data");
                            JSONArray jsonArray = jsonObject.getJSONArray("array");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ElectronicFence fenceBean = gson.fromJson(jsonArray.optString(i), ElectronicFence.class);
                            }
                            // Gson builds the whole fence from data, including the member array
                            // whose size becomes the people count; the fence range is shown as it
                            // arrives.
                            ElectronicFence fence = gson.fromJson(fenceJson, ElectronicFence.class);
                            electronicFencePeople.setText(String.valueOf(fence.getArray().size()));
                            electronicFenceRadius.setText(fence.getFenceRange());
                            this.fenceInfo = fence;
                            if (this.fenceInfo != null) {
                                // The rebuild button shows only when the nested fence exists and
                                // its member id equals the stored user id.
                                if (fenceInfo.getFence() != null && fenceInfo.getFence().getMemberId().equals(PreferenceUtils.getPreference(context, "id", ""))) {//群主
                                    electronicFenceRebuild.setVisibility(View.VISIBLE);


                                } else {//非群主
                                    electronicFenceRebuild.setVisibility(View.GONE);

                                }
                                // The poll thread is started on the first successful reply
                                // only; re-queries triggered by UPDATE_FENCE_PEOPLE keep it.
                                if (pollThread == null) {
                                    pollThread = new Thread(new PollRunnable());
                                    pollThread.start();
                                }
                                //获取电子围栏实时的位置信息
                                loadWearInfo(fenceInfo.getFenceId());
                            }

                        } else if (status == 1034) {
                            PreferenceUtils.putPreference(getActivity(), "JOINFENCE", false);
                            Intent mIntent = new Intent(getActivity(), MainActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mIntent);
                        } else {
                            ToastUtils.showToast(context, errorMsg);
                        }
                    } catch (JSONException jsonError) {
                        jsonError.printStackTrace();
                    }
                }

                break;

            case 1: //重新生成电子围栏随机码

                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String response = params[1].toString();
                    Logger.info(" >>>>>> data = " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        String errorMsg = json.optString("msg");

                        if (status == 0) {
                            String fenceJson = json.getString("data");
                            ElectronicFence fence = gson.fromJson(fenceJson, ElectronicFence.class);
                            // The dialog gets the new join code and this fragment as its last
                            // argument; onClick below dismisses it on ivClose or
                            // fence_rebuild_txt_yes.
                            rebuildDialog = new FenceRebuildDialog(context, R.style.dialog_style, fence.getJionCode(),
                                    context.getString(R.string.T0115), ElectronicFenceoJoinedFragment.this);
                            rebuildDialog.show();

                        } else {
                            ToastUtils.showToast(context, errorMsg);
                        }
                    } catch (JSONException jsonError) {
                        jsonError.printStackTrace();
                    }
                }

                break;
            case 2: // 电子围栏 退出
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String response = params[1].toString();
                    Logger.info(" >>>>>>1data = " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        String errorMsg = json.optString("msg");
                        // On success the JOINFENCE flag is cleared, MainActivity starts in a new,
                        // cleared task with two marker extras, and the host activity is finished.
                        if (status == 0) {
                            PreferenceUtils.putPreference(getActivity(), "JOINFENCE", false);
                            Intent mIntent = new Intent(getActivity(), MainActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mIntent.putExtra("JoinedElectronicFenceo", "JoinedElectronicFenceo");
                            mIntent.putExtra("exitORcreate", "exitORcreate");
                            startActivity(mIntent);
                            getActivity().finish();
                        } else {
                            ToastUtils.showToast(context, errorMsg);
                        }
                    } catch (JSONException jsonError) {
                        jsonError.printStackTrace();
                    }
                }

                break;
            case 3: //获取电子围栏的实时位置信息
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String response = params[1].toString();
                    Logger.info(" >>>>>> 获取电子围栏实时位置信息 = " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        String errorMsg = json.optString("msg");
                        if (status == 0) {
                            // Without a data key nothing is drawn; MainActivity is started instead
                            // with pageIndex 1 and isfence 1.
                            if (json.has("data")) {
                                JSONArray jsonArray = json.getJSONArray("data");
                                // A new list replaces fenceList on every reply. Each item's
                                // coordinates are converted once here, so drawFence uses member
                                // positions without converting them again.
                                fenceList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ElectronicFence bean = gson.fromJson(jsonArray.optString(i), ElectronicFence.class);

                                    //转换设备返回的坐标，转换失败时保留原坐标
                                    LatLng source= new LatLng(bean.getLatitude(), bean.getLongitude());
                                    LatLng gcjLatLng = CoordinateConverter.toGcj02(source);
                                    if(gcjLatLng!=null) {
                                        bean.setLatitude(gcjLatLng.latitude);
                                        bean.setLongitude(gcjLatLng.longitude);
                                    }

                                    fenceList.add(bean);
                                }

                                // Drawing is skipped when the join reply carried no nested fence;
                                // fenceList is still kept for the member dialog.
                                if (fenceInfo != null && fenceInfo.getFence() != null) {
                                    drawFence(fenceInfo.getFence(), fenceList);
                                }

                            } else {
                                Intent mIntent = new Intent(context, MainActivity.class);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mIntent.putExtra("pageIndex", 1);
                                mIntent.putExtra("isfence", 1);
                                startActivity(mIntent);
                            }


                        } else if (status == 1034) {
                            PreferenceUtils.putPreference(getActivity(), "JOINFENCE", false);
                            Intent mIntent = new Intent(getActivity(), MainActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mIntent);

                        } else {
                            ToastUtils.showToast(context, errorMsg);
                        }
                    } catch (JSONException jsonError) {
                        jsonError.printStackTrace();
                    }
                }

                break;
            case 4://发送越界消息
                if (params.length > 0 && params[1] != null && params[1] instanceof String) {
                    String response = params[1].toString();
                    Logger.debug(" >>>>>> data = " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        String errorMsg = json.optString("msg");
                        // Status 0 and status 1062 both record senderId with the current time,
                        // suppressing further sends for it until it is pruned; any other failure
                        // is only logged, so the next redraw can send again.
                        if (status == 0) {
                            Logger.debug(" >>>>>>> 发送越界消息 成功");
                            if (!requestList.contains(senderId)) {
                                Date nowDate = new Date();
                                requestList.add(senderId);
                                requestTimes.add(nowDate.getTime() + "");

                            }
                            Logger.debug(" >>>>>>> requestList = " + requestList.toString());

                        } else {
                            if (1062 == status) {
                                if (!requestList.contains(senderId)) {
                                    Date nowDate = new Date();
                                    requestList.add(senderId);
                                    requestTimes.add(nowDate.getTime() + "");

                                }
                            }
                            Logger.debug(" >>>>>>> 发送越界消息 失败 ----errorMsg：" + errorMsg);
                        }
                    } catch (JSONException jsonError) {
                        jsonError.printStackTrace();
                    }
                }

                break;
            default:
                break;

        }
    }


    /**
     * 是否已经加入电子围栏
     */

    public void checkFenceJoined() {
        Logger.debug(" >>>>>> 查询是否已经加入电子围栏");
        List<Bean> beans = new ArrayList<Bean>();
        apiClient.postBeanForm(this, beans, "fence/is_join_fence", false, 0);

    }

    /**
     * Sets the title bar, wires both title-bar halves to onClick, starts the join check and starts
     * the first TimeCount. Each TimeCount starts the next one, so pruning repeats every 30 s.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        TextView titleText = (TextView) view.findViewById(R.id.tvTitle);
        titleText.setText(getActivity().getString(R.string.T0108));
        TextView rightText = (TextView) view.findViewById(R.id.title_right);
        rightText.setTextColor(Color.WHITE);
        rightText.setText(getActivity().getString(R.string.T0109));
        rightText.getPaint().setFakeBoldText(true);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.top_right_linear);
        rightLayout.setOnClickListener(this);
        topLeftLinear.setOnClickListener(this);
        checkFenceJoined();
        TimeCount timeCount = new TimeCount(sleepTime, sleepTime);
        timeCount.start();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            Logger.debug(" >>>>>>>>> TimeCount start ");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.info(" >>>>>>>>> TimeCount onTick ");

        }

        @Override
        public void onFinish() {
            // The loop iterates copies because entries are removed from the originals by value
            // while it runs; index i matches in both copies because the two lists are always added
            // to and removed from together. An entry goes once it is at least 30 s old, so with
            // checks every 30 s it lives about 30 to 60 s: added at 10 s, it survives the check at
            // 30 s (20 s old) and is removed at 60 s (50 s old).
            List<String> tempList = new ArrayList<>(requestList);
            List<String> tempTimes = new ArrayList<>(requestTimes);

            for (int i = 0; i < tempList.size(); i++) {
                Date nowDate = new Date();
                long time = Long.valueOf(tempTimes.get(i));
                if (nowDate.getTime() - time >= sleepTime) {
                    requestList.remove(tempList.get(i));
                    requestTimes.remove(tempTimes.get(i));
                }
            }

            Logger.debug(" >>>>>>>>> TimeCount onFinish ");
            Logger.debug(" >>>>>> requestList  = " + requestList.toString());
            TimeCount timeCount = new TimeCount(sleepTime, sleepTime);
            timeCount.start();
        }
    }

    /**
     * Requests live member positions for the fence under code 3; called after each join reply and
     * every five minutes from the poll.
     */
    public void loadWearInfo(String fenceID) {
        List<Bean> beans = new ArrayList<Bean>();
        beans.add(new Bean("fenceID", fenceID));
        apiClient.postBeanForm(this, beans, "fence/app_getwearinfo", false, 3);

    }

    /**
     * The title-bar halves are also wired in initViews; the other views get this listener through
     * the annotation. The left half opens the quit dialog only once the join reply has a nested
     * fence, and the right half opens FenceCrossingLineActivity with the fence id.
     */
    @OnClick({2131755547, 2131755548, 2131755322, 2131755549, 2131755348, 2131755318})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear:
                Logger.debug(" >>>>>> 退出电子围栏");
                if (fenceInfo != null && fenceInfo.getFence() != null) {
                    Logger.debug(" >>>>>>>>> fence.getFence().getMemberId() = " + fenceInfo.getFence().getMemberId() + " >>>>>>>>> SPUtils.get() = " + PreferenceUtils.getPreference(context, "id", ""));
                    showQuitDialog(v);

                }
                break;
            case R.id.top_right_linear:
                if (fenceInfo != null) {
                    Intent mIntent = new Intent(context, FenceCrossingLineActivity.class);
                    mIntent.putExtra("fenceID", fenceInfo.getFenceId());
                    startActivity(mIntent);
                }
                break;
             /*
             重建面板
              */
            case R.id.ivClose:
                // rebuildDialog exists only after a successful fence/reset_code reply has shown it.
                rebuildDialog.dismiss();
                break;
            case R.id.electronic_fence_people://围栏中人
                // Without a network, the member dialog is not opened and a toast is shown instead.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getActivity(), ResourceUtils.getString(R.string.T0158));
                    return;
                }

                // An empty list is used before the first positions reply, so the dialog opens
                // empty.
                if (fenceList == null) {
                    fenceList = new ArrayList<>();
                }

                showPopWindow(v, fenceList);
                break;
            case R.id.electronic_fence_rebuild://生成随机码
                Logger.debug(" >>>>>> 重新生成电子围栏随机码");
                List<Bean> rebuildBeans = new ArrayList<>();
                apiClient.postBeanForm(this, rebuildBeans, "fence/reset_code", true, 1);

                break;

            case R.id.txt_no://取消
                Logger.debug(" >>>>>> txt_no");
                break;
            case R.id.txt_yes://退出
                Logger.info(" >>>>>> txt_yes");
                List<Bean> beans = new ArrayList<>();
                // Posts the same quit request as the OK button in the quit dialog, with the reply
                // handled in case 2.
                apiClient.postBeanForm(this, beans, "fence/quit", true, 2);

                break;

            case R.id.fence_rebuild_txt_yes:
                rebuildDialog.dismiss();
                break;


        }

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded because MapView needs this lifecycle call too.
        mapView.onLowMemory();
    }

}
