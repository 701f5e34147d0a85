/*
 * Builds a MessageManager on a real EventQueue and feeds its response handler two unparseable
 * replies in a row, checking what the Recorder listener sees after each. The first failed reply
 * adds nothing to the listener and puts a GetMessageListTask on the queue. The second reply is
 * reported as a messaging result.
 */
package messaging;

import static org.junit.Assert.assertEquals;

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

/** The messaging service's error path: a failed first message list sync is retried once, then reported. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerResponseTest {

    /** Records what the message manager reports. */
    static final class Recorder implements MessageEvents.Listener {
        /**
         * Only list, result and error callbacks are recorded, as strings, so one toString
         * comparison checks both the order and the content of the reports.
         */
        final List<Object> seen = new ArrayList<>();

        @Override public void onMessage(Message m) { }
        @Override public void onMessageList(int total, int unopened, boolean more, MessageMetaData[] l) { seen.add("list " + total + "/" + unopened); }
        @Override public void onMessageStatusList(MessageStatusMetaData[] statuses) { }
        @Override public void onMessagingResult(int type, long mid, int error) { seen.add("result " + type + " " + mid + " " + error); }
        @Override public void onDeliveryStatus(MessageDeliveryStatus status) { }
        @Override public void onError(int errorCode, String details) { seen.add("error " + errorCode); }
        /**
         * The test later asserts this same value, 41, as the queued retry task's mid.
         */
        @Override public long getLatestMid() { return 41; }
        @Override public void onMessageNotify(int total, int unopened) { }
    }

    private final EventQueue queue = new EventQueue(new AlarmTimerManager(RuntimeEnvironment.getApplication(), BroadcastReceiver.class));
    /**
     * The other constructor arguments are null; the test drives only the response handler, the
     * listener field and the queue.
     */
    private final MessageManager manager = new MessageManager(queue, null, new RealJsonParser(), null, null);
    private final Recorder listener = new Recorder();

    private void respond(int type, int mid, String json) {
        // PendingRequest is an inner class, so it is built on this manager; its body and mid are
        // given here, and its type is set on the next line.
        MessageManager.PendingRequest request = manager.new PendingRequest("{}", mid);
        request.type = type;
        manager.responseHandler.onResponse(request, json.getBytes());
    }

    @Test
    public void aFailedFirstSyncIsRetriedOnceThenReported() {
        manager.listener = listener;
        // Sets the first-sync state, the case the first assertion expects to be retried quietly
        // rather than reported.
        manager.firstSyncPending = true;
        respond(0, -1, "not json");
        assertEquals(0, listener.seen.size());
        // The retry must be the first queued event, or this cast and index fail.
        GetMessageListTask retry = (GetMessageListTask) queue.events.get(0);
        assertEquals(41, retry.mid);

        respond(0, -1, "not json");
        // The second failure gives one result carrying the request's type 0 and mid -1, with error
        // 101, and no list or error callback.
        assertEquals("[result 0 -1 101]", listener.seen.toString());
    }
}
