/*
 * Runs one of several deferred actions chosen by the integer task id set at construction, casting
 * its two untyped operands to whatever that action needs. The actions are: reporting a registered
 * BLE button, rebuilding a tab pager from a fragment configuration, running a service's looper
 * thread, forwarding a member removal or a key message to a listener, and setting up a newly
 * created call. Call setup wraps the call in a CallInfo with its own event dispatcher and replays
 * the call's current state into it. It then registers the call as active, offers it to listeners,
 * and selects it. Finally it configures audio and ringing and broadcasts the start. Pairing a task
 * id with the wrong operand types fails with a ClassCastException when run.
 */
package app.call2;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.viewpager2.widget.ViewPager2;

import com.glocom.AndroidSDK.CSRControl;
import com.milalia.eptt.core.common.CallState;
import com.milalia.eptt.core.common.FeatureKey;
import com.polidea.rxandroidble2.RxBleDevice;
import com.milalia.eptt.android.common.EmergencyMode;
import com.milalia.eptt.android.common.tunable.platforms.ThalesLink;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.android.service.PttButtonStateMachine;
import com.milalia.eptt.android.util.AppMode;
import com.milalia.eptt.android.util.TabMode;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FloorState;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.navigation.FragmentItem;
import app.kotlin.UnitObject;
import app.listener.ListenerContracts;
import app.call.CallInstance;
import app.calltask.CallSession;
import app.audio.AudioPlayer;
import app.audio.VoiceAudioController;
import app.audio3.Broadcaster;
import app.audio3.CallEventDispatcher;
import app.audio3.CallInfo;
import app.audio3.CallListenerAdapter;
import app.audio3.ListenerSet;
import app.audio3.MessageListener;
import app.layout.AppUtils;
import app.navigation.TabFragmentAdapter;
import app.privaren.KeyEventMetaData;
import app.swipe.ViewPagerState;
import app.util.CommonUtils;
import app.orientation.ViewController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runnable that performs one of several deferred tasks, selected by {@link #taskId}.
 */
public final class CallDispatchTask implements Runnable {

	/** Selects the task that run() performs **/
	public final int taskId;
	/** First operand of the task **/
	public final Object target;
	/** Second operand of the task **/
	public final Object argument;
	// Constructor
	public CallDispatchTask(Object t, Object a, int taskId) {
		this.taskId = taskId;
		this.target = t; this.argument = a;
	}


	@Override
	public void run() {
		// Any id other than 1 to 5 falls to the default branch, which treats the operands as a
		// MessageListener and a KeyEventMetaData.
		switch (taskId) {
			case 1: { // BLE device registered
				final RxBleDevice device = (RxBleDevice) target; final PTTButtonSettingFragment fragment = (PTTButtonSettingFragment) argument;
				Debugger.s("BLEPREF", "onRegistered device=" + device.getName());
				// The name is read again for the null check. A device without a name shows no
				// message, although the log line above still prints "null".
				final String deviceName = device.getName();
				if (deviceName != null) {
					fragment.showMessage(deviceName, 0);
				} break;
			}
			case 2: { // apply the fragment configuration to the tabs
				final TabFragment target = (TabFragment) this.target; final ViewPagerState argument = (ViewPagerState) this.argument;
				// The hint to configure fragments is visible only when the configuration is null
				// or empty, and the same condition resets the status title to the app name.
				CommonUtils.setVisible(target.getTabBinder().txtConfigureFrags,
						argument.fragmentConfig == null || argument.fragmentConfig.isEmpty());
				if (argument.fragmentConfig == null || argument.fragmentConfig.isEmpty()) {
					// Any exception while setting the status text is caught and only logged as a
					// warning, so the rest of the rebuild still runs.
					try {
						target.getTabViewModel().getStatusText().setValue(target.getString(R.string.app_name));
					} catch (Exception e) {
						Debugger.w("TABFRG", "Skip handleFragmentConfig tabTitleEvent " + e);
					}
				}
				if (argument.fragmentConfig != null) for (Map.Entry<Integer, FragmentItem> entry : argument.fragmentConfig.entrySet()){
					Debugger.i("FRAGCONFIG", new StringBuilder("fragment=")
							.append(entry.getValue().fragmentType).append(" configChange=").append(argument.configChange)
							.append(" fragmentConfigSize=").append(argument.fragmentConfig.size()).append(" currentPosition=")
							.append(argument.currentPosition).append(" defaultTab=").append(argument.defaultTab).toString());
				}
				ViewPager2 viewPager = target.getViewPager2();
				// Setting the adapter to null before setting it again makes ViewPager2 drop its
				// current pages and bind them afresh from the adapter.
				viewPager.setAdapter(null);
				viewPager.setAdapter(target.getViewPagerAdapter());
				// unitObject only records whether the adapter branch ran; it stays null when there
				// is no adapter, so the warning below fires.
				UnitObject unitObject = null;
				TabFragmentAdapter adapter = target.getViewPagerAdapter();
				if (adapter != null) {
					Map<Integer, FragmentItem> fragmentConfig = argument.fragmentConfig;
					Debugger.i("VPA", "setFragmentConfig fragConfigSize=" + (fragmentConfig != null ? fragmentConfig.size() : 0));
					ConcurrentHashMap<Integer, FragmentItem> adapterConfig = adapter.fragmentConfig;
					// The adapter's own map is cleared and refilled rather than replaced, so a
					// null configuration leaves the adapter empty; refresh() then applies the new
					// contents.
					adapterConfig.clear();
					if (fragmentConfig != null) {
						adapterConfig.putAll(fragmentConfig);
					}
					adapter.refresh();
					unitObject = UnitObject.INSTANCE;
				}
				if (unitObject == null) {
					Debugger.w("TABFRG", "handleFragmentConfig null vpAdapter");
				}
				// Falls back to the default tab when there is no current position
				ViewPager2 activePager = target.getViewPager2();
				// For example, currentPosition -1 with defaultTab 2 selects tab 2, while
				// currentPosition 0 selects tab 0 whatever defaultTab is.
				final int activeTab = argument.currentPosition == -1 ? argument.defaultTab : argument.currentPosition;
				// Passing false jumps to the tab without the smooth-scroll animation.
				activePager.setCurrentItem(activeTab, false);
				Debugger.i("ACTIVETAB", "activeTab=" + activeTab + " inCall=" + target.getCallMng().hasActiveCall()
						+ " appMode=" + (target.getCommonUseCase().canShowChannels() ? AppMode.CHANNEL : AppMode.CLASSIC)
						+ " tabMode=" + ((target.getCommonUseCase().getDefaultFeatureValue() != 5) ? TabMode.DEFAULT : TabMode.CURRENT));
				ViewController.ViewControllerDefaultImpls.showStateDefault(target.getOrientationManager(), null, false, false, 6, null);
				break;
			}
			case 3: { // message loop thread of the service
				final CoreServiceManager target = (CoreServiceManager) this.target; final Object argument = this.argument;
				Log.i("ESCMan", "Start");
				// The lock on argument lets a thread waiting on that same object wake once the
				// looper and handler are published; both are assigned inside the block before
				// notifyAll.
				synchronized (argument) {
					Looper.prepare();
					target.looper = Looper.myLooper();
					target.handler = new Handler(target.looper);
					argument.notifyAll();
				}
				// Blocks until the looper quits
				Looper.loop();
				// After loop() returns, the handler and looper are cleared so users of the manager
				// see null instead of a stopped looper.
				target.handler = null;
				target.looper = null;
				Log.i("ESCMan", "Exit");
				break;
			}
			case 5: { // create a call
				createCall();
				break;
			}
			case 4: {
				((CallListenerAdapter) target).onMemberRemoved((CallInfo) argument);
				break;
			}
			default: {
				((MessageListener) target).onMessage((KeyEventMetaData) argument);
			}
		}
	}

	private void createCall() {

		final CallStateHandler amr = (CallStateHandler) target; final ListenerContracts ccb = (ListenerContracts) argument;
		Configuration configuration = amr.service.getConfiguration();
		// Without a configuration the priority defaults to 3; the value is only logged.
		int callPriority = configuration != null ? configuration.callPriority.use : 3;
		try {
			TelephonyManager telephony = (TelephonyManager) amr.context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing TelephonyManager is treated as an idle phone, and any exception in this
			// block is caught below, so setup always continues.
			int phoneCallState = TelephonyManager.CALL_STATE_IDLE;
			if(telephony != null)
				phoneCallState = telephony.getCallState();
			Debugger.i("CMO", "callPriority=" + callPriority + ", phoneCallState=" + phoneCallState);
			if(phoneCallState != TelephonyManager.CALL_STATE_IDLE && ((CallInstance) ccb).isEmergency()) {
				Debugger.i("CMO", "In initiated emergency call. Ending voice call");
			}
		}
		catch(Exception e) {
			Debugger.e("CMO", "ERROR: could not connect to telephony subsystem");
			Debugger.e("CMO", "Exception object: " + e);
		}

		Debugger.i("CMO", "createESChatCall");
		ESChatCallManager callManager = amr.callManager;
		// The dispatcher runs on the service looper and is stored as the pending call, so call
		// events reach callInfo through it.
		CallInfo callInfo = new CallInfo(callManager, ccb);
		CallEventDispatcher cec = new CallEventDispatcher(callInfo, callManager, callManager.service.looper);
		callInfo.pendingCall = cec;
		CallInstance cci = (CallInstance) ccb;
		synchronized (cci) {
			// Under the call's lock the dispatcher becomes the call's listener and then receives a
			// replay of the state already reached (call state, emergency, floor), so a call that
			// is already past IDLE starts the dispatcher in step.
			cci.eventListener = cec;

			int callState = cci.callState;
			if(callState != CallState.IDLE) {
				cec.notifyObservers(callState);
			}

			if(cci.isEmergencyActive()) {
				cci.logEmergencyCall();
				cec.emergencyStart();
			}
			// GRANTED replays the grant with this client's index; TAKEN replays only when a
			// current talker is known.
			int callProc = cci.callProc.position;
			if(callProc == FloorState.GRANTED) {
				cec.granted(cci.callData.myIndex);
			}
			else if(callProc == FloorState.TAKEN) {
				Participant speaker = cci.currentTalker;
				if(speaker != null) {
					cec.floorTaken(speaker, cci.currentTalkerEmergency);
				}
			}
		}
		// A CallInfo already present is not added again; the second attempt only logs.
		synchronized (callManager.activeCalls) {
			if(!callManager.activeCalls.contains(callInfo)) {
				callManager.activeCalls.add(callInfo);
			}
			else {
				Debugger.w("ESCCallMan", "already had call index=" + callInfo.getCallId() + " in activeCalls");
			}
		}

		ListenerSet<CallListenerAdapter> observers = amr.observers;
		CallListenerAdapter[] listeners;
		// Listeners are copied under the lock and called afterwards, so the callbacks run without
		// holding the observers lock.
		synchronized(observers) {
			listeners = observers.toList().toArray(new CallListenerAdapter[0]);
		}

		AppUtils.logListenerCount(AppUtils.prefixed("deliver to "), listeners.length, "CMO");
		boolean callHandled = false;
		// Every listener is asked even after one accepts, and any single acceptance marks the call
		// handled.
		for(CallListenerAdapter listener : listeners) {
			if(listener.shouldAccept(callInfo)) {
				Debugger.i("CMO", "call handled");
				callHandled = true;
			}
		}

		// With no accepting listener, call type 1 always launches the UI. Otherwise the
		// configuration decides: an emergency uses the wakeLock flag of the initiator or receiver
		// sound profile (chosen by isAdhocCall), and any other call uses
		// foregroundAppOnIncomingCall. Without a configuration the UI is not launched.
		if(!callHandled) {
			boolean defaultAction = false;
			if(cci.getCallType() == 1) {
				defaultAction = true;
			}
			else if(configuration != null) {
				if(cci.isEmergencyActive()) {
					if(cci.isAdhocCall()) {
						defaultAction = configuration.emergencyInitiatorSoundProfile.wakeLock.use;
					}
					else {
						defaultAction = configuration.emergencyReceiverSoundProfile.wakeLock.use;
					}
				}
				else {
					defaultAction = configuration.foregroundAppOnIncomingCall.use;
				}
			}
			AppUtils.logFlag("call not handled: launchUi?", defaultAction, "CMO");
			if(defaultAction) {
				amr.launchUi(cci.isEmergencyActive(), -1);
			}
		}

		// Set up the call: emergency mode, call selection and audio
		ESChatCallManager manager = amr.callManager;
		EmergencyMode amrMode = EmergencyMode.AMR;
		int callId = callInfo.getCallId();
		ListenerContracts contract = callInfo.callRef;
		boolean isMO = callInfo.isMobileOriginated();
		CallInstance callContract = (CallInstance) contract;
		boolean isEmergency = callContract.isEmergencyActive();
		Debugger.i("ESCCallMan",
				"setupCall isMO=" + isMO + ", isEmergency=" + isEmergency + ", inAmrEmergnecy=" + manager.amrEmergencyMode + ", dtnac=" + manager.amrPendingDelivery
				+ ", bufferModeGid=" + manager.deliveryCallIndex + ", cc=" + callInfo);
		// A call gets an emergency mode when it is itself an emergency. During an AMR emergency it
		// also gets one when FK_SHOW_CHANNELS is absent or off, when it is a non-group call with
		// dtnac set, or when it is a group call on the buffer-mode group.
		if(isEmergency || manager.amrEmergencyMode && (manager.getConfiguration() == null || !manager.getConfiguration().featureKeys[FeatureKey.FK_SHOW_CHANNELS]
				|| manager.amrPendingDelivery && !callInfo.isGroup() || callInfo.isGroup() && callInfo.getGroupId() == manager.deliveryCallIndex)) {
			// An active AMR emergency makes this call the emergency call with mode AMR. Otherwise
			// a call this client initiated becomes the emergency call as INITIATOR. Any other call
			// becomes RECEIVER without replacing emergencyCall.
			boolean initiatedEmergency = callContract.isEmergency();
			CommonUtils.logWith(AppUtils.prefixed("inAmrEmergency=").append(manager.amrEmergencyMode).append(", isEmergency=").append(isEmergency)
					.append(", isInitiatedEmergency=").append(initiatedEmergency).append(", ec=").append(manager.emergencyCall)
					.append(", bufferModeGid=").append(manager.deliveryCallIndex).append(", dtnac="), manager.amrPendingDelivery, "ESCCallMan");
			if(manager.amrEmergencyMode) {
				manager.emergencyCall = callInfo;
				callInfo.emergencyMode = amrMode;
			}
			else if(initiatedEmergency) {
				manager.emergencyCall = callInfo;
				callInfo.emergencyMode = EmergencyMode.INITIATOR;
			}
			else {
				callInfo.emergencyMode = EmergencyMode.RECEIVER;
			}
		}
		// While another call is selected and FK_SINGLE_CHANNEL_ISOLATION is off, the new call is not selected,
		// unless it is the AMR emergency call. It is still picked for receive when it is the only
		// active call.
		if(manager.selectedTxCall != null && !(manager.getConfiguration() != null && manager.getConfiguration().featureKeys[FeatureKey.FK_SINGLE_CHANNEL_ISOLATION])
				&& (!manager.amrEmergencyMode || manager.emergencyCall != callInfo)) {
			if(manager.activeCalls.size() == 1) {
				Debugger.i("ESCCallMan", "First call hack. Select for RX");
				manager.setSelectedRxCall(callInfo, false);
			}
		}
		else {
			// Otherwise the new call becomes both the transmit and the receive selection: for
			// example the first call when nothing is selected yet, or any call when single-channel
			// isolation is on.
			manager.setSelectedTxCall(callInfo);
			manager.setSelectedRxCall(callInfo, false);
		}
		// The audio emergency mode is set first because the quality choice below reads it back.
		manager.audio.setEmergencyMode(callInfo.emergencyMode);
		VoiceAudioController audio = manager.audio;
		// startAudio is read before this call is marked in callActive, so the headset, SCO and
		// vocoder setup runs only when no call was active beforehand.
		boolean startAudio = !audio.isAnyCallActive();
		int vocoderQuality;
		if(audio.emergencyMode == amrMode) {
			vocoderQuality = audio.getCodecQuality();
		}
		else {
			vocoderQuality = VoiceAudioController.QUALITY_TABLE[audio.qualityIndex];
		}
		Debugger.i("Audio", "callStart[" + callId + "] using vocoderQuality: " + vocoderQuality);
		// callActive is indexed by call id, so the id must lie within the array's bounds.
		audio.callActive[callId] = true;
		audio.setEndlessAlert(false, false);
		if(startAudio) {
			if(audio.tunables instanceof ThalesLink) {
				CSRControl.cvc_on();
				CSRControl.offHook();
			}
			audio.setupBtSco();
			// When alwaysUseNarrowbandVocoder is set, the vocoder quality, the narrowband flags
			// and Bluetooth always-on are all left unchanged.
			if(!audio.tunables.alwaysUseNarrowbandVocoder) {
				audio.vocoder.setQuality(vocoderQuality);
				// Quality 11 is the narrowband vocoder: player and recorder follow it.
				audio.playerCap.setNarrowband(vocoderQuality == 11);
				audio.recorder.setNarrowband(vocoderQuality == 11);
				audio.startBluetoothAlwaysOnIfNeeded(false);
			}
		}
		// The player for the call's voice starts now, and keeps running if it should.
		audio.playerCap.setContinuous(audio.shouldPlayerBeContinuouslyPlaying());
		audio.startPlayerIfNeeded(audio.playerCap);
		// Incoming calls ring unless they are re-invites. The reinvite flag is read under the
		// instance lock, and a null callData counts as no re-invite.
		if(!isMO) {
			CallInstance instance = (CallInstance) callInfo.callRef;
			boolean reInvite;
			synchronized(instance) {
				CallSession callData = instance.callData;
				reInvite = callData != null && callData.reinvite;
			}
			if(!reInvite) {
				// Call type 1 uses the endless alert instead of a single ring tone.
				if(callInfo.getCallType() == 1) {
					manager.audio.setEndlessAlert(true, true);
				}
				else {
					EmergencyMode emergencyMode = callInfo.emergencyMode;
					// The AMR and AMR_DELIVERED modes play neither a ring nor a ready tone; they
					// only log.
					if(emergencyMode != amrMode && emergencyMode != EmergencyMode.AMR_DELIVERED) {
						VoiceAudioController ringAudio = manager.audio;
						int ringerMode = ringAudio.audioManager.getRingerMode();
						Configuration.SoundProfile profile = ringAudio.getSoundProfile();
						byte[] tone;
						boolean vibrate;
						boolean ring;
						// Emergency calls follow the sound profile whatever the ringer mode and
						// use tone9. Other calls ring only in normal ringer mode (2) with
						// ringOnIncomingCall. They vibrate in mode 2 with vibrateOnIncomingCall,
						// or in vibrate mode (1). They use tone13 when playerNap is narrowband.
						if(isEmergency) {
							ring = profile.ringOnIncomingCall.use;
							vibrate = profile.vibrateOnIncomingCall.use;
							tone = ringAudio.tone9;
						}
						else {
							ring = ringerMode == 2 && profile.ringOnIncomingCall.use;
							vibrate = ringerMode == 2 && profile.vibrateOnIncomingCall.use || ringerMode == 1;
							AudioPlayer player = ringAudio.playerNap;
							tone = player != null && player.narrowband ? ringAudio.tone13 : ringAudio.alertTone;
						}
						boolean played;
						// A non-emergency ring is skipped when this call is not the selected
						// receive call or remote playback is running, for example call 3 arriving
						// while selectedCallRx is 1.
						if(ring && !isEmergency && (callId != ringAudio.selectedCallRx || ringAudio.remoteCallPlaying)) {
							CommonUtils.logWith(AppUtils.prefixedWithIndex("playCallStart[", callId, "]: another call is playing, skip. selectedCallRx=")
									.append(ringAudio.selectedCallRx).append(", recordedCallPlayback="), ringAudio.remoteCallPlaying, "Audio");
							played = false;
						}
						else {
							CommonUtils.logWith(new StringBuilder("playCallStart[").append(callId).append("]: rm=").append(ringerMode)
									.append(", play=").append(ring).append(", vib=").append(vibrate).append(", emer="), isEmergency, "Audio");
							if(vibrate) {
								// Vibration lasts 2000 ms and happens even when no tone is played.
								ringAudio.vibrator.vibrate(2000L);
							}
							AudioPlayer player = ringAudio.playerNap;
							// played is true only if playTone reports success; a null player or
							// tone, or ring being false, leaves it false.
							if(player != null && tone != null && ring) {
								ringAudio.startPlayerIfNeeded(player);
								played = player.playTone(tone, profile.ringGain.use, false);
							}
							else {
								played = false;
							}
						}
						// When no ring tone played, a pending ready tone plays instead, and the
						// flag is cleared first so it plays only once.
						if(!played && manager.readyTonePending) {
							Debugger.i("ESCCallMan", "doReadyTone");
							manager.readyTonePending = false;
							manager.audio.playReadyTone();
						}
					}
					else {
						Debugger.i("ESCCallMan",
								AppUtils.prefixed("createESChatCall: AMR emergency: ").append(manager.emergencyCall).append(", ").append(callInfo.emergencyMode)
								.append(", ").append(callId).toString());
					}
				}
			}
			else {
				Debugger.i("ESCCallMan", "This is a re-invite call. Don't ring");
			}
		}
		else {
			boolean selectedCall = false;
			// Outgoing calls play any pending ready tone straight away.
			if(manager.readyTonePending) {
				Debugger.i("ESCCallMan", "doReadyTone");
				manager.readyTonePending = false;
				manager.audio.playReadyTone();
			}
			// In selection state 1 the state machine is marked active only if this call is the one
			// found at its selected index, and the call is selected for receive either way.
			if(manager.selectionState.state == 1) {
				Debugger.i("ESCCallMan", "createESChatCall MO floorRequest");
				PttButtonStateMachine stateMachine = manager.selectionState;
				if(callInfo == stateMachine.callManager.findCallByIndex(stateMachine.selectedCallIndex)) {
					selectedCall = true;
				}
				AppUtils.logFlag("floorRequest, isSelectedCall=", selectedCall, "PTTBSM");
				if(selectedCall) {
					stateMachine.active = true;
				}
				callInfo.selectForReceive();
			}
		}
		// Both the start broadcast and the notification are skipped when the service holds no
		// ESChatService.
		ESChatService chatService = manager.service.service;
		if(chatService != null) {
			Broadcaster broadcaster = chatService.serviceHelper;
			Bundle bundle = new Bundle();
			// The CALL_ID extra carries the value of getPriority(). GID is added only for group
			// calls, and INITIATOR_ID only when an originator is known.
			bundle.putInt("com.milalia.eptt.android.CALL_ID", callInfo.getPriority());
			bundle.putBoolean("com.milalia.eptt.android.IS_GROUP", callInfo.isGroup());
			if(callInfo.isGroup()) {
				bundle.putInt("com.milalia.eptt.android.GID", callInfo.getGroupId());
			}
			bundle.putBoolean("com.milalia.eptt.android.IS_EMERGENCY", callInfo.isEmergencyActive());
			Participant initiator = callInfo.getOriginator();
			if(initiator != null) {
				bundle.putInt("com.milalia.eptt.android.INITIATOR_ID", initiator.userId);
			}
			broadcaster.sendIntent("com.milalia.eptt.android.CALL_START", bundle);
			if(chatService.serviceNotification != null) {
				Participant talker = callInfo.findSpeakingParticipant();
				// Group calls are shown as GROUP and calls with exactly two participants as
				// PRIVATE; anything else, including a null participant list, is ADHOC.
				ESChatServiceNotification.CallType type = callInfo.isGroup() ? ESChatServiceNotification.CallType.GROUP
						: callInfo.getParticipants() != null && callInfo.getParticipants().length == 2 ? ESChatServiceNotification.CallType.PRIVATE
						: ESChatServiceNotification.CallType.ADHOC;
				chatService.serviceNotification.startPttCall(callInfo.getCallId(), type, callInfo.getTitle(), callInfo.getGroupId(),
						talker != null ? talker.name : null, callInfo.isEmergencyActive(), callInfo.isMonitoring());
			}
		}

		// CONNECTED is passed to the manager after setup, in addition to being replayed to the
		// dispatcher above.
		if(cci.callState == CallState.CONNECTED) {
			amr.callManager.onCallStateChanged(callInfo, CallState.CONNECTED);
		}

	}
}
