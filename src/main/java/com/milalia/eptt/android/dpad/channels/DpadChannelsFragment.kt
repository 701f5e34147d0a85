/*
 * Shows the D-pad channel list: a RecyclerView whose adapter is fed by two view-model flows, with
 * handlers for row clicks, context-menu items and soft-key state changes. Listener setup comes in
 * pairs. onViewCreated hooks this fragment into menuHandler, screenActions.notifier and the
 * adapter, and onDestroyView unhooks all three. onResume registers the view model with the channel
 * notifier and the channel-selector observer and starts its event collection, and onPause undoes
 * each of these. On resume it also loads the service's group list and selects for TX the group
 * matching the selector's current channel number. The toolbar title follows ChannelSoftKeyState on
 * every device, but soft keys are broadcast only on the two Sonim platforms.
 */
package com.milalia.eptt.android.dpad.channels

import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import app.binding.ChannelListBindingBase
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.adapter.ChannelListAdapter
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.dpad.SoftKeyStates
import com.milalia.eptt.android.dpad.di.DpadBaseFragment
import com.milalia.eptt.android.dpad.requestFocusAfterDrawerClose
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.util.view.LinearLayoutManagerWithSmoothScroller
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.call3.CoreFacade
import javax.inject.Inject
import app.dpad.inject.SoftKeyManager
import app.menus.ChannelListContextMenu
import com.milalia.eptt.android.util.messaging.ComposeRequest
import ui.channels.ChannelSoftKeyListener
import ui.channels.ChannelSoftKeyState
import kotlinx.coroutines.Job
import app.util.CommonUtils

/**
 * Acts as listener for adapter row events, context-menu actions and soft-key state, so each
 * callback below may come from a different source.
 */
class DpadChannelsFragment : DpadBaseFragment(),
    ChannelListAdapter.ChannelEventListener,
    ChannelListContextMenu.ChannelMenuListener, ChannelSoftKeyListener {

    /**
     * Set in onCreateView and used until onDestroyView unbinds it, so it must not be touched
     * before the view exists or after it is destroyed.
     */
    lateinit var binding: ChannelListBindingBase

    /**
     * Scoped to this fragment, while messageViewModel is scoped to the activity and so is shared
     * with the screens this fragment navigates to, such as Compose.
     */
    val channelListViewModel by viewModels<DpadChannelListViewModel> { viewModelFactory }
    private val messageViewModel by activityViewModels<MessageViewModel> { viewModelFactory }

    lateinit var viewAdapter: ChannelListAdapter

    @Inject
    lateinit var dpadSoftKeyMng: SoftKeyManager

    @Inject
    lateinit var screenActions: ChannelScreenActions

    @Inject
    lateinit var menuHandler: ChannelListContextMenu

    @Inject
    lateinit var commonUseCase: CoreFacade

    /**
     * Holds the drawer-focus coroutine so onDestroyView can cancel it; without that, the callback
     * could still run after the binding is unbound.
     */
    var focusWatcher: Job? = null

    companion object {
        private const val TAG = "DCF"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Debugger.i(TAG, "onCreateView")
        binding = ChannelListBindingBase.inflate(
            inflater,
            container,
            false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debugger.i(TAG, "onViewCreated")

        menuHandler.listener = this
        screenActions.notifier.add(this)

        val list = binding.channelList

        viewAdapter = ChannelListAdapter(false, true, commonUseCase, false)

        val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(list.context)
        list.layoutManager = linearLayoutManager

        CommonUtils.disableDefaultAnimations(list)

        // With no item animator, single-channel updates from channelUpdateFlow redraw the row in
        // place instead of animating a change.
        list.itemAnimator = null

        CommonUtils.addDividerDecoration(list)

        list.adapter = viewAdapter

        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed.
        // setChannels replaces the whole list, while updateChannel touches only one channel.
        channelListViewModel.activeChannelsFlow.asLiveData().observe(viewLifecycleOwner) { items ->
            viewAdapter.setChannels(items)
        }
        channelListViewModel.channelUpdateFlow.asLiveData().observe(viewLifecycleOwner) {
            viewAdapter.updateChannel(it)
        }
        viewAdapter.listeners.add(this)

        list.requestFocus()

        // give the focus back to the list once the drawer is closed
        focusWatcher =
            requestFocusAfterDrawerClose(toolbarController) { focused: Boolean ->
                if (!focused && view != null) {
                    binding.channelList.requestFocus()
                }
            } as Job

        Debugger.v(
            TAG,
            "determineShowActive showCurrentCallClicked=" + toolbarController.showCallScreenRequested
        )
        // One-shot flag: it forces the active list once and is reset, so later recreations of the
        // view show the normal list.
        if (toolbarController.showCallScreenRequested) {
            channelListViewModel.showActiveList(true)
            toolbarController.showCallScreenRequested = false
        }

        // Every message event opens Compose. onSendChannelMessage fills in the compose request on
        // this shared view model before navigating.
        messageViewModel.messageEventFlow.observe(viewLifecycleOwner) {
            navigation.navigateTo(ESChatScreen.Compose)
        }
    }

    override fun onSearchResultClick(channel: ESChatChannel) {}

    /**
     * Checks run in order. A fixed CSM (primary flag set, secondary clear) blocks selection first.
     * For example, primary=true with secondary=true skips that toast and falls through to the
     * emergency check. Only when neither applies is TX moved to this entry as a USER selection,
     * followed by a refresh.
     */
    override fun onGroupEntryClick(channel: ESChatChannel) {
        Debugger.i(TAG, "channel click ${channel.entry.id} csm=${uiTunables.remotePrimaryFlag}")

        // no manual TX selection while a fixed CSM or an emergency is active
        if (uiTunables.remotePrimaryFlag && !uiTunables.remoteSecondaryFlag) {
            Toast.makeText(
                context,
                getString(R.string.no_tx_selection_fixed_csm),
                Toast.LENGTH_LONG
            ).show()
        } else if (channelListViewModel.callManagerUseCase.isEmergencyCallActive()) {
            Toast.makeText(
                context,
                getString(R.string.no_tx_selection_sci_emergency),
                Toast.LENGTH_LONG
            ).show()
        } else {
            channelListViewModel.apply {
                Debugger.i("DCHLVM", "selectChannel " + channel.entry.id)
                channelListUseCase.transitionTxState(
                    channel.entry.id, ChannelListUseCase.TxSelectionType.USER, "user select channel"
                )
                refresh()
            }
        }
    }

    /**
     * Returns early when the fragment has no context (not attached). When showAllChannels is true
     * the title is the active_channels string; otherwise it is the ChannelList screen label.
     */
    private fun updateTitle(softKeyState: ChannelSoftKeyState) {
        val context = this.context
        if (context == null) {
            Debugger.w(TAG, "setTitle skip")
            return
        }
        toolbarController.setToolbarTitle(context.getString(if (softKeyState.showAllChannels) R.string.active_channels else ESChatScreen.ChannelList.labelRes))
    }

    private fun updateSoftKeys(softKeyState: ChannelSoftKeyState) {
        Debugger.i(
            TAG,
            "showChannelSoftKeys : showAllChannels = " + softKeyState.showAllChannels + "  showActiveChannels = " + softKeyState.showActiveChannels
        )
        // showActiveChannels takes precedence over showAllChannels; when both are false, DEFAULT
        // is broadcast.
        val softKeyStates =
            if (softKeyState.showActiveChannels) SoftKeyStates.SHOW_ACTIVE_CHANNELS else if (softKeyState.showAllChannels) SoftKeyStates.SHOW_ALL_CHANNELS else SoftKeyStates.DEFAULT
        Debugger.i(TAG, "showChannelSoftKeys softKey = $softKeyStates")
        dpadSoftKeyMng.broadcastNavBar(softKeyStates)
    }

    override fun onSoftKeyStateChanged(softKeyState: ChannelSoftKeyState) {
        updateTitle(softKeyState)
        // The title updates on every device, but the nav-bar soft keys are only broadcast on
        // SonimXP3P and SonimXP5P tunables.
        if (PlatformTunablesHelper.tunables() is SonimXP3P || PlatformTunablesHelper.tunables() is SonimXP5P) {
            Debugger.i(
                TAG,
                "channelSoftKeyState showAllChannels = " + softKeyState.showAllChannels + " showActiveChannels = " + softKeyState.showActiveChannels
            )
            updateSoftKeys(softKeyState)
        }
    }

    override fun onChannelContextMenu(menu: ContextMenu?, channel: ESChatChannel, showActive: Boolean) {
        if (menu != null && channel != null) {
            menuHandler.addChannelMenuItems(menu, channel, showActive)
        }
    }

    /**
     * Only items in group 2 are handled here, using the channel the adapter stored as its
     * context-menu target. Returning false for anything else, or when that target has no data,
     * lets normal menu processing continue.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val selectedChannel = viewAdapter.contextMenuTarget
        val data = selectedChannel.data
        if (data != null && item.groupId == 2) {
            Debugger.i(
                TAG,
                "context menu selected in channel fragment"
            )
            menuHandler.onMenuItemClicked(item, data as ESChatChannel)
            return true
        }
        return false
    }

    /**
     * A selectable channel gets a group message to its entry. A default entry gets an ad hoc
     * message to the active call's participants, or a messaging call when no call is active. If
     * the call or its participants are null, nothing is set but Compose still opens. A channel
     * that is neither still navigates, with no new request.
     */
    override fun onSendChannelMessage(channel: ESChatChannel) {
        if (channel.isSelectable) {
            messageViewModel.setGroupMessaging(
                ComposeRequest(
                    MessagingDestination.GROUP_CHANNEL_LIST,
                    channel.entry
                )
            )
        } else if (channel.isDefaultEntry) {
            if (channel.isCallActive) {
                channel.call?.getParticipants()?.let { messageViewModel.setAdhocCall(it) }
            } else {
                messageViewModel.setMessagingCall()
            }
        }
        navigation.navigateTo(ESChatScreen.Compose)
    }

    override fun onAcknowledgeEmergency(channel: ESChatChannel) {
        channelListViewModel.channelListUseCase.acknowledgeEmergency(channel)
    }

    override fun onNavigateToInCall(channel: ESChatChannel) {
        navigation.navigateTo(ESChatScreen.CallDetail)
    }

    override fun onRxButtonClick(channel: ESChatChannel) {
    }

    /**
     * Goes through the same path as a row click, so the fixed-CSM and emergency guards also apply
     * to the TX button.
     */
    override fun onTxButtonClick(channel: ESChatChannel) {
        Debugger.i(TAG, "onTxButtonClick gid=" + channel.entry.id)
        onGroupEntryClick(channel)
    }

    override fun onShowOnMap(channel: ESChatChannel) {
    }

    override fun onChannelIconClick(channel: ESChatChannel) {
    }

    /**
     * The focus job is cancelled before the binding is unbound, and the listeners added in
     * onViewCreated are removed, so no callback reaches a view that no longer exists.
     */
    override fun onDestroyView() {
        Debugger.i(TAG, "onDestroyView")
        focusWatcher?.cancel()
        binding.unbind()

        menuHandler.listener = null
        screenActions.notifier.remove(this)
        viewAdapter.listeners.remove(this)

        super.onDestroyView()
    }

    /**
     * Undoes each registration made in onResume, so the view model gets no channel, selector or
     * event callbacks while the screen is paused.
     */
    override fun onPause() {
        Debugger.i(TAG, "onPause")
        super.onPause()
        channelListViewModel.apply {
            Debugger.i("DCHLVM", "cleanup")
            channelListUseCase.channelNotifier.remove(this)
            uiChannelSelectorObserver.listeners.remove(this)
            collectESChatEvents(false)
            observeDpadEvents(false)
        }
    }

    override fun onResume() {
        Debugger.i(TAG, "onResume")
        super.onResume()
        channelListViewModel.apply {
            Debugger.i("DCHLVM", "setup")
            channelListUseCase.channelNotifier.add(this)
            collectESChatEvents(true)
            observeDpadEvents(true)
            Debugger.i("DCHLVM", "setup collectors=" + activeChannelsFlow.subscriptionCount.value)
            // The group list is read only while the service is bound. If it is null, the adapt and
            // refresh steps are skipped and the list keeps its current content.
            val list = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.groups else null
            if (list != null) {
                channelListUseCase.adapt(list)
                refresh()
            }

            // take over the channel currently picked on the channel selector
            if (ESChatServiceConnection.bound) {
                val serviceCore = ESChatServiceConnection.coreManager?.service?.coreManager
                if (serviceCore != null) {
                    val groupList = serviceCore.groups
                    if (groupList != null) {
                        // Looks up the group on the selector's current channel number; when no
                        // entry matches, no TX selection is made.
                        val entryByChannel = groupList.getEntryByChannel(serviceCore.channelReceivers.getCurrentChannelNumber())
                        if (entryByChannel != null) {
                            Debugger.i(
                                "CHLUC",
                                "selectCurrentChannelForTx i=" + entryByChannel.id + ",ch=" + serviceCore.channelReceivers.getCurrentChannelNumber()
                            )
                            channelListUseCase.selectTxForGroup(
                                entryByChannel,
                                ChannelListUseCase.TxSelectionType.USER,
                                "select channel picked by channel selector"
                            )
                        }
                    }
                }
            }

            // The selector observer is added only after the initial selection above, so that
            // selection is made directly rather than through the observer.
            uiChannelSelectorObserver.listeners.add(this)
        }

        // Re-applies the stored channel state on every resume, so the title and soft keys match it
        // again when the screen returns.
        updateTitle(screenActions.channelState)
        if (PlatformTunablesHelper.tunables() is SonimXP3P || PlatformTunablesHelper.tunables() is SonimXP5P) {
            updateSoftKeys(screenActions.channelState)
        }
    }
}
