package util

import app.privaren.AbstractCallEntry
import app.util.CommonUtils
import com.milalia.eptt.core.common.CallHistEntry
import com.milalia.eptt.core.common.ContactList

/** A group call entry (call type 1). */
val AbstractCallEntry.isTypeOne: Boolean
    get() = CommonUtils.isTypeOne(this)

/** A private (ad hoc) call entry (call type 0). */
val AbstractCallEntry.isTypeZero: Boolean
    get() = CommonUtils.isPrivateEntry(this)

fun AbstractCallEntry.getOriginatorUserId(): Int = CommonUtils.getOriginatorUserId(this)

/**
 * The party at the other end of a private call: the originator of a call this side received,
 * else the first participant who is not the originator. Null when there is none.
 */
fun findOtherParticipant(entry: AbstractCallEntry): CallHistEntry.Participant? =
    if (!entry.mobileOriginated) {
        entry.originator
    } else {
        entry.participants?.firstOrNull { it.userId != entry.originator?.userId }
    }

/** True for a contact reached over another network (a radio contact). */
fun hasNetworkType(entry: ContactList.Entry): Boolean = entry.networkType != 0

@JvmName("hasNetworkTypeOf")
fun ContactList.Entry.hasNetworkType(): Boolean = hasNetworkType(this)
