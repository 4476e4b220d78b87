/*
 * Drives the route list, route detail and sharing screens end to end against StandIns.server().
 * Each test signs in with its own account and watch, so tests do not see each other's routes. A
 * watch records a route, and the list screen loads it and fills in the place names. Tapping a row
 * starts IndicateRouteActivity, which draws the route and its totals and shares them. The later
 * tests cover a route reply that arrives before the map is ready, and a route that has no points
 * yet.
 */
package com.zalderen.truewear.function;

import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import standin.geocoder.GeocoderStandIn;
import standin.server.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class MyRouteActivityTest {
    /**
     * Robolectric's application; its shadow records started activities, popups and granted
     * permissions, and the tests read these instead of launching anything.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, which fails
     * the test at that spot.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheWatchRoutesShowsOneOnTheMapSharesAndDeletes() throws Exception {
        String imei = "864000000000501";
        // The token from the sign-in reply's data object authorises the StandIns.post calls below,
        // which read what the server holds after the screens write to it.
        String token = StandIns.signIn(app, "myroute1", imei).getJSONObject("data").getString("token");
        StandInWatch watch = StandIns.server().watch(imei);
        // The id startRoute returns is later expected as the "lid" extra of the detail screen's
        // intent.
        String id = watch.startRoute();
        // Across the three points, the fourth arguments 0 + 500 + 1200 give the 1700 steps
        // asserted below, and the fifth, 0 + 20.5 + 50, give the 70.5 calories.
        watch.routePoint(13.7563, 100.5018, "0", 0, 0f, 2f, 30f, 5f, 1010f);
        watch.routePoint(13.7600, 100.5050, "1", 500, 20.5f, 4f, 32f, 6f, 1012f);
        watch.routePoint(13.7650, 100.5100, "2", 1200, 50f, 6f, 34f, 7f, 1008f);
        watch.endRoute();

        // unnamed ("-"): the list asks the geocoder stand-in for both names and writes them back
        String start = GeocoderStandIn.address(13.7563, 100.5018), end = GeocoderStandIn.address(13.7650, 100.5100);
        // setup() runs create, start and resume, so the list's request to the server goes out
        // here.
        MyRouteActivity list = Robolectric.buildActivity(MyRouteActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.myroute_lv);
        // The wait needs both names in the single row, so the geocoder lookups have come back
        // before the row is read and before the server's copy of the names is checked.
        StandIns.waitFor(() -> rows.getChildCount() == 1 && start.equals(text(rows.getChildAt(0), R.id.myroute_tv_startline))
                && end.equals(text(rows.getChildAt(0), R.id.myroute_tv_endline)), 10);
        View row = rows.getChildAt(0);

        // IndicateRouteActivity: the sums of the points and the line through them
        tap(row.findViewById(R.id.layout_content));
        // The tap only records the intent on the shadow, so the detail screen is built by hand
        // from that intent, carrying the same extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(id, next.getStringExtra("lid"));
        Activity route = Robolectric.buildActivity(IndicateRouteActivity.class, next).setup().get();
        // A one-slot array lets the getMapAsync lambda hand the map out, because a lambda cannot
        // assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) route.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The line is drawn only after both the route reply and the map are ready, so the test
        // polls for a polyline rather than checking once.
        StandIns.waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty(), 10);
        // One polyline vertex per recorded point (3), plus start and end markers (2).
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(2, map[0].getMarkers().size());
        assertEquals("1700", text(route.getWindow().getDecorView(), R.id.tv_steps));
        assertEquals("70.5", text(route.getWindow().getDecorView(), R.id.tv_calories));
        // 1.31 agrees with the length of the two legs between the three coordinates, roughly 0.54
        // km plus 0.78 km.
        assertEquals("1.31", text(route.getWindow().getDecorView(), R.id.tv_distance));

        // share to Facebook: the map and the figures as one picture
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(route.findViewById(R.id.top_right_linear));
        View share = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(share.findViewById(R.id.share_with_facebook));
        tap(share.findViewById(R.id.btn_sure));
        // The last recorded share is the newest one, so earlier shares cannot satisfy these
        // checks.
        List<Map.Entry<String, Platform.ShareParams>> shares = ShareSDK.getShares();
        Map.Entry<String, Platform.ShareParams> last = shares.get(shares.size() - 1);
        assertEquals(Facebook.NAME, last.getKey());
        assertTrue(new java.io.File(last.getValue().getImagePath()).length() > 0);
        // its lower part names the start and end; the server holds both names
        View preview = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(start, text(preview, R.id.tv_start));
        assertEquals(end, text(preview, R.id.tv_end));
        // This account has one route, so the first entry of line/list is the one whose names the
        // list wrote back.
        JSONObject saved = StandIns.post("line/list", token).getJSONArray("data").getJSONObject(0);
        assertEquals(start, saved.getString("startPointName"));
        assertEquals(end, saved.getString("endPointName"));

        // select all and delete
        tap(list.findViewById(R.id.title_right));
        tap(list.findViewById(R.id.tv_select_all));
        tap(list.findViewById(R.id.tv_delete_selected));
        StandIns.waitFor(() -> rows.getChildCount() == 0, 10);
        // the list empties at once; the server's delete may still be under way
        StandIns.waitFor(() -> {
            try {
                return StandIns.post("line/list", token).getJSONArray("data").length() == 0;
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so a failed request becomes an
                // AssertionError and ends the wait with a failure.
                throw new AssertionError(e);
            }
        }, 10);
    }

    @Test
    public void pointsAnsweredBeforeTheMapIsReadyAreDrawnOnceItIs() throws Exception {
        String imei = "864000000000502";
        String token = StandIns.signIn(app, "myroute2", imei).getJSONObject("data").getString("token");
        StandInWatch watch = StandIns.server().watch(imei);
        String id = watch.startRoute();
        watch.routePoint(13.7563, 100.5018, "0");
        watch.routePoint(13.7600, 100.5050, "1");
        watch.endRoute();
        // the screen's own request finds no route; the route's answer reaches it before its map is ready
        IndicateRouteActivity route = Robolectric.buildActivity(IndicateRouteActivity.class,
                new Intent(app, IndicateRouteActivity.class).putExtra("lid", "none")).create().get();
        // The screen was only created, not resumed, so this reply arrives while the map fragment
        // has not yet reported a map.
        route.handleEvent(0, StandIns.post("line/location", token, "lineId", id).toString());
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) route.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        StandIns.waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty(), 10);
        // The first vertex must be the first recorded point, so the reply's points must be drawn
        // in order.
        assertEquals(13.7563, map[0].getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(2, map[0].getPolylines().get(0).getPoints().size());
    }

    @Test
    public void aRouteWithNoPointYetIsListed() throws Exception {
        // The route is started but has no points and is never ended, and the list must still show
        // it as a row.
        StandIns.signIn(app, "myroute3", "864000000000503");
        StandIns.server().watch("864000000000503").startRoute();
        MyRouteActivity list = Robolectric.buildActivity(MyRouteActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.myroute_lv);
        StandIns.waitFor(() -> rows.getChildCount() == 1, 10);
    }
}
