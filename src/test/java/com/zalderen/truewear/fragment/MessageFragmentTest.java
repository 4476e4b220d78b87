/*
 * Robolectric test of MainActivity's inbox tab (fragment index 3), with messages stored through
 * MessageRepository both before and while the tab is open. The list is read by rendering adapter
 * rows. It must show newest first and reload on the "message" broadcast. Opening an invitation
 * shows a ConfirmDialog and marks the message read. Edit mode then deletes everything from both
 * the list and the repository.
 */
package com.zalderen.truewear.fragment;

import static com.zalderen.truewear.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.dialog.ConfirmDialog;
import com.zalderen.truewear.entity.Message;
import com.zalderen.truewear.helper.MessageRepository;
import com.zalderen.truewear.view.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a stored message whose sender id is "s" plus its id, at distance 1.5. Its status
     * starts at "1", and the test later expects "2" once the message is read.
     */
    private static Message message(String id, int type, String sender, String text, String date) {
        Message m = new Message();
        m.setMessageID(id);
        m.setSenderID("s" + id);
        m.setSenderName(sender);
        m.setMsgType(type);
        m.setMessage(text);
        m.setDistance(1.5);
        m.setCreateDate(date);
        m.setStatus("1");
        return m;
    }

    /**
     * Renders a row through the adapter, without layout, and reads its message text.
     */
    private static String text(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.tv_message_text)).getText().toString();
    }

    @Test
    public void inboxShowsNewestFirstOpensAnInvitationAndDeletes() throws Exception {
        StandIns.signIn(app, "inbox1", "864000000003501");
        MessageRepository inbox = new MessageRepository(app);
        // The type 1 message is dated a day after the type 3 one, so it is listed first.
        inbox.saveMessage(message("m1", 3, "Ann", "Ann crossed the fence line", "2026-12-01 10:00:00"));
        inbox.saveMessage(message("m2", 1, "Bob", "Bob invites you", "2026-12-02 10:00:00"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NoScrollViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View tab = MainActivity.fragments.get(3).getView();
        ListView list = tab.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The invitation's row does not show its stored text. It shows the T0253 string filled
        // with the sender's name and the distance, with 1.5 rendered as "1.5".
        assertEquals(app.getString(R.string.T0253, "Bob", "1.5"), text(list, 0));

        // A message arriving while the inbox is open (the push service saves it and says "message").
        inbox.saveMessage(message("m3", 3, "Cy", "Cy crossed the fence line", "2026-12-03 10:00:00"));
        app.sendBroadcast(new Intent("message"));
        shadowOf(Looper.getMainLooper()).idle();
        // The newest message now heads the list, which pushes the invitation to row 1.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(text(list, 0).startsWith("Cy "));

        // Opening the invitation shows MainActivity's invitation dialog and marks it read.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.drag_view));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("Bob"));
        dialog.dismiss();
        // Index 1 of the repository's query is the invitation, so the query's order matches the
        // list's order.
        assertEquals("2", inbox.queryMessages().get(1).getStatus());
        // The message goes out only to the app itself.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("respone".equals(sent.getAction())) assertEquals(app.getPackageName(), sent.getPackage());
        }

        // Edit, select all, delete.
        tap(tab.findViewById(R.id.title_right));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_manage_message).getVisibility());
        tap(tab.findViewById(R.id.tv_select_all));
        tap(tab.findViewById(R.id.tv_delete_selected));
        // Both the adapter and the repository end empty, so the deletion is not only visual.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, inbox.queryMessages().size());
    }
}
