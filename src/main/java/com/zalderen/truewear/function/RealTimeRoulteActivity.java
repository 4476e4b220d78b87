/*
 * Shows one recorded route on a Google map. It asks the server for the points of the route whose
 * id arrived in the launching intent under "lid", parses each point, and draws markers and a line
 * through them. Data goes from loadRoutes through ApiClient into handleEvent with request code 0,
 * which appends the points to routeList and calls drawRoute. Drawing needs the map, so whichever
 * of the server reply and onMapReady comes second does the drawing. A receiver registered in
 * onCreate and removed in onDestroy clears the map on locale changes and, on "REAL_TIME_ROULTE",
 * clears everything and fetches the route again.
 */
package com.zalderen.truewear.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.helper.CoordinateConverter;
import com.zalderen.truewear.helper.GeoDistance;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.RouteInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeRoulteActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    private Gson gson;
    private ApiClient httpRequester;

    /**
     * Null until the first onMapReady callback. drawRoute and the camera move in handleEvent both
     * skip their map work while it is null.
     */
    private GoogleMap map;
    /**
     * Points in server order. A refresh swaps in a new empty list instead of clearing this one, so
     * the points of the earlier reply are dropped.
     */
    private List<RouteInfo> routeList = new ArrayList<>();

    /**
     * Set to the final point whenever drawRoute reaches the last index.
     */
    private RouteInfo lastRouteInfo;

    private Intent intent;
    /**
     * First point of the latest reply, taken from the raw string without the GCJ-02 conversion
     * that drawRoute applies.
     */
    private LatLng lastLatLng;

    /**
     * 手表数据
     */
    private int type3Count = 0;
    /**
     * Running counts of points whose type is "2", "3" or "4", plus running sums of each point's
     * sensor values, added to in handleEvent. A refresh replaces only routeList, so these totals
     * keep growing across refreshes.
     */
    private int type2Count = 0;
    private int type4Count = 0;
    private float temperatureSum = 0f;

    // 气压
    private float airPressureSum = 0f;

    // 海拔
    private float altitudeSum = 0f;

    // 步数
    private int stepSum = 0;

    // 卡路里
    private float caloriesSum = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_real_time_roulte);

        /**
         * 初始化
         */
        httpRequester = new ApiClient();
        gson = new Gson();

        // Kept in a field because loadRoutes reads "lid" from it on the first load and again on
        // every refresh broadcast.
        intent = getIntent();

        initViews();
        // The request can come back before onMapReady. In that case drawRoute draws nothing, and
        // the points are collected in routeList until onMapReady draws them.
        loadRoutes();

        /**
         * 注册广播
         */
        IntentFilter updateLanguage = new IntentFilter("updateLanguage");
        // One filter carries all three actions, and routeReceiver tells them apart by the action
        // string.
        updateLanguage.addAction(Intent.ACTION_LOCALE_CHANGED);
        updateLanguage.addAction("REAL_TIME_ROULTE");
        registerReceiver(routeReceiver, updateLanguage);

    }

    /**
     * Each point's getLongitudeLatitude holds "latitude,longitude", as the server stores it. An empty list draws nothing.
     * A single point gets only an end marker and an empty distance loop.
     */
    private void drawRoute(List<RouteInfo> routeList) {
        // With no map yet, nothing is drawn and the points wait in routeList for onMapReady.
        if (map != null) {
            double distance = 0;
            // Sums the distance over consecutive pairs, so n points give n-1 legs; for example, 3
            // points give legs 0→1 and 1→2. The total is only logged.
            for (int i = 0; i < routeList.size() - 1; i++) {
                RouteInfo fromRouteInfo = routeList.get(i);
                RouteInfo toRouteInfo = routeList.get(i + 1);

                String[] fromLocation = fromRouteInfo.getLongitudeLatitude().split(",");
                String fromLongitude = fromLocation[0];
                String fromLatitude = fromLocation[1];

                String[] toLocation = toRouteInfo.getLongitudeLatitude().split(",");
                String toLongitude = toLocation[0];
                String toLatitude = toLocation[1];

                distance = distance + GeoDistance.calculateDistance(Double.valueOf(fromLatitude), Double.valueOf(fromLongitude), Double.valueOf(toLatitude), Double.valueOf(toLongitude));
                Logger.debug(i + "--------distance=" + distance);
            }
            Logger.debug("--------distance=" + distance);

            // The second pass converts each point with CoordinateConverter.toGcj02 before
            // plotting, so markers and the line use converted coordinates while the distance above
            // used raw ones.
            ArrayList<LatLng> locationList=new ArrayList<>();
            for (int i = 0; i < routeList.size(); i++) {
                RouteInfo info = routeList.get(i);

                String[] location = info.getLongitudeLatitude().split(",");
                String latitude = location[0];
                String longitude = location[1];

                LatLng latLng=CoordinateConverter.toGcj02(new LatLng(Double.valueOf(latitude),Double.valueOf(longitude)));
                Logger.debug(" >>>>>>>> latLng = "+latLng.toString());
                locationList.add(latLng);
                // 移动到定位处
                if (i == routeList.size() - 1) {
                    // The camera ends on the last point at zoom 17, replacing the first-point
                    // camera move made in handleEvent.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                    // Reads from the field this.routeList, which is the same list that every
                    // caller shown passes in.
                    lastRouteInfo = this.routeList.get(routeList.size() - 1);
                }

                // The language picks the icon set: "zh", "en", and a third set for any other
                // language. The last point always gets an end icon, earlier points get a start
                // icon only when their type is "0", and other points appear only on the line. Each
                // marker's tag is its index in the list.
                if (getLanguage().equals("zh")) {

                    if (i == routeList.size() - 1) {
                        map.addMarker(new MarkerOptions().alpha(1.0F).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_icon_zh)).position(latLng)).setTag(i);
                    } else {
                        if (info.getType().equals("0")) {
                            map.addMarker(new MarkerOptions().alpha(1.0F).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start_icon_zh)).position(latLng)).setTag(i);
                        }
                    }
                } else if (getLanguage().equals("en")) {

                    if (i == routeList.size() - 1) {

                        map.addMarker(new MarkerOptions().alpha(1.0F).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_icon_nl)).position(latLng)).setTag(i);
                    } else {
                        if (info.getType().equals("0")) {
                            map.addMarker(new MarkerOptions().alpha(1.0F).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start_icon_nl)).position(latLng)).setTag(i);
                        }
                        
                    }
                }else {

                    if (i == routeList.size() - 1) {

                        map.addMarker(new MarkerOptions().alpha(1.0F).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_icon_th)).position(latLng)).setTag(i);
                    } else {
                        if (info.getType().equals("0")) {

                            map.addMarker(new MarkerOptions().alpha(1.0F).anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start_icon_th)).position(latLng)).setTag(i);
                        }
                    }
                }
            }
            // One geodesic line joins all converted points in list order, drawn in colour #10EDED.
            PolylineOptions polylineOptions=new PolylineOptions();
            polylineOptions.color(Color.parseColor("#10EDED"));
            polylineOptions.geodesic(true);
            map.addPolyline(polylineOptions.addAll(locationList));
        }
    }

    private String getLanguage() {
        // Returns the application locale's language code, for example "zh"; drawRoute compares it
        // with exact codes.
        String language = SApplication.appContext.getResources().getConfiguration().locale.getLanguage();
        return language;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The marker listener is set again on every callback. The drawing below happens only on
        // the first callback, while map was still null.
        googleMap.setOnMarkerClickListener(this);
        // Points that arrived before the first map-ready callback are drawn now (a refresh asks again).
        boolean waiting = this.map == null;
        this.map = googleMap;
        if (waiting && !routeList.isEmpty()) drawRoute(routeList);
    }

    /**
     * 刷新实时行程页面
     */
    private BroadcastReceiver routeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                // A locale change removes all markers and the line and does not redraw them.
                if (action.equals("updateLanguage") || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    // 语言变化
                    map.clear();
                }

                if (action.equals("REAL_TIME_ROULTE")) {
                    Logger.debug("------REAL_TIME_ROULTE：接收到手表轨迹跟踪定时上传信息并刷新实时轨迹页面");
                    // When the map already exists, the initViews call below asks for it again, but
                    // that callback sees map set and does not draw. The drawing comes from the
                    // reply that loadRoutes triggers.
                    if (map != null) map.clear();
                    routeList = new ArrayList<>();
                    initViews();
                    loadRoutes();
                }
            }

        }
    };


    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false keeps the map's default marker-click handling.
        return false;
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle(getString(R.string.T0273));

        // topLeftLayout comes from BaseActivity; its click reaches onClick below, which finishes
        // the activity.
        topLeftLayout.setOnClickListener(this);
        showRightImage();

        // getMapAsync delivers the map later through onMapReady, so map stays null until then.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.real_time_map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear:
                finish();
                break;
        }
    }

    public void loadRoutes() {
        // Read from the launching intent on every call, so each refresh asks again for the same
        // route id.
        String lineId = intent.getStringExtra("lid");
        Logger.info(" >>>>>>>>>> lineId = " + lineId);
        List<Bean> beans = new ArrayList<>();
        beans.add(new Bean("lineId", lineId));
        // The final 0 is the request code that handleEvent switches on when the reply arrives.
        httpRequester.postBeanForm(this, beans, "line/location", false, 0);
    }

    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        // params[0] is the request code given to postBeanForm, and params[1] is the response body.
        switch ((Integer) params[0]) {
            case 0:
                // The body must be a JSON object with a "data" array; a parse failure is logged
                // and leaves routeList and the map unchanged.
                if (params.length > 0 && params[1] != null) {
                    if (params[1] instanceof String) {
                        String data = params[1].toString();
                        Logger.debug(" >>>>>> data = " + data);
                        try {
                            JSONArray jsonArray = new JSONObject(data).getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each array element is parsed with Gson into a RouteInfo, and its
                                // type drives both the counters below and the start markers in
                                // drawRoute.
                                RouteInfo info = gson.fromJson(jsonArray.optString(i), RouteInfo.class);
                                Logger.debug("----------------route=" + info.toString());
                                // 判断并累加数据
                                String type = info.getType();
                                if (type.equals("2")) {
                                    type2Count++;
                                } else if (type.equals("3")) {
                                    type3Count++;
                                } else if (type.equals("4")) {
                                    type4Count++;
                                }

                                // 累加数据
                                temperatureSum = temperatureSum + Float.valueOf(info.getTemperature());
                                // These values must parse as numbers; Float.valueOf throws
                                // NumberFormatException otherwise, and that exception is not
                                // caught by the JSONException handler.
                                airPressureSum = airPressureSum + Float.valueOf(info.getAirPressure());
                                altitudeSum = altitudeSum + Float.valueOf(info.getAltitude());
                                stepSum = stepSum + info.getStep();
                                caloriesSum = caloriesSum + Float.valueOf(info.getCalories());

                                // Only the first point moves the camera here, using raw
                                // coordinates. drawRoute then moves it again to the last converted
                                // point.
                                if (i == 0 && map != null) {
                                    String[] location = info.getLongitudeLatitude().split(",");
                                    String latitude = location[0];
                                    String longitude = location[1];

                                    lastLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 17));
                                }

                                // Points are appended, so a reply that arrives without a refresh
                                // in between adds to the existing list.
                                routeList.add(info);
                            }

                            Logger.debug("---------size=" + routeList.size());
                            // The whole list, not just the new points, is drawn once after all
                            // points have been appended.
                            drawRoute(routeList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request 101 is consumed here and not passed to super; every other code goes to the
            // superclass.
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so no broadcast reaches this activity
        // after it is destroyed.
        if (routeReceiver != null) {

            unregisterReceiver(routeReceiver);
        }

    }
}
