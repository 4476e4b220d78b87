/*
 * Shows on a Google map where the user with a given email is. onCreate reads the email extra,
 * starts the MapView, asks for the map asynchronously and posts a location request with code 0.
 * handleEvent parses the reply into a Member, and showMemberLocation drops a marker and moves the
 * camera there. The map and the location reply arrive independently, and the marker is drawn only
 * if the map is already set. Lifecycle callbacks are forwarded to the MapView as it requires.
 */
package com.zalderen.truewear.function;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.Member;
import com.zalderen.truewear.helper.CoordinateConverter;
import com.zalderen.truewear.helper.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergentContactPositionActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    private ApiClient apiClient;
    private Gson gson;
    private Context context;
    private String email;
    /**
     * Null until onMapReady. showMemberLocation draws nothing while it is null.
     */
    private GoogleMap map;
    private MapView mapView;

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(getString(R.string.T0077));// 标题
        LinearLayout titleRight = (LinearLayout) findViewById(R.id.top_right_linear);
        titleRight.setVisibility(View.INVISIBLE);
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.top_left_linear);
        leftLayout.setOnClickListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
    }

    public void showMemberLocation(Member member) {
        Logger.debug(" >>>>>>>>  电子围栏的当前登录者");
        Logger.debug(" >>>>>>>> getLatitude = " + member.getLatitude() + " >>>>>>>> getLongitude = " + member.getLongitude());
        LatLng mLatLng = new LatLng(Double.valueOf(member.getLatitude()), Double.valueOf(member.getLongitude()));
        // The position is converted with CoordinateConverter.toGcj02 before plotting. A null
        // result skips the marker.
        LatLng desLatLng = CoordinateConverter.toGcj02(mLatLng);
//显示红点marker
        if (desLatLng != null && map != null) {
            MarkerOptions option = new MarkerOptions();
            option.position(desLatLng);//设置显示的坐标位置
            option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.red_dot));
            option.flat(true);
            // Each marker gets a random rotation between 0 and 360 degrees. Being flat, it lies on
            // the map surface.
            option.rotation((float) (Math.random() * 360));
            map.addMarker(option);
            //设置缩放等级
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(desLatLng, 15));
        }
    }

    @Override
    public void handleEvent(Object... args) {
        super.handleEvent(args);
        switch ((int) args[0]) {
            case 0://获取某个用户的经纬度
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String data = args[1].toString();
                    try {
                        JSONObject obj = new JSONObject(data);
                        int status = obj.optInt("status");
                        String msg = obj.optString("msg");
                        // Needs both status 0 and msg exactly "success"; any other reply is
                        // ignored without a message.
                        if (status == 0 && msg.equals("success")) {
                            // getString throws when "data" is missing; the catch below handles it.
                            String dataObj = obj.getString("data");
                            Member member = gson.fromJson(dataObj, Member.class);
                            showMemberLocation(member);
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

    /**
     * initTitleBar later sets this activity as the left area's listener, which replaces the
     * listener ButterKnife set. Either way, this method handles the click.
     */
    @Override
    @OnClick({R.id.top_left_linear})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear:
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergent_contact_position_layout);
        ButterKnife.bind(this);
        apiClient = new ApiClient();
        gson = new Gson();
        context = this;
        // Sent unchanged as the request's email parameter.
        email = getIntent().getStringExtra("email");
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // The MapView needs lifecycle calls forwarded, and this starts it straight away. onResume
        // forwards the call again later.
        mapView.onResume();//设置生命周期
        mapView.getMapAsync(EmergentContactPositionActivity.this);//开始绘制地图
        initTitleBar();
        // Posted at once, without waiting for onMapReady.
        requestUserLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    /***************************************接口请求区域***************************************/
    /**
     * 根据用户email获得该用户经纬度
     */
    public void requestUserLocation() {
        Logger.info(" >>>>>>>>>> 根据用户email获得该用户经纬度");
        ArrayList<Bean> paramList = new ArrayList<Bean>();
        paramList.add(new Bean("email", email));
        // Request code 0 routes the reply to case 0 of handleEvent.
        apiClient.postBeanForm(EmergentContactPositionActivity.this, paramList, "member/getuserlocation", true, 0);
    }

}
