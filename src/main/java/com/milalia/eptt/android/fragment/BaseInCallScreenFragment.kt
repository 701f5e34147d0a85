/*
 * Drives the abstract in-call screen: it inflates the shared call layout, and once the view exists
 * it builds the participant list and observes call detail, message events and the screen's own
 * view model. Each call detail value reaches processCallEvent, either replayed in onResume or
 * delivered by the observer. That method records the call once through initCall, colors the status
 * bar and border from the emergency and floor state, builds the talker text and diffs the sorted
 * participants into the adapter. callState and the view model's call fields are filled on the
 * first call seen, and resetCallState clears callState so a later call can be taken. navToCompose
 * reads the recorded call to open messaging for it.
 */
package com.milalia.eptt.android.fragment

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.viewmodel.AudioPathViewModel
import app.audio3.CallInfo
import app.callevent.InCallScreenState
import com.milalia.eptt.android.di.base.ESChatDaggerFragment
import com.milalia.eptt.android.model.UiCallFloorStates
import com.milalia.eptt.android.model.UiCallState
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.optionmenus.CallOptionsMenu
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.CallDetailViewModel
import com.milalia.eptt.android.viewmodel.InCallScreenViewModel
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.dynamite.ContactNameFormatter
import app.binding.CallScreenBaseBinding
import app.diff.ParticipantDiffCallback
import app.layout.AppUtils
import javax.inject.Inject
import app.observers.FragmentObserver
import com.milalia.eptt.android.dpad.incallscreen.DpadInCallScreenFragment
import app.observers.ViewStateProvider
import app.contacts.ParticipantAdapter
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.incall.InCallUiState
import app.compose.MessageCleared
import app.call3.CoreFacade
import app.util.CommonUtils
import util.setVisibleOrGone

/**
 * Base class for the in-call screen layouts, implementing the features
 * they share.
 */
abstract class BaseInCallScreenFragment(private val screenViewState: ViewState) : ESChatDaggerFragment(),
    ViewStateProvider {
    /**
     * Returns the ViewState passed to the constructor unchanged, so each subclass picks its own.
     */
    override fun getViewState(): ViewState = screenViewState

    @Inject
    lateinit var cuc: CoreFacade

    @Inject
    lateinit var optionsMenu: CallOptionsMenu

    @Inject
    lateinit var navigator: ESChatNavigation

    /**
     * Created in onViewCreated; processCallEvent and navToCompose read it, so they must not run
     * before the view is created.
     */
    lateinit var callAdapter: ParticipantAdapter

    /**
     * Scoped to this fragment, so its call fields go away with it, while the message, call detail
     * and audio path models below are scoped to the activity and shared with its other fragments.
     */
    val inCallViewModel: InCallScreenViewModel by viewModels {
        viewModelFactory
    }

    private val messageViewModel: MessageViewModel by activityViewModels {
        viewModelFactory
    }

    val callDetailViewModel: CallDetailViewModel by activityViewModels {
        viewModelFactory
    }

    val audioPathViewModel: AudioPathViewModel by activityViewModels {
        viewModelFactory
    }

    /**
     * Assigned in onCreateView and unbound in onDestroyView; every view access in this class goes
     * through it and must fall between those two calls.
     */
    lateinit var callViewBinding: CallScreenBaseBinding

    /**
     * A flag to keep track of the previous emergency acked state.
     */
    protected var emgAck = false

    /**
     * Stores the active call.
     */
    var callState: CallInfo? = null

    /** The emergency acknowledgement state last observed (observeEmgCallAck), for the call option menu. */
    var emergencyUnacked = false

    /**
     * initCall paints the border only while this is false, and resetCallState does not clear it.
     */
    protected var borderApplied = false

    /**
     * Kept so that a later setUpTalkerView call can stop the animation it started.
     */
    protected var recordingAnimation: AnimationDrawable? = null

    /**
     * Use when the screen is entering an active call state. Mainly used to populate
     * the current call state and observe call events.
     */
    open fun initCall(callInfo: CallInfo?, callScreenState: InCallScreenState?) {
        // Fills the screen view model from the call only while no call is recorded, then paints
        // the border once if a screen state is given.
        Debugger.i("BICSF", "initCall initialized=$borderApplied callScreenState=${callScreenState?.uiCallState}")

        // If callInfo is null, callState stays null and the next call is tried again; a non-null
        // call is kept until resetCallState.
        if (callState == null) {
            callState = callInfo

            callInfo?.let {
                val model = inCallViewModel
                model.call = it
                // A connected call takes the group path: activeCallIndex becomes the group entry
                // id, or -1 when there is no entry. Otherwise the participants' ids are used, and
                // an empty participant list leaves selectedIds as it was.
                if (it.isConnected()) {
                    Debugger.i("ICVM", "getCallType : we are in a group call")
                    model.activeCallIndex = model.call?.getGroupEntry()?.id ?: -1
                    Debugger.i("ICVM", "getCallType: groupId is ${model.activeCallIndex}")
                } else {
                    model.call?.getParticipants()?.takeIf { parts -> parts.isNotEmpty() }?.let { parts ->
                        Debugger.i("ICVM", "getCallType : we are in an adhoc call")
                        model.selectedIds = model.messUsc.getParticipantIds(parts)
                        Debugger.i("ICVM", "getCallType: inCallUserIds size is ${model.selectedIds.size}")
                    }
                }

                // look up the conversation context of the call
                val isGroupCall = model.call?.isConnected() ?: false
                // For a group call with activeCallIndex 5, lastCallId comes from getIdForIndex(5);
                // an adhoc call with no selected ids leaves lastCallId unchanged.
                if (isGroupCall && model.activeCallIndex > -1) {
                    model.lastCallId = model.messUsc.getIdForIndex(model.activeCallIndex)
                    Debugger.i("ICVM", "checkIfCallHasContext : incall contextId for group is ${model.lastCallId}")
                } else if (!isGroupCall && model.selectedIds.isNotEmpty()) {
                    model.lastCallId = model.convThreadUsc.getParticipantsContextId(model.selectedIds)
                    Debugger.i("ICVM", "checkIfCallHasContext : incall contextId for part is ${model.lastCallId}")
                }
                // The third flag is true only when a context id exists and has unread messages;
                // with lastCallId -1 the unread count is never queried. postValue delivers to
                // observers on the main thread later.
                model.uiState.postValue(
                    InCallUiState(
                        false, false,
                        model.lastCallId > -1L &&
                            model.convThreadUsc.getUnreadCount(model.lastCallId) > 0,
                    ),
                )
                Debugger.i("ICVM", " set group Id is ${model.activeCallIndex} ")
            }
        }

        // The border comes from the floor state's drawable id; processCallEvent repaints it on
        // every event anyway.
        if (!borderApplied && callScreenState != null) {
            val backgroundColor = callScreenState.callFloorStates.inCallBorderId
            callViewBinding.rootLayout.background = AppCompatResources.getDrawable(
                callViewBinding.rootLayout.context, backgroundColor
            )

            borderApplied = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        callViewBinding = CallScreenBaseBinding.inflate(inflater, container, false)

        return callViewBinding.root
    }

    fun navToCompose() {
        var isOneToOneCall = false
        // The group-or-adhoc choice reads callState, but the group entry is read from the view
        // model's call; initCall sets both from the same CallInfo.
        if (callState?.isConnected() == true) {
            // we are in a group call
            val grpEntry = inCallViewModel.call?.getGroupEntry()
            // With no group entry, no messaging target is set and isOneToOneCall stays false, yet
            // navigation below still happens.
            if (grpEntry == null) {
                Debugger.i("BICSF", "navToComposeFragment grp entry is null")
            } else {
                Debugger.s("BICSF", " group name is ${grpEntry.name}")
                val targetState = when {
                    cuc.canShowChannels() -> MessagingDestination.GROUP_CHANNEL_LIST
                    else -> MessagingDestination.RECENT_LIST
                }
                isOneToOneCall = messageViewModel.setGroupMessaging(
                    ComposeRequest(
                        targetState, grpEntry,
                    ),
                )
            }
        } else {
            // we are in an adhoc call
            isOneToOneCall = messageViewModel.setAdhocCall(
                callAdapter.participants.toTypedArray(),
            )
        }

        // Small or touchless screens switch to the Compose screen; otherwise the message state is
        // cleared, the options menu rebuilt and the compose state shown beside the call.
        if (uiTunables.isSmallScreenOrNoTouch()) {
            navigator.navigateTo(ESChatScreen.Compose)
        } else {
            messageViewModel.messageClearedFlow.value = MessageCleared
            activity?.invalidateOptionsMenu()
            orientationManager.showState(
                ViewState.ComposeViewState.INSTANCE,
                true,
                isOneToOneCall,
            )
        }
    }

    open fun observeFloorStates() {
        // Bound to the view lifecycle, so the observer ends with the view; subclasses may override
        // this to observe more.
        inCallViewModel.dynamicString.observe(viewLifecycleOwner) { text ->
            Debugger.i("BICSF", "dynamicString.observe.. $text")
            callViewBinding.txtCallStatus.text = text
        }
    }


    override fun onDestroyView() {
        // Runs before unbinding, while viewLifecycleOwner is still available for removeObservers.
        removeCallObservers()

        callViewBinding.unbind()
        super.onDestroyView()
    }

    fun processCallEvent(callScreenState: InCallScreenState) {
        Debugger.i(
            "BICSF",
            "processCallEvent emgActive=${callScreenState.emgActive} ackEmg=${callScreenState.call.isEmergencyActive()} " +
                "floorState=${callScreenState.callFloorStates}",
        )

        val state = UiCallState.InCall
        // True when the call has no active emergency; the status bar turns to the emergency color
        // only when emgActive is true and this is false.
        emgAck = !callScreenState.call.isEmergencyActive()

        // initCall runs first so that a call arriving here is recorded before the views are
        // updated.
        initCall(callScreenState.call, callScreenState)
        setUpInCallStatusBar(callScreenState.emgActive, emgAck)

        when (callScreenState.callFloorStates) {
            UiCallFloorStates.TAKEN -> {
                val prefix = getLocalizedString(callScreenState.callFloorStates.stringId)
                val suffix = callScreenState.floorTaken.let { floorTaken ->
                    if (floorTaken.talkerUserId != -1) {
                        floorTaken.talker.takeUnless { it.isEmpty() } ?: getString(R.string.unknown)
                    } else {
                        // the talker is given as "<name>.<userId>"
                        var talkerUserId = -1
                        // The talker is split on '.' and the last piece is parsed, so "name.42"
                        // gives user id 42. A non-numeric last piece leaves the id at -1. With
                        // no '.', the id stays -1, no participant matches, and the raw talker
                        // string is shown.
                        val talker = floorTaken.talker.split('.')
                        if (talker.size > 1) {
                            talkerUserId = talker.last().toIntOrNull() ?: -1
                        }
                        // A matching participant gives the formatted display name, so "name.42"
                        // with participant 42 shows that contact's name.
                        callScreenState.parts?.find {
                            it.userId == talkerUserId
                        }?.let { ContactNameFormatter.instance.getDisplayName(it) } ?: callScreenState.floorTaken.talker
                    }
                }
                setUpTalkerView(prefix + suffix, callScreenState)
            }
            else -> setUpTalkerView(getLocalizedString(callScreenState.callFloorStates.stringId), callScreenState)
        }

        // Repainted on every event, unlike the one-time paint in initCall, so floor changes show
        // in the border.
        val backgroundColor = callScreenState.callFloorStates.inCallBorderId

        callViewBinding.rootLayout.background = AppCompatResources.getDrawable(
            callViewBinding.rootLayout.context, backgroundColor,
        )

        callScreenState.parts?.takeIf {
            it.isNotEmpty()
        }?.let { parts ->
            synchronized(parts) {
                Debugger.i("ICSA", "getParticipantList: size=${parts.size}")
                // make list of participants editable to sort the data
                val list = ArrayList<Participant>()
                list.addAll(parts)
                val sortedList = callAdapter.sortParticipants(list)
                // The diff is computed against the adapter's current list before that list is
                // replaced, since the callback reads it.
                val diffResult = DiffUtil.calculateDiff(
                    ParticipantDiffCallback(callAdapter.participants, sortedList, callAdapter.session),
                )
                val participants = callAdapter.participants
                // The adapter's own list is emptied and refilled in place, then the diff tells the
                // adapter which rows changed.
                participants.removeAll(participants.toSet())
                participants.addAll(sortedList)
                diffResult.dispatchUpdatesTo(callAdapter)
            }
        } ?: run {
            Debugger.w("BICSF", "processCallEvent null or empty participant list")
            // With no new list to diff against, all rows are dropped and the adapter is told to
            // redraw everything.
            callAdapter.participants.clear()
            callAdapter.notifyDataSetChanged()
        }
    }

    // Removes the observers bound to the view lifecycle.
    open fun removeCallObservers() {
        // Only these two observers are removed here; the others registered on viewLifecycleOwner
        // end when the view lifecycle is destroyed.
        audioPathViewModel.pathsState.removeObservers(viewLifecycleOwner)
        messageViewModel.messageEventFlow.removeObservers(viewLifecycleOwner)
    }

    fun resetCallState() {
        // Clearing callState lets the next initCall record a new call; borderApplied and the view
        // model's fields stay as they are.
        callState = null
        emgAck = false
        callDetailViewModel.setCoreCall(null)
    }

    fun setUpInCallStatusBar(emgCallActive: Boolean, ackEmg: Boolean) {
        Debugger.i(
            "BICSF",
            " setUpInCallStatusBar : emgCallActive " + emgCallActive + "  ackEmg " + ackEmg,
        )

        callViewBinding.run {
            talkerViewLayout.run {
                @ColorInt val backgroundColor: Int
                // Emergency color only for an active, unacknowledged emergency; every other
                // combination gives grey.
                if (emgCallActive && !ackEmg) {
                    backgroundColor = ContextCompat.getColor(context, R.color.emg_color)
                } else {
                    backgroundColor = ContextCompat.getColor(context, R.color.grey)
                }
                setBackgroundColor(backgroundColor)
            }
        }
    }

    val screenTitle: String get() {
        // Uses the call title only when the call manager is ready and a call is recorded;
        // otherwise, or if the title is null, the generic in-call string is returned.
        return if (inCallViewModel.isCallManagerReady() && callState != null) {
            callState?.let {
                AppUtils.getCallTitle(it, requireContext())
            }
        } else {
            null
        } ?: getString(R.string.in_call_screen)
    }

    fun setUpTalkerView(callStatus: String, callScreenState: InCallScreenState) {
        Debugger.s(
            "BICSF",
            "setUpTalkerView text=$callStatus takenTalker=${callScreenState.floorTaken.talker}",
        )
        // check the recording status is enabled or disabled.
        if (inCallViewModel.commonUsc.hasFeature6() && callScreenState.callFloorStates != UiCallFloorStates.IDLE) {
            // The recording dot shows and animates when hasFeature6 is true and the floor is not
            // IDLE; each call sets a fresh drawable and keeps the new reference.
            callViewBinding.imvInCallRecoding.setVisibleOrGone(true)
            callViewBinding.imvInCallRecoding.setBackgroundResource(R.drawable.recording_dot_animation)
            recordingAnimation = callViewBinding.imvInCallRecoding.background as AnimationDrawable
            recordingAnimation?.start()
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the status text does not shift.
            callViewBinding.imvInCallRecoding.visibility = View.INVISIBLE
            recordingAnimation?.stop()
        }
        callViewBinding.txtCallStatus.text = callStatus
    }

    /**
     * Resolves the string through the context while attached, with the "unknown" string as the
     * null fallback.
     */
    fun getLocalizedString(id: Int) = context?.getString(id) ?: getString(R.string.unknown)

    override fun onResume() {
        super.onResume()

        // Replays the current call detail so the screen is right on resume; the LiveData observer
        // can also deliver the same value, and initCall's callState check makes that repeat
        // harmless for the call fields.
        callDetailViewModel.callDetailLiveData.value.let {
            Debugger.i("BICSF", "onResume inCallScreenState=$it")
            // process the current call state
            it?.let { inCallScreenState ->
                processCallEvent(inCallScreenState)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debugger.i("BICSF", " onViewCreated : called at the In Call Screen fragment ")

        // Turns on the view model's message listeners for this screen.
        inCallViewModel.setUpMessageListeners(true)

        // Created before callDetailLiveData is observed, since processCallEvent writes into it.
        callAdapter = ParticipantAdapter(uiTunables, cuc)

        callViewBinding.rvInCallPart.run {
            layoutManager = LinearLayoutManager(context)
            CommonUtils.disableDefaultAnimations(this)
            // With no item animator, diff updates apply without row animations.
            itemAnimator = null
            CommonUtils.addDividerDecoration(this)
            adapter = callAdapter
        }

        // the screen's call state: a call goes on screen, and the end of the screen's own call
        // leaves the screen whichever way the call ended
        val callStateObserver = FragmentObserver(this, if (this is DpadInCallScreenFragment) 3 else 8)
        // Null call detail values are ignored, so the observer never sees null.
        callDetailViewModel.callDetailLiveData.observe(viewLifecycleOwner) { callScreenState ->
            callScreenState?.let {
                callStateObserver.onChanged(it)
            }
        }

        Debugger.i("BICSF", " message had been read")

        // Checks for any unread messages while call is active
        messageViewModel.messageEventFlow.observe(viewLifecycleOwner) { message ->
            if (!message.read) {
                Debugger.s("BICSF", "observe messageFlowData had been show")
                optionsMenu.showMessageIndicator(context)
            } else {
                optionsMenu.removeMessageIndicator()
            }
        }

        // forceMailIcon can only show the indicator here; it never removes it.
        inCallViewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            if (uiState.forceMailIcon) {
                optionsMenu.showMessageIndicator(context)
            }
        }

        // Called last so a subclass override can rely on the adapter and the observers above.
        observeFloorStates()

    }
}
