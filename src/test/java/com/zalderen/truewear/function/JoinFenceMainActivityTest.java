/*
 * Tests JoinFenceMainActivity opened with pageIndex 1 and isfence 1. The pager must start on the
 * second tab. Building the activity a second time must still leave five entries in the static
 * fragment list, and the fence fragment must show the 200 m radius of a fence created beforehand
 * on the server. Tapping the map entry then starts MapActivity, whose map must end with one marker
 * titled Sydney for the watch's position.
 */
package com.zalderen.truewear.function;

import static com.zalderen.truewear.StandIns.started;
import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.view.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JoinFenceMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensOnTheFenceTabAndItsMapEntryShowsTheMap() throws Exception {
        String token = StandIns.signIn(app, "joinmain1", "864000000003601").getJSONObject("data").getString("token");
        StandIns.server().watch("864000000003601").position(-33.8670, 151.2060);
        // fenceRange 200 here is the value the fence tab's radius field must later show.
        StandIns.post("fence/created", token, "name", "Home", "type", "0", "fenceRange", "200",
                "latitude", "-33.8670", "longitude", "151.2060");
        Intent intent = new Intent(app, JoinFenceMainActivity.class).putExtra("pageIndex", 1).putExtra("isfence", 1);
        JoinFenceMainActivity main = Robolectric.buildActivity(JoinFenceMainActivity.class, intent).setup().get();
        // Idling the main looper lets queued work run, so the pager's current item is settled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((NoScrollViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // Building a second instance with the same intent checks that recreating the page still
        // leaves exactly five fragments in the static list.
        main = Robolectric.buildActivity(JoinFenceMainActivity.class, intent).setup().get(); // created again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, JoinFenceMainActivity.fragments.size());
        // fragments is static and read from the class; index 1 is the fence tab that the intent
        // selects.
        View fence = JoinFenceMainActivity.fragments.get(1).getView();
        TextView radius = fence.findViewById(R.id.electronic_fence_radius);
        // The radius arrives after a server reply, so the test polls for "200".
        StandIns.waitFor(() -> "200".equals(radius.getText().toString()), 10);

        // Location permission is granted before the tap so that the map page opens without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(main.findViewById(R.id.map_entry));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started(MapActivity.class)).setup().get();
        GoogleMap[] shown = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        StandIns.waitFor(() -> shown[0] != null && shown[0].getMarkers().size() == 1, 10);
        // The only marker, for the watch placed at -33.8670, 151.2060, must be titled Sydney.
        assertEquals("Sydney", shown[0].getMarkers().get(0).getTitle());
    }
}
