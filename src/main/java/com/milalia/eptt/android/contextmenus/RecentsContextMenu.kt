/*
 * Builds the long-press menu for a recent-call entry as a ContextMenus tree, where each item's
 * visibility is an AND of feature flags, connection state, contact or group lookups and screen
 * capability. The lambda receives the call, its group if any and the core, contact, group and
 * default-callee objects, and ignores the contact array. The extension functions below supply the
 * lookup predicates; most branch on isTypeZero, reading per-contact flags from the contact list or
 * per-group flags from the group controller. State is read fresh on every invocation, so the menu
 * reflects the moment it is built.
 */
package com.milalia.eptt.android.contextmenus

import app.privaren.AbstractCallEntry
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.GroupList
import com.syscom.eptt.android.R
import app.contextmenu.ContextMenus
import app.call3.CoreFacade
import app.call3.GroupListController
import app.call3.TalkBurstPlayer
import util.findOtherParticipant
import util.getOriginatorUserId
import util.isTypeOne
import util.isTypeZero

/**
 * Parameters map positionally: call entry, unused contacts, optional group, core facade,
 * default-callee use case, contact use case, talk-burst player, group controller and UI tunables;
 * callers must pass them in this order.
 */
val recents_list_context_menu: (AbstractCallEntry, Array<ContactList.Entry>, GroupList.Entry?, CoreFacade, DefaultCalleeUseCase, ContactListUseCase, TalkBurstPlayer, GroupListController, UiTunables) -> ContextMenus =
    { recentCall, _, group, cuc, dcu, cluc, pbuc, gluc, uiTunable ->
        root {
            // Playback needs a positive feature value, where a null value hides it, and recorded
            // bursts for this call. A null group passes the broadcast check, so only a known
            // broadcast group hides the item.
            context_menu {
                itemId = R.id.playback
                title = R.string.playback
                // Recorded talk bursts are looked up through the bound service, if any
                visible = cuc.featureValue?.let { it > 0 } == true
                        && (ESChatServiceConnection.bound
                        && ESChatServiceConnection.coreManager?.service?.coreManager?.playbackManager?.hasRecordedTalkBursts(recentCall) == true)
                        && group?.groupType != GroupList.GroupType.BROADCAST
            }
            // No visibility rule is set here, unlike every other item.
            context_menu {
                itemId = R.id.delete_call
                title = R.string.delete_call
            }
            context_menu {
                itemId = R.id.add_to_contact_list
                title = R.string.add_to_contact_list
                // isInboundCall is false for any entry that is not type zero, so this only offers
                // one-to-one inbound calls whose originator is not yet a contact.
                visible = recentCall.isInboundCall()
                        && cuc.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_CONTACTS)
                        && !cluc.isContact(recentCall.getOriginatorUserId())
                        && !uiTunable.isSmallScreenOrNoTouch()
            }

            context_menu {
                itemId = R.id.send_message
                title = R.string.messages
                // Both branches share the messaging feature, readiness and received-message
                // checks; group-style entries also need the group to be known, others need at
                // least one participant already in contacts.
                visible = when {
                    recentCall.isTypeOne -> cuc.isFeatureEnabled(FeatureKey.FK_MESSAGING)
                            && cuc.isFeatureReady()
                            && cluc.hasRxMessages(gluc, recentCall) && gluc.isGroup(recentCall.groupId)
                    else -> cuc.isFeatureEnabled(FeatureKey.FK_MESSAGING)
                            && cuc.isFeatureReady()
                            && cluc.hasRxMessages(gluc, recentCall) && cluc.hasAnyParticipantInContacts(recentCall)
                }
            }

            context_menu {
                itemId = R.id.show_on_map
                title = R.string.show_on_map
                // The `!= true` test treats an unknown group or a null largeGroup flag as not
                // large, though isGroup in the same branch still requires the group to exist.
                visible = when {
                    recentCall.isTypeOne -> cuc.isFeatureEnabled(FeatureKey.FK_SHOW_MAP)
                            && cluc.hasLocation(gluc, recentCall) && gluc.isGroup(recentCall.groupId)
                            && gluc.getGroupByGid(recentCall.groupId)?.largeGroup != true
                            && !uiTunable.isSmallScreenOrNoTouch()
                    else -> cuc.isFeatureEnabled(FeatureKey.FK_SHOW_MAP)
                            && cluc.hasLocation(gluc, recentCall) && cluc.hasAnyParticipantInContacts(recentCall)
                            && !uiTunable.isSmallScreenOrNoTouch()
                }
            }

            context_menu {
                itemId = R.id.block_calls
                title = R.string.block_calls
                // The first branch applies only to type-one entries while not connected; in every
                // other case blocking falls back to the inbound one-to-one rule. An unknown group
                // counts as blockable at that step because of the `?: true` default.
                visible = when {
                    recentCall.isTypeOne && cuc.isNotConnected() -> {
                        cuc.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK)
                                && !cuc.canShowChannels()
                                && (recentCall.isTypeZero
                                || (gluc.getGroupByGid(recentCall.groupId)?.blockable ?: true))
                                && !cluc.isBlocked(recentCall, gluc)
                                && gluc.isGroup(recentCall.groupId)
                    }
                    else -> {
                        recentCall.isInboundCall()
                                && cuc.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK)
                                && !cluc.isBlocked(recentCall, gluc)
                                && cluc.isContact(recentCall.getOriginatorUserId())
                    }
                }
            }
            context_menu {
                itemId = R.id.unblock_calls
                title = R.string.unblock_calls
                visible = when {
                    // Mirrors the block rule with isBlocked negated and without the blockable
                    // check, so for entries evaluated by the same branch at most one of block or
                    // unblock is shown.
                    recentCall.isTypeOne && cuc.isNotConnected() -> {
                        cuc.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK)
                                && cluc.isBlocked(recentCall, gluc)
                                && gluc.isGroup(recentCall.groupId)
                    }
                    else -> recentCall.isInboundCall()
                            && cuc.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK)
                            && cluc.isBlocked(recentCall, gluc)
                            && cluc.isContact(recentCall.getOriginatorUserId())
                }
            }
            context_menu {
                itemId = R.id.alert_call
                visible = recentCall.isInboundCall()
                title = R.string.alert_call
            }
            context_menu {
                // Group entries compare the default callee with the group id, using -1 when no
                // group was passed; other entries compare it with the originator's user id and
                // require that user to be a contact.
                visible = when {
                    recentCall.isTypeOne -> cuc.isNotConnected() && isDefaultCalleeShown(cuc)
                            && !dcu.isDefaultCallee(group?.id ?: -1)
                            && gluc.isGroup(recentCall.groupId)
                            && !uiTunable.isSmallScreenOrNoTouch()
                    else -> recentCall.isInboundCall()
                            && cuc.isNotConnected()
                            && isDefaultCalleeShown(cuc)
                            && !dcu.isDefaultCallee(recentCall.getOriginatorUserId())
                            && cluc.isContact(recentCall.getOriginatorUserId())
                            && !uiTunable.isSmallScreenOrNoTouch()
                }
                itemId = R.id.set_default_callee
                title = R.string.set_default_callee
            }
            context_menu {
                itemId = R.id.remove_default_callee
                title = R.string.remove_default_callee
                visible = when {
                    // Same conditions as setting a default callee, with the isDefaultCallee test
                    // inverted.
                    recentCall.isTypeOne -> cuc.isNotConnected() && isDefaultCalleeShown(cuc)
                            && dcu.isDefaultCallee(group?.id ?: -1)
                            && gluc.isGroup(recentCall.groupId)
                            && !uiTunable.isSmallScreenOrNoTouch()
                    else -> recentCall.isInboundCall()
                            && cuc.isNotConnected()
                            && isDefaultCalleeShown(cuc)
                            && dcu.isDefaultCallee(recentCall.getOriginatorUserId())
                            && cluc.isContact(recentCall.getOriginatorUserId())
                            && !uiTunable.isSmallScreenOrNoTouch()
                }
            }
        }
    }


fun ContactListUseCase.isContact(uid: Int): Boolean = getEntryByUid(uid) != null

/**
 * A null participant list counts as no contacts.
 */
fun ContactListUseCase.hasAnyParticipantInContacts(param: AbstractCallEntry): Boolean =
    param.participants?.any { getEntryByUid(it.userId) != null } ?: false

/**
 * For type-zero calls the flag comes from the other participant's contact entry; a missing
 * participant becomes a lookup of -1, which yields false unless an entry has that uid. Other calls
 * read the group's flag, false when the group is unknown.
 */
fun ContactListUseCase.hasRxMessages(gluc: GroupListController, param: AbstractCallEntry): Boolean =
    if (param.isTypeZero) {
        getEntryByUid(findOtherParticipant(param)?.userId ?: -1)?.rxMessages ?: false
    } else {
        gluc.getGroupByGid(param.groupId)?.rxMessages ?: false
    }

/**
 * Unlike hasRxMessages and isBlocked, the type-zero case checks every participant, so any one
 * contact with a location is enough.
 */
fun ContactListUseCase.hasLocation(gluc: GroupListController, param: AbstractCallEntry): Boolean =
    if (param.isTypeZero) {
        param.participants?.any { (getEntryByUid(it.userId)?.hasLocation ?: false) } ?: false
    } else {
        gluc.getGroupByGid(param.groupId)?.hasLocation ?: false
    }

/**
 * Same lookup path as hasRxMessages, reading the blocked flag instead.
 */
fun ContactListUseCase.isBlocked(param: AbstractCallEntry, gluc: GroupListController): Boolean =
    if (param.isTypeZero) {
        getEntryByUid(findOtherParticipant(param)?.userId ?: -1)?.blocked ?: false
    } else {
        gluc.getGroupByGid(param.groupId)?.blocked ?: false
    }

fun GroupListController.isGroup(gid: Int): Boolean = getGroupByGid(gid) != null

fun CoreFacade.isNotConnected(): Boolean = !canShowChannels()

/**
 * A null default callee compares as null against a non-null Int, so this returns false.
 */
fun DefaultCalleeUseCase.isDefaultCallee(id: Int): Boolean = getDefaultCallee()?.id == id

/**
 * Only type-zero entries can be inbound. For example, channel 2 is inbound regardless of origin,
 * channel 3 is inbound only when mobileOriginated is false, and channel 1 never is.
 */
fun AbstractCallEntry.isInboundCall(): Boolean = when {
    !isTypeZero -> false
    channel == 2 -> true
    channel > 2 && !mobileOriginated -> true
    else -> false
}
