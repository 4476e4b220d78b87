/*
 * Builds a route URL for one navigation app and tries to open it restricted to that app's package;
 * if no activity answers, a browser URL for the same route opens instead. A context passed to a
 * call takes precedence over the one given at construction.
 */
package com.zalderen.truewear.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Hands a route (from, to) to a navigation app: Google Maps, or Amap in China (GCJ-02
 * coordinates); without that app installed, the same route opens in the browser.
 */
public class NavigationHelper {
    private final Context context;
    private GoogleMap map;

    public NavigationHelper(Context context) {
        this.context = context;
    }

    public NavigationHelper(GoogleMap map, Activity activity) {
        this(activity);
        this.map = map;
    }

    public void navigateWithGoogleMaps(Context context, LatLng from, LatLng to) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device language; %f
        // writes six decimals, and this URL puts latitude before longitude.
        String url = String.format(Locale.ENGLISH, "https://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                from.latitude, from.longitude, to.latitude, to.longitude);
        open(context, url, "com.google.android.apps.maps", url);
    }

    public void navigateWithAmap(Context context, LatLng from, LatLng to) {
        String app = String.format(Locale.ENGLISH, "amapuri://route/plan/?slat=%f&slon=%f&dlat=%f&dlon=%f&dev=0&t=0",
                from.latitude, from.longitude, to.latitude, to.longitude);
        // The web URL puts longitude before latitude, unlike the app URL above.
        String web = String.format(Locale.ENGLISH, "https://uri.amap.com/navigation?from=%f,%f&to=%f,%f&mode=car",
                from.longitude, from.latitude, to.longitude, to.latitude);
        open(context, app, "com.autonavi.minimap", web);
    }

    private void open(Context context, String appUrl, String appPackage, String webUrl) {
        Context c = context != null ? context : this.context;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        // Restricting the package makes a missing app raise ActivityNotFoundException instead of
        // offering some other handler.
        intent.setPackage(appPackage);
        if (!(c instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            if (!(c instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(web);
        }
    }
}
