/*
 * Provides message and conversation operations on top of the message manager reached through
 * ESChatServiceConnection. Most operations first check that the connection is bound, then walk
 * coreManager?.service?.coreManager?.messageManager, and fall back to -1, 0, false, null or an
 * empty array when any link is missing. Conversations (contexts) are found or created in the
 * manager's store by a key built from user ids or a group id, and writes that span several tables
 * share one store transaction. Read-state changes go both to the session's pending message manager
 * and to the local metadata table, with the text, image and position caches updated or evicted
 * alongside. Suspend operations switch to the IO dispatcher, while reset and setListener launch
 * background jobs on appScope.
 */
package com.milalia.eptt.android.domain

import android.content.ContentValues
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.MessageMetaData
import com.milalia.eptt.core.common.OutgoingMessage
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import app.messaging.ChatMessage
import app.messaging.ContactEntry
import app.core3.MessageDatabase
import app.dispatch.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.audio3.DelayedCallTask
import messaging.DeleteAllMessagesTask
import messaging.MarkAllReadTask
import messaging.SendMessageTask
import app.core3.MessageDatabase.ContextInfo
import app.privaren.KeyEventMetaData
import app.privaren.ButtonEvent
import app.call3.CoreFacade
import app.call3.ContextPositionStore
import app.call3.MessagingRepository
import util.MessageTextFormatter

/**
 * The repository keeps only the current destination as its own state. commonUsc supplies the local
 * user id and configuration, convThreadUsc supplies context positions that serve as the "has
 * messages" test, and appScope and dispatcher decide where background work runs.
 */
class MessageUseCaseImpl(
    private val dispatcher: DispatcherProvider,
    private val commonUsc: CoreFacade,
    private val convThreadUsc: ContextPositionStore,
    private val appScope: CoroutineScope
) : MessagingRepository {

    /**
     * Starts at CONTACT_LIST and is replaced only through setDestination.
     */
    private var messagingDestination = MessagingDestination.CONTACT_LIST

    /**
     * Hands the id array to the manager's resolveMid and returns its context id as is. The result
     * is -1 when the connection is unbound or no manager is reachable.
     */
    override fun createConversation(contactIds: ArrayList<Int>): Long {
        var cid: Long? = null
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        if (mm != null) {
            cid = mm.resolveMid(contactIds.toIntArray())
        }
        return cid ?: -1L
    }

    /**
     * Looks up the conversation for the local participant plus the given contacts. If none exists,
     * it creates the context, the participant record and one mesgrxers row per entry inside a
     * single transaction. The method returns the existing or new context id, or -1 when the
     * manager is unreachable.
     */
    override fun createConversationWithContacts(entries: Array<ContactList.Entry>): Long {
        var result: Long? = null
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        if (mm != null) {
            val s = mm.store
            val contact = mm.participant
            // The local participant's uid is always placed first, followed by the entries in
            // order. For example, a local uid of 3 with entries 7 and 9 gives [3, 7, 9], and that
            // array is the basis of the contact key.
            val cids = IntArray((entries.size) + 1) { i ->
                if (i == 0) {
                    contact.uid
                } else entries[i - 1].id
            }

            val key = s.buildContactKey(cids)
            var cid = s.getContextIdFor(key)
            // A negative id from getContextIdFor means no conversation exists for this key yet.
            if (cid < 0) { // create a new conversation
                // The transaction makes the context row, the participant and the recipient rows
                // commit together.
                s.store.beginTransaction()
                cid = s.createContext(key, null)
                s.addParticipant(cid, contact)
                for (contactList in entries) {
                    val values = ContentValues()
                    values.put("cid", cid)
                    values.put("uid", contactList.id)
                    values.put("username", contactList.username)
                    // Null name parts and customer are stored as empty strings, so these columns
                    // never receive null from this path.
                    values.put("firstname", contactList.firstName ?: "")
                    values.put("lastname", contactList.lastName ?: "")
                    values.put("customer", contactList.customer ?: "")
                    Debugger.s(
                        "MDB",
                        "add contact to cid=${cid}, ${contactList.id}:${contactList.username}"
                    )
                    s.store.insert("mesgrxers", values)
                }
                // The transaction must be marked successful before endTransaction. Otherwise the
                // context and recipient inserts are rolled back.
                s.store.setTransactionSuccessful()
                s.store.endTransaction()
            }
            result = cid
        }
        return result ?: -1L
    }

    /**
     * Returns null when the service is unbound or has no store.
     */
    override fun getConversation(contextId: Long): ContextInfo? {
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        return mm?.store?.getContextInfo(contextId)
    }

    /**
     * Copies the metadata fields into a ContactEntry in constructor order, passing the summary and
     * source name through MessageTextFormatter. The timestamp is reduced to its time value. A null
     * input gives null.
     */
    override fun mapMessage(metaData: KeyEventMetaData?): ContactEntry? {
        if (metaData == null) return null
        return ContactEntry(
            metaData.mid,
            metaData.opened,
            metaData.received,
            metaData.total,
            metaData.timestamp.time,
            metaData.status,
            metaData.type,
            MessageTextFormatter.format(metaData.summary),
            MessageTextFormatter.format(metaData.sourceName),
            metaData.sender.uid,
            metaData.timing,
            metaData.receivers,
        )
    }

    /**
     * Group conversations are keyed by the group id with a null second part. A new context is
     * named after the group's fully qualified name, and only the local participant is added, with
     * no mesgrxers rows. The method returns the context id, or -1 when the manager is unreachable.
     */
    override fun createGroupConversation(group: GroupList.Entry): Long {
        var result: Long? = null
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        if (mm != null) {
            val s = mm.store
            val contact = mm.participant
            val key = s.buildGroupKey(group.id, null)
            var cid = s.getContextIdFor(key)
            if (cid < 0) { // create a new conversation
                s.store.beginTransaction()
                cid = s.createContext(key, group.fullyQualifiedName)
                s.addParticipant(cid, contact)
                s.store.setTransactionSuccessful()
                s.store.endTransaction()
            }
            result = cid
        }
        return result ?: -1L
    }

    /**
     * Returns 0 when the manager is unreachable, so callers cannot tell "no unread messages" apart
     * from "service not available".
     */
    override val unreadCount: Int get() {
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        return mm?.unopenedMessageCount ?: 0
    }

    /**
     * Despite the name, the result is true only when the matching conversation exists and has at
     * least one unopened message. It is false when no context is found, no configuration is
     * present, or the manager is unreachable.
     */
    override fun isGroupValid(entry: GroupList.Entry): Boolean {
        var result: Boolean? = null
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        if (mm != null) {
            // CONTACT_ON_CHANNEL_LIST entries are looked up as a two-person conversation between the
            // configured user and entry.uid. All other types are looked up by group key.
            if (entry.groupType != GroupList.GroupType.CONTACT_ON_CHANNEL_LIST) {
                var cid: Long? = mm.store.getContextIdFor(mm.store.buildGroupKey(entry.id, null))
                // A -1 lookup result is turned into null, so the count check is skipped and the
                // method ends with false.
                if (cid == -1L) cid = null
                if (cid != null) {
                    result = mm.getUnopenedMessageCountForCid(cid) > 0
                }
            } else {
                val configuration = commonUsc.configuration
                if (configuration != null) {
                    var contextId: Long? = mm.resolveMid(intArrayOf(configuration.userId, entry.uid))
                    if (contextId == -1L) contextId = null
                    if (contextId != null) {
                        // This branch returns directly, so the unconditional false on the
                        // following lines is reached only when there is no configuration or no
                        // context.
                        return mm.getUnopenedMessageCountForCid(contextId) > 0
                    }
                }
                result = false
            }
        }
        return result ?: false
    }

    /**
     * Collects every participant's userId, appends the local userId if it is not already present,
     * and then drops zeros. For example, participants 5, 0 and 8 with local id 3 give [5, 0, 8,
     * 3], then [5, 8, 3]. Duplicates among participants are kept.
     */
    override fun getParticipantIds(inCallPart: Array<Participant>): ArrayList<Int> {
        val li = ArrayList<Int>()
        if (inCallPart.isNotEmpty()) {
            for (participant in inCallPart) {
                li.add(participant.userId)
            }
        }
        if (!li.contains((commonUsc.userId))) {
            li.add(commonUsc.userId)
        }
        // A local userId of 0 is added by the step above and then removed again here.
        val t = li.filter { id -> id != 0 }
        val newList = ArrayList<Int>()
        t.toCollection(newList)
        return newList
    }

    /**
     * Marks one message as read in three places. The pending manager is sent status 1, whichever
     * cache holds the mid has its metadata status set to 1, and the metadata row is updated. A mid
     * outside 0..Int.MAX_VALUE reports INVALID_PARAMETER. A missing session manager reports
     * FEATURE_NOT_SUPPORTED.
     */
    override fun markAsRead(mid: Long) {
        Debugger.i("MESSUSECASE", "markAsRead : marking message as read")
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        if (mm != null) {
            if (mid >= 0L && mid <= Int.MAX_VALUE) {
                val pending = mm.host.coreSession?.messageManager
                if (pending != null) {
                    Debugger.i("ESCMM", "statusMessage mid=$mid, status=1")
                    pending.requestStatusMessage(mid, 1)
                    // The text cache is checked first and the image cache only on a miss. A mid
                    // present in neither cache just skips the in-memory update.
                    var data: MessageMetaData? = mm.textCache.get(mid)
                    if (data == null) {
                        data = mm.imageCache.get(mid)
                    }
                    if (data != null) {
                        Debugger.i("ESCMM", "update mid cache for mid=$mid, status=1")
                        data.status = 1
                    }
                    val s = mm.store
                    val midText = mid.toString()
                    Debugger.i("MDB", "statusMessage, mid=$midText, status=1")
                    val values = ContentValues()
                    values.put("status", 1)
                    // Locks the store object, the same monitor used by clearHistory, refresh and
                    // the vacuum in deleteConversation, so these metadata writes do not
                    // interleave.
                    synchronized(s) {
                        s.store.update("metadata", values, "mid=?", arrayOf(midText))
                    }
                } else {
                    Debugger.e("ESCMM", "mm null")
                    mm.dispatcher.onError(ErrorCode.FEATURE_NOT_SUPPORTED, null)
                }
            } else {
                mm.dispatcher.onError(ErrorCode.INVALID_PARAMETER, "Invalid mid")
            }
        }
    }

    /**
     * Returns the manager's pending count, or 0 when it is unreachable.
     */
    override val count: Int get() {
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        return mm?.pendingCount ?: 0
    }

    /**
     * The argument is used as a group id to build a group key. The stored context id is returned
     * unchanged, or -1 when the manager is unreachable.
     */
    override fun getIdForIndex(groupId: Int): Long {
        var cid: Long? = null
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        if (mm != null) {
            val s = mm.store
            cid = s.getContextIdFor(s.buildGroupKey(groupId, null))
        }
        return cid ?: -1L
    }

    override fun findConversation(mid: Long, lastItem: Boolean): KeyEventMetaData? {
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        return mm?.getMessageByMid(mid, lastItem)
    }

    /**
     * Returns -1 rather than 0 when the manager is unreachable, unlike unreadCount and count.
     */
    override val size: Int get() {
        Debugger.i("MESSUSECASE", "getMessageCountFor : getting the total message count")
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        return mm?.totalMessageCount ?: -1
    }

    /**
     * Sends a message into an existing conversation. The event's timestamp is the context id, its
     * label is the text and its action is the image. The message is addressed to the context's
     * group code and to every participant except the local user. Temporary metadata and message
     * rows are written, the send is recorded as pending, a SendMessageTask is posted, and each
     * listener is notified. The method returns the temporary mid, or -1 when there is no
     * destination or the session is unavailable.
     */
    override fun insertConversation(outgoingMessage: ButtonEvent): Long {
        var result: Long? = null
        if (ESChatServiceConnection.bound) {
            val coreManager = ESChatServiceConnection.coreManager?.service?.coreManager
            if (coreManager != null) {
                Debugger.i(
                    "MESSUSECASE",
                    "sendMessage: contextId=" + outgoingMessage.timestamp + ", textExists=" + (outgoingMessage.label != null)
                )
                Debugger.s(
                    "MESSUSECASE",
                    "sendMessage: contextId=" + outgoingMessage.timestamp + ", text=" + outgoingMessage.label
                )
                val mm = coreManager.messageManager
                if (mm != null) {
                    Debugger.i("ESCMM", "sendMessage, contextId=" + outgoingMessage.timestamp)
                    val pending = mm.host.coreSession?.messageManager
                    if (pending != null) {
                        val message = OutgoingMessage(outgoingMessage.label, outgoingMessage.action, 0)
                        val s = mm.store
                        val contextId = outgoingMessage.timestamp
                        val contextInfo = s.getContextInfo(contextId)
                        val participants = s.loadParticipants(contextId)
                        if (contextInfo != null) {
                            message.toGid = contextInfo.code
                        }
                        if (participants != null) {
                            // the local user is left out of the recipients
                            var selfCount = 0
                            var index = 0
                            // The scan stops at the first participant matching the local uid, so
                            // selfCount is 0 or 1. For example, participants 3, 7 and 9 with local
                            // uid 3 give selfCount 1, count 2, and toUids [7, 9].
                            while (index < participants.size && selfCount == 0) {
                                selfCount = if (participants[index].uid == s.localUid) 1 else 0
                                index++
                            }
                            val count = participants.size - selfCount
                            // When the local user is the only participant, count is 0 and toUids
                            // keeps the value the OutgoingMessage constructor gave it.
                            if (count > 0) {
                                val uids = IntArray(count)
                                var position = 0
                                for (participant in participants) {
                                    val uid = participant.uid
                                    if (uid != s.localUid) {
                                        uids[position] = uid
                                        position++
                                    }
                                }
                                message.toUids = uids
                            }
                        }
                        // At least one destination, a positive group code or a recipient array, is
                        // required. Otherwise nothing is stored or sent and -1 is returned.
                        if (message.toGid > 0 || message.toUids != null) {
                            val db = mm.store
                            val uid = mm.participant.uid
                            val pendingMessage = MessageDatabase.IdRange()
                            pendingMessage.cid = outgoingMessage.timestamp
                            // The current time in milliseconds serves at once as the row _id, the
                            // temporary mid and the timestamp of the outgoing message.
                            pendingMessage.omid = System.currentTimeMillis()
                            Debugger.i(
                                "MDB",
                                "add outgoing message for context=" + pendingMessage.cid +
                                        " to messages in db as tmp mid=" + pendingMessage.omid
                            )
                            db.store.beginTransaction()
                            val values = ContentValues()
                            values.put("_id", pendingMessage.omid)
                            values.put("mid", pendingMessage.omid)
                            values.put("cid", pendingMessage.cid)
                            values.put("msgfromid", uid)
                            values.put("timestamp", pendingMessage.omid)
                            val text = outgoingMessage.label
                            val type: Int
                            if (text != null) {
                                // The summary keeps at most the first 64 characters of the text. A
                                // 100-character message stores characters 0 to 63.
                                values.put("summary", if (text.length > 64) text.substring(0, 64) else text)
                                type = 1
                            } else {
                                type = 0
                            }
                            // Bit 1 marks text and bit 2 marks an image. Text only gives 1, image
                            // only gives 2, both give 3, and neither gives 0. loadAllConversations
                            // uses bit 2 to choose the image cache.
                            values.put("type", if (outgoingMessage.action != null) type or 2 else type)
                            values.put("status", 1)
                            values.put("total", 0)
                            values.put("received", 0)
                            values.put("opened", 0)
                            db.store.insert("metadata", values)
                            val messageValues = ContentValues()
                            messageValues.put("_id", pendingMessage.omid)
                            messageValues.put("mid", pendingMessage.omid)
                            val messageText = outgoingMessage.label
                            if (messageText != null) {
                                messageValues.put("message", messageText)
                            }
                            val image = outgoingMessage.action
                            if (image != null) {
                                messageValues.put("image", image)
                            }
                            db.store.insert("messages", messageValues)
                            db.store.setTransactionSuccessful()
                            db.store.endTransaction()
                            // The pending list is changed only while its own monitor is held.
                            synchronized(mm.pendingSent) {
                                mm.pendingSent.add(pendingMessage)
                            }
                            // The send is posted only after the temporary rows are committed and
                            // the pending entry is added, so both exist before the task can run.
                            pending.executor.post(SendMessageTask(pending, message))
                            val eventDispatcher = mm.dispatcher
                            val cid = pendingMessage.cid
                            val listenerSet = eventDispatcher.listeners
                            // Listeners are copied under the set's lock, so posting happens
                            // without holding it, and later additions or removals do not affect
                            // this delivery.
                            val listeners = synchronized(listenerSet) {
                                listenerSet.toList().toTypedArray()
                            }
                            Debugger.i("MMO", "deliver to " + listeners.size)
                            for (listener in listeners) {
                                // Each listener is called later on the dispatcher's handler with
                                // the context id, not inline on this thread.
                                eventDispatcher.handler.post(DelayedCallTask(listener, cid))
                            }
                            result = pendingMessage.omid
                        } else {
                            result = -1L
                        }
                    } else {
                        // Without a session message manager nothing is written and the result is
                        // -1.
                        Debugger.e("ESCMM", "mm null")
                        result = -1L
                    }
                }
            }
        }
        return result ?: -1L
    }


    /**
     * Resolves the conversation for the participants plus the local user. The result is true only
     * when a context is found and its stored position is above 0. A null array gives false without
     * any lookup.
     */
    override fun hasParticipants(participants: Array<Participant>?): Boolean {
        var has = false
        if (participants != null) {
            val uids = getParticipantIds(participants)
            val context = createConversation(uids)
            if (context != -1L && convThreadUsc.getContextPosition(context) > 0) {
                has = true
            }
            Debugger.s(
                "MESSUSECASE",
                " activeAdhocChannelHasMessage " + has + " context=" + context + " uids=" + uids.map { number -> number.toInt() }
            )
        }
        return has
    }

    /**
     * Resolves the two-person conversation between the entry and the local user. The result is
     * true only when that context exists and its position is above 0.
     */
    override fun containsContact(entry: ContactList.Entry): Boolean {
        val ids = intArrayOf(entry.id, commonUsc.userId)
        var contextId: Long? = null
        val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
        if (mm != null) {
            contextId = mm.resolveMid(ids)
        }
        val cid = contextId ?: -1L
        val hasUnread = cid != -1L && convThreadUsc.getContextPosition(cid) > 0
        Debugger.i("MESSUSECASE", "contactHasMessage : unread mess $hasUnread contextId $cid")
        return hasUnread
    }

    override fun getDestination(): MessagingDestination {
        return messagingDestination
    }

    /**
     * Marks every message in one conversation as read. Status 1 is sent to the pending manager
     * only for mids from 1 to Int.MAX_VALUE, while cached metadata is updated for every mid. Then
     * all metadata rows for the context are set to status 1 in a single update.
     */
    override suspend fun clearHistory(contextId: Long) {
        withContext(dispatcher.ioDispatcher()) {
            val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
            if (mm != null) {
                val pending = mm.host.coreSession?.messageManager
                if (pending != null) {
                    for (mid in mm.store.getMidsForContext(contextId)) {
                        if (mid > 0L && mid <= Int.MAX_VALUE) {
                            pending.requestStatusMessage(mid, 1)
                        }
                        var data: MessageMetaData? = mm.textCache.get(mid)
                        if (data == null) {
                            data = mm.imageCache.get(mid)
                        }
                        if (data != null) {
                            data.status = 1
                        }
                    }
                    val s = mm.store
                    val values = ContentValues()
                    values.put("status", 1)
                    synchronized(s) {
                        // The cid column is matched against the context id as a string bind
                        // argument.
                        s.store.update("metadata", values, "cid=?", arrayOf(contextId.toString()))
                    }
                } else {
                    Debugger.e("ESCMM", "mm null")
                    mm.dispatcher.onError(ErrorCode.FEATURE_NOT_SUPPORTED, null)
                }
            }
        }
    }

    /**
     * Runs in the background on appScope and returns at once. The fetched result is discarded, so
     * any effect comes from getMessageByMid itself. Type is compared for equality here, so a
     * message of type 3 matches neither test and is never fetched.
     */
    override fun setListener(message: ChatMessage) {
        appScope.launch(dispatcher.ioDispatcher()) {
            if (ESChatServiceConnection.bound) {
                val coreManager = ESChatServiceConnection.coreManager?.service?.coreManager
                if (coreManager != null) {
                    // content is fetched only when the text or image is still missing
                    if (((message.type == 1 && message.text.isEmpty()) || (message.type == 2 && message.image == null)) && !message.fetching) {
                        coreManager.messageManager?.getMessageByMid(message.mid, true)
                    }
                }
            }
        }
    }

    /**
     * Marks everything read. A MarkAllReadTask is posted to the session, every metadata row is set
     * to status 1 (the null where clause matches all rows), and all three caches are evicted so
     * later reads reload from the store.
     */
    override suspend fun refresh() {
        withContext(dispatcher.ioDispatcher()) {
            val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
            if (mm != null) {
                val pending = mm.host.coreSession?.messageManager
                if (pending != null) {
                    pending.executor.post(MarkAllReadTask(pending))
                    val s = mm.store
                    Debugger.i("MDB", "markAllAsRead")
                    val values = ContentValues()
                    values.put("status", 1)
                    synchronized(s) {
                        s.store.update("metadata", values, null, null)
                    }
                    mm.textCache.evictAll()
                    mm.imageCache.evictAll()
                    mm.positionCache.evictAll()
                } else {
                    Debugger.e("ESCMM", "mm null")
                    mm.dispatcher.onError(ErrorCode.FEATURE_NOT_SUPPORTED, null)
                }
            }
        }
    }

    /**
     * Returns the manager's page for the context, or an empty array when the service, manager or
     * result is missing. Callers therefore never receive null.
     */
    override suspend fun loadMessages(contextId: Long, startPos: Int, count: Int): Array<KeyEventMetaData> {
        return withContext(dispatcher.ioDispatcher()) {
            var messages: Array<KeyEventMetaData>? = null
            if (ESChatServiceConnection.bound) {
                val coreManager = ESChatServiceConnection.coreManager?.service?.coreManager
                if (coreManager != null) {
                    Debugger.i(
                        "MESSUSECASE",
                        "getMessagesByContext : values for querying db : contextId = $contextId" + "  startPos = $startPos count = $count"
                    )
                    val mm = coreManager.messageManager
                    if (mm != null) {
                        messages = mm.getMessagesByContext(contextId, startPos, count, true)
                    }
                }
            }
            messages ?: arrayOf()
        }
    }

    override suspend fun deleteConversation(contextId: Long) {
        withContext(dispatcher.ioDispatcher()) {
            Debugger.i("MESSUSECASE", "deleteMessage : deleting  message ")
            val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
            if (mm != null) {
                val pending = mm.host.coreSession?.messageManager
                // Caches are dropped and the pending manager gets status 2 for each mid in the range
                // 1 to Int.MAX_VALUE before any rows are deleted. The mids are then read again to
                // build the delete list.
                if (pending != null) {
                    for (mid in mm.store.getMidsForContext(contextId)) {
                        mm.textCache.remove(mid)
                        mm.imageCache.remove(mid)
                        if (mid > 0L && mid <= Int.MAX_VALUE) {
                            pending.requestStatusMessage(mid, 2)
                        }
                    }
                    val s = mm.store
                    val mids = s.getMidsForContext(contextId)
                    // The mid list is joined with commas into the IN clause. For example, mids 11,
                    // 12 and 15 give "_id IN (11,12,15)". When the context has no mids, no table
                    // is touched, not even the context row.
                    if (mids.size > 0) {
                        val builder = StringBuilder()
                        var first = true
                        for (mid in mids) {
                            if (!first) {
                                builder.append(",")
                            }
                            builder.append(mid)
                            first = false
                        }
                        // The context, metadata, message and recipient deletions commit together
                        // in one transaction.
                        s.store.beginTransaction()
                        s.store.delete("context", "_id=?", arrayOf(contextId.toString()))
                        s.store.delete("metadata", "cid=?", arrayOf(contextId.toString()))
                        Debugger.i("MDB", "Delete messages for cid=$contextId, midlist=$builder")
                        s.store.delete("messages", "_id IN ($builder)", null)
                        s.store.delete("mesgrxers", "cid=?", arrayOf(contextId.toString()))
                        s.store.setTransactionSuccessful()
                        s.store.endTransaction()
                        // Vacuum runs only when no metadata import is running, and it holds the
                        // store lock.
                        if (s.importThread == null) {
                            synchronized(s) {
                                s.store.vacuum()
                            }
                        }
                    }
                    // The position cache is evicted whether or not any rows were deleted.
                    mm.positionCache.evictAll()
                } else {
                    Debugger.e("ESCMM", "mm null")
                    mm.dispatcher.onError(ErrorCode.FEATURE_NOT_SUPPORTED, null)
                }
            }
        }
    }

    /**
     * Clears the manager's pendingCounts under the manager's own lock on a background job. The
     * method returns before that happens.
     */
    override fun reset() {
        appScope.launch(dispatcher.ioDispatcher()) {
            val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
            if (mm != null) {
                synchronized(mm) {
                    mm.pendingCounts = null
                }
            }
        }
    }

    /**
     * Reads the most recent message of each context from the store, logs how long it took, and
     * caches each result. Types with bit 2 set (2 and 3) go to the image cache, and all others go
     * to the text cache. The method returns an empty array when the service or session is
     * unavailable or the read returns null.
     */
    override suspend fun loadAllConversations(): Array<KeyEventMetaData> {
        return withContext(dispatcher.ioDispatcher()) {
            Debugger.i("MESSUSECASE", "emitMessageMetaData getMostRecentMessageMetaData")
            var ys: Array<KeyEventMetaData>? = null
            val mm = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.messageManager else null
            if (mm != null) {
                if (mm.host.coreSession?.messageManager == null) {
                    Debugger.e("ESCMM", "mm null")
                    mm.dispatcher.onError(ErrorCode.FEATURE_NOT_SUPPORTED, null)
                } else {
                    val s = mm.store
                    val startTime = System.currentTimeMillis()
                    Debugger.i("MDB", "getMostRecentMessageMetaData")
                    val messages: Array<KeyEventMetaData>? = s.readMessages(s.store.queryLatestPerContext())
                    Debugger.w(
                        "MDB", "getMostRecentMessageMetaData, count=" + (messages?.size ?: 0) +
                                " took " + (System.currentTimeMillis() - startTime)
                    )
                    messages?.forEach { m ->
                        if ((m.type and 2) == 2) {
                            mm.imageCache.put(m.mid, m)
                        } else {
                            mm.textCache.put(m.mid, m)
                        }
                    }
                    ys = messages
                }
            }
            ys ?: arrayOf()
        }
    }

    /**
     * Wipes all messages. All three caches are evicted and the store is reset before a
     * DeleteAllMessagesTask is posted to the session. A missing session manager reports
     * FEATURE_NOT_SUPPORTED and leaves the local data untouched.
     */
    override suspend fun syncAll() {
        withContext(dispatcher.ioDispatcher()) {
            if (ESChatServiceConnection.bound) {
                val coreManager = ESChatServiceConnection.coreManager?.service?.coreManager
                if (coreManager != null) {
                    Debugger.i("MESSUSECASE", "deleteAllMessageThreads : nuking  all messages ")
                    val mm = coreManager.messageManager
                    if (mm != null) {
                        val pending = mm.host.coreSession?.messageManager
                        if (pending != null) {
                            mm.textCache.evictAll()
                            mm.imageCache.evictAll()
                            mm.positionCache.evictAll()
                            mm.store.reset(true)
                            pending.executor.post(DeleteAllMessagesTask(pending))
                        } else {
                            Debugger.e("ESCMM", "mm null")
                            mm.dispatcher.onError(ErrorCode.FEATURE_NOT_SUPPORTED, null)
                        }
                    }
                }
            }
        }
    }

    override fun removeDestination(destination: MessagingDestination) {
    }

    /**
     * Replaces the destination that getDestination returns.
     */
    override fun setDestination(destination: MessagingDestination) {
        messagingDestination = destination
    }

}
