/*
 * Builds the long-press menu for a contact list entry from the core state, channel membership, the
 * stored default callee, the current multi-selection and two flags: an alert in progress and
 * whether the entry is the user's own. The lambda returns a root holding nine items, each with an
 * id, a title resource and a visibility rule. Most single-contact actions are gated by
 * isContactSelectionValid, and both default-callee items also need isDefaultCalleeShown. The set
 * and remove default-callee items mirror each other, so a change to one usually needs the matching
 * change in the other.
 */
package com.milalia.eptt.android.contextmenus

import com.milalia.eptt.core.common.FeatureKey
import com.syscom.eptt.android.R
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.core.common.ContactList
import app.call3.CoreFacade
import util.hasNetworkType
import java.util.ArrayList

val contact_list_context_menu = { common: CoreFacade, defaultCallee: DefaultCalleeUseCase, channels: ChannelListUseCase,
                                  contact: ContactList.Entry, selection: ArrayList<ContactList.Entry>, isAlertStarted: Boolean,
                                  isSelf: Boolean ->
    root {
        context_menu {
            itemId = R.id.contact_info
            title = R.string.contact_info
            // Hidden during an alert, for the user's own entry, and when the pressed contact is
            // one of several selected entries.
            visible = !isAlertStarted && isContactSelectionValid(contact, selection) && !isSelf
        }
        context_menu {
            itemId = R.id.alert_call
            title = R.string.alert_call
            visible = isContactSelectionValid(contact, selection) &&
                    if (common.canShowChannels()) {
                        !channels.isContactInChannelList(contact)
                    } else {
                        true
                    }
        }
        context_menu {
            itemId = R.id.set_favorite
            // The title flips with the current favorite flag; the item ignores the alert state.
            title = if (contact.favorite) R.string.unfavorite else R.string.favorite
            visible = !isSelf
        }
        context_menu {
            itemId = R.id.send_message
            title = R.string.messages
            visible = common.isFeatureReady()
                    && (contact.rxMessages || selection.any { it.rxMessages })
        }
        context_menu {
            itemId = R.id.show_on_map
            title = R.string.show_on_map
            visible = common.isMapEnabled()
                    && (contact.hasLocation || selection.any { it.hasLocation })
                    && !(isAlertStarted || isSelf)
        }
        context_menu {
            itemId = R.id.block_calls
            title = if (contact.blocked) R.string.unblock_calls else R.string.block_calls
            // Blocking needs FK_ALLOW_CALL_BLOCK. With FK_SHOW_CHANNELS and FK_SINGLE_CHANNEL_ISOLATION both on, contacts already in the
            // channel list cannot be blocked.
            visible = if (!isAlertStarted && common.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK) && isContactSelectionValid(contact, selection)) {
                if (common.canShowChannels() && common.isFeatureEnabled(FeatureKey.FK_SINGLE_CHANNEL_ISOLATION)) {
                    !channels.isContactInChannelList(contact)
                } else {
                    true
                }
            } else {
                false
            }
        }
        context_menu {
            itemId = R.id.remove_contact
            // The title turns plural above one selected entry, and this item skips
            // isContactSelectionValid, so removal is offered for multi-selections.
            title = if (selection.size > 1) R.string.remove_contacts else R.string.remove_contact
            visible = common.state != null && !isSelf && common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_CONTACTS) && !isAlertStarted
        }
        context_menu {
            itemId = R.id.set_default_callee
            title = if (common.canShowChannels()) {
                R.string.set_default_callee_channel
            } else {
                R.string.set_default_callee
            }
            visible = if (!isAlertStarted && isDefaultCalleeShown(common)) {
                // Branch order matters: the channel-mode branch is tested before the stored
                // default callee, so in channel mode that stored value is never read.
                when {
                    common.canShowChannels() && !channels.isContactInChannelList(contact) &&
                            common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS) && !hasNetworkType(contact) ->
                        isContactSelectionValid(contact, selection) && !isSelf
                    // When FK_SHOW_CHANNELS is usable but any other condition above fails, the item
                    // stays disabled without checking the stored default callee.
                    common.canShowChannels() -> {
                        false
                    }
                    // Outside channel mode a contact that is already the stored default callee is
                    // not offered as the default again.
                    defaultCallee.getDefaultCallee()?.id == contact.id -> false
                    else -> {
                        isContactSelectionValid(contact, selection) && !isSelf
                    }
                }
            } else {
                false
            }
        }
        context_menu {
            itemId = R.id.remove_default_callee
            title = if (common.canShowChannels()) {
                R.string.remove_default_callee_channel
            } else {
                R.string.remove_default_callee
            }
            visible = if (!isAlertStarted && isDefaultCalleeShown(common)) {
                when {
                    // Mirrors the set item but requires the contact to be in the channel list, and
                    // it omits the isSelf check.
                    common.canShowChannels() && channels.isContactInChannelList(contact) &&
                            common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS) && !hasNetworkType(contact) ->
                        isContactSelectionValid(contact, selection)
                    common.canShowChannels() -> {
                        false
                    }
                    // Outside channel mode removal is offered only on the contact whose id matches
                    // the stored default callee.
                    defaultCallee.getDefaultCallee()?.id != contact.id -> false
                    else -> {
                        isContactSelectionValid(contact, selection)
                    }
                }
            } else {
                false
            }
        }
    }
}

/**
 * Both configuration entries must report show as true; a null configuration or a missing entry
 * gives false.
 */
fun isDefaultCalleeShown(common: CoreFacade): Boolean =
    (common.configuration?.defaultCalleeId?.show == true)
            && (common.configuration?.defaultCalleeType?.show == true)

// Valid when the contact is not among the other selections,
// or when it is selected and at most one entry is selected
fun isContactSelectionValid(contact: ContactList.Entry, otherSelections: ArrayList<ContactList.Entry>): Boolean =
    (otherSelections.size <= 1 && otherSelections.contains(contact)) || !otherSelections.contains(contact)
