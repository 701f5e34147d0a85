package helpers

import android.content.Context
import app.call3.GroupListController
import app.dynamite.ContactNameFormatter
import app.layout.AppUtils
import app.privaren.SingleKeyHandler
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.core.common.GroupList

/**
 * True when the group of this recent call is a contact-on-channel-list group of the bound
 * service's group list (a one to one call carried as a group). False when unbound or unknown.
 */
fun isAdhocGroup(entry: SingleKeyHandler): Boolean {
    val groups = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.groups else null
    return groups?.getEntryByGid(entry.groupId)?.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST
}

/**
 * The name of the contact a contact-on-channel-list group stands for, or null when the group or
 * its contact is not known.
 */
fun adhocGroupName(entry: SingleKeyHandler, groups: GroupListController, contacts: ContactListUseCase): String? {
    val group = groups.getGroupByGid(entry.groupId) ?: return null
    if (group.uid <= 0) {
        return null
    }
    val contact = contacts.getEntryByUid(group.uid) ?: return null
    return ContactNameFormatter.getDisplayName(contact, false)
}

/** An id stored in the default preferences, -1 when none is stored. */
fun readStoredId(context: Context, key: String): Long = AppUtils.getPrefs(context).getLong(key, -1L)
