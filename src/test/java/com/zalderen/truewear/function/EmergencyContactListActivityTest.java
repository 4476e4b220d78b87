/*
 * Drives the emergency contact screens against the server from start to finish. A contact is added
 * with a country from the wheel picker, authorised with the mailed code, renamed, and finally
 * deleted. Each tap starts the next page, started consumes that intent and builds the activity,
 * and pausing then resuming the list controller makes it load again, after which the RecyclerView
 * rows are polled. Server state is cross-checked with direct member/contacts_list calls under the
 * owner's token. Two replies are pushed straight into handleEvent to show that an empty list and a
 * refused delete both empty the rows.
 */
package com.zalderen.truewear.function;

import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
public class EmergencyContactListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This takes the next intent the application started, asserts that it targets cls and builds
     * that activity from it, so each call consumes exactly one start.
     */
    private <T extends Activity> T started(Class<T> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Callers pass an activity's decor view or a single list row as root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the country picker and, for entry >= 0, scrolls its wheel there and lets it settle. */
    private View picker(Activity page, int entry) {
        tap(page.findViewById(R.id.rel_dict));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        if (entry >= 0) {
            WheelView wheel = popup.findViewById(R.id.wheelView);
            // The scroll distance is entry times the height of the wheel's first row, so entry 2
            // with 40 px rows scrolls to y=80.
            wheel.scrollTo(0, entry * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
            // An ACTION_UP ends the gesture after the scroll, and the 200 ms idle that follows
            // lets any settling run before the popup's buttons are tapped.
            wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return popup;
    }

    @Test
    public void addsAuthorisesEditsAndDeletesContacts() throws Exception {
        // rescuer1 is signed in first so its address belongs to an account; the second sign-in
        // makes contacts1 the current user.
        StandIns.signIn(app, "rescuer1", null);
        String token = StandIns.signIn(app, "contacts1", null).getJSONObject("data").getString("token");
        ActivityController<EmergencyContactListActivity> list = Robolectric.buildActivity(EmergencyContactListActivity.class).setup();
        RecyclerView rows = list.get().findViewById(R.id.mRecyclerView);

        // add, with China picked; a later pick closed unconfirmed is not sent
        tap(list.get().findViewById(R.id.top_right_linear));
        EmergencyContactAddActivity add = started(EmergencyContactAddActivity.class);
        ((EditText) add.findViewById(R.id.tv_contact)).setText("Rescuer");
        ((EditText) add.findViewById(R.id.tv_number)).setText("0812345678");
        ((EditText) add.findViewById(R.id.tv_contact_email)).setText("rescuer1@mail.test");
        // Entry 1 confirmed with OK gives +86, while the next pick of entry 2 is closed with
        // ivClose, so tv_dict must still read +86.
        tap(picker(add, 1).findViewById(R.id.btn_ok));
        tap(picker(add, 2).findViewById(R.id.ivClose));
        String code0 = text(add.getWindow().getDecorView(), R.id.tv_dict);
        assertEquals("+86", code0);
        tap(add.findViewById(R.id.submitBtn));
        StandIns.waitFor(add::isFinishing, 10);

        // The pause/resume cycle is what the test uses to make the list fetch the contacts again.
        list.pause().resume();
        StandIns.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 1, 10);
        View row = rows.getChildAt(0);
        assertEquals("Rescuer", text(row, R.id.tv_nickname));
        // The row joins the code and number with three spaces, for example "+86   0812345678".
        assertEquals(code0 + "   0812345678", text(row, R.id.tv_number));
        // T0053 is shown while the contact is unauthorised; after authorisation the same view must
        // read B0013.
        assertEquals(list.get().getString(R.string.T0053), text(row, R.id.tv_authorization));

        // edit: authorise with the mailed code
        tap(row.findViewById(R.id.layout_content));
        EmergencyContactEditActivity edit = started(EmergencyContactEditActivity.class);
        // The server stores the country name, so the +86 pick must have been saved as China.
        assertEquals("China", StandIns.post("member/contacts_list", token).getJSONArray("data").getJSONObject(0).getString("country"));
        assertEquals("rescuer1@mail.test", text(edit.getWindow().getDecorView(), R.id.tv_contact_email));
        tap(edit.findViewById(R.id.submitBtn));
        // Submitting an unauthorised contact opens a dialog whose field takes the code mailed to
        // the contact's address.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.mEditText)).setText(StandIns.server().lastCode("rescuer1@mail.test"));
        tap(input.findViewById(R.id.btn_ok));
        StandIns.waitFor(edit::isFinishing, 10);
        JSONObject saved = StandIns.post("member/contacts_list", token).getJSONArray("data").getJSONObject(0);
        // authorized is read from the server rather than the page, so it proves the code was
        // accepted there.
        assertEquals(1, saved.getInt("authorized"));

        // edit: the picker's OK without scrolling keeps the country; rename and save with the title's tick
        list.pause().resume();
        StandIns.waitFor(() -> text(rows.getChildAt(0), R.id.tv_authorization).equals(list.get().getString(R.string.B0013)), 10);
        tap(rows.getChildAt(0).findViewById(R.id.layout_content));
        edit = started(EmergencyContactEditActivity.class);
        // Once the contact is authorised, the submit button reads B0014, and this pass saves with
        // the title's tick instead.
        assertEquals(edit.getString(R.string.B0014), text(edit.getWindow().getDecorView(), R.id.submitBtn));
        // Entry -1 opens the picker without scrolling, so pressing OK must leave +86 in place.
        tap(picker(edit, -1).findViewById(R.id.btn_ok));
        assertEquals("+86", text(edit.getWindow().getDecorView(), R.id.tv_dict));
        ((EditText) edit.findViewById(R.id.tv_contact)).setText("Rescuer Two");
        tap(edit.findViewById(R.id.top_right_linear));
        StandIns.waitFor(edit::isFinishing, 10);
        list.pause().resume();
        StandIns.waitFor(() -> text(rows.getChildAt(0), R.id.tv_nickname).equals("Rescuer Two"), 10);

        // replies that empty the list empty the rows: an empty list, a refused delete
        list.get().handleEvent(0, "{\"status\":0,\"data\":[]}");
        StandIns.waitFor(() -> rows.getChildCount() == 0, 10);
        list.pause().resume();
        StandIns.waitFor(() -> rows.getChildCount() == 1, 10);
        list.get().handleEvent(1, "{\"status\":1001,\"msg\":\"contact not found\"}");
        StandIns.waitFor(() -> rows.getChildCount() == 0, 10);
        list.pause().resume();
        StandIns.waitFor(() -> rows.getChildCount() == 1, 10);

        // delete from the row's menu
        tap(rows.getChildAt(0).findViewById(R.id.tv_delete));
        StandIns.waitFor(() -> rows.getChildCount() == 0, 10);
        // With the last contact gone, the contacts_list reply has no data key at all.
        assertFalse(StandIns.post("member/contacts_list", token).has("data"));
    }
}
