/*
 * Exercises the list of members who authorised the signed-in account as an emergency contact. A
 * wearer account with a watch adds lister1's address as a contact and authorises it with the
 * mailed code. lister1 then signs in again and opens CheckTheListActivity. The test checks that
 * the list has one row, that clicking the row starts an activity carrying the wearer's email, and
 * that the EmergencyContactPositionActivity built from that intent shows exactly one map marker.
 */
package com.zalderen.truewear.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckTheListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsWhoAuthorisedMeAndShowsTheirWatchOnTheMap() throws Exception {
        // the wearer adds this member as emergency contact, who authorises with the mailed code
        String imei = "864000000031101";
        // lister1 is signed in first so that an account exists behind the address the wearer adds
        // as contact.
        StandIns.signIn(app, "lister1", null);
        String token = StandIns.signIn(app, "listed1", imei).getJSONObject("data").getString("token");
        // Giving the watch a position is what lets the position page show a marker at the end.
        StandIns.server().watch(imei).position(22.3, 114.2);
        JSONObject c = StandIns.post("member/contacts_add", token, "name", "Kim", "phone", "123",
                "contactEmail", "lister1@mail.test").getJSONObject("data");
        StandIns.post("member/authorized", token, "id", c.getString("id"), "authorized", "1",
                "email", StandIns.server().lastCode("lister1@mail.test"));
        // Signing in again last makes lister1 the account the activity below is built under, while
        // the wearer's session was only needed for the calls above.
        StandIns.signIn(app, "lister1", null);

        CheckTheListActivity list = Robolectric.buildActivity(CheckTheListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.checkthelist_lv);
        StandIns.waitFor(() -> lv.getAdapter() != null, 10);
        assertEquals(1, lv.getAdapter().getCount());
        // Rows are laid out first so that performItemClick has a child view to click.
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("listed1@mail.test", next.getStringExtra("email"));

        EmergentContactPositionActivity pos = Robolectric.buildActivity(EmergentContactPositionActivity.class, next).setup().get();
        // A one-element array lets the async callback store the map, since a lambda can only
        // capture an effectively final local.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) pos.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // This wait is the test's final check: the map must be ready and hold exactly one marker,
        // the watch's position.
        StandIns.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1, 10);
    }
}
