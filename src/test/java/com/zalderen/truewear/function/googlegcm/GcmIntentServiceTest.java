/*
 * Feeds push payloads to GcmIntentService and checks what it stores and broadcasts. A chat message
 * is kept in the inbox, stripped of markup and with status "1". A reminder payload of msgType 4 is
 * not kept. Both "respone" and "message" broadcasts go out, and the "respone" one is limited to
 * the app's own package.
 */
package com.zalderen.truewear.function.googlegcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zalderen.truewear.entity.Message;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.MessageRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Test
    public void aPushLandsInTheInboxAndTheInboxReloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is changed for the whole JVM, so the finally block puts it back even
        // when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            service.onHandleIntent(new Intent().putExtra("default",
                    "{\"messageID\":\"m1\",\"senderID\":\"5\",\"message\":\"<b>Join me</b>\",\"msgType\":1}"));
            // The arrival time is kept in GMT+8 like the server's dates, so the inbox shows it back in the device's time.
            long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                    .parse(DateUtils.toLocalTime(new MessageRepository(app).queryMessages().get(0).getCreateDate())).getTime();
            assertTrue(Math.abs(System.currentTimeMillis() - shown) < 5000);
        } finally {
            TimeZone.setDefault(deviceZone);
        }
        // A reminder push (type 4) is not kept in the inbox.
        service.onHandleIntent(new Intent().putExtra("default",
                "{\"messageID\":\"m2\",\"senderID\":\"5\",\"message\":\"Reminder\",\"msgType\":4}"));

        List<Message> inbox = new MessageRepository(app).queryMessages();
        assertEquals(1, inbox.size());
        assertEquals("Join me", inbox.get(0).getMessage());
        // The markup is stripped from the kept message, and its status is stored as "1".
        assertEquals("1", inbox.get(0).getStatus());

        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
            // the message goes out only to the app itself
            if ("respone".equals(sent.getAction())) assertEquals(app.getPackageName(), sent.getPackage());
        }
        // The collected actions are the failure message, so a failing run shows what was actually
        // broadcast.
        assertTrue(actions.toString(), actions.contains("respone") && actions.contains("message"));
    }
}
