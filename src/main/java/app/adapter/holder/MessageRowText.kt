package app.adapter.holder

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.call3.GroupListController
import app.core3.MessageDatabase
import app.dynamite.ContactNameFormatter
import app.messaging.ContactEntry
import app.util.CommonUtils
import app.viewmodel.MessageToolBarTitle
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.jcommon.lists.ListHelper
import com.syscom.eptt.android.R

/** Texts of a message-list row, shared by the sent and received rows. */
object MessageRowText {

    /**
     * The conversation's latest summary; the attachment icon shows when that message carries an
     * image (type bit 2).
     */
    @JvmStatic
    fun bindMessageText(entry: ContactEntry, attachmentIcon: ImageView, summary: TextView, context: Context) {
        CommonUtils.setVisibleOrGone(attachmentIcon, entry.type and 2 != 0)
        summary.text = entry.summary
    }

    /**
     * The row's title: the group's name for a group context (contextInfo.code holds the gid, -1
     * for contact contexts), otherwise the names of the context's participants other than the
     * local user. With no name found the compose_fragment string is used, as on the compose
     * toolbar.
     */
    @JvmStatic
    fun buildThreadTitle(entry: ContactEntry, userId: Int?, groups: GroupListController,
                         contacts: ContactListUseCase): MessageToolBarTitle {
        val context = entry.contextInfo
        val label = if (context != null && context.code > 0) {
            groups.getGroupByGid(context.code)?.let { ContactNameFormatter.getDisplayName(it) }
                ?: ListHelper.parseName((context as? MessageDatabase.ContextInfo)?.groupName, 0).name
        } else {
            (context?.keyCodes ?: IntArray(0))
                .filter { it != userId }
                .mapNotNull { contacts.getEntryByUid(it) }
                .joinToString(",") { ContactNameFormatter.formatName(it, false) }
                .ifEmpty { null }
        }
        return if (label.isNullOrEmpty()) MessageToolBarTitle(R.string.compose_fragment, "") else MessageToolBarTitle(-1, label)
    }
}
