package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;

import com.milalia.eptt.core.common.Message;
import com.milalia.eptt.core.common.MessageDeliveryStatus;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageStatusMetaData;
import com.milalia.eptt.jcommon.RealJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core3.AlarmTimerManager;
import app.eventqueue.EventQueue;
import app.listener.MessageEvents;

/** The messaging service's responses: a listed message and its content reach the listener, a failed first sync is retried once. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerResponseTest {

    /** Records what the message manager reports. */
    static final class Recorder implements MessageEvents.Listener {
        final List<Object> seen = new ArrayList<>();
        MessageMetaData[] listing;
        Message message;

        @Override public void onMessage(Message m) { message = m; }
        @Override public void onMessageList(int total, int unopened, boolean more, MessageMetaData[] l) { listing = l; seen.add("list " + total + "/" + unopened); }
        @Override public void onMessageStatusList(MessageStatusMetaData[] statuses) { }
        @Override public void onMessagingResult(int type, long mid, int error) { seen.add("result " + type + " " + mid + " " + error); }
        @Override public void onDeliveryStatus(MessageDeliveryStatus status) { }
        @Override public void onError(int errorCode, String details) { seen.add("error " + errorCode); }
        @Override public long getLatestMid() { return 41; }
        @Override public void onMessageNotify(int total, int unopened) { }
    }

    private final EventQueue queue = new EventQueue(new AlarmTimerManager(RuntimeEnvironment.getApplication(), BroadcastReceiver.class));
    private final MessageManager manager = new MessageManager(queue, null, new RealJsonParser(), null, null);
    private final Recorder listener = new Recorder();

    private void respond(int type, int mid, String json) {
        MessageManager.PendingRequest request = manager.new PendingRequest("{}", mid);
        request.type = type;
        manager.responseHandler.onResponse(request, json.getBytes());
    }

    @Test
    public void aListedMessageAndItsContentReachTheListener() {
        manager.listener = listener;
        respond(0, -1, "{\"success\":{\"total\":1,\"unopened\":1,\"hasMore\":false,\"messages\":[{\"mid\":42,"
                + "\"fromUid\":7,\"from\":\"bob\",\"toGid\":0,\"timestamp\":60,\"status\":0,\"summary\":\"hi\","
                + "\"receivers\":[{\"uid\":3,\"username\":\"alice\"}],\"content\":[{\"index\":0,\"type\":\"text/plain\"}]}]}}");
        assertEquals("[list 1/1]", listener.seen.toString());
        MessageMetaData listed = listener.listing[0];
        assertEquals(42, listed.mid);
        assertEquals("bob", listed.sender.username);
        assertEquals(60000L, listed.timestamp.getTime());
        assertEquals(1, listed.type);
        assertEquals("alice", listed.receivers[0].username);

        respond(1, 42, "{\"success\":{\"mid\":42,\"content\":[{\"index\":0,\"type\":\"text/plain\",\"data\":\"hi there\"}]}}");
        assertEquals(42, listener.message.mid);
        assertEquals("hi there", listener.message.text);
        assertNull(listener.message.image);
    }

    @Test
    public void aFailedFirstSyncIsRetriedOnceThenReported() {
        manager.listener = listener;
        manager.firstSyncPending = true;
        respond(0, -1, "not json");
        assertEquals(0, listener.seen.size());
        GetMessageListTask retry = (GetMessageListTask) queue.events.get(0);
        assertEquals(41, retry.mid);

        respond(0, -1, "not json");
        assertEquals("[result 0 -1 101]", listener.seen.toString());
    }
}
