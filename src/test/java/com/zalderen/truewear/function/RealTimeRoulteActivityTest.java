/*
 * Checks that the live route screen draws the watch's route as exactly one polyline with start and
 * end markers. It also checks that the screen redraws that line when the watch adds a point. The
 * first test reaches the screen from MainActivity's first fragment, then has the watch send a
 * third point and confirms the line grows once, without copies. The second test feeds a refresh
 * broadcast and the route reply before the map exists, and expects both to be drawn once the map
 * is ready.
 */
package com.zalderen.truewear.function;

import static com.zalderen.truewear.StandIns.started;
import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import standin.server.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class RealTimeRoulteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns -1 unless there is exactly one polyline, so a wait for 2 or 3 points also fails when
     * lines are missing or drawn twice.
     */
    private static int points(GoogleMap map) {
        List<Polyline> lines = map.getPolylines();
        return lines.size() == 1 ? lines.get(0).getPoints().size() : -1;
    }

    @Test
    public void liveRouteFromTheWatchGrowsWithEachPoint() throws Exception {
        StandIns.signIn(app, "route1", "864000000003401");
        StandInWatch watch = StandIns.server().watch("864000000003401");
        watch.startRoute();
        watch.routePoint(-33.8600, 151.2100, "0");
        watch.routePoint(-33.8610, 151.2110, "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The tap in MainActivity's first fragment starts the live route screen; started() then
        // builds it from that intent.
        tap(MainActivity.fragments.get(0).getView().findViewById(R.id.real_time_true));
        RealTimeRoulteActivity route = Robolectric.buildActivity(RealTimeRoulteActivity.class,
                started(RealTimeRoulteActivity.class)).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) route.getFragmentManager().findFragmentById(R.id.real_time_map)).getMapAsync(m -> map[0] = m);
        StandIns.waitFor(() -> map[0] != null && points(map[0]) == 2, 10);
        assertEquals(-33.8600, map[0].getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
        // Start and end markers.
        assertEquals(2, map[0].getMarkers().size());

        // A new point (push 23, to the member's one live connection) redraws the route up to it, once:
        // one line holding each point once, with its start and end markers.
        watch.routePoint(-33.8620, 151.2120, "2");
        // Waits until the last line ends at the new point's longitude, which shows that the push
        // has been drawn.
        StandIns.waitFor(() -> {
            List<Polyline> lines = map[0].getPolylines();
            if (lines.isEmpty()) return false;
            List<LatLng> last = lines.get(lines.size() - 1).getPoints();
            return last.get(last.size() - 1).longitude == 151.2120;
        }, 10);
        // Waits about a further second of wall-clock time, so a late second redraw would have
        // shown up before the counts are checked.
        long settled = System.currentTimeMillis() + 1000;
        StandIns.waitFor(() -> System.currentTimeMillis() > settled, 5);
        // Three points on one line and still two markers: the redraw replaced the old line and
        // markers instead of adding more.
        assertEquals(3, points(map[0]));
        assertEquals(2, map[0].getMarkers().size());
    }

    @Test
    public void refreshAndPointsBeforeTheMapIsReadyAreDrawnOnceItIs() throws Exception {
        String token = StandIns.signIn(app, "route2", "864000000003402").getJSONObject("data").getString("token");
        StandInWatch watch = StandIns.server().watch("864000000003402");
        String id = watch.startRoute();
        watch.routePoint(-33.8600, 151.2100, "0");
        watch.routePoint(-33.8610, 151.2110, "1");
        // the screen's own requests find no route; a refresh push, then the route's answer, reach it before its map is ready
        RealTimeRoulteActivity route = Robolectric.buildActivity(RealTimeRoulteActivity.class,
                new Intent(app, RealTimeRoulteActivity.class).putExtra("lid", "none")).create().get();
        // The receiver is private, so reflection calls its onReceive directly with the refresh
        // action, before the map is ready.
        Field receiver = RealTimeRoulteActivity.class.getDeclaredField("routeReceiver");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.get(route)).onReceive(route, new Intent("REAL_TIME_ROULTE"));
        // The route reply follows the refresh, in the order in which they can reach the screen
        // before the map fragment reports ready.
        route.handleEvent(0, StandIns.post("line/location", token, "lineId", id).toString());
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) route.getFragmentManager().findFragmentById(R.id.real_time_map)).getMapAsync(m -> map[0] = m);
        StandIns.waitFor(() -> map[0] != null && points(map[0]) == 2, 10);
        assertEquals(2, map[0].getMarkers().size());
    }
}
