/*
 * Shows a contact list driven by a D-pad and keeps keyboard focus on the same contact through
 * lifecycle changes, drawer closes and list rebinds. onViewCreated builds the adapter, registers
 * the fragment as menu, contact and focus listener, and starts collectors for device keys and
 * toolbar screen actions; onDestroyView removes those registrations. The focused contact is held
 * in three places: the view model's pendingContact, the adapter's focusedItemId and
 * originateCallContacts.focusedEntry. storeFocusedItem writes to them and restoreFocusedItem reads
 * them back to scroll to the row and request focus. Clicks, context menu choices and favorite
 * toggles are passed on to the view models, dialogs and navigation.
 */
package com.milalia.eptt.android.dpad.contacts

import android.os.Bundle
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionListener
import app.callback.ContactMenuListener
import app.callevent.ChatContactItem
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.contextmenus.handler.ContactListMenuHandler
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.FilterType
import com.milalia.eptt.android.dpad.SoftKeyStates
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.dpad.di.DpadBaseFragment
import com.milalia.eptt.android.dpad.requestFocusAfterDrawerClose
import com.milalia.eptt.android.navigation.ESChatScreen
import util.showToast
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewmodel.CallViewModel
import com.milalia.eptt.android.viewmodel.ContactListViewModel
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.milalia.eptt.core.common.ContactList.Entry
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.contacts.ContactActionListener
import app.binding.RecyclerRefreshBindingBase
import app.call3.CoreFacade
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.observers.FragmentObserver
import call.originate.ContactSelectionCallController
import app.dpad.inject.SoftKeyManager
import kotlinx.coroutines.Job
import util.addDividerDecoration
import util.disableDefaultAnimations
import util.hasNetworkType

class DpadContactFragment : DpadBaseFragment(),
    ContactMenuListener,
    ContactListMenuHandler.ContactMenuListener,
    ContactListMenuHandler.FavoriteObserver,
    ContactActionListener,
    ActionListener {

    /**
     * Activity-scoped, so selections added here are shared with other fragments of the same
     * activity; contactListViewModel below is scoped to this fragment only.
     */
    val callViewModel by activityViewModels<CallViewModel> { viewModelFactory }
    private val messageViewModel by activityViewModels<MessageViewModel> { viewModelFactory }
    val contactListViewModel by viewModels<ContactListViewModel> { viewModelFactory }

    @Inject
    lateinit var dpadSoftKeyMng: SoftKeyManager

    @Inject
    lateinit var menuHandler: ContactListMenuHandler

    @Inject
    lateinit var cuc: CoreFacade

    @Inject
    lateinit var duc: DefaultCalleeUseCase

    @Inject
    lateinit var dpadDevice: DpadDevice

    @Inject
    lateinit var originateCallContacts: ContactSelectionCallController

    /**
     * Set in onCreateView and used by every later callback, so nothing may touch it before the
     * view is created.
     */
    private lateinit var binding: RecyclerRefreshBindingBase
    /**
     * Kept so onDestroyView can cancel the drawer-close focus watcher together with the view.
     */
    private var drawerStateJob: Job? = null
    lateinit var viewAdapter: DpadContactListAdapter
    /**
     * Non-null only while a focus restore is waiting for rows to be attached; cleared as soon as
     * it fires or focus succeeds.
     */
    private var childAttachStateListener: ChildAttachStateListener? = null

    /**
     * Only items in group 1 are handed to the menu handler; any other group returns false so
     * normal menu processing can continue.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        return if (item.groupId == 1) {
            menuHandler.contextMenuSelected(item)
            true
        } else {
            false
        }
    }

    /**
     * Null-safe, so it can be called repeatedly from focus restore, the listener itself and
     * onDestroyView.
     */
    private fun clearChildAttachStateListener() {
        childAttachStateListener?.let {
            binding.list.removeOnChildAttachStateChangeListener(it)
            childAttachStateListener = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = RecyclerRefreshBindingBase.inflate(layoutInflater, container, false)
        return binding.root
    }

    /**
     * Reads pendingContact and makes its row the focused one. Because the adapter uses stable ids,
     * the view holder is looked up by contact id. If that row is not laid out yet, a one-shot
     * attach listener is added and retries once a child attaches. With no pending contact, the
     * adapter focus is cleared to NO_ID.
     */
    fun restoreFocusedItem() {
        val index = viewAdapter.indexOf(contactListViewModel.pendingContact)
        // Syncs the call controller with the restored contact, using a copy so later changes to
        // pendingContact do not alter it.
        originateCallContacts.focusedEntry = contactListViewModel.pendingContact?.copy()
        try {
            // viewLifecycleOwner throws IllegalStateException when there is no view, which the
            // catch below turns into a logged skip.
            viewLifecycleOwner.lifecycleScope.launch {
                // indexOf returns -1 when the contact is not in the adapter; scrolling is skipped
                // then, but focus by id is still tried.
                if (index > -1) {
                    binding.list.scrollToPosition(index)
                }

                if (contactListViewModel.pendingContact == null) {
                    Debugger.w(TAG, "restoreFocusedItem skip requestFocus: focusedContact null")
                    viewAdapter.focusedItemId = RecyclerView.NO_ID
                } else {
                    viewAdapter.focusedItemId = contactListViewModel.pendingContact!!.contactEntry.id.toLong()
                    binding.list.findViewHolderForItemId(contactListViewModel.pendingContact!!.contactEntry.id.toLong())
                        ?.let {
                            clearChildAttachStateListener()
                            Debugger.sv(TAG, "restoreFocusedItem requestFocus=" +
                                it.itemView.requestFocus() + " name=" + contactListViewModel.pendingContact?.contactEntry?.username + " selected=" + contactListViewModel.pendingContact?.selected + " pos=" + index)
                        } ?: run {
                        // Guards against adding a second listener when a restore runs again before
                        // any child has attached.
                        if (childAttachStateListener == null) {
                            val listener = ChildAttachStateListener().also { childAttachStateListener = it }
                            binding.list.addOnChildAttachStateChangeListener(listener)
                        }
                    }
                }
            }
        } catch (e: IllegalStateException) {
            Debugger.w(TAG, "restoreFocusedItem skip: $e")
        }
    }

    inner class ChildAttachStateListener : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(v: View) {
            // Removing the listener before retrying stops every later attach from starting another
            // restore.
            clearChildAttachStateListener()
            restoreFocusedItem()
        }
        override fun onChildViewDetachedFromWindow(v: View) {
        }
    }

    /**
     * Used when focus moves by key or focus event. It updates both the call controller and the
     * stored focus state.
     */
    fun setContactFocus(focusedContact: ChatContactItem?) {
        Debugger.sv(TAG, "setContactFocus name=${focusedContact?.contactEntry?.username}")
        originateCallContacts.focusedEntry = focusedContact?.copy()
        storeFocusedItem(focusedContact)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Undoes onViewCreated's registrations so the drawer job, menu handler, adapter and
        // LiveData no longer call back into a fragment without a view.
        drawerStateJob?.cancel()
        drawerStateJob = null

        clearChildAttachStateListener()

        menuHandler.favoriteObservers.remove(this)

        viewAdapter.apply {
            contextMenuListeners.remove(this@DpadContactFragment)
            contactListeners.remove(this@DpadContactFragment)
            focusListeners.remove(this@DpadContactFragment)
        }

        contactListViewModel.filteredContactList.removeObservers(viewLifecycleOwner)
        messageViewModel.contactsLiveData.removeObservers(viewLifecycleOwner)
        contactListViewModel.contactList.removeObservers(viewLifecycleOwner)

        binding.unbind()
    }

    override fun onRefresh() {
    }

    override fun onShowContactInfo(contact: Entry) {
    }

    /**
     * The filter is reset to all contacts before the info dialog is shown for the contact's id.
     */
    override fun onContactInfo(contact: ChatContactItem) {
        filterContactsByType(FilterType.ALL_CONTACTS)
        dialogFactory.showContactInfoDialog(contact.contactEntry.id)
    }

    /**
     * OK shows a toast and then removes all given entries; Cancel does nothing. The tag identifies
     * the dialog.
     */
    override fun onRemoveContacts(entry: Array<Entry>) {
        dialogFactory.showYesNoDialog(
            getString(R.string.remove_contacts),
            getString(R.string.remove_contacts_dialog_message),
            getString(R.string.ok),
            { context?.showToast(getString(R.string.removing_contacts), Toast.LENGTH_SHORT); contactListViewModel.removeEntries(entry) },
            getString(R.string.cancel),
            {},
            TAG_REMOVE_CONTACT
        )
    }

    /**
     * The toast and the new value both come from the state before the toggle: a favorite contact
     * shows the removing text and is set to non-favorite.
     */
    override fun onFavoriteSet(contact: Entry) {
            Debugger.i(TAG, "setFavorite setting favorite contact as ${contact.username}")
            context?.showToast(
                if (contact.favorite) getString(R.string.removing_favorite)
                else getString(R.string.adding_favorite),
                Toast.LENGTH_SHORT
            )
            contactListViewModel.contactListUseCase.setFavoriteContact(contact, !contact.favorite)
    }

    override fun onShowOnMap(contacts: ArrayList<Entry>) {
    }

    override fun onContactUpdated(contact: Entry) {
    }

    /**
     * A contact whose id is not in the current contact list, or whose list is still null, counts
     * as fast-talk. The list is narrowed to radio or standard contacts to match the clicked entry
     * before the entry is added to the call selection.
     */
    override fun onContactClick(contact: ChatContactItem) {
        val isFastTalkContact = contactListViewModel.contactList.value?.getEntryByUid(contact.contactEntry.id) == null
        filterContactsByType(
            if (hasNetworkType(contact.contactEntry)) FilterType.RADIO_CONTACTS
            else FilterType.STANDARD_CONTACTS
        )
        callViewModel.addSelectedEntry(contact.contactEntry, isFastTalkContact)
    }

    /**
     * Three or more calls switch the soft keys to presence refresh; for example, 3 calls give
     * REFRESH_PRESENCE and 2 give DEFAULT.
     */
    private fun updateSoftKeys() {
        dpadSoftKeyMng.setSoftKeyState(
            if (cuc.callCount >= 3) SoftKeyStates.REFRESH_PRESENCE
            else SoftKeyStates.DEFAULT
        )
    }

    /**
     * A null menu is ignored; a null contact list is passed as an empty one.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu?, contact: Entry, contacts: ArrayList<Entry>?,
    ) {
        menu?.let {
            menuHandler.populateMenu(it, contact, contacts ?: ArrayList())
        }
    }

    /**
     * The contact is stored as a copy in the view model so it outlives this view. A null contact
     * clears the adapter focus to NO_ID.
     */
    fun storeFocusedItem(focusedContact: ChatContactItem?) {
        Debugger.sv(TAG, "storeFocusedItem contactName=${focusedContact?.contactEntry?.username} selected=${focusedContact?.selected} pos=${viewAdapter.indexOf(focusedContact)}")
        contactListViewModel.pendingContact = focusedContact?.copy()
        viewAdapter.focusedItemId = focusedContact?.contactEntry?.id?.toLong() ?: RecyclerView.NO_ID
    }

    /**
     * Focus callback from the adapter. selectedContact is always updated, but the focus is moved
     * only once per pendingFlag, which is consumed on the first non-null entry.
     */
    override fun onEvent(entry: ChatContactItem?) {
        contactListViewModel.selectedContact = entry
        if (entry != null && contactListViewModel.pendingFlag) {
            contactListViewModel.pendingFlag = false
            setContactFocus(entry)
        }
    }

    /**
     * onStart has already restored the focus by this point. This takes the call controller's
     * entry, which restoreFocusedItem just set, back into the stored state.
     */
    override fun onResume() {
        super.onResume()
        storeFocusedItem(originateCallContacts.focusedEntry)
    }

    override fun onStart() {
        super.onStart()
        if (PlatformTunablesHelper.tunables() is SonimXP3P
            || PlatformTunablesHelper.tunables() is SonimXP5P) updateSoftKeys()
        // Runs on every start, so focus comes back after the fragment returns from the background
        // or another screen.
        restoreFocusedItem()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = binding.list

        if (PlatformTunablesHelper.tunables() is SonimXP3P
            || PlatformTunablesHelper.tunables() is SonimXP5P) updateSoftKeys()
        viewLifecycleOwner.lifecycleScope.launch {
            // Keys are collected only while the view is at least STARTED; collection stops on stop
            // and restarts on start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                dpadDevice.keyEventFlow.collect { deviceKey ->
                    Debugger.i(TAG, "processKeyCode keyCode=${deviceKey.keyCode}")
                    when {
                        // Button 2 reloads contacts only on the two Sonim platforms and only while
                        // the soft keys are in the presence-refresh state set by updateSoftKeys.
                        deviceKey.keyCode == dpadDevice.button2KeyCode() -> {
                            if (PlatformTunablesHelper.tunables() is SonimXP3P
                                || PlatformTunablesHelper.tunables() is SonimXP5P)
                                if (dpadSoftKeyMng.stateFlow.value == SoftKeyStates.REFRESH_PRESENCE) {
                                    contactListViewModel.awaitContacts()
                                }
                        }

                        (deviceKey.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                                || deviceKey.keyCode == KeyEvent.KEYCODE_DPAD_UP
                                || deviceKey.keyCode == dpadDevice.centerKeyCode())
                                && recyclerView.hasFocus() -> {
                            Debugger.v(TAG, "dispatchKeyEvent keyCode=${deviceKey.keyEvent?.keyCode}")
                            deviceKey.keyEvent?.let { keyEvent ->
                                when {
                                    keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                                            keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                                            keyEvent.keyCode == dpadDevice.centerKeyCode() -> {
                                        // selectedContact was last set by onEvent, so the contact
                                        // the adapter reported as focused becomes the stored
                                        // focus.
                                        val focusedContact = contactListViewModel.selectedContact
                                        setContactFocus(focusedContact)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        contactListViewModel.onStart()

        val defaultContact = duc.getDefaultCallee() as? Entry
        val recyclerView2 = binding.list
        // The adapter gets the default callee only when getDefaultCallee returns an Entry;
        // otherwise it gets null.
        viewAdapter = DpadContactListAdapter(cuc, defaultContact)

        recyclerView2.setHasFixedSize(true)
        // Stable ids must be enabled before the adapter is attached, because RecyclerView rejects
        // this once the adapter has observers. restoreFocusedItem depends on them for
        // findViewHolderForItemId.
        viewAdapter.setHasStableIds(true)
        recyclerView2.layoutManager = LinearLayoutManager(recyclerView2.context)
        recyclerView2.disableDefaultAnimations()
        // With no item animator, row changes are applied without animation.
        recyclerView2.itemAnimator = null
        recyclerView2.addDividerDecoration()

        recyclerView2.adapter = viewAdapter
        viewAdapter.notifyDataSetChanged()

        // Each time the drawer closes with focus not in this fragment, and while the view still
        // exists, focus goes back to the stored contact.
        drawerStateJob = this@DpadContactFragment.requestFocusAfterDrawerClose(toolbarController) { hasFocus ->
            if (!hasFocus && this@DpadContactFragment.view != null) viewLifecycleOwner.lifecycleScope.launch { restoreFocusedItem() }
        } as Job

        // Swipe refresh is turned off, so contacts are reloaded only by button 2 or a toolbar
        // screen action.
        binding.refreshLayout.isEnabled = false

        menuHandler.setListener(this)
        menuHandler.favoriteObservers.add(this)

        viewAdapter.apply {
            contextMenuListeners.add(this@DpadContactFragment)
            contactListeners.add(this@DpadContactFragment)
            focusListeners.add(this@DpadContactFragment)
        }

        contactListViewModel.filteredContactList.observe(viewLifecycleOwner, FragmentObserver(this, 2))

        Debugger.i(TAG, "collectScreenActions")
        // Launched in the fragment's scope but repeated on the view lifecycle, so collection stops
        // when the view is stopped.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarController.screenActions.collect { screenAction ->
                    Debugger.i(TAG, "screen action click: ${screenAction.name}")
                    // The screen action at ordinal 14 reloads the contacts
                    when (screenAction.ordinal) {
                        14 -> contactListViewModel.awaitContacts()
                        else -> {}
                    }
                }

            }
        }
    }

    /**
     * The compose request is set on the shared message view model before navigating to the compose
     * screen.
     */
    override fun onSendMessage(contacts: ArrayList<Entry>) {
        messageViewModel.setMessagingContacts(ComposeRequest(MessagingDestination.CONTACT_LIST, contacts))
        navigation.navigateTo(ESChatScreen.Compose)
    }

    /**
     * Returns early when the filter is already active. ALL_CONTACTS is always applied once it gets
     * past that check. STANDARD_CONTACTS needs at least one entry that is not an Entry or has a
     * nonzero networkType, and RADIO_CONTACTS needs an Entry with networkType 0. For example,
     * STANDARD_CONTACTS on a list whose entries all have networkType 0 changes nothing.
     */
    fun filterContactsByType(filter: FilterType) {
        Debugger.i(TAG, "filterContactsByType filter contacts by type=$filter")
        if (filter == contactListViewModel.contactListUseCase.filterType) {
            return
        }
        if (when (filter) {
            FilterType.ALL_CONTACTS -> {
                contactListViewModel.contactListUseCase.filterType != FilterType.ALL_CONTACTS
            }

            FilterType.STANDARD_CONTACTS -> {
                contactListViewModel.contactList.value?.entries?.any { it !is Entry || it.networkType != 0 } ?: false
            }

            FilterType.RADIO_CONTACTS -> {
                contactListViewModel.contactList.value?.entries?.any { it is Entry && it.networkType == 0 } ?: false
            }
        }
        ) {
            contactListViewModel.contactListUseCase.filterType = filter
            // The current query text is applied again under the new filter before the list is
            // refreshed.
            contactListViewModel.contactListUseCase.setFilterString(contactListViewModel.queryText.value)
            contactListViewModel.refreshContacts()
        }
    }

    companion object {
        private const val TAG = "DCOF"
        /**
         * Tag passed to the remove-contacts confirmation dialog.
         */
        private const val TAG_REMOVE_CONTACT = "TAG_REMOVE_CONTACT"
    }
}
