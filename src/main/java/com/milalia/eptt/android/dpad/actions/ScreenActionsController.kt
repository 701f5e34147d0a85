/*
 * Gathers the screen action groups into one shared synchronized set. The constructor seeds it with
 * seven groups taken from the injected screen-action objects. Later, addAction and removeAction
 * change the set by screenId. Both methods lock on the set itself, so their check-then-act steps
 * cannot interleave with other code that takes the same lock.
 */
package com.milalia.eptt.android.dpad.actions

import actions.ActionGroup
import com.milalia.eptt.android.dpad.activation.ActivationScreenAction
import com.milalia.eptt.android.dpad.channels.ChannelScreenActions
import com.milalia.eptt.android.dpad.contacts.ContactDpadScreenActions
import com.milalia.eptt.android.dpad.incallscreen.AppScreenActions
import com.milalia.eptt.android.dpad.messaging.DpadMessageListActions
import com.milalia.eptt.android.dpad.playback.PlayBackScreenActions
import com.milalia.eptt.android.dpad.settings.PttButtonSettingActions
import com.milalia.eptt.jcommon.Debugger
import java.util.Collections

class ScreenActionsController(
    activationScreenAction: ActivationScreenAction,
    channelScreenActions: ChannelScreenActions,
    contactDpadScreenAction: ContactDpadScreenActions,
    dpadMessListAction: DpadMessageListActions,
    playBackScreenActions: PlayBackScreenActions,
    showCallScreenAction: AppScreenActions,
    pttButtonSettingActions: PttButtonSettingActions,
) {

    /**
     * Collections.synchronizedSet uses the returned set as its lock, which is the same monitor the
     * methods below synchronize on; iterating over the set needs that lock held.
     */
    val actions: MutableSet<ActionGroup> = Collections.synchronizedSet(mutableSetOf())

    init {
        Debugger.i("SAC", "init")

        // Seeding calls plain add and skips the screenId check that addAction performs.
        actions.add(channelScreenActions.actionGroup)
        actions.add(playBackScreenActions.layout)
        actions.add(contactDpadScreenAction.layout)
        actions.add(dpadMessListAction.layout())
        actions.add(activationScreenAction.createLayout())
        actions.add(showCallScreenAction.layout())
        actions.add(pttButtonSettingActions.layout)
    }

    // Adds the group only if no group with the same action id is registered yet.
    fun addAction(actionGroup: ActionGroup) {
        // Despite the comment above, the match is on screenId. The any() scan and the add run
        // under one lock, so two callers cannot both add a group for the same screen. Because &&
        // short-circuits, add runs only when no group matched: with none registered for that
        // screen the group is added, and with one present the set is left unchanged. The Boolean
        // result is discarded.
        synchronized(actions) {
            actions
                .any { it.screenId == actionGroup.screenId }
                .not()
                .apply { this && actions.add(actionGroup) }
        }

    }

    fun removeAction(actionGroup: ActionGroup) {
        synchronized(actions) {
            // Removes every group whose screenId matches, even if it is a different instance from
            // the one passed; with no match the set is left unchanged.
            actions.removeAll { it.screenId == actionGroup.screenId }
        }
    }
}
