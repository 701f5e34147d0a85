package com.milalia.eptt.android.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.privaren.AbstractCallEntry
import app.privaren.SingleKeyHandler
import app.observers.ViewStateProvider
import app.ui.text.UiHelper
import app.util.CommonUtils
import com.milalia.eptt.android.contextmenus.handler.RecentsMenuHandler
import com.milalia.eptt.android.di.base.BaseRecentListFragment
import util.showToast
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.PttActivityViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.MessageReceiver
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import map.state.MapViewModel2

/**
 * Recents tab screen; it reports RecentsListViewState as its view state and handles the recents
 * context menu callbacks.
 */
class RecentsListFragment : BaseRecentListFragment(), RecentsMenuHandler.RecentsCallbacks, ViewStateProvider {
    override val viewState: ViewState
        get() = ViewState.RecentsListViewState.INSTANCE

    lateinit var viewStateManager: AppViewStateManager
    lateinit var tabViewModel: TabViewModel
    private lateinit var showMapViewModel: MapViewModel2

    private val pttViewModel: PttActivityViewModel by activityViewModels { viewModelFactory }

    override fun onPlayClick(recentCall: AbstractCallEntry) {
        val playState = getPlayBackState(recentCall)
        Debugger.i(LOG_TAG, "onPlayClick onPlayClick playState =" + playState.showPlayBackScreen + " playBackChanged = " + playState.playBackChanged)
        if (playState.showPlayBackScreen) {
           // Navigation happens only when the playback screen should be shown, and the
           // playBackChanged flag is passed along.
           orientationManager.navigateTo(ViewState.PlaybackViewState.INSTANCE, true, playState.playBackChanged)
        }
    }

    override fun clearDefaultCallee() {
        Debugger.i(LOG_TAG, "listener setDefaultCalleeNull")
        listManagerViewModel.defaultCalleeUseCase.setDefaultCallee(null)
    }

    override fun showCallOnMap(call: AbstractCallEntry, calleesExcludeGroup: Array<MessageReceiver>?, groupChannelData: GroupList.Entry?) {
        tabViewModel.showMessageBadge(3)
        // Type-one calls select the whole group on the map; other calls pin each receiver that
        // resolves to a known contact.
        if (CommonUtils.isTypeOne(call)) {
            showMapViewModel.selectGroup(groupChannelData)
        } else {
            // Receivers whose uid matches no contact are dropped, and a null array gives an empty
            // list, so no pins are shown.
            val contacts = calleesExcludeGroup?.map { receiver -> listManagerViewModel.contactListUseCase.findContact(receiver.uid) }?.filterNotNull() ?: listOf()
            showMapViewModel.showContactPins(contacts)
        }
    }

    override fun showAddingContactToast() {
        context?.let { context -> showToast(context, getString(R.string.adding_contact), Toast.LENGTH_SHORT) }
    }

    override fun setDefaultCalleeContact(contactId: Int) {
        Debugger.i(LOG_TAG, "listener ${this::setDefaultCalleeContact.name} contactId=$contactId")
        val model = listManagerViewModel
        val entryContact = model.contactListUseCase.findContact(contactId)
        // Logs -1 when no contact matches; setDefaultCallee then gets null, the same as
        // clearDefaultCallee.
        Debugger.i("RLVM", "setDefaultCalleeContact entryContact.id=${entryContact?.id ?: -1}  contactId=$contactId")
        model.defaultCalleeUseCase.setDefaultCallee(entryContact)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Debugger.v(LOG_TAG, "onCreateOptionsMenu")
        inflater.inflate(R.menu.menu_recents, menu)
    }

    override fun onDestroyView() {
        // Undoes the registrations made in onViewCreated before the view goes away, so callbacks
        // stop reaching this view.
        commonUseCase.eventListeners.unregister(this)
        messageViewModel.messageListener.unregister(this)
        getAudioPathViewModel().release()
        super.onDestroyView()
    }

    private fun updatePttButton() {
        val isPressable: Boolean = callDetailViewModel.callState.isPressable()
        val canStartCall: Boolean = callDetailViewModel.callState.canStartCall()

        val viewState = this.viewState
        Debugger.i(LOG_TAG, "updatePttButtonDisplay isPttPressable=$isPressable canStartCall=$canStartCall viewState=${viewState.name}")
        // The view state is only claimed when a call can start; a locked manager keeps its current
        // state.
        if (canStartCall && !viewStateManager.locked) {
            viewStateManager.setViewState(viewState)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete_all) {
            handleOptionsMenuSelectionDeleteAll()
            return true
        }
        return false
    }

    // Asks for confirmation, then clears all recents and the current selection.
    private fun handleOptionsMenuSelectionDeleteAll() {
        dialogFactory.showConfirmDialog(
            getString(R.string.confirm_delete_all_recents_title),
            getString(R.string.confirm_delete_all_recents_msg),
            getString(R.string.ok),
            {
                // Resets both the message view model and the selection store, with -1 meaning no
                // selection, so no stale entry survives the cleared list.
                val messages = messageViewModel
                messages.setRecents(emptyList(), recentsSource)
                messages.selectedPosition = -1
                messages.selectedEntry = null
                messages.selectedDetail = null
                val selection = messages.selectionStore
                selection.setSelectedId(-1L)
                selection.setSelectedEntry(null)
                val model = listManagerViewModel
                model.recentsUseCase.deleteAll()
                // postValue updates recents asynchronously, so recents.value may still hold the
                // old list right after this line.
                model.recents.postValue(emptyList())
                callDetailViewModel.setSelectedRecent(null)
            },
            { dialogFactory.dismissDialog("TAG_DELETE_RECENTS_ALL") },
            "TAG_DELETE_RECENTS_ALL"
        )
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        Debugger.i(LOG_TAG, "onPrepareOptionsMenu isVisible=$isVisible isCurrentViewState=${viewStateManager.viewState.name}")
        // The menu is only adjusted while this screen is visible or is the current view state.
        if (isVisible || (activity != null && callDetailViewModel.viewState.value == viewState) ||
            orientationManager.currentViewState() == viewState) {
            // Delete-all is offered only when there are recents; a null list counts as empty.
            menu.findItem(R.id.delete_all)?.let { it.isVisible = !listManagerViewModel.recents.value.isNullOrEmpty() }
        }
    }

    override fun onResume() {
        super.onResume()
        tabViewModel.statusText.value = getString(R.string.recent_fragment)
        updatePttButton()
        // Reloads on every resume so calls made while away appear.
        listManagerViewModel.refreshRecents()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        parentFragment?.let {
            // Scoped to the parent fragment so it is shared with the tab host; onResume reads it,
            // so the fragment needs a parent.
            tabViewModel = ViewModelProvider(it, viewModelFactory).get(TabViewModel::class.java)
        }
        activity?.let {
            // Activity scope lets the map screen see the group or pins chosen here.
            showMapViewModel = ViewModelProvider(it, viewModelFactory).get(MapViewModel2::class.java)
        }
        listManagerViewModel.onStarted()
        commonUseCase.eventListeners.register(this)
        messageViewModel.messageListener.register(this)
        Debugger.v(LOG_TAG, "observeOffTabNavigation")

        // Observe the readyLiveData from PttActivityViewModel
        pttViewModel.readyLiveData.observe(viewLifecycleOwner) {
            updatePttButton()
        }

    }

    override fun startCall(receivers: Array<MessageReceiver>?, groupData: GroupList.Entry?) =
        orientationManager.navigateTo(ViewState.ComposeViewState.INSTANCE, true, prepareCall(receivers, groupData))

    override fun getGroupName(recentItem: SingleKeyHandler): String = when {
        // COCL groups reset the channel list and reload calls before the name lookup, falling back
        // to "unknown".
        CommonUtils.isCoclGroup(recentItem) -> {
            channelListViewModel.reset()
            callViewModel.reload()
            CommonUtils.getGroupDisplayName(recentItem, channelListViewModel, callViewModel) ?: getString(R.string.unknown)
        }
        else -> {
            UiHelper.getDisplayName(recentItem, getString(R.string.unknown), getString(R.string.group))
        }
    }

    companion object
}

private const val LOG_TAG = "RLF"
