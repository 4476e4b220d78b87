/*
 * Checks that CoordinateConverter.toGcj02 moves a point only when the SIM country is China and the
 * point lies inside the bounds the Hanoi comment refers to. Before each group of calls, the test
 * sets the SIM country ISO on the shadow of the application's TelephonyManager.
 */
package com.zalderen.truewear.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoordinateConverterTest {

    @Test
    public void onlyAChineseSimShiftsPointsInsideChina() {
        LatLng beijing = new LatLng(39.9087, 116.3975);
        LatLng hanoi = new LatLng(21.0285, 105.8542);   // below 21.2°N and west of 108.97°E
        LatLng paris = new LatLng(48.8566, 2.3522);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(tm).setSimCountryIso("fr");
        // With an "fr" SIM, even Beijing comes back unchanged (delta 0).
        assertEquals(beijing.latitude, CoordinateConverter.toGcj02(beijing).latitude, 0);

        shadowOf(tm).setSimCountryIso("cn");
        LatLng shifted = CoordinateConverter.toGcj02(beijing);
        // The GCJ-02 offset near Beijing is a few hundred metres: about +0.0014° lat, +0.0062° lng.
        assertEquals(39.9087 + 0.0014, shifted.latitude, 0.0005);
        assertEquals(116.3975 + 0.0062, shifted.longitude, 0.0005);
        // With a delta of 0.001, assertNotEquals demands that the longitude moved by more than a
        // thousandth of a degree.
        assertNotEquals(beijing.longitude, shifted.longitude, 0.001);
        // With the "cn" SIM still set, Hanoi and Paris fall outside the bounds and come back
        // exactly as given.
        assertEquals(hanoi.longitude, CoordinateConverter.toGcj02(hanoi).longitude, 0);
        assertEquals(paris.latitude, CoordinateConverter.toGcj02(paris).latitude, 0);
    }
}
