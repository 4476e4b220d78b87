package com.zalderen.truewear.function.googlegcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zalderen.truewear.entity.Message;
import com.zalderen.truewear.helper.MessageRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Test
    public void aPushLandsInTheInboxAndTheInboxReloads() {
        Application app = RuntimeEnvironment.getApplication();
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        service.onHandleIntent(new Intent().putExtra("default",
                "{\"messageID\":\"m1\",\"senderID\":\"5\",\"message\":\"<b>Join me</b>\",\"msgType\":1}"));
        // A reminder push (type 4) is not kept in the inbox.
        service.onHandleIntent(new Intent().putExtra("default",
                "{\"messageID\":\"m2\",\"senderID\":\"5\",\"message\":\"Reminder\",\"msgType\":4}"));

        List<Message> inbox = new MessageRepository(app).queryMessages();
        assertEquals(1, inbox.size());
        assertEquals("Join me", inbox.get(0).getMessage());
        assertEquals("1", inbox.get(0).getStatus());

        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.toString(), actions.contains("respone") && actions.contains("message"));
    }
}
