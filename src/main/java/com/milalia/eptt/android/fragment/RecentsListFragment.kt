/*
 * Shows the recent-calls list and answers the actions its context menu reports back, by
 * registering with the inherited menu handler's callback notifier in onViewCreated and
 * unregistering in onDestroyView. Playback, message-compose and map actions go to the orientation
 * manager or to the map and tab view models. Default-callee and delete-all actions go through the
 * list manager view model's use cases. The PTT state is checked on resume and whenever the
 * activity's commsReady data emits, and may make this fragment's view state the current one. The
 * options menu offers delete-all, shown only while the recents list holds entries.
 */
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
import viewstates.ViewStatePositions
import map.state.ShowMapViewModel

class RecentsListFragment : BaseRecentListFragment(), RecentsMenuHandler.RecentsCallbacks, ViewStateProvider {
    override fun getViewState(): ViewState = ViewState.RecentsListViewState.INSTANCE

    val viewStateManager: AppViewStateManager get() = appViewStateManager
    lateinit var tabViewModel: TabViewModel
    private lateinit var showMapViewModel: ShowMapViewModel

    private val pttViewModel: PttActivityViewModel by activityViewModels { viewModelFactory }

    /**
     * A null entry does nothing. The playback screen is shown only when getPlayBackState says so,
     * and its playBackChanged flag is passed on to showState.
     */
    override fun onPlayback(entry: AbstractCallEntry?) {
        val recentCall = entry ?: return
        val playState = getPlayBackState(recentCall)
        Debugger.i(LOG_TAG, "onPlayClick onPlayClick playState =" + playState.showPlayBackScreen + " playBackChanged = " + playState.playBackChanged)
        if (playState.showPlayBackScreen) {
           // The tab to return to when leaving the current view, as the drawer's items remember it
           tabViewModel.visibleView = ViewStatePositions.tabIndex.getValue(getViewState())
           orientationManager.showState(ViewState.PlaybackViewState.INSTANCE, true, playState.playBackChanged)
        }
    }

    /**
     * Clears the default callee by passing null to the use case; onDefaultCalleeSet is the
     * counterpart that sets it from a contact uid.
     */
    override fun onDefaultCalleeRemoved() {
        Debugger.i(LOG_TAG, "listener setDefaultCalleeNull")
        listManagerViewModel.defaultCalleeUseCase.setDefaultCallee(null)
    }

    /**
     * Entries for which CommonUtils.isTypeOne is true select their group on the map. Other entries
     * map each receiver uid to a contact and drop uids with no contact, so a null array or no
     * matches sends an empty list of pins.
     */
    override fun onShowOnMap(call: AbstractCallEntry, calleesExcludeGroup: Array<MessageReceiver>?, groupChannelData: GroupList.Entry?) {
        tabViewModel.showMessageBadge(3)
        if (CommonUtils.isTypeOne(call)) {
            showMapViewModel.selectGroup(groupChannelData)
        } else {
            val contacts = calleesExcludeGroup?.map { receiver -> listManagerViewModel.contactListUseCase.getEntryByUid(receiver.uid) }?.filterNotNull() ?: listOf()
            showMapViewModel.showContactPins(ArrayList(contacts))
        }
    }

    override fun onContactAdded() {
        context?.let { context -> showToast(context, getString(R.string.adding_contact), Toast.LENGTH_SHORT) }
    }

    override fun onDefaultCalleeSet(contactId: Int) {
        Debugger.i(LOG_TAG, "listener ${this::onDefaultCalleeSet.name} contactId=$contactId")
        val model = listManagerViewModel
        // A uid with no matching contact yields null, which is passed on and so clears the default
        // callee, just as onDefaultCalleeRemoved does.
        val entryContact = model.contactListUseCase.getEntryByUid(contactId)
        Debugger.i("RLVM", "setDefaultCalleeContact entryContact.id=${entryContact?.id ?: -1}  contactId=$contactId")
        model.defaultCalleeUseCase.setDefaultCallee(entryContact)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Debugger.v(LOG_TAG, "onCreateOptionsMenu")
        inflater.inflate(R.menu.menu_recents, menu)
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, matching the add in onViewCreated, so the menu
        // handler stops calling into a fragment whose view is gone.
        menuHandler.callbackNotifier.remove(this)
        super.onDestroyView()
    }

    /**
     * Makes this fragment's view state the current one only when a call can be started and the
     * view state manager is not locked; otherwise the current view state is left as it is.
     */
    private fun updatePttButton() {
        val isPressable: Boolean = callViewModel.originateCall().isPttPressable()
        val canStartCall: Boolean = callViewModel.originateCall().canStartCall()

        val viewState = getViewState()
        Debugger.i(LOG_TAG, "updatePttButtonDisplay isPttPressable=$isPressable canStartCall=$canStartCall viewState=${viewState.name}")
        if (canStartCall && !viewStateManager.locked) {
            viewStateManager.currentViewState = viewState
        }
    }

    /**
     * Only the delete_all item is handled here. Returning false for any other item leaves it to
     * other handlers of the menu selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete_all) {
            handleOptionsMenuSelectionDeleteAll()
            return true
        }
        return false
    }

    // Asks for confirmation, then clears all recents and the current selection.
    private fun handleOptionsMenuSelectionDeleteAll() {
        dialogFactory.showYesCancelDialog(
            getString(R.string.confirm_delete_all_recents_title),
            getString(R.string.confirm_delete_all_recents_msg),
            getString(R.string.ok),
            {
                // Resets the selection, with -1 meaning no selection, so no stale entry survives
                // the cleared list.
                val model = listManagerViewModel
                model.rangeStart = -1L
                model.recentUsc.deleteAllRecentCalls()
                // Posting the empty list means a later onPrepareOptionsMenu sees no recents and
                // hides delete_all.
                model.recents.postValue(emptyList())
                callViewModel.recentEntry = null
            },
            { dialogFactory.dismissDialog("TAG_DELETE_RECENTS_ALL") },
            dialogTag = "TAG_DELETE_RECENTS_ALL"
        )
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        Debugger.i(LOG_TAG, "onPrepareOptionsMenu isVisible=$isVisible isCurrentViewState=${viewStateManager.currentViewState.name}")
        // The item is updated when the fragment is visible. It is also updated when the right
        // pane's view state or the orientation manager's view state is this fragment's, even if
        // isVisible is false.
        if (isVisible || (activity != null && callViewModel.rightViewState.value == getViewState()) ||
            orientationManager.getViewState() == getViewState()) {
            // A null or empty recents list hides delete_all.
            menu.findItem(R.id.delete_all)?.let { it.isVisible = !listManagerViewModel.recents.value.isNullOrEmpty() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the shared tab status text, then rechecks PTT state and reloads the recents, so
        // they are current each time the fragment resumes.
        tabViewModel.statusText.value = getString(R.string.recent_fragment)
        updatePttButton()
        listManagerViewModel.refreshRecents()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // tabViewModel is scoped to the parent fragment and showMapViewModel to the activity, so
        // these instances are shared with other users of those scopes.
        parentFragment?.let {
            tabViewModel = ViewModelProvider(it, viewModelFactory).get(TabViewModel::class.java)
        }
        activity?.let {
            showMapViewModel = ViewModelProvider(it, viewModelFactory).get(ShowMapViewModel::class.java)
        }
        menuHandler.callbackNotifier.add(this)
        Debugger.v(LOG_TAG, "observeOffTabNavigation")

        // Observe the readyLiveData from PttActivityViewModel
        pttViewModel.commsReady.observe(viewLifecycleOwner) {
            updatePttButton()
        }

    }

    /**
     * The result of sendToReceivers is passed as the third argument of showState, the same slot
     * onPlayback uses for playBackChanged.
     */
    override fun onSendMessage(receivers: Array<MessageReceiver>?, group: GroupList.Entry?) =
        orientationManager.showState(ViewState.ComposeViewState.INSTANCE, true, sendToReceivers(receivers, group))

    companion object
}

private const val LOG_TAG = "RLF"
