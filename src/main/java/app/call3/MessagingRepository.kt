/*
 * Declares the messaging store contract. Conversation lookups, creation, participant checks and
 * counters are plain calls. Loading, deleting, syncing, clearing and refresh suspend, so
 * implementations may do slow work there and callers need a coroutine.
 */
package app.call3

import app.messaging.ChatMessage
import app.messaging.ContactEntry
import app.privaren.ButtonEvent
import app.privaren.KeyEventMetaData
import app.privaren.KeyTiming
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.Participant

/**
 * Conversation and message access. The loading, deleting and syncing operations suspend and
 * complete with their result.
 */
interface MessagingRepository {
    fun setListener(message: ChatMessage)

    fun getDestination(): MessagingDestination

    fun setDestination(destination: MessagingDestination)

    fun removeDestination(destination: MessagingDestination)

    fun reset()

    /**
     * Both the argument and the result are nullable, so callers must handle a null ContactEntry.
     */
    fun mapMessage(metaData: KeyEventMetaData?): ContactEntry?

    fun getConversation(contextId: Long): KeyTiming?

    /**
     * The create flag selects whether a missing conversation may be made during the lookup;
     * without it the lookup runs with creation enabled.
     */
    fun findConversation(mid: Long, create: Boolean = true): KeyEventMetaData?

    val size: Int

    fun containsContact(entry: ContactList.Entry): Boolean

    fun markAsRead(mid: Long)

    suspend fun loadAllConversations(): Array<KeyEventMetaData>

    /**
     * Paged read: startPos and pageSize together pick which slice of the conversation's messages
     * is returned.
     */
    suspend fun loadMessages(contextId: Long, startPos: Int, pageSize: Int): Array<KeyEventMetaData>

    val count: Int

    suspend fun deleteConversation(contextId: Long)

    fun createGroupConversation(group: GroupList.Entry): Long

    fun createConversationWithContacts(entries: Array<ContactList.Entry>): Long

    fun createConversation(contactIds: ArrayList<Int>): Long

    /**
     * The array parameter is nullable, so an implementation must answer for a null input as well.
     */
    fun hasParticipants(participants: Array<Participant>?): Boolean

    /**
     * Returns an ArrayList<Int>, the same list type that createConversation takes.
     */
    fun getParticipantIds(inCallPart: Array<Participant>): ArrayList<Int>

    fun isGroupValid(entry: GroupList.Entry): Boolean

    suspend fun syncAll()

    suspend fun clearHistory(contextId: Long)

    suspend fun refresh()

    val unreadCount: Int

    fun getIdForIndex(groupId: Int): Long

    fun insertConversation(outgoingMessage: ButtonEvent): Long
}
