/*
 * Checks MessageRepository's stored inbox: newest-first order, replacement when an ID is saved
 * again, status updates and deletion. message() builds each entry with a fixed sender "7", type 3
 * and status "1", so only the ID, date and text differ between messages.
 */
package com.zalderen.truewear.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalderen.truewear.entity.Message;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {

    private static Message message(String id, String date, String text) {
        Message m = new Message();
        m.setMessageID(id);
        m.setCreateDate(date);
        m.setMessage(text);
        m.setSenderID("7");
        m.setMsgType(3);
        m.setStatus("1");
        return m;
    }

    @Test
    public void theInboxKeepsMessagesNewestFirstAcrossInstances() {
        MessageRepository repository = new MessageRepository(RuntimeEnvironment.getApplication());
        repository.saveMessage(message("a", "2024-03-05 10:00:00", "first"));
        repository.saveMessage(message("b", "2024-03-05 12:00:00", "second"));
        repository.saveMessage(message("c", "2024-03-04 09:00:00", "older"));
        // Saving an ID again replaces that message.
        repository.saveMessage(message("a", "2024-03-05 10:00:00", "first, edited"));

        // A second repository on the same application reads the same messages, so the data
        // outlives the instance that saved it.
        List<Message> list = new MessageRepository(RuntimeEnvironment.getApplication()).queryMessages();
        assertEquals(3, list.size());
        // Newest first by createDate: b at 12:00, then a at 10:00, then c from the day before.
        assertEquals("b", list.get(0).getMessageID());
        assertEquals("first, edited", list.get(1).getMessage());
        assertEquals("c", list.get(2).getMessageID());
        assertEquals(3, list.get(2).getMsgType());
        // Distance was never set on c, so it comes back null rather than as a default value.
        assertNull(list.get(2).getDistance());
    }

    @Test
    public void statusUpdateAndDeleteTouchOnlyThatMessage() {
        MessageRepository repository = new MessageRepository(RuntimeEnvironment.getApplication());
        repository.saveMessage(message("a", "2024-03-05 10:00:00", "one"));
        repository.saveMessage(message(null, "2024-03-05 11:00:00", "no id"));
        repository.saveMessage(message("b", "2024-03-05 12:00:00", "two"));

        // Newest first gives b (12:00), the message with no ID (11:00), then a (10:00), so index 2
        // is a.
        Message opened = repository.queryMessages().get(2);
        opened.setStatus("2");
        repository.updateMessageStatus(opened);
        // A new object with no ID and the same date and text removes the stored one, so deletion
        // does not need the instance that was read back.
        repository.deleteMessage(message(null, "2024-03-05 11:00:00", "no id"));

        List<Message> list = repository.queryMessages();
        assertEquals(2, list.size());
        // The order is now b, still "1", then a, whose status was updated to "2".
        assertEquals("1", list.get(0).getStatus());
        assertEquals("2", list.get(1).getStatus());
        repository.deleteMessage(list.get(0));
        assertEquals("a", repository.queryMessages().get(0).getMessageID());
    }
}
