/*
 * A process-wide singleton that starts and stops location updates for the most recent Activity,
 * held weakly. getInstance re-runs init whenever a different Activity is passed, which resets the
 * provider, the interval and forceGps. startUpdates either opens the location settings (GPS off
 * and forced) or, with a location permission, delivers the last known fix at once and registers a
 * LocationForwarder. stopUpdates removes only the forwarder from the latest start.
 */
package com.zalderen.truewear.function.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.zalderen.truewear.R;
import com.zalderen.truewear.helper.ResourceUtils;

import java.lang.ref.WeakReference;

//定位服务
public class LocationHelper {
    //帮助类实例
    private static LocationHelper instance;
    //定位提供者
    private static String provider;
    //定位信息监听器
    private LocationForwarder listener;
    //系统定位管理
    private LocationManager locationManager;
    //GPS是否开启
    private boolean gpsEnabled;
    //是否强制开启GPS
    private boolean forceGps;
    //定位最小间隔毫秒数
    private long minTimeMs;
    //最小定位距离
    private float minDistance;
    //UI弱引用
    private WeakReference<Activity> activityRef;

    /**
     * Guards only the first creation in getInstance; later calls read instance without locking.
     */
    private final static Object LOCK = new Object();

    private LocationHelper(Activity activity) {
        init(activity);
    }

    public static LocationHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) instance = new LocationHelper(activity);
            }
        }
        //A later activity (or one after the first was collected) takes the place of the first
        if (instance.activityRef.get() != activity) instance.init(activity);
        return instance;
    }

    private void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        //系统定位管理
        if (activity != null) locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            //设置定位提供者
            provider = LocationManager.GPS_PROVIDER;
            //默认不强制开启GPS
            forceGps = false;
            //定位最小间隔1000毫秒
            minTimeMs = 1000;
            //最小定位距离
            minDistance = 0;
        }
    }

    //显示设备定位设置
    public void showGpsSettings() {
        Toast.makeText(activityRef.get(), ResourceUtils.getString(R.string.T0227), Toast.LENGTH_SHORT).show();
        Activity activity = null;
        if (activityRef != null) activity = activityRef.get();
        // The settings screen opens only on API 16 and up; below that only the toast appears.
        if (Build.VERSION.SDK_INT > 15 && activity != null) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, 0);
        }
    }

    public void startUpdates(LocationCallback callback) {
        // Uses the stored forceGps, which init resets to false. After a new Activity it stays
        // false until the two-argument form passes true.
        startUpdates(callback, forceGps);
    }

    //是否开启GPS，来更新实时定位
    public void startUpdates(LocationCallback callback, boolean forceGps) {
        this.forceGps = forceGps;
        if (activityRef.get() != null) {
            listener = new LocationForwarder(callback);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With GPS off and forceGps false, this falls through to the permission check and
            // requests updates anyway.
            if (!gpsEnabled && this.forceGps)
                showGpsSettings();
            else if (ActivityCompat.checkSelfPermission(activityRef.get(), "android.permission.ACCESS_FINE_LOCATION") == 0
                    || ActivityCompat.checkSelfPermission(activityRef.get(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                //GPS needs fine location; with coarse location alone the network provider is asked
                provider = ActivityCompat.checkSelfPermission(activityRef.get(), "android.permission.ACCESS_FINE_LOCATION") == 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                // The last known fix, possibly null, is delivered synchronously so the caller gets
                // a position before the first live update.
                Location location = locationManager.getLastKnownLocation(provider);
                listener.onLocationChanged(location);
                // minTimeMs 1000 and minDistance 0 ask for an update at most about once a second,
                // regardless of movement.
                locationManager.requestLocationUpdates(provider, minTimeMs, minDistance, listener);
            }
        }
    }

    //停止位置更新(停止定位服务)
    public void stopUpdates() {
        // Nothing is removed if the Activity has been collected or if neither location permission
        // is still granted.
        if (activityRef.get() != null)
            if (ActivityCompat.checkSelfPermission(activityRef.get(), "android.permission.ACCESS_FINE_LOCATION") == 0
                    || ActivityCompat.checkSelfPermission(activityRef.get(), "android.permission.ACCESS_COARSE_LOCATION") == 0)
                if (locationManager != null && listener != null) locationManager.removeUpdates(listener);
    }
}
