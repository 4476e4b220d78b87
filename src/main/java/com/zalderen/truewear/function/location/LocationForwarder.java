/*
 * Adapts the platform LocationListener to LocationCallback. Non-null fixes are passed on, and
 * provider enable and disable become status codes. Status changes are forwarded both raw and as a
 * code.
 */
package com.zalderen.truewear.function.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

//这里是定位信息监听器
public class LocationForwarder implements LocationListener {
    /**
     * Must be non-null, because every event is delivered to it without a check.
     */
    private LocationCallback callback;
    public LocationForwarder(LocationCallback callback) {
        this.callback = callback;
    }
    //定位信息改变时调用
    @Override
    public void onLocationChanged(Location location) {
        // Null is dropped here, which matters because LocationHelper pushes the possibly null
        // result of getLastKnownLocation straight in.
        if (location != null) {
            callback.onLocation(location);
        }
    }
    //关闭定位时调用
    @Override
    public void onProviderDisabled(String provider) {
        callback.onStatusCode(LOCATION_SERVICE_DISABLED);
    }
    //开启定位时调用
    @Override
    public void onProviderEnabled(String provider) {
        callback.onStatusCode(LOCATION_SERVICE_ENABLED);
    }
    //定位状态改变时调用
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        callback.onProviderStatus(provider, status, extras);
        // Platform status values are renumbered, not copied: LocationProvider.AVAILABLE (2)
        // becomes code 4, while code 2 here means out of service. Unknown statuses produce no
        // code.
        switch (status) {
            //定位服务不可用
            case LocationProvider.OUT_OF_SERVICE:
                callback.onStatusCode(LOCATION_PROVIDER_OUTOFSERVICE);
                break;
            //定位服务可用
            case LocationProvider.AVAILABLE:
                callback.onStatusCode(LOCATION_PROVIDER_AVAILABLE);
                break;
            //当前没有信号
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                callback.onStatusCode(LOCATION_PROVIDER_TEMPORARILY_UNAVAILABLE);
                break;
        }
    }

    //定位服务模式不可用时
    public final static int LOCATION_SERVICE_DISABLED = 1;
    //定位服务模式可用时
    public final static int LOCATION_SERVICE_ENABLED = 0;
    //当前没有信号
    public final static int LOCATION_PROVIDER_TEMPORARILY_UNAVAILABLE = 3;
    //定位无效时
    public final static int LOCATION_PROVIDER_OUTOFSERVICE = 2;
    //定位有效时
    public final static int LOCATION_PROVIDER_AVAILABLE = 4;
}
