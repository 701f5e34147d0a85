/*
 * Forwards call, channel and chat events from the SDK listener flows to one MapObserver, filtering
 * and reshaping them for a map view. On construction it reads the user id and configuration from
 * the CoreFacade, then keeps a collector on chat events so that each SetConfigEvent re-applies the
 * configuration and the channel subscription. applyConfiguration starts or cancels three more
 * collectors according to the feature key at index 1, tracking them in jobs and guarding them with
 * listening. While channels are enabled, the transmit channel is tracked through TxChangeListener
 * callbacks, and isCurrentChannel uses it to drop call events from other channels. All collectors
 * run on Dispatchers.Default, so observer callbacks arrive off the main thread.
 */
package com.milalia.eptt.android.googlemap.domain

import app.audio3.CallInfo
import app.call3.CalleeCallController
import app.call3.CoreFacade
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.CallManagerState
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.List
import com.milalia.eptt.core.common.LocationInfo
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class MapSdkObserverUseCase(
    val callManagerUseCase: CalleeCallController,
    val channelListUseCase: ChannelListUseCase,
    val commonUseCase: CoreFacade,
    val eschatEventListener: ESChatEventListener,
    val callManagerEventListener: CallManagerEventListener,
    val callEventListener: CallEventListener
) : ChannelListUseCase.TxChangeListener, CoroutineScope {

    /**
     * Callback surface for the map; its methods are invoked from collectors on
     * Dispatchers.Default, and nothing is reported while mapObserver is null.
     */
    interface MapObserver {
        fun onCallChanged(call: CallInfo)
        fun onCallStatus(end: Boolean, reason: Int)
        fun onHoldChanged(onHold: Boolean)
        fun onCallCleared()
        fun onCallStateChanged(isGroup: Boolean, reason: Int, emergencyAutoRetry: Boolean?)
        fun onChannelParticipants(participants: List)
        fun onParticipantChanged(userId: Int, participant: Participant? = null, loudspeaker: Boolean = false)
        fun onParticipantsChanged(isPrivate: Boolean, participants: ArrayList<Participant>)
        fun onCallEnded()
        fun onCallJoined()
        fun onLocationUpdate(userId: Int, location: LocationInfo)
    }

    /**
     * Read in initState; used to remove the local user from participant lists and as the user
     * reported on a floor grant.
     */
    var myUserId = 0

    var mapObserver: MapObserver? = null
    /**
     * Channel that isCurrentChannel compares against; it is null while the channel feature is off
     * or before any transmit channel is known.
     */
    var currentChannel: ESChatChannel? = null
    var channelFeatureEnabled = false
    /**
     * True while the collectors in jobs are running, so applyConfiguration starts them only once
     * and cancels them only once.
     */
    private var listening = false
    /**
     * Declared before init so it already exists when initState calls applyConfiguration, because
     * property initializers run in declaration order.
     */
    private val jobs = HashSet<Job>()

    /**
     * The context holds no Job, so each launch gets an independent job with no parent; the
     * collectors in jobs must be cancelled one by one rather than through the scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    init {
        // Runs before the collector below starts, so the first configuration and channel
        // subscription come from CoreFacade without waiting for a SetConfigEvent.
        initState()

        // This collector is not added to jobs, so it keeps running after applyConfiguration
        // cancels the others and can restart them when a later configuration arrives.
        launch {
            eschatEventListener.events().collect { event ->
                if (event is ESChatEvent.SetConfigEvent) {
                    applyConfiguration(event.configuration)
                    val configuration = event.configuration
                    // A null configuration turns the channel feature off. Otherwise FK_SHOW_CHANNELS
                    // decides it.
                    channelFeatureEnabled = if (configuration == null) false else configuration.featureKeys[FeatureKey.FK_SHOW_CHANNELS]
                    updateChannelSubscription(channelFeatureEnabled)
                }
            }
        }
    }

    /**
     * Called through txChangeNotifier, and only while updateChannelSubscription has registered
     * this object.
     */
    override fun onTxChange(channel: ESChatChannel?) {
        currentChannel = channel
    }

    fun initState() {
        myUserId = commonUseCase.userId
        updateChannelSubscription(commonUseCase.canShowChannels())
        applyConfiguration(commonUseCase.configuration)
    }

    /**
     * Passes every call while channelFeatureEnabled is false. Otherwise both channels must be
     * non-null with equal entry ids: current id 5 and call channel id 5 pass, while a call with no
     * channel is dropped.
     */
    private fun isCurrentChannel(channel: ESChatChannel?): Boolean {
        return !channelFeatureEnabled || (currentChannel != null && channel != null && (channel.entry.id == currentChannel!!.entry.id))
    }

    /**
     * Does nothing when callInfo.participants is null. With participants 7 and 9 and myUserId 7,
     * the observer receives a list holding only 9.
     */
    fun notifyParticipants(callInfo: CallInfo, checkSelf: Boolean) {
        callInfo.participants?.let { list ->
            if (checkSelf) {
                // The lookup result is not used; participants are reported either way
                list.any { it.userId == myUserId }
            }
            // The local user is filtered out, so the observer receives only the other participants in a new list.
            mapObserver?.onParticipantsChanged(callInfo.isPrivate, ArrayList(list.filter { it.userId != myUserId }))
        }
    }

    private fun applyConfiguration(configuration: Configuration?) {
        // The safe-call chain treats a null configuration or null featureKeys as disabled, which
        // takes the cancel branch below.
        if (configuration?.featureKeys?.get(1) == true) {
            // The listening flag keeps repeated configurations with FK_SHOW_MAP from launching a
            // second set of collectors and delivering each event twice.
            if (!listening) {
                // Collect incoming Chat Events
                jobs.add(launch {
                    eschatEventListener.events().collect { event ->
                        if (event is ESChatEvent.ListDataEvent) {
                            mapObserver?.onChannelParticipants(event.list)
                        }
                    }
                })
                jobs.add(launch {
                    callManagerEventListener.events().collect { event ->
                        if (event is CallManagerEvent.StateChangeEvent) {
                            // Only ACTIVE is reported as on hold; every other state reports not on
                            // hold.
                            mapObserver?.onHoldChanged(event.state == CallManagerState.ACTIVE)
                        } else if (event is CallManagerEvent.NewCallEvent) {
                            // The call's channel comes from findChannelForCall, so a new call on
                            // another channel never reaches the observer while the channel feature
                            // is on.
                            if (isCurrentChannel(channelListUseCase.findChannelForCall(event.call))) {
                                Debugger.i("MSOUC", "call=" + event.call)
                                mapObserver?.onCallChanged(event.call)
                            }
                        } else if (event is CallManagerEvent.AdhocCallCanceled) {
                            mapObserver?.onCallStateChanged(false, event.reason, null)
                        } else if (event is CallManagerEvent.GroupCallCanceledEvent) {
                            mapObserver?.onCallStateChanged(true, event.reason, event.emergencyAutoRetry)
                        } else if (event is CallManagerEvent.EmergencyCallCanceledEvent) {
                            mapObserver?.onCallCleared()
                        }
                    }
                })
                jobs.add(launch {
                    // StateChange events are skipped. The channel check reads
                    // channelListUseCase.txChannel at each event and compares it with
                    // currentChannel.
                    callEventListener.eventFlow.collect { event ->
                        // only process some events for current channel
                        if (isCurrentChannel(channelListUseCase.txChannel) && event !is CallEvent.StateChange) {
                            if (event is CallEvent.Update) {
                                notifyParticipants(event.call, true)
                            } else if (event is CallEvent.CallEndedEvent) {
                                mapObserver?.onCallStatus(event.byMe, event.reason)
                            } else if (event is CallEvent.Location2) {
                                mapObserver?.onLocationUpdate(event.participantUid, event.locationInfo)
                            } else if (event is CallEvent.FloorIdleEvent) {
                                // Floor idle, release and drop each report user id 0 with no
                                // participant and loudspeaker off.
                                mapObserver?.onParticipantChanged(0)
                            } else if (event is CallEvent.FloorGrantEvent) {
                                // A floor grant reports the local user with loudspeaker set and no
                                // participant object.
                                mapObserver?.onParticipantChanged(myUserId, loudspeaker = true)
                            } else if (event is CallEvent.FloorReleasedEvent) {
                                mapObserver?.onParticipantChanged(0)
                            } else if (event is CallEvent.CallDroppedEvent) {
                                mapObserver?.onParticipantChanged(0)
                            } else if (event is CallEvent.FloorTakenEvent) {
                                val part = event.participant
                                mapObserver?.onParticipantChanged(part.userId, part)
                            } else if (event is CallEvent.EmergencyCall) {
                                // Emergency events first report the participants, without the self
                                // check, and then the call outcome.
                                notifyParticipants(event.call, false)
                                mapObserver?.onCallEnded()
                            } else if (event is CallEvent.EmergencyEscalate) {
                                notifyParticipants(event.call, false)
                                mapObserver?.onCallJoined()
                            } else if (event is CallEvent.EmergencyError || event is CallEvent.EmergencyCancel) {
                                notifyParticipants(event.call, false)
                                mapObserver?.onCallCleared()
                            }
                        }
                    }
                })
                // Set only after all three collectors have been launched.
                listening = true
            }
        } else {
            // Reached when the key is off or the configuration is null. It cancels every collector
            // and empties the set, so a later enabling configuration launches fresh ones.
            if (listening) {
                for (job in jobs) {
                    job.cancel()
                }
                jobs.clear()
                listening = false
            }
        }
    }

    private fun updateChannelSubscription(enable: Boolean) {
        if (enable) {
            // Seeds currentChannel from the current transmit channel so isCurrentChannel works
            // before the first onTxChange arrives.
            currentChannel = channelListUseCase.txChannel
            channelListUseCase.txChangeNotifier.add(this)
        } else {
            // Clearing currentChannel and unregistering stops the tracking; with the feature off,
            // isCurrentChannel ignores the channel anyway.
            currentChannel = null
            channelListUseCase.txChangeNotifier.remove(this)
        }
    }
}
