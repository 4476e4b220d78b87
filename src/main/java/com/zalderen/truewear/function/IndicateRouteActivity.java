/*
 * Shows one recorded route on a Google map with summary figures and shares a combined screenshot.
 * onCreate posts the "lid" extra to the server. handleEvent parses the reply into RouteInfo
 * points, adds their readings to running sums and appends them to routeList, and updateRouteStats
 * derives time, distance, pace and speed and draws markers and a polyline. The map arrives
 * separately through onMapReady, which also calls updateRouteStats, so drawing happens once both
 * are present. Sharing runs from the chosen platform through a storage-permission check, a map
 * snapshot joined to a captured data panel, a PNG at imagePath, then the share sheet.
 */
package com.zalderen.truewear.function;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.RouteInfo;
import com.zalderen.truewear.helper.CoordinateConverter;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.GeoDistance;
import com.zalderen.truewear.helper.ImageUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.StringUtil;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.CustomDialog;
import com.zalderen.truewear.view.WrappingSlidingDrawer;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:展示运动轨迹
 */
public class IndicateRouteActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, View.OnClickListener, OnMapReadyCallback {

    /**
     * Rebuilt on every tap of the share icon. shareClickListener looks up its buttons through this
     * field, so it must be set before any of those clicks arrive.
     */
    private CustomDialog sharePopup;
    /**
     * Null until onMapReady assigns it; updateRouteStats and handleEvent check it before touching
     * the map.
     */
    private GoogleMap map;
    /**
     * Made visible when the route is first drawn and opened by showRouteSummary.
     */
    @BindView(R.id.slidingdrawer)
    WrappingSlidingDrawer slidingDrawer;
    private ApiClient requestHelper;
    /**
     * Shared Gson, used to parse each point and to log currentRoute.
     */
    private Gson gson;
    /**
     * Set to the first point in routeList when the route is drawn; showRouteSummary takes the
     * title date from it.
     */
    private RouteInfo currentRoute;
    /**
     * The launching intent, kept so requestLineLocation can read the "lid" extra and
     * captureAndSaveRoute can read the "start" and "end" texts.
     */
    private Intent intent;
    /**
     * 标题
     */
    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * 用时
     */
    @BindView(R.id.tv_time)
    TextView tv_time;
    /**
     * 数据，配速
     */
    @BindView(R.id.tv_pace)
    TextView tv_pace;
    /**
     * 数据，距离
     */
    @BindView(R.id.tv_distance)
    TextView tv_distance;
    /**
     * 数据，平均速度
     */
    @BindView(R.id.tv_average_speed)
    TextView tv_average_speed;
    /**
     * 数据，温度
     */
    @BindView(R.id.tv_temperature)
    TextView tv_temp;
    /**
     * 数据，气压
     */
    @BindView(R.id.tv_air_pressure)
    TextView tv_air_pressure;
    /**
     * 数据，高度
     */
    @BindView(R.id.tv_elevation)
    TextView tv_elevation;
    /**
     * 数据，卡路里
     */
    @BindView(R.id.tv_calories)
    TextView tv_calories;
    /**
     * 数据，步数
     */
    @BindView(R.id.tv_steps)
    TextView tv_steps;

    /**
     * 拖拽项是否是打开的
     */
    private Boolean drawerOpened = false;
    /**
     * 分享图片的保存路径
     */
    private String imagePath = Environment.getExternalStorageDirectory() + "/truewear/success.png";
    /**
     * Every point received, in server order. It grows with each handled response, and its size is
     * the divisor for all the averages shown.
     */
    private List<RouteInfo> routeList = new ArrayList<>();
    /**
     * 3,2,4的数量
     */
    private int type3Count = 0, type2Count = 0, type4Count = 0;
    /**
     * 温度，大气压，海拔
     */
    private float temperatureSum = 0f, airPressureSum = 0f, altitudeSum = 0f;
    /**
     * 步数
     */
    private int stepSum = 0;
    /**
     * 卡路里
     */
    private float calorieSum = 0f;
    /**
     * 分享的目标
     * line,facebook,wechat
     */
    private int shareTarget = 0;
    /**
     * Raw first coordinate of a response, used only to centre the camera when the map is already
     * ready.
     */
    private LatLng firstPoint;
    /**
     * Kept in a field so the snapshot callback can dismiss the preview after the combined image is
     * saved.
     */
    private PopupWindow previewWindow;

    /**
     * 计算间隔的时间
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return 时间跨度（小时）
     */
    private float computeHours(String start, String end) {
        // Stays 0 and is returned when either text fails to parse.
        float hours = 0;
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            Date endDate = fmt.parse(end);
            Date startDate = fmt.parse(start);
            //一个小时，1000 * 60 * 60
            //将毫秒转化为小时，保留小数
            long t = endDate.getTime() - startDate.getTime();
            // Dividing milliseconds by 3,600,000 gives fractional hours, so 5,400,000 ms gives
            // 1.5.
            hours = (float) t / (3600 * 1000);
            Logger.debug(start + "----" + end);
            Logger.debug(t + "-----" + hours);
            return hours;
        } catch (Exception ignored) {
            return hours;
        }
    }

    /**
     * 将两张图上下拼在一起，生成长图
     *
     * @param topBitmap    上方的图
     * @param bottomBitmap 下方的图
     * @param isVertical   true 以较宽的图为准，false 以较窄的图为准
     * @return 拼接后的图，任一张图不可用时为 null
     */
    public static Bitmap concatBitmaps(Bitmap topBitmap, Bitmap bottomBitmap, boolean isVertical) {
        // A null or recycled input yields null instead of an exception.
        if (topBitmap == null || topBitmap.isRecycled() || bottomBitmap == null || bottomBitmap.isRecycled()) {
            Log.i("TAG", "topBitmap=" + topBitmap + ";bottomBitmap=" + bottomBitmap);
            return null;
        }
        int biggerWidth = 0;
        // true keeps the wider width and false the narrower. Example with false: top 1080x1500 and
        // bottom 720x600 give a target width of 720.
        if (isVertical) {
            biggerWidth = topBitmap.getWidth() > bottomBitmap.getWidth() ? topBitmap.getWidth() : bottomBitmap.getWidth();
        } else {
            biggerWidth = topBitmap.getWidth() < bottomBitmap.getWidth() ? topBitmap.getWidth() : bottomBitmap.getWidth();
        }
        //统一宽度
        if (topBitmap.getWidth() != biggerWidth) {
            topBitmap = Bitmap.createScaledBitmap(topBitmap,
                    biggerWidth, (int) (topBitmap.getHeight() * 1.0f / topBitmap.getWidth() * biggerWidth), false);
        } else if (bottomBitmap.getWidth() != biggerWidth) {
            bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap,
                    biggerWidth, (int) (bottomBitmap.getHeight() * 1.0f / bottomBitmap.getWidth() * biggerWidth), false);
        }
        // Stacked height. Continuing the example, 1000 + 600 gives a 720x1600 result.
        int height = topBitmap.getHeight() + bottomBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(biggerWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Rect topRect = new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
        Rect bottomGlobalRect = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        Rect bottomScreenRect = new Rect(0, topBitmap.getHeight(), biggerWidth, height);
        //把两张Bitmap画到一张上
        canvas.drawBitmap(topBitmap, topRect, topRect, null);
        //把bottomBitmap绘制到topBitmap下方
        canvas.drawBitmap(bottomBitmap, bottomGlobalRect, bottomScreenRect, null);

        return resultBitmap;
    }

    /**
     * 需要两个界面的截图，所以要生成一个PopupWindow
     *
     * @param parentView 父view
     * @param start      起点文字
     * @param end        终点文字
     * @return 数据界面的截图
     */
    private Bitmap buildSharePreview(View parentView, String start, String end) {
        // Inflated with no parent; captureView measures and lays it out itself.
        View contentView = getLayoutInflater().inflate(R.layout.layout_share_route, null);
        previewWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        previewWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        previewWindow.setFocusable(true);
        previewWindow.setOutsideTouchable(true);

        // A background drawable is set together with outside-touchable so taps outside the window
        // can close it.
        previewWindow.setBackgroundDrawable(new BitmapDrawable());
        previewWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        previewWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        //把所有的数据填入界面
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tv_start = (TextView) contentView.findViewById(R.id.tv_start);
        TextView tv_end = (TextView) contentView.findViewById(R.id.tv_end);
        TextView tv_temperature = (TextView) contentView.findViewById(R.id.tv_temperature);
        TextView tv_air_pressure = (TextView) contentView.findViewById(R.id.tv_air_pressure);
        TextView tv_altitude = (TextView) contentView.findViewById(R.id.tv_elevation);
        // The title is hidden in the shared panel.
        tv_title.setVisibility(View.GONE);
        tv_start.setText(start);
        tv_end.setText(end);
        int size = routeList.size();
        // Averages over every collected point, printed as the raw float plus the unit, so a
        // temperature sum of 61.5 over 3 points shows 20.5.
        if (size != 0) {
            tv_temperature.setText(temperatureSum / size + getString(R.string.temperature_unit));
            tv_air_pressure.setText(airPressureSum / size + getString(R.string.air_pressure_unit));
            tv_altitude.setText(altitudeSum / size + getString(R.string.elevation_unit));
        } else {
            tv_temperature.setText("0" + getString(R.string.temperature_unit));
            tv_air_pressure.setText("0" + getString(R.string.air_pressure_unit));
            tv_altitude.setText("0" + getString(R.string.elevation_unit));
        }
        // Returns the panel at its natural size. The popup stays on screen until the snapshot
        // callback dismisses it.
        return captureView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Only the top-left area is registered with this listener in initViews, and it closes the
        // screen.
        switch (v.getId()) {
            case R.id.top_left_linear:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 监听语言变化，刷新地图
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Either the app's own "updateLanguage" broadcast or a system locale change clears all
            // markers and the polyline from the map.
            if (intent.getAction().equals("updateLanguage") ||
                    intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                map.clear();
            }
        }
    };

    /**
     * 更新路径中的总距离等参数
     *
     * @param routeList 路线的定位点
     */
    private void updateRouteStats(List<RouteInfo> routeList) {
        // Called from both handleEvent and onMapReady. Whichever runs second finds both a map and
        // points and does the drawing, so the order of network reply and map readiness does not
        // matter.
        if (map != null && !routeList.isEmpty()) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Elapsed hours between the first and last entries in list order.
            float time = computeHours(routeList.get(0).getCreateDate(), routeList.get(routeList.size() - 1).getCreateDate());
            tv_time.setText(formatElapsed(routeList.get(0).getCreateDate(), routeList.get(routeList.size() - 1).getCreateDate()));
            double distance = 0f;
            // Sums the distance of each consecutive pair, so n points give n-1 legs. The raw
            // stored coordinates are used here, not the converted ones drawn below.
            for (int i = 0; i < routeList.size() - 1; i++) {
                RouteInfo currentRoute = routeList.get(i);
                RouteInfo nextRoute = routeList.get(i + 1);
                // Each point stores "first,second" text. The first part is treated as latitude and
                // the second as longitude.
                String[] split = currentRoute.getLongitudeLatitude().split(",");
                String latitude = split[0];
                String longitude = split[1];
                split = nextRoute.getLongitudeLatitude().split(",");
                String nextLatitude = split[0];
                String nextLongitude = split[1];
                // GeoDistance is passed longitude before latitude for each point; the running sum
                // is in metres.
                double nextDistance = GeoDistance.calculateDistance(Double.valueOf(longitude), Double.valueOf(latitude), Double.valueOf(nextLongitude), Double.valueOf(nextLatitude));
                distance += nextDistance;
                Logger.debug(i + "--------distance=" + distance);
            }
            //单位是米
            Logger.debug("--------distance=" + distance);
            // With zero distance, fixed zero texts avoid dividing by zero.
            if (distance == 0) {
                tv_pace.setText("0");
                tv_average_speed.setText("0.00");
                tv_distance.setText("0.00");
            } else {
                //配速，分钟/公里
                BigDecimal paceBigD = new BigDecimal((time * 60) / (distance / 1000));
                //保留0位小数
                int paceValue = paceBigD.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tv_pace.setText(String.valueOf(paceValue));
                tv_average_speed.setText(StringUtil.formatTwoDecimals(distance / 1000 / time));
                tv_distance.setText(StringUtil.formatTwoDecimals(distance / 1000));
            }
            List<LatLng> googlePolyList = new ArrayList<>();
            // Second pass that builds the drawn path. Each point goes through
            // CoordinateConverter.toGcj02 first, so markers and line use the converted position.
            for (int i = 0; i < routeList.size(); i++) {
                RouteInfo info = routeList.get(i);
                String[] split = info.getLongitudeLatitude().split(",");
                LatLng latLng_84 = new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1]));
                LatLng latLng_02 = CoordinateConverter.toGcj02(latLng_84);
                Logger.debug(" >>>>>>>> latLng = " + latLng_02.toString());
                googlePolyList.add(latLng_02);
                // The first point also centres the camera at zoom 15, shows the drawer and fills
                // the summary panel.
                if (i == 0) {
                    //移动到第一个点上
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng_02, 15));
                    slidingDrawer.setVisibility(View.VISIBLE);
                    currentRoute = this.routeList.get(0);
                    showRouteSummary();
                }
                // Only types "1" and "0" get a marker, with hues 30 and 18 respectively; other
                // types appear only in the polyline. Each marker's tag is its index in the list.
                if (info.getType().equals("1")) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.alpha(1f);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(30f));
                    markerOptions.position(latLng_02);
                    Marker marker = map.addMarker(markerOptions);
                    marker.setTag(i);
                } else if (info.getType().equals("0")) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.alpha(1f);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(18f));
                    markerOptions.position(latLng_02);
                    Marker marker = map.addMarker(markerOptions);
                    marker.setTag(i);
                }
            }
            // Geodesic, so long legs follow the earth's curvature instead of straight screen
            // lines.
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(Color.parseColor("#10EDED"));
            polylineOptions.geodesic(true);
            map.addPolyline(polylineOptions.addAll(googlePolyList));
        }
    }

    /**
     * 将两个时间的间隔格式化为 时:分:秒
     */
    private String formatElapsed(String start, String end) {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Both stay 0 if either text fails to parse, because they are assigned only after both
        // parses succeed, giving "00:00:00".
        long start_t = 0, end_t = 0;
        try {
            final Date start_d = formatter.parse(start);
            final Date end_d = formatter.parse(end);
            start_t = start_d.getTime();
            end_t = end_d.getTime();
        } catch (Exception iex) {
            iex.printStackTrace();
        }
        final long elapsedTime = end_t - start_t;
        // Takes off whole days, hours, minutes and seconds in turn. Days are subtracted but not
        // printed, so 90,061,000 ms (1 day, 1 h, 1 min, 1 s) comes out as 01:01:01.
        final long days = elapsedTime / (1000 * 60 * 60 * 24);
        final long hours = elapsedTime / (1000 * 60 * 60) - 24 * days;
        final long mins = elapsedTime / (1000 * 60) - 24 * days * 60 - 60 * hours;
        final long secs = elapsedTime / 1000 - 24 * days * 60 * 60 - 60 * hours * 60 - 60 * mins;
        String hoursS = String.valueOf(hours);
        String minsS = String.valueOf(mins);
        String secsS = String.valueOf(secs);
        // A single digit gets a leading zero so each field reads as two digits.
        if (hours < 10) {
            hoursS = "0" + hoursS;
        }
        if (mins < 10) {
            minsS = "0" + minsS;
        }
        if (secs < 10) {
            secsS = "0" + secsS;
        }
        return hoursS + ":" + minsS + ":" + secsS;
    }

    /**
     * 点击更多，弹出分享界面
     */
    private void showSharePopup(View view) {
        int layoutId;
        // The layout depends on the configured app flavour. Both layouts must contain the five ids
        // looked up below.
        if (ServerConfig.appVersion.equals(ServerConfig.redFlavor)) {
            layoutId = R.layout.popup_share_layout;
            sharePopup = new CustomDialog(this, layoutId);
        } else {
            layoutId = R.layout.popup_share_layout_blue;
            sharePopup = new CustomDialog(this, layoutId);
        }
        sharePopup.setAnimationStyle(android.R.style.Animation_Dialog);
        // Shown before the views are looked up. All five controls send their clicks to
        // shareClickListener.
        sharePopup.show(view, Gravity.CENTER);
        Button share_facebook = (Button) sharePopup.findView(R.id.share_with_facebook);
        Button share_wechat = (Button) sharePopup.findView(R.id.share_with_wechat);
        Button share_line = (Button) sharePopup.findView(R.id.share_with_line);
        Button btn_sure = (Button) sharePopup.findView(R.id.btn_sure);
        ImageView ivcancel = (ImageView) sharePopup.findView(R.id.ivClose);
        ivcancel.setOnClickListener(shareClickListener);
        share_facebook.setOnClickListener(shareClickListener);
        share_wechat.setOnClickListener(shareClickListener);
        share_line.setOnClickListener(shareClickListener);
        btn_sure.setOnClickListener(shareClickListener);
    }

    /**
     * 点击分享截图,获取两个图并合到一起
     */
    private void captureAndSaveRoute() {
        // From API 23 upward a runtime grant is needed. Without it, the grant is requested and
        // this method exits; onRequestPermissionsResult runs it again once granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //检测授权
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return;
            }
        }
        // Start and end label texts for the shared panel, from the launching intent.
        final String start = intent.getStringExtra("start");
        final String end = intent.getStringExtra("end");
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                Bitmap result = buildSharePreview(findViewById(R.id.top_right_linear), start, end);
                // The map snapshot is cut to leave room for the panel, so the joined image keeps
                // the snapshot's height. A 1080x1920 snapshot and a 1080x600 panel give a
                // 1080x1320 map part and a 1080x1920 result.
                int cutHeight = bitmap.getHeight() - result.getHeight();
                Bitmap topBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cutHeight);

                // false selects the narrower width, so the wider of the two is scaled down to
                // match.
                result = concatBitmaps(topBitmap, result, false);
                ImageUtils.saveBitmap(result, imagePath);
                // The preview closes only after the image is saved, and then the share sheet opens
                // for that file.
                previewWindow.dismiss();
                shareImageToPlatform();
            }
        };
        // Asynchronous. map is non-null here only once onMapReady has run.
        map.snapshot(callback);
    }

    /**
     * 显示路线的汇总数据
     */
    private void showRouteSummary() {
        Logger.debug("--------------------routeInfo=" + gson.toJson(currentRoute));
        try {
            // Title is the first point's creation date, passed through DateUtils.toLocalTime.
            tv_title.setText(DateUtils.toLocalTime(currentRoute.getCreateDate()));
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            int routeSize = routeList.size();
            // Temperature is a one-decimal average. Calories and steps are shown as totals, not
            // averages.
            if (routeSize != 0) {
                tv_temp.setText(StringUtil.formatOneDecimal(temperatureSum / routeSize));
                // The cast applies to the sum before dividing, so this is integer division: a sum
                // of 3041.6 over 3 points becomes 3041 / 3 = 1013.
                tv_air_pressure.setText(String.valueOf((int) airPressureSum / routeSize));
                // Average altitude rounded half up: a sum of 101.0 over 2 points gives 50.5, shown
                // as 51.
                BigDecimal bd = new BigDecimal(altitudeSum / routeSize);
                int a = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                tv_elevation.setText(String.valueOf(a));
                tv_calories.setText(StringUtil.formatOneDecimal(calorieSum));
                tv_steps.setText(String.valueOf(stepSum));
            } else {
                tv_temp.setText("0.0");
                tv_air_pressure.setText("0");
                tv_elevation.setText("0");
                tv_calories.setText("0.0");
                tv_steps.setText("0");
            }
            // Opening fires the listener set in initViews, which sets drawerOpened. Any exception
            // in this block is only logged.
            slidingDrawer.open();
        } catch (Exception e) {
            Logger.debug("------error" + e.toString());
        }
    }

    /**
     * 分享弹窗中的点击：关闭、确认分享或选择分享平台
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views and icons are fetched again on every click. Each drawable gets bounds because
            // setCompoundDrawables draws with the bounds already set.
            Button share_facebook = (Button) sharePopup.findView(R.id.share_with_facebook);
            Button share_wechat = (Button) sharePopup.findView(R.id.share_with_wechat);
            Button share_line = (Button) sharePopup.findView(R.id.share_with_line);
            Drawable end = getResources().getDrawable(R.mipmap.end);
            end.setBounds(0, 0, end.getMinimumWidth(), end.getMinimumHeight());

            Drawable facebook = getResources().getDrawable(R.mipmap.facebook_share);
            facebook.setBounds(0, 0, facebook.getMinimumWidth(), facebook.getMinimumHeight());
            Drawable wechat = getResources().getDrawable(R.mipmap.wechat_share);
            wechat.setBounds(0, 0, wechat.getMinimumWidth(), wechat.getMinimumHeight());
            Drawable line = getResources().getDrawable(R.mipmap.line_share);
            line.setBounds(0, 0, line.getMinimumWidth(), line.getMinimumHeight());

            // Close only dismisses. Confirm dismisses and starts the capture-and-share flow with
            // the current shareTarget. Each platform button records 0 for Line, 1 for Facebook or
            // 2 for WeChat, puts the end mark in its bottom slot and resets the other two to their
            // icon only.
            switch (v.getId()) {
                case R.id.ivClose:
                    sharePopup.dismiss();
                    break;
                case R.id.btn_sure:
                    sharePopup.dismiss();
                    captureAndSaveRoute();
                    break;
                case R.id.share_with_line:
                    shareTarget = 0;
                    share_facebook.setCompoundDrawables(null, facebook, null, null);
                    share_wechat.setCompoundDrawables(null, wechat, null, null);
                    share_line.setCompoundDrawables(null, line, null, end);
                    break;
                case R.id.share_with_facebook:
                    shareTarget = 1;
                    share_facebook.setCompoundDrawables(null, facebook, null, end);
                    share_wechat.setCompoundDrawables(null, wechat, null, null);
                    share_line.setCompoundDrawables(null, line, null, null);
                    break;
                case R.id.share_with_wechat:
                    shareTarget = 2;
                    share_facebook.setCompoundDrawables(null, facebook, null, null);
                    share_wechat.setCompoundDrawables(null, wechat, null, end);
                    share_line.setCompoundDrawables(null, line, null, null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        setTitle(getString(R.string.T0037));
        topLeftLayout.setOnClickListener(this);
        showRightImage();
        rightImage.setImageResource(R.mipmap.share_line);
        // The map loads asynchronously, and onMapReady is called on this activity later.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // These two listeners keep drawerOpened in step with the drawer's state.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                drawerOpened = true;
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                drawerOpened = false;
            }
        });
    }

    @OnClick(R.id.right_image_linear)
    public void shareRoute(View view) {
        // Tapping the top-right area opens the share popup.
        showSharePopup(view);
    }

    @Override
    public void handleEvent(Object... args) {
        super.handleEvent(args);
        // Only message id 0 is handled. Its second argument is expected to be the server's JSON
        // text holding a data array of route points.
        int messageId = (Integer) args[0];
        switch (messageId) {
            case 0:
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String s = args[1].toString();
                    Logger.debug(" >>>>>> data = " + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // Gson maps each array element's JSON text to a RouteInfo.
                            RouteInfo route = gson.fromJson(data.optString(i), RouteInfo.class);
                            Logger.debug("----------------route=" + route.toString());
                            String type = route.getType();

                            // Points of type 2, 3 and 4 are counted separately from the sums.
                            if (type.equals("2")) {
                                type2Count = type2Count + 1;
                            } else if (type.equals("3")) {
                                type3Count = type3Count + 1;
                            } else if (type.equals("4")) {
                                type4Count = type4Count + 1;
                            }
                            // Readings are added to fields that no code here resets, so a second
                            // response adds to these totals and to routeList alike.
                            float temp = Float.valueOf(route.getTemperature());
                            temperatureSum = temperatureSum + temp;
                            Float air = Float.valueOf(route.getAirPressure());
                            airPressureSum = airPressureSum + air;
                            Float altitude = Float.valueOf(route.getAltitude());
                            altitudeSum = altitudeSum + altitude;
                            int step = route.getStep();
                            stepSum = stepSum + step;
                            float calories = Float.valueOf(route.getCalories());
                            calorieSum = calorieSum + calories;
                            // The first point of a response centres the camera only if the map is
                            // ready; otherwise the drawing in onMapReady centres it.
                            if (i == 0 && map != null) {
                                String[] split = route.getLongitudeLatitude().split(",");
                                firstPoint = new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1]));
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 15));
                            }
                            routeList.add(route);
                        }
                        Logger.debug("---------size=" + routeList.size());
                        // Draws the route now if the map is ready; otherwise onMapReady draws it
                        // later.
                        updateRouteStats(routeList);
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
     * 请求路线的定位点
     */
    public void requestLineLocation() {
        // The "lid" extra identifies the route. It is posted as form field lineId to
        // "line/location", and the reply is parsed in handleEvent.
        String lineId = intent.getStringExtra("lid");
        Logger.info(" >>>>>>>>>> lineId = " + lineId);
        List<Bean> list = new ArrayList<>();
        list.add(new Bean("lineId", lineId));
        requestHelper.postBeanForm(this, list, "line/location", false, 0);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Marker taps are routed to onMarkerClick.
        googleMap.setOnMarkerClickListener(this);
        // map stays null until this callback runs; points that arrived before it are drawn now.
        map = googleMap;
        updateRouteStats(routeList);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker tap behaviour.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The layout is set before initViews finds the map fragment, and gson,
        // requestHelper and intent are created before requestLineLocation runs and its reply
        // reaches handleEvent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicate_route);
        requestHelper = new ApiClient();
        gson = new Gson();
        intent = getIntent();
        initViews();
        requestLineLocation();
        // Registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("updateLanguage");
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
        }
    }

    /**
     * 分享图片到各个平台
     */
    private void shareImageToPlatform() {
        // If the capture produced no file, a toast is shown and no share starts.
        if (!new File(imagePath).exists()) {
            ToastUtils.showToast(this, getString(R.string.T0237));
            return;
        }
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.T0038));
        oks.setImagePath(imagePath);
        oks.setSilent(true);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int action) {
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                // Success and error are each reported through a toast; cancel does nothing.
                ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.T0078));
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtils.showToast(getApplicationContext(), throwable.getMessage());
            }
        });
        // shareTarget is set back to 0 after use, so the next share goes to Line unless another
        // button is tapped.
        switch (shareTarget) {
            case 0:
                oks.setPlatform(Line.NAME);
                shareTarget = 0;
                break;
            case 1:
                oks.setPlatform(Facebook.NAME);
                shareTarget = 0;
                break;
            case 2:
                oks.setPlatform(Wechat.NAME);
                shareTarget = 0;
                break;
            default:
                break;
        }
        oks.show(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 101 matches the one used in captureAndSaveRoute. A grant restarts the
        // capture, and a denial does nothing.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureAndSaveRoute();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 截取view的图像
     *
     * @param v 要截取的view
     * @return 截图
     */
    public Bitmap captureView(View v) {
        // Drops any cached drawing so the capture reflects the texts just set.
        v.destroyDrawingCache();
        // UNSPECIFIED specs let the view take its natural size, so the bitmap is as large as its
        // content needs rather than the screen.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);
        // The drawing cache has the size set by the measure and layout above; without those steps
        // the view would have no size to draw at.
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache(true));
        Canvas canvas = new Canvas(bmp);
        return bmp;
    }
}
