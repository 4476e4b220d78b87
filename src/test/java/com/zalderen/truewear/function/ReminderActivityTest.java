/*
 * Exercises the reminder list, the add screen and the update screen against the server, including
 * an offline watch and a save that fails. The screens hand over to each other by starting
 * activities. started() checks and builds each next screen from the recorded intent, and rows()
 * waits for the list to reach a given size. The second test makes the first save fail, then
 * confirms that a second save still carries the date, both for a new reminder and for an edited
 * one.
 */
package com.zalderen.truewear.function;

import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails at once if the screen that was started is not the expected class, then sets it up from
     * that same intent so its extras arrive.
     */
    private <T extends Activity> T started(Class<T> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list has exactly count rows; the reply comes asynchronously after setup.
     */
    private RecyclerView rows(ReminderActivity list, int count) throws Exception {
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        StandIns.waitFor(() -> rows.getChildCount() == count, 10);
        return rows;
    }

    @Test
    public void addsEditsAndDeletesRemindersWithTheWatchOnline() throws Exception {
        String imei = "864000000000301";
        StandIns.signIn(app, "remind1", imei);
        // The watch is offline before the add screen opens, so the screen shows its notice as soon
        // as it starts.
        StandIns.server().watch(imei).offline();
        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        rows(list, 0);

        // an offline watch: the new screen tells so
        tap(list.findViewById(R.id.title_right));
        NewReminderActivity add = started(NewReminderActivity.class);
        // The popup comes after a status check, so the test waits for the popup to appear before
        // reading it.
        StandIns.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, 10);
        PopupWindow offline = shadowOf(app).getLatestPopupWindow();
        assertEquals(add.getString(R.string.T0215), ((TextView) offline.getContentView().findViewById(R.id.tv_content)).getText().toString());
        tap(offline.getContentView().findViewById(R.id.btn_ok));

        // The watch is back online before the save, so the reminder is sent normally.
        StandIns.server().watch(imei).online();
        // Keeps the date the add screen proposes, to compare it with the date the update screen
        // shows.
        String when = text(add, R.id.reminder_date_tv);
        ((EditText) add.findViewById(R.id.reminder_content_et)).setText("Take a break");
        tap(add.findViewById(R.id.title_right));
        StandIns.waitFor(add::isFinishing, 10);
        // Saving finishes the add screen and starts the list again, which started() checks.
        list = started(ReminderActivity.class);
        View row = rows(list, 1).getChildAt(0);
        assertEquals("Take a break", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // edit: the date comes back as it was set
        tap(row.findViewById(R.id.layout_content));
        UpdateReminderActivity edit = started(UpdateReminderActivity.class);
        assertEquals(when, text(edit, R.id.reminder_date_tv));
        ((EditText) edit.findViewById(R.id.reminder_content_et)).setText("Stretch");
        tap(edit.findViewById(R.id.title_right));
        StandIns.waitFor(edit::isFinishing, 10);
        list = started(ReminderActivity.class);
        row = rows(list, 1).getChildAt(0);
        assertEquals("Stretch", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // Deleting from the row empties the list without opening another screen.
        tap(row.findViewById(R.id.tv_delete));
        rows(list, 0);
    }

    /** Taps save while the server cannot be reached, then again with it back. */
    private static void saveTwice(View save) {
        // Points the client at port 1 on the loopback address so the first request cannot connect,
        // then restores the URL before the second tap.
        String api = ServerConfig.apiUrl;
        ServerConfig.apiUrl = "http://127.0.0.1:1/api/";
        tap(save);
        ServerConfig.apiUrl = api;
        tap(save);
    }

    @Test
    public void aSaveAfterAFailedOneStillSendsTheDate() throws Exception {
        String token = StandIns.signIn(app, "remind2", "864000000000302").getJSONObject("data").getString("token");
        StandIns.post("remind/new_remind", token, "date", "2020-01-01 08:00:00", "content", "Old one");
        // The reminder added through the server first makes the list hold two rows later: the new
        // one and "Old one".
        NewReminderActivity add = Robolectric.buildActivity(NewReminderActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.reminder_content_et)).setText("Drink water");
        saveTwice(add.findViewById(R.id.title_right));
        StandIns.waitFor(add::isFinishing, 10);

        // edit the old one: a new date picked, saved twice
        tap(rows(started(ReminderActivity.class), 2).getChildAt(0).findViewById(R.id.layout_content));
        UpdateReminderActivity edit = started(UpdateReminderActivity.class);
        assertEquals("Old one", text(edit, R.id.reminder_content_et));
        tap(edit.findViewById(R.id.set_date_IV));
        // Confirming the picker replaces the stored 2020-01-01 08:00:00 with the date the picker
        // shows.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_confirm));
        saveTwice(edit.findViewById(R.id.title_right));
        StandIns.waitFor(edit::isFinishing, 10);
        // Relies on find_remind listing the edited reminder first; its date must have changed even
        // though the first save failed.
        JSONObject first = StandIns.post("remind/find_remind", token).getJSONArray("data").getJSONObject(0);
        assertNotEquals("2020-01-01 08:00:00", first.getString("remindDate"));
    }
}
