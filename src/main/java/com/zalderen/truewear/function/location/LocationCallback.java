package com.zalderen.truewear.function.location;

import android.location.Location;
import android.os.Bundle;

//这里是定位信息回调
public interface LocationCallback {
    //实时位置
    void onLocation(Location location);
    //状态码
    void onStatusCode(int code);
    //状态信息
    void onProviderStatus(String provider, int status, Bundle extras);
}
