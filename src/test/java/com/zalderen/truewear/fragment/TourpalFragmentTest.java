/*
 * Robolectric test of MainActivity's tourpal tab (fragment index 0), with three members signed in,
 * each given a gender and a watch position near the others. It waits for the map to show every
 * watch, then refreshes to follow a moved watch. It opens the nearby list to filter and invite,
 * and finally destroys the activity to check that the tab's refresh poll is removed. until drives
 * the main looper's clock forward, because the screens post delayed work that StandIns.waitFor
 * would not run.
 */
package com.zalderen.truewear.fragment;

import static com.zalderen.truewear.StandIns.started;
import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.function.TourpalListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TourpalFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Like StandIns.waitFor, but lets the main looper's clock run, for the screens' delayed posts. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // A 15 s deadline. Each pass advances the looper by 100 ms, then sleeps 20 ms so
        // background replies can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Matches on latitude alone, within 1e-6, since the test's positions differ in latitude.
     */
    static boolean markerAt(GoogleMap map, double lat) {
        for (Marker m : map.getMarkers()) if (Math.abs(m.getPosition().latitude - lat) < 1e-6) return true;
        return false;
    }

    /**
     * Signs in, sets the gender through a profile update and places the watch. It returns the
     * server's member id, which pushes are keyed by.
     */
    private static String member(String trueid, String imei, String gender, double lat, double lng) throws Exception {
        String token = StandIns.signIn(RuntimeEnvironment.getApplication(), trueid, imei).getJSONObject("data").getString("token");
        StandIns.post("member/updateinfo", token, "col", "gender", "val", gender);
        StandIns.server().watch(imei).position(lat, lng);
        return StandIns.server().memberId(trueid + "@mail.test");
    }

    @Test
    public void watchAndNearbyTourpalsOnTheMapRefreshAndInvite() throws Exception {
        StandInServer server = StandIns.server();
        // Gender "0" marks the member the women filter must keep.
        String girl = member("tourpalgirl1", "864000000003302", "0", 64.1470, -21.9420);
        member("tourpalboy1", "864000000003303", "1", 64.1300, -21.9000);
        // This member's watch is the one moved on refresh below.
        member("tourpal1", "864000000003301", "1", 64.1466, -21.9426);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TourpalFragment tourpal = (TourpalFragment) MainActivity.fragments.get(0);
        View tab = tourpal.getView();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Waits until all three latitudes have a marker on the map.
        until(() -> map[0] != null && markerAt(map[0], 64.1466) && markerAt(map[0], 64.1470) && markerAt(map[0], 64.1300));

        // Refresh asks the watch for a fix (push 20), and the map follows the watch.
        server.watch("864000000003301").position(64.1500, -21.9500);
        tap(tab.findViewById(R.id.refresh));
        until(() -> markerAt(map[0], 64.1500));
        // The refresh also shows the T0268 toast.
        assertEquals(app.getString(R.string.T0268), ShadowToast.getTextOfLatestToast());

        // The list of nearby tourpals, filtered to women, and an invitation to one.
        tap(tab.findViewById(R.id.img_more));
        // The list activity is built from the intent the tap started.
        TourpalListActivity list = Robolectric.buildActivity(TourpalListActivity.class, started(TourpalListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // Two rows: the other two members.
        StandIns.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 10);
        tap(list.findViewById(R.id.linear_girl));
        // The filter leaves only the member with gender "0".
        StandIns.waitFor(() -> rows.getAdapter().getCount() == 1, 10);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("tourpalgirl1", ((TextView) row.findViewById(R.id.username_tv)).getText().toString());
        list.handleEvent(0, "{\"status\":1,\"msg\":\"busy\"}"); // a refused filter keeps the rows shown usable
        // Clicking the row opens a confirmation popup, and confirming sends the invitation.
        rows.performItemClick(row, 0, 0);
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        tap(confirm.getContentView().findViewById(R.id.btn_sure));
        // The invitation arrives as a push to that member's id, followed by the T0063 toast.
        StandIns.waitFor(() -> !server.pushes(girl).isEmpty(), 10);
        StandIns.waitFor(() -> app.getString(R.string.T0063).equals(ShadowToast.getTextOfLatestToast()), 10);

        // Leaving the screen ends its watch-info poll.
        Handler poll = ReflectionHelpers.getField(tourpal, "refreshHandler");
        assertTrue(poll.hasCallbacks(tourpal.refreshRunnable));
        main.pause().stop().destroy();
        // Destroying the activity must remove the pending refresh.
        assertFalse(poll.hasCallbacks(tourpal.refreshRunnable));
    }
}
