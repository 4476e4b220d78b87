/*
 * Checks that LocationHelper starts location updates for a later activity once its reference to
 * the first one has been cleared. It also checks that the helper chooses the provider from the
 * permissions granted. Clearing the weak reference stands in for the first activity being
 * collected. With fine location, one GPS request is made; with only coarse location, one network
 * request is made.
 */
package com.zalderen.truewear.function.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void aLaterActivityStartsUpdatesOnceTheFirstIsCollectedAndCoarseLocationAsksTheNetwork() throws Exception {
        // The first activity is only used to create the helper; its reference is cleared right
        // after.
        LocationHelper helper = LocationHelper.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // the first activity destroyed and collected: the helper's reference to it is cleared
        Field ref = LocationHelper.class.getDeclaredField("activityRef");
        ref.setAccessible(true);
        // An empty WeakReference is set through reflection, the state the helper sees after the
        // first activity has been collected.
        ref.set(helper, new WeakReference<Activity>(null));

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // A callback that does nothing; the test counts the requests on the location manager
        // instead of waiting for fixes.
        LocationCallback callback = new LocationCallback() {
            @Override public void onLocation(Location location) { }
            @Override public void onStatusCode(int code) { }
            @Override public void onProviderStatus(String provider, int status, Bundle extras) { }
        };
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationHelper.getInstance(next).startUpdates(callback);
        ShadowLocationManager locations = shadowOf(next.getSystemService(LocationManager.class));
        // Fine location allows GPS, so exactly one GPS request has been registered.
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // with coarse location alone (GPS needs fine), the network provider is asked
        app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationHelper.getInstance(next).startUpdates(callback);
        assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }
}
