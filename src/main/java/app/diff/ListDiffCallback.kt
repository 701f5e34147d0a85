/*
 * Tells RecyclerView's DiffUtil how two snapshots of a list differ, for either group members or
 * recent calls. The constructor used fixes the mode, and each callback casts elements to the
 * matching item type. Identity is decided by id, while content equality compares a set of fields,
 * so DiffUtil can tell moved or changed rows from inserted and removed ones.
 */
package app.diff

import androidx.recyclerview.widget.DiffUtil
import app.call3.CoreFacade
import app.callevent.GroupMemberItem
import app.callevent.RecentCallItem

class ListDiffCallback : DiffUtil.Callback {

    // 0 compares group members, 1 compares recent calls
    private val mode: Int
    /**
     * Held as List<*> so both item types share one field; elements are cast on access according to
     * mode.
     */
    private val oldList: List<*>
    private val newList: List<*>
    private val coreFacade: CoreFacade

    constructor(oldList: ArrayList<GroupMemberItem>, newList: ArrayList<GroupMemberItem>, coreFacade: CoreFacade) {
        mode = 0
        this.oldList = oldList
        this.newList = newList
        this.coreFacade = coreFacade
    }

    constructor(oldRecentList: List<RecentCallItem>, newRecentList: List<RecentCallItem>, coreFacade: CoreFacade) {
        mode = 1
        this.oldList = oldRecentList
        this.newList = newRecentList
        this.coreFacade = coreFacade
    }

    /**
     * Two rows are the same item when their member ids, or call entry ids, are equal. DiffUtil
     * then calls areContentsTheSame for those pairs to decide whether the row must be rebound.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (mode == 0) {
            val member = (oldList[oldItemPosition] as GroupMemberItem).member
            val member1 = (newList[newItemPosition] as GroupMemberItem).member
            member.id == member1.id
        } else {
            val entry = (oldList[oldItemPosition] as RecentCallItem).entry
            val entry1 = (newList[newItemPosition] as RecentCallItem).entry
            entry.id == entry1.id
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (mode == 0) {
            val member = (oldList[oldItemPosition] as GroupMemberItem).member
            val member1 = (newList[newItemPosition] as GroupMemberItem).member
            // Any one differing field among these, presence included, marks the member row as
            // changed.
            if (member.username != member1.username ||
                member.userId != member1.userId ||
                member.firstName != member1.firstName ||
                member.lastName != member1.lastName ||
                member.customer != member1.customer ||
                member.countryCode != member1.countryCode ||
                member.phoneNumber != member1.phoneNumber ||
                member.customer != member1.customer ||
                member.canInitiate != member1.canInitiate ||
                member.isReceiver != member1.isReceiver ||
                member.talkerPrioirty != member1.talkerPrioirty ||
                member.listenOnly != member1.listenOnly ||
                member.presence != member1.presence
            ) {
                return false
            }
            true
        } else {
            val oldListI = oldList[oldItemPosition] as RecentCallItem
            val newListI = newList[newItemPosition] as RecentCallItem
            // Selection is checked first, so toggling selection or its index alone counts as a
            // content change even when the call entry is identical.
            if (oldListI.selected != newListI.selected ||
                oldListI.selectedIndex != newListI.selectedIndex
            ) {
                return false
            }
            val entry = oldListI.entry
            val entry1 = newListI.entry
            // Any difference in these fields marks the row changed
            if (entry.id == entry1.id &&
                entry.channel == entry1.channel &&
                entry.callType == entry1.callType &&
                entry.callAnswerType == entry1.callAnswerType &&
                entry.mobileOriginated == entry1.mobileOriginated &&
                entry.missed == entry1.missed &&
                entry.endReason == entry1.endReason &&
                entry.duration == entry1.duration &&
                entry.timestamp == entry1.timestamp &&
                entry.originator?.userId == entry1.originator?.userId &&
                entry.originator?.username == entry1.originator?.username &&
                entry.originator?.firstName == entry1.originator?.firstName &&
                entry.originator?.lastName == entry1.originator?.lastName
            ) {
                val participants = entry.participants
                val participants1 = entry1.participants
                // When both sides have participants, they are compared element by element in
                // order, so [a, b] against [b, a] is a change. Null and empty count alike, so null
                // against an empty list passes. One empty side against a non-empty one is a
                // change.
                if (!participants.isNullOrEmpty() && !participants1.isNullOrEmpty()) {
                    val ppts = participants.toTypedArray()
                    val ppts1 = participants1.toTypedArray()
                    if (!ppts.contentEquals(ppts1)) {
                        return false
                    }
                } else if (participants.isNullOrEmpty() != participants1.isNullOrEmpty()) {
                    return false
                }
            } else {
                return false
            }
            // Reached only when all earlier checks pass. The voice recorder key and nonce are
            // compared by content rather than by reference.
            entry.groupId == entry1.groupId &&
                entry.groupName == entry1.groupName &&
                entry.voiceRecorderUuid == entry1.voiceRecorderUuid &&
                (entry.voiceRecorderKey.contentEquals(entry1.voiceRecorderKey)) &&
                (entry.voiceRecorderNonce.contentEquals(entry1.voiceRecorderNonce))
        }
    }

    /**
     * DiffUtil reads these sizes to bound the positions it passes to the comparison methods.
     */
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }
}
