/*
 * Shifts a LatLng from WGS-84 to GCJ-02 when the device's SIM reports China and the point lies
 * inside a rough China bounding box; otherwise it returns an equal new LatLng. toGcj02 feeds
 * offsets from 105°E, 35°N into transformLat and transformLng, then turns those raw shifts into
 * degree deltas using radii of curvature computed from semiMajorAxis and ee at the point's
 * latitude.
 */
package com.zalderen.truewear.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zalderen.truewear.SApplication;

import java.util.Locale;

/**
 * Converts WGS-84 coordinates to GCJ-02, only for devices with a Chinese SIM card.
 */
public class CoordinateConverter {
    private static double semiMajorAxis = 6378245.0d;
    private static double ee = 0.006693421622965943d;

    public static LatLng toGcj02(LatLng point) {
        // Both guards return a copy rather than the input, so callers get a fresh object on every
        // path.
        if (!isInChina(SApplication.appContext)) {
            return new LatLng(point.latitude, point.longitude);
        }
        if (isOutOfChina(point.latitude, point.longitude)) {
            return new LatLng(point.latitude, point.longitude);
        }
        double dLat = transformLat(point.longitude - 105.0d, point.latitude - 35.0d);
        double dLng = transformLng(point.longitude - 105.0d, point.latitude - 35.0d);
        // magic2 is 1 - ee·sin²φ and sqrtMagic its root; the latitude divisor a(1-ee)/magic2^1.5
        // is the meridian radius, and the longitude divisor (a/sqrtMagic)·cosφ is the radius of
        // the parallel.
        double radLat = (point.latitude / 180.0d) * Math.PI;
        double magic = Math.sin(radLat);
        double magic2 = 1.0d - ((ee * magic) * magic);
        double sqrtMagic = Math.sqrt(magic2);
        return new LatLng(point.latitude + ((180.0d * dLat) / (((semiMajorAxis * (1.0d - ee)) / (magic2 * sqrtMagic)) * Math.PI)), point.longitude + ((180.0d * dLng) / (((semiMajorAxis / sqrtMagic) * Math.cos(radLat)) * Math.PI)));
    }

    public static boolean isInChina(Context context) {
        // Relies only on the SIM's country code, so a device with an empty code gets false; the
        // match uses contains after upper-casing.
        String simCountryIso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        return !TextUtils.isEmpty(simCountryIso) && simCountryIso.toUpperCase(Locale.US).contains("CN");
    }

    public static boolean isOutOfChina(double lat, double lon) {
        // A point counts as outside if it is beyond the longitude 72.004–137.8347 or latitude
        // 0.8293–55.8271 box, or in its south-west corner below 21.205294°N and west of
        // 108.970096°E; for example lat 10, lon 100 hits that corner and returns true.
        if (lon < 72.004d || lon > 137.8347d || lat < 0.8293d || lat > 55.8271d || (lat < 21.205294d && lon < 108.970096d)) {
            return true;
        }
        return false;
    }

    /**
     * Takes |x| under the square root, so negative offsets west of 105°E are valid input; the
     * result is the raw latitude shift that toGcj02 scales.
     */
    public static double transformLat(double x, double y) {
        return Math.sqrt(x > 0.0d ? x : -x) * 0.2d + (0.1d * x * y + (-100.0d + 2.0d * x + 3.0d * y + 0.2d * y * y))
                + (20.0d * Math.sin(6.0d * x * Math.PI) + 20.0d * Math.sin(2.0d * x * Math.PI)) * 2.0d / 3.0d
                + (20.0d * Math.sin(Math.PI * y) + 40.0d * Math.sin(y / 3.0d * Math.PI)) * 2.0d / 3.0d
                + (160.0d * Math.sin(y / 12.0d * Math.PI) + 320.0d * Math.sin(Math.PI * y / 30.0d)) * 2.0d / 3.0d;
    }

    public static double transformLng(double x, double y) {
        return Math.sqrt(x > 0.0d ? x : -x) * 0.1d + (0.1d * x * y + (300.0d + x + 2.0d * y + 0.1d * x * x))
                + (20.0d * Math.sin(6.0d * x * Math.PI) + 20.0d * Math.sin(2.0d * x * Math.PI)) * 2.0d / 3.0d
                + (20.0d * Math.sin(Math.PI * x) + 40.0d * Math.sin(x / 3.0d * Math.PI)) * 2.0d / 3.0d
                + (150.0d * Math.sin(x / 12.0d * Math.PI) + 300.0d * Math.sin(x / 30.0d * Math.PI)) * 2.0d / 3.0d;
    }
}
