/*
 * Robolectric tests of MainActivity's fence tab (fragment index 1) against the server reached
 * through StandIns. Each test signs users in, creates and joins a fence through raw posts, places
 * their watches and sets the JOINFENCE preference, and only then builds MainActivity. The map is
 * captured from MapView.getMapAsync into a one-slot array. StandIns.waitFor polls each condition
 * because the screen's requests answer on other threads. The second test walks the tab's controls
 * in order: people popup, crossing records, code rebuild and finally quitting. Quitting closes the
 * fence, so it must stay last.
 */
package com.zalderen.truewear.fragment;

import static com.zalderen.truewear.StandIns.started;
import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.dialog.FenceRebuildDialog;
import com.zalderen.truewear.function.FenceCrossingLineActivity;
import com.zalderen.truewear.helper.PreferenceUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import standin.server.StandInServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ElectronicFenceoJoinedFragmentTest {
    /**
     * Shared with StandIns calls and with shadowOf(app), which records the popups and started
     * activities asserted below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Threads running the fence screen's five-minute position poll. */
    private static long pollThreads() {
        // Scans every live thread's stack for a frame of the fragment's PollRunnable, so a second
        // poll started by a re-query raises the count.
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
                .anyMatch(e -> e.getClassName().endsWith("ElectronicFenceoJoinedFragment$PollRunnable"))).count();
    }

    @Test
    public void aMovingFenceWaitsForItsOwnersPosition() throws Exception {
        String ownerToken = StandIns.signIn(app, "fenceowner3", "864000000003203").getJSONObject("data").getString("token");
        // The fence is created with type "1", a 300 range and a fixed centre. The response spells
        // the join code field "jionCode", and the tests read it under that name.
        String code = StandIns.post("fence/created", ownerToken, "name", "Walk", "type", "1", "fenceRange", "300",
                "latitude", "22.5431", "longitude", "114.0579").getJSONObject("data").getString("jionCode");
        String token = StandIns.signIn(app, "fencemember3", "864000000003204").getJSONObject("data").getString("token");
        // The member's watch reports before joining, so the tab's position query can only return
        // the member; the owner's watch never reports in this test.
        StandIns.server().watch("864000000003204").position(22.5440, 114.0580);
        StandIns.post("fence/jion_fence", token, "code", code);
        // Set before the activity is built, so MainActivity reads it during setup.
        PreferenceUtils.putPreference(app, "JOINFENCE", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main looper during setup, so the tab's view exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = MainActivity.fragments.get(1).getView();
        // A one-element array, because the lambda below cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Once the positions (the member's only) have arrived, no ring is drawn without a centre.
        StandIns.waitFor(() -> {
            // Each attempt opens the people popup afresh and counts its rows, then dismisses it so
            // the next attempt reads a new popup. One row means the member's position is in.
            tap(tab.findViewById(R.id.electronic_fence_people));
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            int shown = ((ListView) popup.getContentView().findViewById(R.id.listview)).getAdapter().getCount();
            popup.dismiss();
            return shown == 1;
        }, 10);
        // allMatch is true on an empty list too, so this passes when no ring is drawn and fails
        // only if a ring with a null centre was added.
        assertTrue(map[0].getCircles().stream().allMatch(c -> c.getCenter() != null));
    }

    @Test
    public void ownerSeesTheFenceItsMembersNewCodeAndCrossings() throws Exception {
        String memberToken = StandIns.signIn(app, "fencemember2", "864000000003202").getJSONObject("data").getString("token");
        StandIns.server().watch("864000000003202").position(22.5440, 114.0580);   // 100 m from the centre
        String token = StandIns.signIn(app, "fenceowner2", "864000000003201").getJSONObject("data").getString("token");
        JSONObject fence = StandIns.post("fence/created", token, "name", "Team", "type", "0", "fenceRange", "300",
                "latitude", "22.5431", "longitude", "114.0579").getJSONObject("data");
        String code = fence.getString("jionCode");
        StandIns.post("fence/jion_fence", memberToken, "code", code);
        StandIns.server().watch("864000000003201").position(22.5531, 114.0579);  // the owner is 1.1 km out
        PreferenceUtils.putPreference(app, "JOINFENCE", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = MainActivity.fragments.get(1).getView();

        // Three rings of a third of the radius each round the stored centre, and a marker per member.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Two markers, one for the owner and one for the member, show that both positions have
        // been loaded onto the map.
        StandIns.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2, 10);
        assertEquals("2", text(tab, R.id.electronic_fence_people));
        assertEquals("300", text(tab, R.id.electronic_fence_radius));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.electronic_fence_rebuild).getVisibility());
        // Circles are read in the order they were added. With a 300 range the first ring is 300 /
        // 3 = 100 and the third is the full 300.
        double[] radii = map[0].getCircles().stream().mapToDouble(Circle::getRadius).toArray();
        assertEquals(100, radii[0], 1e-9);
        assertEquals(300, radii[2], 1e-9);
        // The rings sit on the centre stored at creation, 22.5431, not on the owner's reported
        // 22.5531.
        assertEquals(22.5431, map[0].getCircles().get(0).getCenter().latitude, 1e-9);
        // A re-query on a fence update keeps the one poll thread.
        long polls = pollThreads();
        ((TextView) tab.findViewById(R.id.electronic_fence_people)).setText("");
        app.sendBroadcast(new Intent("UPDATE_FENCE_PEOPLE"));
        StandIns.waitFor(() -> "2".equals(text(tab, R.id.electronic_fence_people)), 10);
        // Gives a second poll thread, if one were started, time to appear before the threads are
        // counted again.
        Thread.sleep(200);
        assertEquals(polls, pollThreads());

        tap(tab.findViewById(R.id.electronic_fence_people));
        ListAdapter people = ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview)).getAdapter();
        assertEquals(2, people.getCount());
        // Row 0 is the owner, not the member.
        assertEquals("fenceowner2", text(people.getView(0, null, null), R.id.tv_name));
        shadowOf(app).getLatestPopupWindow().dismiss();

        // The owner's out-of-range position was reported: the member got a crossing message.
        StandInServer server = StandIns.server();
        // The server keys members by a mail address built from the sign-in name.
        String memberId = server.memberId("fencemember2@mail.test");
        // The owner is 1.1 km outside a 300 range, which counts as a crossing, so this waits until
        // a push to the member exists.
        StandIns.waitFor(() -> !server.pushes(memberId).isEmpty(), 10);
        // The member reports a crossing of its own after the owner's, so two records exist and the
        // member's is the newest.
        StandIns.post("message/sendmessage", memberToken, "fenceID", fence.getString("id"));
        tap(tab.findViewById(R.id.top_right_linear));
        // started returns the intent MainActivity launched for the records screen. Robolectric
        // only records it, so the screen is built by hand.
        Intent crossings = started(FenceCrossingLineActivity.class);
        FenceCrossingLineActivity records = Robolectric.buildActivity(FenceCrossingLineActivity.class, crossings).setup().get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.pulltorefresh)).getRefreshableView();
        // The pull-to-refresh list wraps the adapter with header and footer rows, which are
        // subtracted so only records are counted.
        StandIns.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2, 10);
        // Each row names the member who crossed, newest first, not the viewer.
        assertEquals(app.getString(R.string.T0241, "fencemember2"), text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.outoflineMsg));
        assertEquals(app.getString(R.string.T0241, "fenceowner2"), text(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), R.id.outoflineMsg));
        // A refused reload empties the rows, and the list is told so.
        records.handleEvent(0, "{\"status\":1,\"msg\":\"busy\"}");
        assertEquals(list.getAdapter().getCount(), list.getCount());

        tap(tab.findViewById(R.id.electronic_fence_rebuild));
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FenceRebuildDialog, 10);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The rebuilt code is shown in four separate fields, joined here to compare with the old
        // code string.
        String rebuilt = text(dialog, R.id.code1) + text(dialog, R.id.code2) + text(dialog, R.id.code3) + text(dialog, R.id.code4);
        assertNotEquals(code, rebuilt);
        // The member's join query returns the rebuilt code, so the rebuild reached the server and
        // the member is still in the fence.
        assertEquals(rebuilt, StandIns.post("fence/is_join_fence", memberToken).getJSONObject("data").getString("jionCode"));
        ShadowDialog.getLatestDialog().dismiss();

        // The owner quitting closes the fence.
        tap(tab.findViewById(R.id.top_left_linear));
        PopupWindow quit = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.T0114), text(quit.getContentView(), R.id.tv_content));
        tap(quit.getContentView().findViewById(R.id.btn_ok));
        // Confirming the quit restarts MainActivity.
        started(MainActivity.class);
        // With a default of true, this passes only if quitting wrote false, not if the key was
        // merely removed.
        assertEquals(false, PreferenceUtils.getPreference(app, "JOINFENCE", true));
        // Once the fence is closed, the member's join query answers with status 1034.
        assertEquals(1034, StandIns.post("fence/is_join_fence", memberToken).getInt("status"));
    }
}
