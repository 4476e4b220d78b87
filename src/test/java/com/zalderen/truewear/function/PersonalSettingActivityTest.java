/*
 * Covers the profile screen's fields. It reads what the screen shows, and it reads member/userinfo
 * from the server after each save. The test signs in, shows that gender does nothing before the
 * profile reply has come, and then opens a second, fully set-up screen. From there it edits the
 * avatar, nickname, skill, birthday, gender, height and weight, and step target, each through its
 * popup, dialog or EditUserInfoActivity. The scroll helper is also used from outside this class,
 * to move a WheelView the way a finger would.
 */
package com.zalderen.truewear.function;

import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set at the start of the test, and it must be set before member() is called.
     */
    private String token;

    /**
     * Fetches the profile the server holds now, so each assertion checks what was saved and not
     * only what the screen shows.
     */
    private JSONObject member() throws Exception {
        return StandIns.post("member/userinfo", token).getJSONObject("data");
    }

    /**
     * Each tap that opens a popup replaces the latest popup window, so every call to this method
     * reads the popup that was opened most recently.
     */
    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Scrolls a wheel to the list index as a finger does, and lets go. */
    static void scroll(WheelView wheel, int index) {
        // Drains the main looper first so the wheel's rows are laid out; a row height of zero
        // would leave every index at the top.
        shadowOf(Looper.getMainLooper()).idle();
        int row = ((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        // The offset is the row height times the index: with rows 40 pixels high, index 1 scrolls
        // to y = 40.
        wheel.scrollTo(0, row * index);
        long t = SystemClock.uptimeMillis();
        // The ACTION_UP event with no preceding down ends the simulated drag, and the 500 ms idle
        // after it lets the wheel settle and pick its row.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the caller's row and opens the screen it starts with that intent. */
    private Activity open(Activity caller, int row) {
        tap(caller.findViewById(row));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Both the nickname and the skill rows open EditUserInfoActivity; the intent's extras
        // decide which editor it shows.
        return Robolectric.buildActivity(EditUserInfoActivity.class, next).setup().get();
    }

    @Test
    public void showsTheProfileAndSavesEachField() throws Exception {
        token = StandIns.signIn(app, "setting1", null).getJSONObject("data").getString("token");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // gender tapped before the user info reply has come: nothing opens yet
        ActivityController<PersonalSettingActivity> early = Robolectric.buildActivity(PersonalSettingActivity.class).create();
        early.get().findViewById(R.id.rel_sex).performClick();
        // No popup window has been shown at all yet, so the tap before the reply must not create
        // one.
        assertNull(shadowOf(app).getLatestPopupWindow());
        early.visible(); // attached, its view re-arms ButterKnife's click debouncing
        Activity a = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        TextView nick = a.findViewById(R.id.tv_nickname), sex = a.findViewById(R.id.tv_sex);
        // The gender text is filled only when the profile reply arrives, so it shows that the
        // reply has landed before the fields are read.
        StandIns.waitFor(() -> sex.getText().length() > 0, 10);
        assertEquals("setting1", nick.getText().toString());
        assertEquals(a.getString(R.string.T0013), sex.getText().toString());

        // avatar: the photo popup offers the album
        tap(a.findViewById(R.id.relativelayout_head_image));
        tap(popup().findViewById(R.id.tv_albums));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // a pick that no provider answers gives nothing to crop
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nobody/1")));
        // When the picked content URI cannot be read, no crop activity is started for a result.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Clears the intents left over from the photo steps, so open() reads the intent started by
        // its own tap.
        shadowOf(app).clearNextStartedActivities();

        // nickname in EditUserInfoActivity
        Activity edit = open(a, R.id.rel_nickname);
        EditText input = edit.findViewById(R.id.input_content);
        assertEquals("setting1", input.getText().toString());
        input.setText("Mira");
        tap(edit.findViewById(R.id.submitBtn));
        // The editor finishes only after its save, so waiting for it to finish orders the server
        // read after the write.
        StandIns.waitFor(edit::isFinishing, 10);
        assertEquals("Mira", member().getString("nickName"));

        // skill: the wheel lists the server's skills; scrolling to the second one and submitting saves it
        Activity skill = open(a, R.id.rel_skills);
        WheelView wheel = skill.findViewById(R.id.wheel_view_wv);
        StandIns.waitFor(() -> wheel.getVisibility() == View.VISIBLE, 10);
        // Index 1 is the server's second skill, which the assertion below expects to be
        // "Climbing".
        scroll(wheel, 1);
        tap(skill.findViewById(R.id.submitBtn));
        StandIns.waitFor(skill::isFinishing, 10);
        assertEquals("Climbing", member().getString("skill"));

        // birthday: the date picker dialog's confirm saves the date shown
        tap(a.findViewById(R.id.rel_brithday));
        Dialog picker = ShadowDialog.getLatestDialog();
        tap(picker.findViewById(R.id.date_picker_confirm));
        TextView birthday = a.findViewById(R.id.tv_brithday);
        StandIns.waitFor(() -> birthday.getText().length() > 0, 10);
        // The picker is confirmed without a change, so the saved date starts with today's date in
        // yyyy-MM-dd form.
        assertTrue(birthday.getText().toString().startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

        // gender popup: woman
        tap(a.findViewById(R.id.rel_sex));
        tap(popup().findViewById(R.id.chooseWomanLaytou));
        tap(popup().findViewById(R.id.submitBtn));
        StandIns.waitFor(() -> sex.getText().toString().equals(a.getString(R.string.T0014)), 10);

        // height and weight popup: nothing chosen sends the first entries
        tap(a.findViewById(R.id.rel_height_weight));
        tap(popup().findViewById(R.id.btn_confirm));
        TextView hw = a.findViewById(R.id.tv_height_weight);
        // With no choice made, the first wheel entries are sent, 80 cm and 25 kg, and the screen
        // shows them joined as "80cm25kg".
        StandIns.waitFor(() -> hw.getText().toString().equals("80cm25kg"), 10);
        assertEquals("80", member().getString("height"));

        // step target popup: with no target yet the untouched wheel sends its first entry
        tap(a.findViewById(R.id.rel_target));
        tap(popup().findViewById(R.id.btn_confirm));
        TextView target = a.findViewById(R.id.tv_target);
        StandIns.waitFor(() -> target.getText().toString().equals("1000"), 10);
        assertEquals("1000", member().getString("target"));

        tap(a.findViewById(R.id.rel_emergency_contact));
        // This row only starts the emergency contact list, so the test checks the intent's target
        // class and nothing more.
        assertEquals(EmergencyContactListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
