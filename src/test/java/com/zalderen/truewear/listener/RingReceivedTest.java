/*
 * Follows an invitation from one member to another through the push, the notification and the main
 * screen. Member a posts message/requestmessage to b, and the last push the server recorded for b
 * is broadcast as a C2DM receive. The service that the broadcast starts is run by hand. The
 * notification's content intent must then open MainActivity, which shows a ConfirmDialog titled
 * T0219.
 */
package com.zalderen.truewear.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalderen.truewear.MainActivity;
import com.zalderen.truewear.R;
import com.zalderen.truewear.StandIns;
import com.zalderen.truewear.dialog.ConfirmDialog;
import com.zalderen.truewear.function.googlegcm.GcmIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingReceivedTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappedPushNotificationOpensMainWithTheInvitation() throws Exception {
        // All of a's data is kept because its token is needed to send; only b's id is kept.
        JSONObject a = StandIns.signIn(app, "ring1a", "864000000061101").getJSONObject("data");
        String b = StandIns.signIn(app, "ring1b", "864000000061102").getJSONObject("data").getString("id");
        StandIns.post("message/requestmessage", a.getString("token"), "recipientsID", b, "message", "walk?", "distance", "2");

        // the app is in the background: the push becomes a notification
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        List<String> p = StandIns.server().pushes(b);
        // The payload travels in the "default" extra. The last recorded push is used, since b may
        // have earlier ones.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", p.get(p.size() - 1)));
        Intent[] service = new Intent[1];
        // Robolectric records the started service instead of running it, so the test polls for the
        // intent and calls handleIntent itself.
        StandIns.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null, 5);
        Robolectric.buildIntentService(GcmIntentService.class, service[0]).handleIntent();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("walk?", shadowOf(n).getContentText().toString());

        // Firing the PendingIntent records an activity start, which is polled for below.
        n.contentIntent.send();
        Intent[] next = new Intent[1];
        StandIns.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // get() throws if no ConfirmDialog was shown, which fails the test.
        Dialog invite = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).findFirst().get();
        assertEquals(app.getString(R.string.T0219), ((TextView) invite.findViewById(R.id.tv_title)).getText().toString());
    }
}
