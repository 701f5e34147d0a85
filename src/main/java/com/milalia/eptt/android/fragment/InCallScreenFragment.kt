/*
 * Runs the in-call screen for the current call and wires it to the options menu, the audio-path
 * button and the call navigator. A back-press callback is created disabled and is switched on by
 * setPttActive(true) in onViewCreated and onResume, and off in onPause and onDestroyView. When
 * enabled, it weighs channel mode and the emergency participants of the call, then either blocks
 * leaving with a toast or calls backOutOfInCallScreen. The options menu is refreshed from
 * optionsMenu whenever call info or floor states change. onViewCreated must run before
 * updateTabState or removeCallObservers, because it fetches the parent-scoped view models they
 * use.
 */
package com.milalia.eptt.android.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.audio3.CallInfo
import app.callevent.InCallScreenState
import javax.inject.Inject
import app.dynamite.ContactNameFormatter
import app.navigation.CallNavigator
import app.navigation.Resettable
import util.setVisibleOrGone
import app.viewmodel.SharedFragmentViewModel
import app.observers.UiEventObserver
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.common.EmergencyMode
import com.milalia.eptt.android.domain.ShowApwMng
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.managers.ViewPagerManager
import com.milalia.eptt.android.util.ext.ShowEmergencyControlEnum
import com.milalia.eptt.android.util.ext.addOnBackPressedCallback
import util.showToast
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.CallViewModel
import com.milalia.eptt.android.viewmodel.PttActivityViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

class InCallScreenFragment : BaseInCallScreenFragment(ViewState.CallDetailViewState.INSTANCE),
    View.OnClickListener, Resettable {

    companion object {
        private const val TAG = "ICSF"
    }
    @Inject
    lateinit var inCallScreenNav: CallNavigator

    @Inject
    lateinit var viewPagerManager: ViewPagerManager

    @Inject
    lateinit var channelLstUsc: ChannelListUseCase

    private val _pttVm by activityViewModels<PttActivityViewModel> { viewModelFactory }

    private val _callViewModel by activityViewModels<CallViewModel> { viewModelFactory }

    /**
     * Starts disabled (false), so it only intercepts back presses between setPttActive(true) and
     * setPttActive(false).
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            val isChan = cuc.canShowChannels()
            val isEme = callState?.isEmergencyActive() ?: false
            // show is null when there is no callState, and a null show falls through to the else
            // branch below, which backs out.
            val show = callState?.let { calli ->
                val configuration = cuc.configuration
                val emyParticipants = calli.getParticipants()?.filter(Participant::isEmergency)
                val emyPartCount = emyParticipants?.size
                // Counts the emergency participants whose userId differs from the configured user
                // id; if getParticipants() returns null, emyPartCount is null and this is 0.
                val selfEmg = emyParticipants?.filter { it.userId != configuration?.userId }?.size ?: 0
                when {
                    (selfEmg == 0 && emyPartCount == 1) || (selfEmg > 0 && selfEmg != emyPartCount) -> {
                        ShowEmergencyControlEnum.CANCEL
                    }
                    (selfEmg > 0 && selfEmg == emyPartCount) -> {
                        ShowEmergencyControlEnum.ACK
                    }
                    else -> ShowEmergencyControlEnum.NONE
                }
            }
            Debugger.i(TAG, "handleOnBackPressed isChan=$isChan isEme=$isEme show=$show ackEmg=$emgAck")
            // In channel mode the focused call (-1) and the core call are cleared before backing
            // out.
            if (isChan) {
                _callViewModel.selectFocusedCall(-1)
                callDetailViewModel.setCoreCall(null)
            }
            // In a non-channel emergency, CANCEL only shows a toast and stays on the screen. ACK
            // also opens the options menu so the acknowledge item can be picked.
            if (!isChan && isEme) {
                when (show) {
                    //block back press while showing toast
                    ShowEmergencyControlEnum.CANCEL -> {
                        context?.showToast(getString(R.string.emergency_call_cancel_menu), Toast.LENGTH_SHORT)
                    }
                    ShowEmergencyControlEnum.ACK -> {
                        context?.showToast(getString(R.string.emergency_call_acknowledge_menu), Toast.LENGTH_SHORT)
                        activity?.openOptionsMenu() ?: Debugger.w(TAG, "openOptionsMenu skip")
                    }
                    else -> {
                        backOutOfInCallScreen()
                    }
                }
            } else {
                backOutOfInCallScreen()
            }
        }
    }

    /**
     * Asks the user to confirm ending the current call.
     */
    override fun onReset() {
        // Confirming ends the call with code 2, the same code the end-call menu item uses.
        dialogFactory.showYesNoDialog(
            title = getString(R.string.end_call),
            message = getString(R.string.end_call_desc),
            yesText = getString(R.string.ok),
            yesListener = { inCallViewModel.endCall(2) },
            noText = getString(R.string.cancel),
            noListener = { },
            dialogTag = "TAG_END_CALL_DIALOG"
        )
    }

    /**
     * Assigned only in onCreateOptionsMenu; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var menu: Menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debugger.i(TAG, "onCreate")
        setHasOptionsMenu(true)

        // Registered once per fragment instance here, while enabling is left to setPttActive.
        activity?.addOnBackPressedCallback(this, backPressCallback) ?: Debugger.w(
            TAG, "regBackPressListener skip"
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Existing items are cleared only under a non-default orientation strategy;
        // onPrepareOptionsMenu adds the call items afterwards.
        if (!orientationManager.isDefaultStrategy) {
            menu.clear()
        }
        this.menu = menu
    }

    /**
     * Both are set only in onViewCreated, and only when a parent fragment exists; without one,
     * later accesses throw.
     */
    lateinit var tabViewModel: TabViewModel
    lateinit var sharedFragVm: SharedFragmentViewModel

    @JvmField
    var viewState2: ViewState? = null

    /**
     * Outside channel mode navToViewState stays CallDetailViewState. The member-screen callback,
     * which is this fragment while its view exists, then gets onReset, so leaving leads to the
     * end-call confirmation dialog.
     */
    fun backOutOfInCallScreen() {
        val nav = inCallScreenNav
        var navToViewState: ViewState = ViewState.CallDetailViewState.INSTANCE
        if (cuc.canShowChannels()) {
            viewState2?.let { navToViewState = it }
        }
        Debugger.i("ICSN", "backOutOfInCallScreen navToViewState=${navToViewState.name} ")
        if (nav.commonUseCase.canShowChannels()) {
            Debugger.i("ICSN", "backOutOfInCallScreen channelMode")
            CallNavigator.navigateToChannelList(nav, true, 1, true, false, 8)
        } else {
            if (navToViewState == ViewState.CallDetailViewState.INSTANCE) {
                nav.memberScreenCallback?.run {
                    onReset()
                } ?: Debugger.i("ICSN", "listener not reg")
            }
        }
    }

    /**
     * The menu and tab title are refreshed only when callInfo is non-null; the base class handles
     * the rest.
     */
    override fun initCall(callInfo: CallInfo?, screenState: InCallScreenState?) {
        Debugger.i(TAG, "initCall initialized=$borderApplied callScreenState=${screenState?.uiCallState}")
        super.initCall(callInfo, screenState)
        if (callInfo != null) {
            setUpCallOptionMenu(callInfo, emgAck)
            updateTabState()
        }
    }

    override fun observeFloorStates() {
        super.observeFloorStates()
        // Rebuilds the menu after floor-state observers are set up, so the menu matches the
        // current call.
        callState?.let { setUpCallOptionMenu(it, emgAck) }
    }

    /**
     * Turns off back handling and clears the navigator's reference to this fragment, so neither
     * can reach a destroyed view.
     */
    override fun onDestroyView() {
        setPttActive(false)
        setUserAtInCallScreen(false)
        // detach click listeners
        callViewBinding.imvInClassicCallMess.setOnClickListener(null)
        callViewBinding.imvAudioPath.setOnClickListener(null)
        inCallScreenNav.memberScreenCallback = null
        removeCallObservers()
        super.onDestroyView()
    }

    /**
     * Removes the observers by viewLifecycleOwner, because onViewCreated registered them with that
     * owner.
     */
    override fun removeCallObservers() {
        super.removeCallObservers()
        with(sharedFragVm) {
            //use view lifecycle for nested fragments
            events.removeObservers(viewLifecycleOwner)
            viewStates.removeObservers(viewLifecycleOwner)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.options_menu_end_call -> {
                // The call ends only when a call exists, but the item is consumed (true) either
                // way.
                if (callState != null) {
                    inCallViewModel.endCall(2)
                    resetCallState()
                    setUserAtInCallScreen(false)
                }
                return true
            }

            R.id.options_menu_block_calls -> {
                dialogFactory.showYesNoDialog(
                    title = getString(R.string.block_calls),
                    message = getString(R.string.confirm_block_calls_from, ContactNameFormatter.getDisplayName(callState?.groupEntry)),
                    yesText = getString(R.string.ok),
                    yesListener = {
                        val model = inCallViewModel
                        val entry = callState?.groupEntry
                        Debugger.i("ICVM", " blockGroupCall : blocking group in call.")
                        model.endCall(10)
                        if (entry != null) {
                            // The call is ended with code 10 first, then the group's DND state is
                            // flipped: a blocked entry becomes unblocked and vice versa.
                            model.commonUsc.setDndState(entry, !entry.blocked)
                            Debugger.i("ICVM", "blockGroupCall: current value of call is ${!entry.blocked}")
                        }
                    },
                    noText = getString(R.string.cancel),
                    noListener = { },
                    dialogTag = "TAG_BLOCK_CALL"
                )

                return true
            }

            R.id.options_menu_messages -> {
                navToCompose()
                true
            }

            R.id.options_menu_ack_emergency -> {
                callState?.let { callInfo ->
                    val model = inCallViewModel
                    // The initiator cancels its own emergency; anyone else acknowledges it.
                    // emergencyAcked records which of the two happened.
                    if (callInfo.emergencyMode == EmergencyMode.INITIATOR) {
                        Debugger.i("ICVM", "ackEmgCall : cancel emy call ")
                        model.callMngUsc.cancelEmergency()
                        model.emergencyAcked.value = false
                    } else {
                        Debugger.i("ICVM", "ackEmgCall : ack emy call ")
                        callInfo.acknowledgeEmergency()
                        model.emergencyAcked.value = true
                    }
                }
                true
            }
            else -> false
        }
    }

    override fun onPause() {
        super.onPause()
        Debugger.i(TAG, " onPause : called at the In Call Screen...")
        val nav = inCallScreenNav
        // Cancels the navigator's pending override-call timer, but only if the service is bound
        // and the whole coreManager chain is non-null.
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { handler ->
                Debugger.i("ICSN", "stopOverrideCallTimer")
                val executor = handler.timerScheduler
                if (executor.hasPending(nav.overrideCallTimer)) {
                    executor.cancel(nav.overrideCallTimer)
                }
            }
        }
        // onResume re-enables the back callback, but userAtInCallScreen is set back to true only
        // in onViewCreated.
        setPttActive(false)
        setUserAtInCallScreen(false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Only adds visible options that are missing, using each option's id as the item id; items
        // already in the menu are left as they are.
        for (menuItem in optionsMenu.visibleOptions) {
            if (menu.findItem(menuItem.id) == null) {
                menu.add(0, menuItem.id, 0, menuItem.title)
            }
        }
    }

    private fun setPttActive(enable: Boolean) {
        backPressCallback.isEnabled = enable
    }

    @Inject
    lateinit var apwMng: ShowApwMng

    fun updateAudioPathIcon() {
        callViewBinding.imvAudioPath.run {
            Debugger.i(TAG, "setAudioPathIconResId")
            // Takes the drawable for whatever audio path audioPathViewModel currently reports.
            setImageResource(audioPathViewModel.getCurrentAudioPathDrawable())
        }
    }

    override fun onResume() {
        super.onResume()
        setPttActive(true)
        updateTabState()
    }

    fun updateTabState() {
        // The parent's tab status text mirrors this screen's title.
        tabViewModel.statusText.value = screenTitle
    }

    fun setUpCallOptionMenu(callInfo: CallInfo, emgAck: Boolean) {
        Debugger.i(TAG, "setUpCallOptionMenu emyCall=${callInfo.isEmergencyActive()} emgAck=$emgAck")
        // always reset menu visibility
        optionsMenu.updateOptions(callInfo, emgAck)
        activity?.invalidateOptionsMenu()
    }

    fun setUserAtInCallScreen(userAtInCall: Boolean) {
        Debugger.i(TAG, " userAtInCallScreen : user at the In Call Screen .. ")
        callDetailViewModel.userAtInCallScreen = userAtInCall
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debugger.i(TAG, " onViewCreated : called at the In Call Screen fragment ")
        parentFragment?.also {
            // Scoped to the parent fragment, so these view models are shared with other children
            // of the same parent.
            tabViewModel = ViewModelProvider(it, viewModelFactory).get(TabViewModel::class.java)
            sharedFragVm = ViewModelProvider(it, viewModelFactory).get(SharedFragmentViewModel::class.java)
        }
        // The message button shows only when the common use case reports the feature ready.
        callViewBinding.imvInClassicCallMess.setVisibleOrGone(inCallViewModel.commonUsc.isFeatureReady())

        //update audio apwIcon
        audioPathViewModel.apply {
            startListening()
            updateAudioPathIcon()
            // Tied to the view lifecycle, so the icon is refreshed on each path change until the
            // view is destroyed.
            pathsState.observe(viewLifecycleOwner, Observer { updateAudioPathIcon() })
        }
        setPttActive(true)

        callViewBinding.imvInClassicCallMess.setOnClickListener(this)
        callViewBinding.imvAudioPath.setOnClickListener(this)

        // Lets the navigator call onReset on this fragment; cleared again in onDestroyView.
        inCallScreenNav.memberScreenCallback = this

        super.observeFloorStates()

        if (callState != null) {
            callState?.run { setUpCallOptionMenu(this, emgAck) }
        }
        // Observed with viewLifecycleOwner, matching the removal in removeCallObservers.
        sharedFragVm.viewStates.observe(viewLifecycleOwner, UiEventObserver(this, 9))
        updateTabState()
        setUserAtInCallScreen(true)
    }

    override fun onClick(view: View) {
        val id = view.id
        when {
            // Only the message and audio-path buttons are handled; clicks on any other view are
            // ignored.
            id == R.id.imvInClassicCallMess -> {
                navToCompose()
            }
            id == R.id.imvAudioPath -> {
                apwMng.onDone()
            }
        }
    }
}
