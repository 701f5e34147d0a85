/*
 * Declares the conversation store the messaging screens use. Conversations are keyed by long ids
 * and are created from a group entry, a set of contacts or a list of participant ids. Synchronous
 * lookups and counts sit beside asynchronous operations that take a ContinuationCallback and
 * return Object. Defaults supplies a helper that calls findConversation with creation turned on.
 */
package app.call3;

import app.privaren.ButtonEvent;
import app.privaren.KeyEventMetaData;
import app.privaren.KeyTiming;
import app.kotlin.UnitObject;
import app.messaging.ChatMessage;
import app.messaging.ContactEntry;
import com.milalia.eptt.android.util.messaging.MessagingDestination;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Participant;
import util.coroutines.ContinuationCallback;

import java.util.ArrayList;

public interface MessagingRepository {
    void setListener(ChatMessage chatMessage);

    MessagingDestination getDestination();

    void setDestination(MessagingDestination destination);

    void removeDestination(MessagingDestination destination);

    void reset();

    ContactEntry mapMessage(KeyEventMetaData metaData);

    KeyTiming getConversation(long conversationId);

    /**
     * create chooses between a plain lookup and a lookup that may make the conversation.
     */
    KeyEventMetaData findConversation(long conversationId, boolean create);

    int getSize();

    boolean containsContact(ContactList.Entry entry);

    void markAsRead(long convId);

    /**
     * Each Object-returning method here takes a ContinuationCallback and delivers its result
     * through it; the return type does not name the result.
     */
    Object loadAllConversations(ContinuationCallback<? super KeyEventMetaData[]> continuation);

    Object loadMessages(long conversationId, int offset, int limit, ContinuationCallback continuation);

    int getCount();

    Object deleteConversation(long conversationId, ContinuationCallback<? super UnitObject> continuation);

    long createGroupConversation(GroupList.Entry entry);

    long createConversationWithContacts(ContactList.Entry[] entry);

    long createConversation(ArrayList<Integer> array);

    boolean hasParticipants(Participant[] array);

    ArrayList<Integer> getParticipantIds(Participant[] array);

    boolean isGroupValid(GroupList.Entry entry);

    Object syncAll(ContinuationCallback<? super UnitObject> continuation);

    Object clearHistory(long conversationId, ContinuationCallback<? super UnitObject> continuation);

    Object refresh(ContinuationCallback<? super UnitObject> continuation);

    int getUnreadCount();

    long getIdForIndex(int pos);

    long insertConversation(ButtonEvent buttonEvent);

    /**
     * Holds static helpers for the interface; the one below receives the repository to act on as
     * an argument, and its mask and obj arguments do not affect the call.
     */
    final class Defaults {
        // Default-argument helper: always looks up with creation enabled
        public static KeyEventMetaData findConversationDefault(MessagingRepository repository, long conversationId,
                                                               boolean create, int mask, Object obj) {
            return repository.findConversation(conversationId, true);
        }
    }
}
