/*
 * Robolectric test of MainActivity's personal tab (pager index 4). It checks the profile texts,
 * then each menu entry by the activity it starts. Between steps it drains Robolectric's queues of
 * started activities, so each check sees only the intent from its own tap. It runs the share flow
 * from the watch's readings to a recorded ShareSDK share, and ends with logout clearing the stored
 * token.
 */
package com.zalderen.truewear.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.function.DialbackdropActivity;
import com.zalderen.truewear.function.LanguageActivity;
import com.zalderen.truewear.function.MyRouteActivity;
import com.zalderen.truewear.function.PersonalSettingActivity;
import com.zalderen.truewear.function.ReminderActivity;
import com.zalderen.truewear.function.login.LoginActivity;
import com.zalderen.truewear.helper.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.line.Line;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks directly, with no waiting.
     */
    private void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * Pops the next started activity from the queue and returns its class name. It throws if
     * nothing was started.
     */
    private String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsProfileOpensMenusSharesAndLogsOut() throws Exception {
        StandIns.signIn(app, "personal1", "864000000000201");
        // These readings are the values the share text quotes later.
        StandIns.server().watch("864000000000201").position(13.75, 100.5)
                .set("altitude", 12.34).set("pressure", 1008).set("temperature", 31).set("ultravioletRays", 7);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(4);
        // The fragment is found in the activity's fragment manager by its type rather than by
        // index.
        PersonalFragment me = (PersonalFragment) ((MainActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonalFragment).findFirst().get();
        View root = me.getView();
        TextView name = root.findViewById(R.id.username), bound = root.findViewById(R.id.Tv_settingUnbound);
        // The bound text is filled from a server reply, so this wait keeps the assertions below
        // from reading an empty view.
        StandIns.waitFor(() -> bound.getText().length() > 0, 10);
        assertEquals("personal1", name.getText().toString());
        assertEquals(main.getString(R.string.T0072), bound.getText().toString());
        // The version name and code exactly as the screen formats them, spaces included.
        assertEquals("1.0 ( 1 ) ", ((TextView) root.findViewById(R.id.version_name)).getText().toString());

        // Empties the queue of activities started during setup, so next() below returns the intent
        // from each tap.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        tap(root, R.id.ivSettings);
        assertEquals(PersonalSettingActivity.class.getName(), next());
        int[] menus = {R.id.rel_reminder, R.id.setMenu_Dial, R.id.setMenu_language, R.id.setMenu_route};
        Class<?>[] screens = {ReminderActivity.class, DialbackdropActivity.class, LanguageActivity.class, MyRouteActivity.class};
        for (int i = 0; i < menus.length; i++) {
            tap(root, menus[i]);
            assertEquals(screens[i].getName(), next());
        }
        tap(root, R.id.rel_updateApp);
        // The update entry opens the app's market page by its package name.
        assertEquals("market://details?id=com.zalderen.truewear", shadowOf(app).getNextStartedActivity().getDataString());

        // share: Line is the default; OK loads the watch, whose position opens the place picker
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        tap(root, R.id.setMenu_share);
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        tap(share.getContentView(), R.id.btn_sure);
        // peek leaves the intent queued for the get on the next line.
        StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker's "southwest" bound begins with the watch's latitude, which shows the watch's
        // position was loaded first.
        assertEquals(13.75, picker.getDoubleArrayExtra("southwest")[0], 1e-9);
        Intent place = new Intent().putExtra("name", "Siam").putExtra("latitude", 13.75).putExtra("longitude", 100.5);
        // Delivered by hand with request code 1, as if the picker had returned a place.
        me.onActivityResult(1, Activity.RESULT_OK, place);
        List<Map.Entry<String, Platform.ShareParams>> shares = ShareSDK.getShares();
        Map.Entry<String, Platform.ShareParams> last = shares.get(shares.size() - 1);
        assertEquals(Line.NAME, last.getKey());
        // The text quotes the watch's readings: altitude 12.34 shows as 12.3, while temperature
        // 31, pressure 1008 and UV 7 appear as set.
        assertTrue(last.getValue().getText(), last.getValue().getText().startsWith("Place: Siam,the ambience temperature of 31 degrees ℃, altitude of 12.3 meters, Air pressure 1008hPa, UV index value of 7-"));

        // logout: the dialog's OK logs out and goes to the login screen
        while (shadowOf(app).getNextStartedActivity() != null) { }
        tap(root, R.id.setMenu_btnLogout);
        PopupWindow logout = shadowOf(app).getLatestPopupWindow();
        tap(logout.getContentView(), R.id.btn_ok);
        StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
        assertEquals(LoginActivity.class.getName(), next());
        // With a default of "", this passes whether the token was emptied or removed.
        assertEquals("", PreferenceUtils.getPreference(app, "token", ""));
    }
}
