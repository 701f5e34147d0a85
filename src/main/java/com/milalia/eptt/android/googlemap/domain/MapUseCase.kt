/*
 * Keeps one pin map per map context and fills those pins with user locations, then reports every
 * change to a single MapListener. Contexts fetch locations in different ways: contact and group
 * contexts post request tasks to the core location client, and the results come back through the
 * location event flow. The current-call context is fed by MapSdkObserverUseCase callbacks instead.
 * After each batch of results, a 60000 delay on the timer source calls onExpired, which asks
 * again, so the refresh keeps repeating. During large group calls, PinAger clears each call pin's
 * location once its updates stop arriving. The pins themselves live in the MapContextEnum contexts
 * and are shared with any other code that uses those enums.
 */
package com.milalia.eptt.android.googlemap.domain

import app.call.CallInstance
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.LocationManagerEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.sdklisteners.event.LocationManagerEvent
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.GroupMemberList
import com.milalia.eptt.core.common.List
import com.milalia.eptt.core.common.LocationInfo
import com.milalia.eptt.core.common.NamedLocationInfo
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import app.audio3.AbstractEventBase
import app.audio3.CallInfo
import app.call3.CoreFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import locator.RequestGroupLocationsTask
import locator.RequestLocationsTask
import app.map2.TimeoutHandler
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

/**
 * Runs its coroutines on Dispatchers.Default with no Job in the context. Each launched collector
 * therefore lives until its own Job is cancelled; nothing here cancels them all at once.
 */
class MapUseCase(
	private val pinLocationSource: TimeoutHandler,
	private val mapSdkObserverUseCase: MapSdkObserverUseCase,
	private val commonUseCase: CoreFacade,
	private val contactListUseCase: ContactListUseCase,
	private val locationManagerEventListener: LocationManagerEventListener,
	private val eschatEventListener: ESChatEventListener,
) : TimeoutHandler.Listener, MapSdkObserverUseCase.MapObserver, CoroutineScope {
	/**
	 * Assigned at construction, so every callback that touches pinAger finds it ready.
	 */
	private var pinAger: PinAger = PinAger()
	/**
	 * Every notification below goes through a safe call, so events that arrive while this is null
	 * are dropped. That includes those raised by the loadMapContext call in init, because no
	 * listener can be set before construction ends.
	 */
	var listener: MapListener? = null
	var pending = false
	/**
	 * Holds the collector started by registerSdkListeners, or null while location events are
	 * switched off.
	 */
	private var sdkJob: Job? = null
	/**
	 * Holds the local user id, copied from commonUseCase in loadMapContext. Location results,
	 * syncPins and new-entry creation all use it to leave the local user off the map.
	 */
	var selfId = 0

	var mapContext: MapContextEnum = MapContextEnum.ALL_CONTACTS

	/**
	 * Locks on this instance. The steps run in order: reset the old context's hidden flags, then
	 * report that context as left. onContextEntered is reported only when the context really
	 * changed. For example, switching ALL_CONTACTS to ALL_CONTACTS fires onContextLeft alone. No
	 * locations are requested here.
	 */
	@Synchronized
	fun switchMapContext(context: MapContextEnum) {
		val prior = mapContext
		mapContext = context
		resetPinFlags(prior)
		listener?.onContextLeft(prior)
		val current = mapContext
		if (prior != current)
			listener?.onContextEntered(current)
	}

	/**
	 * Makes every pin of the given context visible again by clearing its hidden flag.
	 */
	fun resetPinFlags(context: MapContextEnum) {
		for (ent in context.context.pins)
			ent.value.hidden = false
	}

	/**
	 * Loads the starting context first. Then it follows configuration events for the life of the
	 * object and starts or stops the location collector to match.
	 */
	init {
		loadMapContext(mapContext)

		launch {
			eschatEventListener.events().collect { event ->
				when (event) {
					is ESChatEvent.SetConfigEvent -> {
						// The comparison with true treats a null configuration, or null feature
						// keys, the same as a false second key: the collector is cancelled.
						if (event.configuration?.featureKeys?.let { it[1] } == true) {
							sdkJob?.cancel()
							sdkJob = registerSdkListeners()
						} else {
							sdkJob?.cancel()
							sdkJob = null
						}
						// Fires in both branches, so the listener hears about every configuration
						// event, whether the collector was started or stopped.
						listener?.onSdkRegistered()
					}

					else -> {}

				}
			}
		}
	}

	/** Implement this to receive events from {@link MapUseCase} */
	interface MapListener {
		fun onRequestPins()
		fun onPinsRefreshed()
		fun onPinUpdated(pin: MapPin?)
		fun onLocationsUpdated(ges: MapContextEnum, locations: Int)
		fun onTalkerUpdated(pin: MapPin?, show: Boolean)
		fun onCallUpdated(call: CallInfo)
		fun onSdkRegistered()
		fun onDetailsChanged(details: Map<MapView.Details, Boolean>)
		fun onGroupSelected()
		fun onGroupCleared(prior: MapContextEnum)
		fun onListDataChanged()
		fun onError(reason: Int, extra: String?)
		fun onChannelChanged(b: Boolean, i: Int)
		fun onChannelStateChanged(b: Boolean, i: Int, b2: Boolean?)
		fun onViewModeChanged(mode: MapView.Mode)
		fun onContextEntered(context: MapContextEnum)
		fun onContextLeft(context: MapContextEnum)
		fun onContextCleared(context: MapContextEnum)
		fun onSdkStateChanged(isPaused: Boolean)
	}

	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Default

	// Undispatched: the collector has joined the flow before the caller asks for locations, whose
	// results would otherwise be lost.
	private fun registerSdkListeners(): Job = launch(start = CoroutineStart.UNDISPATCHED) {
		// Handles results by rebuilding the current context's pins and committing them in one
		// putPins call. It handles errors by passing them on to the listener.
		locationManagerEventListener.eventFlow.collect { event ->
			when (event) {
				is LocationManagerEvent.ResultsEvent -> {
					with(event.locations) {
						Debugger.i("MUC", "results context=$mapContext size=${size}")
						val current = mapContext
						// Reads mapContext once into current, so one batch of results is applied
						// to a single context even if the context is switched while it runs.
						val copy = current.context.pinsSnapshot

						// clear locations before applying the latest results
						for (ent in copy)
							ent.value.run {
								locationInfo = null
								androidLocation = null
							}

						// generate copy of results excluding self
						val contacts = this.filterValues { it?.userId != selfId }.toMutableMap()

						var locs = 0
						for (id in contacts.keys) {
							if (id == null) continue
							// skip invalid contacts
							if (current != MapContextEnum.GROUP) {
								// look for valid id
								val valid = copy[id]?.participant?.let {
									when (it.state) {
										1, 2, 3, 5, 6, 7 -> true
										else -> false
									}
								} ?: false
								// log and skip if not a valid contact
								if (!valid) {
									val name = copy[id]?.participant?.name
									val state = copy[id]?.participant?.state
									Debugger.sv(
										"MUC",
										"results skip unregistered name=$name state=$state"
									)
									continue
								}
							}

							// Updates the pin already held for this id. Otherwise it builds a new
							// one from the named info and stores it in the snapshot under the same
							// id.
							if (copy.containsKey(id))
								copy[id]?.apply {
									locationInfo = MapPin.companion.copyInfo(this@with[id])
									androidLocation = MapPin.companion.toLocation(this@with[id])
								}
							else
								this[id]?.let { info ->
									MapPin.companion.fromNamedInfo(info).apply {
										locationInfo = MapPin.companion.copyInfo(this@with[id])
										androidLocation = MapPin.companion.toLocation(this@with[id])
									}.also { copy[id] = it }
								}

							// Counts only pins that now pass hasValidLocation. That count, not the
							// size of the results, is what onLocationsUpdated receives.
							copy[id]?.run { if (hasValidLocation()) ++locs }
						}

						current.context.putPins(copy, true)

						listener?.onLocationsUpdated(current, locs)

						// Schedules the next onExpired refresh once results are applied. This
						// keeps the request, result, request cycle going.
						startPinRefresh()
					}
				}

				is LocationManagerEvent.LocationErrorEvent -> {
					with(event) {
						Debugger.e("MUC", "error=$error, extra=$extra")
						listener?.onError(error, extra)
					}
				}

				else -> {}
			}
		}
	}

	/**
	 * When show is false, the talker is searched for in the call context. The matching pin gets a
	 * copy of the given participant with isEmergency carried over and is marked as talking; every
	 * other pin is marked as not talking. When show is true, nothing is searched and the listener
	 * receives a null pin.
	 */
	override fun onParticipantChanged(uid: Int, participant: Participant?, show: Boolean) {
		var pin: MapPin? = null
		if (!show) {
			with(MapContextEnum.CURRENT_SELECTED_TX_CALL.context) {
				for (ent in pins) {
					with(ent.value) {
						Debugger.sv(
							"MUC",
							"updateTalkerPin uid=$uid p.uid=${this.participant.userId} name=${this.participant.name} largeGroup=${pinAger.largeGroup}"
						)
						if (this.participant.userId == uid) {
							participant?.also { this.participant = Participant(it).apply { isEmergency = it.isEmergency } }
							talking = true

							pin = this
						} else {
							talking = false
						}
					}
				}
			}
		}

		// When no pin matched a positive uid, a talking pin is created. createPin also places it
		// in the call context map.
		if (uid > 0 && !show) {
			Debugger.sv(
				"MUC",
				"onTalker uid=$uid p.uid=${participant?.userId} found=${pin != null}"
			)
			if (pin == null)
				createPin(uid, participant, null).apply { talking = true }.also { pin = it }
		}

		listener?.onTalkerUpdated(pin, show)
	}

	/**
	 * Builds a participant from the first source available: the given participant, then the
	 * contact list entry for uid, then uid alone. The state is then forced to 2, and
	 * updatePinLocation stores the pin in the call context. If a pin with this uid is already held
	 * there, that held pin gets the location, and the returned object is not the one in the map.
	 */
	fun createPin(uid: Int, participant: Participant?, location: LocationInfo?): MapPin {
		var pin: MapPin? = null
		participant?.let {
			Debugger.sv(
				"MUC",
				"createPin: participant p.uid=${it.userId} loc=${location?.csvString}"
			)
			pin = MapPin().apply {
				this.participant = Participant(it)
					.apply { isEmergency = participant?.isEmergency ?: false }

			}
		}

		if (pin == null) {
			val cle = contactListUseCase.getEntryByUid(uid)
			if (cle != null) {
				Debugger.sv(
					"MUC",
					"createPin: contact uid=${uid} loc=${location?.csvString}"
				)
				pin = MapPin().apply {
					this.participant.userId = cle.id
					this.participant.name = cle.username
					this.participant.firstName = cle.firstName
					this.participant.lastName = cle.lastName
					this.participant.state = cle.presence
				}
			} else {
				// fake a user info from uid
				Debugger.sv(
					"MUC",
					"createPin: only uid=${uid} loc=${location?.csvString}"
				)
				// Only userId is set on this info, so the pin's name is whatever a new
				// NamedLocationInfo holds by default.
				val namedInfo = NamedLocationInfo().apply { userId = uid }
				pin = MapPin().apply {
					this.participant.userId = namedInfo.userId
					this.participant.name = namedInfo.username
					this.participant.state = 0
				}
			}
		}

		return pin!!.apply {
			this.participant.state = 2

			updatePinLocation(this, location)
		}
	}

	/**
	 * Returns an empty map when the service is not bound. Otherwise it holds one skeleton pin,
	 * with no location, for each contact entry that reports hasLocation, keyed by contact id.
	 */
	fun loadContactPins(): ConcurrentHashMap<Int, MapPin> {
		val map = ConcurrentHashMap<Int, MapPin>()

		// fill in skeletons for contact list entries if present
		if (ESChatServiceConnection.bound)
			ESChatServiceConnection.coreManager?.service?.coreManager?.contacts?.entries?.forEach { entry ->
				if (entry is ContactList.Entry && entry.hasLocation)
					map[entry.id] = MapPin().apply {
						participant.apply {
							userId = entry.id
							name = entry.username
							firstName = entry.firstName
							lastName = entry.lastName
							state = entry.presence
						}
					}
			}

		return map
	}

	/**
	 * The pin already held under the same uid is updated in preference to the passed one. The
	 * passed pin is stored only when no pin is held, and the listener then receives whichever pin
	 * is held.
	 */
	private fun updatePinLocation(pin: MapPin, location: LocationInfo?) {
		with(MapContextEnum.CURRENT_SELECTED_TX_CALL.context.pins) {
			// if it's already in this map, update the designated copy
			val dirty = this[pin.participant.userId]?.apply {
				locationInfo = MapPin.companion.copyInfo(location)
				androidLocation = MapPin.companion.toLocation(location)
			} ?: pin.apply {
				locationInfo = MapPin.companion.copyInfo(location)
				androidLocation = MapPin.companion.toLocation(location)
				this@with[participant.userId] = this
			}

			pinAger.run {
				val uid = dirty.participant.userId
				// during large group calls, restart the pin's expiry as each location arrives
				if (largeGroup && ESChatServiceConnection.bound)
					ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
						var task = expiryTasks[uid]
						task?.let { timerScheduler.cancel(it) }
						if (task == null) {
							expiryTasks[uid] = PinExpiry(uid)
							task = expiryTasks[uid]
						}
						task?.let { timerScheduler.postDelayed(it, 10000L) }
					}
			}

			listener?.onPinUpdated(dirty)
		}
	}

	/**
	 * selfId is read before the location listeners start, so results exclude the current
	 * user. Contact pins are put before requestPinLocations because ALL_CONTACTS returns early
	 * when its pins are empty.
	 */
	fun loadMapContext(mapContext: MapContextEnum) {
		// Reports code -1 with no extra before any other step.
		listener?.onError(-1, null)
		this.mapContext = mapContext
		selfId = commonUseCase.userId
		mapSdkObserverUseCase.initState()
		// Routes all MapObserver callbacks from the SDK observer to this instance.
		mapSdkObserverUseCase.mapObserver = this
		if (commonUseCase.configuration?.featureKeys?.let { it[1] } == true)
			sdkJob = registerSdkListeners()
		else {
			sdkJob?.cancel()
			sdkJob = null
		}
		// The call context gets no periodic refresh. Its locations arrive through
		// onLocationUpdate.
		if (this.mapContext != MapContextEnum.CURRENT_SELECTED_TX_CALL)
			startPinRefresh()
		if (this.mapContext == MapContextEnum.ALL_CONTACTS)
			this.mapContext.context.putPins(loadContactPins(), true)
		requestPinLocations(this.mapContext)
	}

	/**
	 * Contexts other than GROUP and the current call return early when they have no pins. Missing
	 * services also return quietly. When no location client exists, LOCATION_MANAGEMENT_FAILURE is
	 * sent to the connection manager callbacks, not to this class's listener.
	 */
	fun requestPinLocations(context: MapContextEnum) {
		Debugger.i(
			"MUC",
			"requestPinLocations mapContext=$context pinSize=${context.context.pins.size} sessionState=${CoreFacade.sessionState(commonUseCase)}"
		)
		if (context.context.pins.isNullOrEmpty() && context != MapContextEnum.GROUP && context != MapContextEnum.CURRENT_SELECTED_TX_CALL)
			return

		when (context) {
			MapContextEnum.ALL_CONTACTS -> {
				if (!ESChatServiceConnection.bound) return
				if (ESChatServiceConnection.coreManager?.service?.coreManager == null) return
				if (!MapContextEnum.ALL_CONTACTS.context.pins.isNullOrEmpty()) {
					Debugger.i("MUC", "requestLocations size=${MapContextEnum.ALL_CONTACTS.context.pins.size}")
					if (ESChatServiceConnection.bound) {
						val locationService =
							ESChatServiceConnection.coreManager?.service?.coreManager ?: return
						val client = locationService.coreSession?.locationClient
						// A null id array is posted here, while CONTACTS posts the ids of its pins
						// explicitly.
						if (client != null) client.queue.post(RequestLocationsTask(client, null))
						else locationService.connectionManager?.managerCallbacks?.onError(ErrorCode.LOCATION_MANAGEMENT_FAILURE, null)
					}
					return
				}
				listener?.onRequestPins()
			}

			MapContextEnum.CONTACTS -> {
				val pins = context.context.pinsSnapshot
				if (pins.isNotEmpty()) {
					if (ESChatServiceConnection.bound) {
						val locationService =
							ESChatServiceConnection.coreManager?.service?.coreManager ?: return
						// Requests locations only for the ids that already have pins in this
						// context.
						val ids = pins.keys.toIntArray()
						val client = locationService.coreSession?.locationClient
						if (client != null) client.queue.post(RequestLocationsTask(client, ids))
						else locationService.connectionManager?.managerCallbacks?.onError(ErrorCode.LOCATION_MANAGEMENT_FAILURE, null)
					}
					return
				}
				listener?.onRequestPins()
			}

			// Posts no request. Instead it finds the current call, taken from the transmit channel
			// when channels are enabled or from the selected call otherwise, pushes its
			// participants and then reports its speaker.
			MapContextEnum.CURRENT_SELECTED_TX_CALL -> {
				val observer = mapSdkObserverUseCase
				var call: CallInfo? = null
				if (observer.channelFeatureEnabled) {
					val channel = observer.channelListUseCase.txChannel
					// Records the transmit channel on the observer, even when it is null.
					observer.currentChannel = channel
					if (channel != null) call = channel.call
				} else {
					call = observer.channelListUseCase.selectedCall
				}
				if (call == null) return
				observer.notifyParticipants(call, false)
				val participant = call.findSpeakingParticipant() ?: return
				val sdkListener = observer.mapObserver ?: return
				val userId = participant.userId
				// The show flag is true when the talker is the local user, so onParticipantChanged
				// then skips the pin search.
				sdkListener.onParticipantChanged(userId, participant, userId == observer.myUserId)
			}

			else -> {
				// Covers GROUP and any other context. A group location request is posted only when
				// a group id above 0 is selected.
				if (context.context.gid > 0) {
					val groupId = context.context.gid
					if (groupId > 0) {
						if (ESChatServiceConnection.bound) {
							val locationService =
								ESChatServiceConnection.coreManager?.service?.coreManager ?: return
							val client = locationService.coreSession?.locationClient
							if (client != null) client.queue.post(RequestGroupLocationsTask(client, groupId))
							else locationService.connectionManager?.managerCallbacks?.onError(ErrorCode.LOCATION_MANAGEMENT_FAILURE, null)
						}
						return
					}
					listener?.onRequestPins()
				}
			}
		}
	}

	/**
	 * Makes this instance the timer source's listener, so that onExpired fires after the 60000
	 * delay. Nothing is scheduled while the service is unbound.
	 */
	fun startPinRefresh() {
		pinLocationSource.listener = this
		if (ESChatServiceConnection.bound)
			ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
				timerScheduler.postDelayed(pinLocationSource.expiryWatcher, 60000L)
			}
	}

	/**
	 * Detaches this instance and cancels the pending watcher, so no further onExpired calls arrive
	 * from it.
	 */
	fun stopPinRefresh() {
		pinLocationSource.listener = null
		if (ESChatServiceConnection.bound)
			ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
				timerScheduler.cancel(pinLocationSource.expiryWatcher)
			}
	}

	override fun onExpired() {
		// no pin requests while the current call is shown
		val context = mapContext
		when {
			context != MapContextEnum.CURRENT_SELECTED_TX_CALL -> requestPinLocations(context)
		}
	}

	/**
	 * callRef must be a CallInstance, because the as cast throws for any other type. The call's
	 * largeGroup flag decides whether updatePinLocation starts expiry tasks.
	 */
	override fun onCallChanged(call: CallInfo) {
		// flag large group calls for per-pin location expiry
		pinAger.also { it.largeGroup = (call.callRef as CallInstance).callData.largeGroup }

		listener?.onCallUpdated(call)
	}

	override fun onHoldChanged(isPaused: Boolean) {
		listener?.onSdkStateChanged(isPaused)
	}

	/**
	 * Cancels every pending expiry task and resets largeGroup before passing the status on.
	 */
	override fun onCallStatus(invite: Boolean, status: Int) {
		pinAger.clearExpiryTasks()
		listener?.onChannelChanged(invite, status)
	}

	/**
	 * Clears expiry tasks in the same way as onCallStatus before passing the state on.
	 */
	override fun onCallStateChanged(invite: Boolean, status: Int, closed: Boolean?) {
		pinAger.clearExpiryTasks()
		listener?.onChannelStateChanged(invite, status, closed)
	}

	/**
	 * Picks its work from the list's runtime type. A contact list syncs both contact contexts, a
	 * group list of type 1 refreshes the selected group, and the selected group's member list
	 * syncs GROUP pins. At most one onListDataChanged is sent, and only when the active context
	 * was one of those touched.
	 */
	override fun onChannelParticipants(l: List) {
		var update = false
		if (l is ContactList) {
			// sync contact context pins against the contact list,
			// discarding any which aren't valid
			MapContextEnum.ALL_CONTACTS.run {
				with(context.pinsSnapshot) {
					// remove orphans
					syncPins(this, l,
						updatePin = { pin: MapPin, cle: List.Entry ->
							updatePinFromContactListEntry(
								pin,
								cle
							)
						},
						createPin = { cle: List.Entry -> createPinFromContactListEntry(cle) }
					)

					// commit changes and notify listeners
					context.putPins(this, true)
				}

				update = mapContext == MapContextEnum.ALL_CONTACTS
			}

			// sync contact context pins against the contact list,
			// discarding any which aren't valid
			MapContextEnum.CONTACTS.run {
				// No createPin is passed, so CONTACTS only updates or removes its pins and never
				// gains new contacts from the list.
				with(context.pinsSnapshot) {
					// remove orphans
					syncPins(this, l,
						updatePin = { pin: MapPin, cle: List.Entry ->
							updatePinFromContactListEntry(
								pin,
								cle
							)
						}
					)

					// commit changes and notify listeners
					context.putPins(this, true)
				}

				update = update || mapContext == MapContextEnum.CONTACTS
			}
		} else if ((l as? GroupList)?.type == 1) {
			// A gid of 0 or below means no group is selected, so the group list is ignored.
			val id = MapContextEnum.GROUP.context.gid
			if (id > 0) {
				val ge = l.getEntryById(id) as? GroupList.Entry
				MapContextEnum.GROUP.also {
					if (ge != null) {
						// refresh the selected group
						it.setGroup(ge, false)
						listener?.onGroupSelected()
					} else {
						// The selected group has left the list, so it is cleared. The listener
						// hears of it only when GROUP is the active context.
						it.setGroup(null)
						if (mapContext == it)
							listener?.onGroupCleared(it)
					}

				}
			}

			update = mapContext == MapContextEnum.GROUP
		} else if (l is GroupMemberList) {
			// sync group context pins against the group member list,
			// discarding any which aren't valid
			if (l.id == MapContextEnum.GROUP.context.gid)
				// Works on context.pins directly rather than on a snapshot, and calls no putPins
				// afterwards.
				MapContextEnum.GROUP.run {
					// remove orphans
					syncPins(context.pins, l,
						updatePin = { pin: MapPin, gme: List.Entry ->
							updatePinFromGroupMemberListEntry(
								pin,
								gme
							)
						},
						createPin = { cle: List.Entry -> createPinFromGroupMemberListEntry(cle) })

					update = update || mapContext == MapContextEnum.GROUP
				}
		}

		if (update) listener?.onListDataChanged()
	}

	/**
	 * A pin whose entry is still in the list is updated and remembered; one with no entry is
	 * removed through the iterator. Contact lists, where type is 0, are matched by id, and group
	 * member lists by userId. Unmatched entries other than the local user get new pins. For
	 * example, pins {1, 2}, list {2, 3} and selfId 3 give: pin 1 removed, pin 2 updated, and 3
	 * skipped.
	 */
	private fun syncPins(
		map: ConcurrentHashMap<Int, MapPin>,
		l: List, updatePin: (MapPin, List.Entry) -> Unit,
		createPin: ((List.Entry) -> MapPin?)? = null
	) {
		with(map.iterator()) {
			// update pins whose entries are still in the source list
			val cles = ArrayList<List.Entry>(l.entryCount)
			forEach {
				val listEntry: List.Entry? = if (l.type == 0) {
					// if contact list
					l.getEntryById(it.value.participant.userId) as? ContactList.Entry
				} else {
					// if group member list
					(l as? GroupMemberList)?.getEntryByUserId(it.value.participant.userId)
				}

				if (listEntry != null) {
					updatePin.invoke(it.value, listEntry)
					cles.add(listEntry)
				} else
					remove()
			}

			// add pins for new entries, excluding the local user
			if (l.entryCount > 0) {
				for (e in l.entries.asList().subtract(cles.toSet())
					.filterNot { if (it is GroupMemberList.Entry) it.userId == selfId else it?.id == selfId }) {
					if (e != null) {
						// A createPin of null, or a lambda that returns null, adds nothing. New
						// group member pins are keyed by userId and contact pins by id.
						createPin?.invoke(l.getEntryById(e.id))
							?.also { map[if (e is GroupMemberList.Entry) e.userId else e.id] = it }
					}
				}
			}
		}

	}

	/**
	 * Returns null for any entry that is not a ContactList.Entry, and syncPins then adds no pin
	 * for it.
	 */
	private fun createPinFromContactListEntry(cle: List.Entry): MapPin? {
		return if (cle is ContactList.Entry)
			MapPin().apply {
				participant.apply {
					userId = cle.id
					name = cle.username
					firstName = cle.firstName
					lastName = cle.lastName
					state = cle.presence
				}
			} else null
	}

	private fun createPinFromGroupMemberListEntry(gme: List.Entry): MapPin? {
		return if (gme is GroupMemberList.Entry)
			MapPin().apply {
				participant.apply {
					userId = gme.userId
					name = gme.username
					firstName = gme.firstName
					lastName = gme.lastName
					state = gme.presence
				}
			} else null
	}

	/**
	 * When the entry has no presence, the state is set to 0 rather than keeping the old value.
	 * Entries that are not ContactList.Entry leave the pin unchanged.
	 */
	private fun updatePinFromContactListEntry(pin: MapPin, cle: List.Entry) {
		if (cle is ContactList.Entry)
			pin.apply {
				Debugger.sv(
					"MUC.MP",
					"updatePin name=${cle.username} has=${cle.hasPresence} pres=${cle.presence}"
				)
				participant.run {
					state = if (cle.hasPresence) cle.presence else 0
					name = cle.username
					firstName = cle.firstName
					lastName = cle.lastName
				}
			}
	}

	/**
	 * Unlike the contact case, the presence is copied without checking for it first.
	 */
	private fun updatePinFromGroupMemberListEntry(pin: MapPin, gme: List.Entry) {
		if (gme is GroupMemberList.Entry)
			pin.apply {
				participant.run {
					state = gme.presence
					name = gme.username
					firstName = gme.firstName
					lastName = gme.lastName
				}
			}
	}

	/**
	 * Sets largeGroup from b. During a large group call the pin list is left alone and PinAger
	 * ages locations instead; otherwise the call pins are made to match members exactly.
	 */
	override fun onParticipantsChanged(b: Boolean, members: ArrayList<Participant>) {
		pinAger.largeGroup = b
		if (!b) {
			with(MapContextEnum.CURRENT_SELECTED_TX_CALL.context) {
				val pins = pinsSnapshot
				// sync call members and map pins
				// remove obsolete pins
				val itr = pins.iterator()
				val foundMembers = ArrayList<Participant>(members.size)
				for (ent in itr) {
					// attempt to find a matching member
					val matchedMember =
						members.find { member -> member.userId == ent.value.participant.userId }

					// remove pins no longer contained in source list
					if (matchedMember == null) itr.remove()
					else {
						// Replaces the participant with a copy and carries isEmergency over
						// explicitly, as every other copy in this class does.
						ent.value.participant = Participant(matchedMember)
							.apply { isEmergency = matchedMember.isEmergency }
						foundMembers.add(matchedMember)
					}
				}

				// add new pins
				if (members.size > 0)
					// Members that no pin matched get fresh pins with no location, keyed by
					// userId.
					for (e in members.toList().subtract(foundMembers.toSet())) {
						pins[e.userId] = MapPin()
							.apply {
								participant = Participant(e)
									.apply { isEmergency = e.isEmergency }
							}
					}

				// commit changes without notifying
				putPins(pins, true)
			}

			listener?.onPinsRefreshed()
		}
	}

	/**
	 * An unknown uid gets a pin built from the contact list, or from the uid alone, since no
	 * participant is passed.
	 */
	override fun onLocationUpdate(uid: Int, location: LocationInfo) {
		// find pin from current map
		Debugger.sv("MUC", "onLocation: uid=$uid loc=${location.csvString}")
		MapContextEnum.CURRENT_SELECTED_TX_CALL.context.pins[uid].let { localPin ->
			// create a new pin if none exists yet
			if (localPin == null) createPin(uid, null, location)
			else updatePinLocation(localPin, location)
		}
	}

	override fun onCallJoined() {}

	override fun onCallEnded() {}

	override fun onCallCleared() {}

	// expires pin locations one by one during large group calls
	private inner class PinAger {
		var largeGroup = false

		// expiry tasks of large call members, cleared one-by-one when they expire
		val expiryTasks = HashMap<Int, AbstractEventBase>()

		inner class PinExpiry(val uid: Int) : AbstractEventBase() {
			// Clears this uid's call pin location. While largeGroup holds, it also cancels and
			// removes its own task, logging a warning when the task is already gone. It always
			// notifies onPinsRefreshed.
			override fun expired() {
				MapContextEnum.CURRENT_SELECTED_TX_CALL.context.pins[uid]?.apply {
					locationInfo = null
					androidLocation = null
				}

				// if a big call, cancel the expiry task for current uid
				if (this@PinAger.largeGroup && ESChatServiceConnection.bound)
					ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
						var removed: AbstractEventBase? = null
						expiryTasks[uid]?.let {
							timerScheduler.cancel(it)
							removed = expiryTasks.remove(uid)
						}
						if (removed == null)
							Debugger.w("MUC", "clear uid=$uid skip")
					}

				listener?.onPinsRefreshed()
			}
		}

		/**
		 * Tasks are cancelled only when the service is bound, but the map is emptied and
		 * largeGroup reset in every case.
		 */
		fun clearExpiryTasks() {
			val itr = expiryTasks.iterator()
			if (ESChatServiceConnection.bound)
				ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
					while (itr.hasNext())
						timerScheduler.cancel(itr.next().value)
				}

			expiryTasks.clear()
			pinAger.largeGroup = false

		}
	}
}
