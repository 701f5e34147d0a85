/*
 * Keeps the state of one push-to-talk call: its participant roster, the current talker, emergency
 * flags, deferred work and the call-history entry. Input arrives on two paths. CallListListener
 * receives contact, group and member lists from the list cache. CallEventHandler receives
 * signalling callbacks from the CallProcessor built in the constructor. Invites (groupInvite,
 * adhocInvite, attachCall) fill callData. When the needed list arrives, onListReady builds the
 * roster and doPendingUpdates drains deferred notify, emergency, end and idle work in a fixed
 * order. It also reports the call start exactly once through managerCallback. Results leave
 * through eventListener, stateListener and managerCallback. reset and stop return the instance to
 * an empty state.
 */
package app.call;

import android.os.Bundle;
import android.os.Handler;


import app.audio.AudioPlayer;
import app.audio.VoiceAudioController;
import app.audio3.Broadcaster;
import app.audio3.CallObserver;
import app.audio3.CallInfo;
import app.audio3.CallEventDispatcher;
import app.audio3.ListenerSet;
import app.calltask.CallSession;
import app.layout.AppUtils;
import app.contactlist.ListCache;
import app.core.AudioRecorder;
import app.core.ByteQueue;
import app.core.Chunks;
import app.core.TimerTypes;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core2.CoreManager;
import app.core3.AlarmTimerManager;
import dataplane.DataPlaneSession;
import app.eventqueue.EventQueue;
import app.listener.CallManagerCallback;
import app.listener.ListenerContracts;
import app.listmanagement.ListManagerController;
import app.listmanagement.LookupContactsTask;
import app.location.LocationPacket;
import app.location.PacketProtocol;
import app.voice.VoiceRecordStore;

import autocall.AutoCallTester;

import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.PttButtonStateMachine;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.CallEndReason;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.CallState;
import com.milalia.eptt.core.common.CallTimers;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.EmergencyState;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.common.VoiceQualityRxReport;
import com.milalia.eptt.core.common.VoiceQualityTxReport;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.TcpTransport;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the state for a single call
 *
 */
public final class CallInstance implements ListenerContracts {
    /**
     * Used only after a cast to CoreManager.CallStateListener: non-emergency call errors go to it,
     * and so do requests for the list manager that looks up unknown users.
     */
    public CallManager.CallStateListener callStateListener = null;
    public CallManagerCallback managerCallback = null;
    /**
     * Every use casts this to CallManager.CallEventHandler, to reach the owning manager, save call
     * history and forward call state changes; null skips the state forwarding in setCallState.
     */
    public CallStateListener stateListener = null;
    /**
     * Cast to CallEventDispatcher wherever it is used; null means nothing above is observing the
     * call. onCallEnded and reset clear it, so each report checks for null first.
     */
    public ListenerContracts.Marker eventListener = null;
    /**
     * Holds a CallState constant and changes only through setCallState, which may park a change to
     * IDLE instead of applying it.
     */
    public int callState = CallState.IDLE;
    public final int callId;
    public ContactList contacts = null;
    public GroupList groups = null;
    public GroupMemberList groupMembers = null;
    public CallSession callData = null;
    public LocationPacket locationPacket = null;
    /**
     * Controls how setTalkerName splits a talker name: 0 leaves first and last names as they are,
     * 1 or 4 put the name in firstName, and any other value puts it in lastName.
     */
    public int nameDisplayMode = 0;
    public int                  myUserId            = 0;
    public String               myName              = null;
    public String               myFirstName         = null;
    public String               myLastName          = null;
    public int                  mediaFlags          = 0;
    /**
     * Current talker as a roster index, or -1 when none or unknown; onFloorTakenV13 can leave this
     * at -1 while currentTalkerUid is set, and updateCurrentTalker later resolves the index from
     * the uid.
     */
    public int                  currentTalkerIndex  = -1;
    public int                  currentTalkerUid    = -1;
    /**
     * May be a roster entry or a made-up Participant when the talker is not in the roster;
     * floorTaken reports carry whichever object is here.
     */
    public Participant          currentTalker       = null;
    public boolean              currentTalkerEmergency = false;

    /**
     * True once the call start has been reported to managerCallback, or forced true just before
     * scheduleEndCall; while false, onCallEnded parks the end in pendingCallEnd instead of
     * processing it.
     */
    public boolean              startCalled         = false;
    /**
     * Set by attachCall; while false, list callbacks for an adhoc call build the roster but do not
     * run doPendingUpdates, leaving that to attachCall.
     */
    public boolean              serverNotified      = false;
    /**
     * Set when a call end is reported to eventListener; onCallError reports a supervision timeout
     * as a cancel only while this is still false.
     */
    public boolean              callWasStarted      = false;
    public boolean              callEndedByUser     = false;
    /**
     * Participant states from a notify that could not be applied yet, with the list version they
     * belong to; -1 and null mean nothing is pending. doPendingUpdates retries them.
     */
    public int[]                pendingNotifyStates = null;
    public int                  pendingNotifyVersion = -1;
    /**
     * Location reports keyed by participant index; doPendingUpdates forwards them by user id after
     * a notify is applied and then clears the map.
     */
    public final HashMap<Integer, LocationInfo> locations = new HashMap<>();

    /**
     * Parameters of an adhoc invite held while the contact list is refetched; onListReady replays
     * them through adhocInvite when a contact list arrives.
     */
    public int[]                pendingInviteIds = null;
    public int                  pendingInviteCallType;
    public int                  pendingInviteOriginator = -1;
    public boolean              pendingInviteReinvite = false;
    public boolean              pendingInviteSilent = false;

    /**
     * Set when onCallEnded arrives before startCalled; doPendingUpdates replays the end with
     * pendingEndReason after the start has been reported.
     */
    public boolean              pendingCallEnd;
    public int                  pendingEndReason;
    // set when state change to idle is intercepted, to be processed in doPendingUpdates
    public boolean              pendingIdleChange;

    /**
     * Emergency data held until groupMembers reaches pendingEmergencyVersion; uids come from the
     * V13 form and states hold participant indexes from the older form, and the parking code sets
     * only one of the two arrays.
     */
    public int                  pendingEmergencyVersion = -1;
    public int[]                pendingEmergencyUids = null;
    public int[]                pendingEmergencyStates = null;

    /**
     * When true at call end, onCallEnded reports an emergency cancel to the listener before
     * reporting the end.
     */
    public boolean              emergencyCancelPending;
    /**
     * Cast to VoiceRecordStore when used; talk bursts are recorded only when both this and
     * recordingUuid are non-null, and onMediaStart sets recordingUuid only if the store's storage
     * check passes.
     */
    public AudioRecorder voiceRecorder = null;
    public UUID recordingUuid = null;



	/**
	 * Wires one call: registers listListener with the list cache so list results reach this call,
	 * then builds the data plane and the call processor on the same callId. listListener is a
	 * field initializer, so it is already assigned when this body runs.
	 */
	public CallInstance(int callId, EventQueue queue, TimerTypes timerManager,
                        Chunks connMgr, ByteQueue audioManager,
                        PacketProtocol codec, CryptoProvider securityManager,
                        ListCache listManager) {
        this.callId = callId;
        this.eventQueue = queue;
		this.useCase = timerManager;
		this.transport = connMgr;
        this.audioControl = audioManager;
		this.protocol = codec;
        this.securityLayer = securityManager;
        this.listManager = listManager;
        this.listManager.addListener(this.listListener);

        // The data plane is created first because the call processor takes it as a constructor
        // argument.
        this.dataPlane = new DataPlaneSession(callId, queue, connMgr,
                                                audioManager, securityManager);
		this.callProc = new CallProcessor(callId, timerManager, connMgr, codec,
                                            this.dataPlane);
		this.callEventHandler = new CallEventHandler();
		// Linking after construction routes every processor callback to this call's
		// CallEventHandler and gives the processor a way back to the instance.
		this.callProc.listener = this.callEventHandler;
		this.callProc.instance = this;
	}



/* ------------------------------------------------------------------------- *\
    Member Variables
\* ------------------------------------------------------------------------- */

    public final EventQueue eventQueue;
    public final Chunks transport;
    public final TimerTypes useCase;
    public final PacketProtocol      protocol;
    public final ListCache    listManager;
    public final ByteQueue      audioControl;
	public final CallEventHandler    callEventHandler;
	public final CallProcessor         callProc;
	public final DataPlaneSession     dataPlane;
    public final CryptoProvider    securityLayer;
    /**
     * Receives list cache results for this call. Contact lists replay parked adhoc invites, group
     * lists update the title and large-group flag, and member lists for the awaited group become
     * the roster.
     */
    public final CallListListener listListener = new CallListListener();



/* ------------------------------------------------------------------------- *\
    Inner Classes
\* ------------------------------------------------------------------------- */

    public final class CallListListener implements ListCache.ListListener {
        /**
         * Reacts only to type 3 failures for the group this call waits on (callData.groupId).
         * Status 4 builds a one-slot roster holding only the local user, with a history entry.
         * Statuses 0, 1 and 3 pass an empty member list with the same id to onListReady. The
         * group's name comes from the group list, or "Unknown" when that entry is missing. Any
         * other status is ignored. Example: status 1 for gid 42 sends onListReady an empty list
         * with id 42 and dirtyState 0.
         */
        @Override
        public final void onListError(int status, int type, int id) {
            if (type == 3) {
                CallSession cd = callData;
                if (cd != null && id > 0 && id == cd.groupId) {
                    String gname = "Unknown";
                    GroupList.Entry ge = groups != null ? groups.getEntryByGid(id) : null;
                    if (ge != null) {
                        gname = ge.name;
                    }

                    if (status == 4) {
                        DebugLog.debug3(2, "CI[",callId, "]: LCO: Failed to fetch call list, large group, gid=", id);
                        createGroupCallRecord(id, gname);
                        // An adhoc call not yet confirmed by the server waits; attachCall sets
                        // serverNotified and runs the pending updates later.
                        if (callData.adhoc && !serverNotified) {
                            DebugLog.debug2(2, "CI[", callId, "]: waiting for server, don't call doPendingUpdates");
                        } else {
                            doPendingUpdates();
                        }
                    } else if (status == 0 ||
                            status == 1 ||
                            status == 3) {
                        DebugLog.debug5(2, "CI[", callId, "]: LCO: asyncStatusInd: Fail to fetch call list: ", id, ", status=", status);
                        GroupMemberList groupList = new GroupMemberList();
                        groupList.id = id;
                        groupList.name = gname;
                        groupList.dirtyState = 0;
                        onListReady(groupList);
                    }
                }
            }
        }

        /**
         * Dispatches on data.type. Type 0 is the contact list, type 1 the group list, and anything
         * else is treated as a member list, used only when its id matches the awaited group. The
         * awaited gid is read before any branch, so with no callData it is -1 and member lists are
         * ignored.
         */
        @Override
        public final void onListReady(List data) {
            int waitingGroupId = callData != null ? callData.groupId : -1;
            int version = data.version;
            DebugLog.debug5(32, "CI[", callId, "]: ListData: ", data.name, ", callWaitList=", waitingGroupId);

            if (data.type == 0) {
                contacts = (ContactList)data;
                // A parked adhoc invite is replayed now that contacts exist. Its fields are copied
                // and cleared first, because adhocInvite may park them again.
                if (pendingInviteIds != null) {
                    DebugLog.debug2(8, "CI[",callId, "]: reprocess invite");
                    int pendingInviteCallType = CallInstance.this.pendingInviteCallType;
                    int[] pendingInviteIds = CallInstance.this.pendingInviteIds;
                    int pendingInviteOriginator = CallInstance.this.pendingInviteOriginator;
                    boolean pendingInviteSilent = CallInstance.this.pendingInviteSilent;
                    boolean pendingInviteReinvite = CallInstance.this.pendingInviteReinvite;
                    CallInstance.this.pendingInviteCallType = 0;
                    CallInstance.this.pendingInviteIds = null;
                    CallInstance.this.pendingInviteOriginator = -1;
                    CallInstance.this.pendingInviteSilent = false;
                    CallInstance.this.pendingInviteReinvite = false;
                    // Passing data.version, which equals contacts.version just set above, lets
                    // adhocInvite pass its version check instead of parking the invite a second
                    // time.
                    adhocInvite(pendingInviteReinvite, pendingInviteCallType, pendingInviteOriginator,
                                    data.version, pendingInviteIds, null, null, pendingInviteSilent);
                    doPendingUpdates();
                }
            } else if (data.type == 1) {
                groups = (GroupList) data;
                // Only a group call can take a title or large-group status from the group list;
                // adhoc calls ignore it.
                if (callData != null && callData.group) {
                    if (waitingGroupId > 0) {
                        GroupList.Entry gle = groups.getEntryByGid(waitingGroupId);
                        if (gle != null) {
                            String groupName = callData.title = gle.name;

                            if (callData.callHistEntry != null) {
                                callData.callHistEntry.groupName = groupName;
                            }

                            // A group the list marks as large is switched to large-group handling
                            // once. A one-slot roster is made if none exists, because large groups
                            // do not wait for a member list, and pending updates run unless an
                            // adhoc call still waits for the server.
                            if (gle.largeGroup && !callData.largeGroup) {
                                DebugLog.debug2(8, "CI[", callId, "]: convert to large group call");
                                callData.largeGroup = true;

                                if (callData.participants == null || callData.callHistEntry == null) {
                                    createGroupCallRecord(waitingGroupId, gle.name);
                                }

                                if (!callData.adhoc || serverNotified) {
                                    doPendingUpdates();
                                }
                            }
                        }
                    }
                }
            } else if (waitingGroupId > 0) {
                GroupMemberList groupList = (GroupMemberList) data;
                if (groupList.id == waitingGroupId) {
                    // Lists that arrive after the processor has stopped or is tearing the call
                    // down are dropped so no roster is built for a finished call.
                    CallProcessor.CallStateId callState = callProc.getState();
                    if (callState == CallProcessor.CallStateId.STOPPED ||
                            callState == CallProcessor.CallStateId.BYE ||
                            callState == CallProcessor.CallStateId.CANCEL) {
                        DebugLog.debug3(32, "CI[", callId, "]: CallProc state invalid for listData, drop it. state=", callState);
                        return;
                    }

                    // A list with the same id and version as the stored one is a duplicate. It is
                    // dropped only when a roster already exists; otherwise it is used to build
                    // one.
                    if (groupMembers != null &&
                        groupMembers.id == waitingGroupId &&
                        groupMembers.version == version) {
                        DebugLog.debug7(2, "CI[", callId, "]: ListData. Got same list ",
                                        waitingGroupId,
                                        " and version ",
                                        version,
                                        ". Drop this one? ",
                                        (callData.participants != null));
                        if (callData.participants != null) {
                            return;
                        }
                    }

                    groupMembers = groupList;
                    // A type 2 list is stored in groupMembers but builds no roster.
                    if (data.type != 2) {
                        callData.title = data.name;
                        callData.myIndex = -1;

                        int memberCount = groupList.getEntryCount();

                        // Make room for the dispatch caller
                        if (callData.dispatchCallerId > 0) {
                            DebugLog.debug0(8, "CM: Make room for dispatch caller");
                            memberCount += 1;
                        }

                        boolean mobileOriginator = false;
                        if (callData.reinvite && callData.originatorId > 0 && callData.originatorId == myUserId) {
                            DebugLog.debug2(8, "CI[", callId, "]: This is a re-invite for a call I started.");
                            mobileOriginator = true;
                        }


                        // A fresh history entry replaces any earlier one, stamped with the
                        // processor's call id and the current time in seconds.
                        callData.callHistEntry = new CallHistEntry();
                        callData.callHistEntry.callid = callProc.callId;
                        callData.callHistEntry.timestamp = System.currentTimeMillis() / 1000L;
                        callData.callHistEntry.callType = 1;
                        //Adhoc calls are always "mobile originated" in call history
                        callData.callHistEntry.mobileOriginated = mobileOriginator || callData.adhoc;
                        callData.callHistEntry.missed = false;
                        callData.callHistEntry.groupId = waitingGroupId;
                        callData.callHistEntry.groupName = callData.title;

                        Participant[] participants = new Participant[memberCount];
                        int i = 0;

                        GroupMemberList.GroupMemberListIterator iter = groupMembers.iterator();
                        boolean isEmergency;
                        // Copies each member into the next slot in iteration order, so i is both
                        // array position and Participant.index. The member whose uid equals
                        // myUserId sets myIndex and listenOnly, and is flagged emergency when this
                        // call is an emergency call.
                        while (iter.hasNext()) {
                            GroupMemberList.Entry ei = iter.next();

                            DebugLog.debug7(32, "CI[", callId, "]: adding ", i, ": ", ei.username, ", id=", ei.userId);
                            participants[i] = new Participant();
                            participants[i].index = i;
                            participants[i].name = ei.username;
                            participants[i].userId = ei.userId;
                            participants[i].firstName = ei.firstName;
                            participants[i].lastName = ei.lastName;
                            isEmergency = false;
                            if (ei.userId > 0 && ei.userId == myUserId) {
                                if (callData.emergency) {
                                    DebugLog.debug2(8, "CI[", callId, "]: Setting myself in emergency state");
                                    participants[i].isEmergency = true;
                                    isEmergency = true;
                                }
                                callData.myIndex = i;
                                callData.listenOnly = ei.listenOnly;
                            }
                            participants[i].state = Participant.State.WAITING_FOR_ANSWER;
                            participants[i].listenOnly = ei.listenOnly;

                            if (!isEmergency) {
                                // isParticipantEmergency reads callData.participants, which still
                                // holds the previous roster because the new array is only stored
                                // further down, so flags from the old roster carry over by user
                                // id.
                                participants[i].isEmergency = isParticipantEmergency(CallInstance.this, ei.userId);
                            }

                            // Originator rule: a member whose uid equals originatorId. When there
                            // is no originator id, the rule falls back to the member that is not
                            // me in a two-slot call. Example: originatorId 0, memberCount 2,
                            // members uid 10 (me) and 11, gives originator 11.
                            if ((callData.originatorId > 0 && participants[i].userId == callData.originatorId) ||
                                (callData.originatorId <= 0 && memberCount == 2 && participants[i].userId != myUserId)) {
                                DebugLog.debug3(32, "CI[", callId, "]: setting originator to be ", participants[i].name);
                                callData.callHistEntry.originator = new CallHistEntry.Participant(participants[i].userId,
                                        participants[i].name, participants[i].firstName, participants[i].lastName);
                            }
                            i++;
                        }

                        // Group call lists from the server don't contain dispatch callers, so add them here
                        if (callData.dispatchCallerId > 0) {
                            DebugLog.debug3(8, "CI[" ,callId, "]: Adding originator ", callData.dispatchCallerId);
                            // The dispatch caller is looked up in the adhoc list by id minus 895.
                            // If the list or entry is missing, the call is ended. startCalled is
                            // forced true so that onCallEnded processes the end at once instead of
                            // parking it.
                            GroupMemberList other = listManager.adhocList;
                            if (other == null) {
                                DebugLog.debug2(8, "CI[", callId, "]: adhoc list is null");
                                callData.myIndex = -1;
                                callData.dispatchCallerId = -1;
                                // Force the call to be ended
                                startCalled = true;
                                scheduleEndCall(0);
                                return;
                            } else {
                                GroupMemberList.Entry ei = other.getEntry(callData.dispatchCallerId - 895);
                                if (ei == null) {
                                    DebugLog.debug4(8, "CI[", callId, "]: Contact ",
                                            callData.dispatchCallerId,
                                            " not found in other list");
                                    // Take me out of the call
                                    callData.myIndex = -1;
                                    callData.dispatchCallerId = -1;
                                    // Force the call to be ended
                                    startCalled = true;
                                    scheduleEndCall(0);
                                    return;
                                }

                                DebugLog.debug3(32, "CI[", callId, "]: Dispatch caller is ",
                                                ei.username);
                                // memberCount already counts the extra slot, so memberCount - 1 is
                                // the reserved last position.
                                int dispatchIndex = memberCount - 1;
                                participants[dispatchIndex] = new Participant();
                                participants[dispatchIndex].index = dispatchIndex;
                                participants[dispatchIndex].name = ei.username;
                                participants[dispatchIndex].userId = ei.userId;
                                participants[dispatchIndex].firstName = ei.firstName;
                                participants[dispatchIndex].lastName = ei.lastName;
                                participants[dispatchIndex].state = Participant.State.WAITING_FOR_ANSWER;
                                participants[dispatchIndex].listenOnly = ei.listenOnly;
                                participants[dispatchIndex].isEmergency = isParticipantEmergency(CallInstance.this, ei.userId);

                                if ((callData.originatorId > 0 && participants[i].userId == callData.originatorId) ||
                                    (callData.originatorId <= 0 && memberCount == 2 && participants[i].userId != myUserId)) {
                                    DebugLog.debug3(32, "CI[", callId, "]: setting originator to be ", participants[dispatchIndex].name);
                                    callData.callHistEntry.originator = new CallHistEntry.Participant(participants[dispatchIndex].userId,
                                            participants[dispatchIndex].name, participants[dispatchIndex].firstName, participants[dispatchIndex].lastName);
                                }
                            }
                        }

                        // If the local user was not among the members, a copy one slot longer is
                        // made with me appended as JOINED. Example: memberCount 3 gives a 4-slot
                        // array with myIndex 3.
                        if (callData.myIndex == -1) {
                            DebugLog.debug2(8, "CI[", callId, "]: Add myself to group list");
                            Participant[] modifiedParticipants = new Participant[memberCount+1];
                            int p_index=0;
                            while (p_index < memberCount) {
                                modifiedParticipants[p_index] = participants[p_index];
                                p_index++;
                            }

                            modifiedParticipants[p_index] = new Participant();
                            modifiedParticipants[p_index].index = p_index;
                            modifiedParticipants[p_index].name = myName;
                            modifiedParticipants[p_index].userId = myUserId;
                            modifiedParticipants[p_index].firstName = myFirstName;
                            modifiedParticipants[p_index].lastName = myLastName;
                            modifiedParticipants[p_index].state = Participant.State.JOINED;
                            if (callData.emergency) {
                                DebugLog.debug2(8, "CI[", callId, "]: Setting myself in emergency state");
                                modifiedParticipants[p_index].isEmergency = true;
                            }

                            callData.myIndex = p_index;
                            participants = modifiedParticipants;
                        }

                        // For a scocLapg call whose first slot is not the originator, slots 0 and
                        // 1 are swapped and their index fields rewritten. Only the first two
                        // entries move.
                        if (callData.scocLapg && participants.length > 1 && participants[0].userId != callData.originatorId) {
                            DebugLog.debug2(8, "CI[", callId, "]: Swap list order for MT SCOCLAPG");
                            Participant tmp = participants[0];
                            participants[0] = participants[1];
                            participants[0].index = 0;
                            participants[1] = tmp;
                            participants[1].index = 1;
                        }
                        // The roster becomes visible only here, after every slot is filled, so
                        // earlier reads in this method saw the old array.
                        callData.participants = participants;

                        if (callData.adhoc && !serverNotified) {
                            DebugLog.debug2(2, "CI[", callId, "]: waiting for server, don't call doPendingUpdates");
                        } else {
                            doPendingUpdates();
                        }
                    }
                }
            }
        }

        /**
         * Ignores list cache state changes; this call acts only on list data and list errors.
         */
        @Override
        public final void onStateChanged(int status) {

        }
    }

    /**
     * Declares no members; every use of stateListener casts it to CallManager.CallEventHandler.
     */
    public interface CallStateListener {
    }

    /**
     * Receives call processor callbacks for this call and turns them into roster, audio, data
     * plane, recording and observer updates. Most handlers drop the event when callData is null,
     * which is the case after reset.
     */
    public final class CallEventHandler implements CallProcessor.CallProcessorListener {
        /**
         * Handles the end of the call. An end before the start report is parked. Otherwise
         * per-call state is cleared, recording is closed, reason 7 triggers a list sync, an
         * emergency cancel and then the end are reported, and the manager's auto-call tester is
         * moved to the inter-call state. Last, non-emergency calls finalise and save their history
         * entry.
         */
        @Override
        public final void onCallEnded(int reason) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop call ended on invalid call");
                return;
            }

            // Ending before the start is reported would leave the layers above without a matching
            // start, so the end is parked and doPendingUpdates replays it.
            if (!startCalled) {
                DebugLog.debug2(2, "CI[", callId, "]: got callEnded when callStart has not been called yet. Wait.");
                pendingCallEnd = true;
                pendingEndReason = reason;
                return;
            }

            DebugLog.debug2(8, "CI[", callId, "]: callEndedInd, reason: " + reason);
            // Clears the local index, pending notify, locations, emergency data and server flag so
            // a later call on this instance starts clean; callData itself is kept for the history
            // code below.
            callData.myIndex = -1;
            pendingNotifyStates = null;
            pendingNotifyVersion = -1;
            locations.clear();

            callData.dispatchCallerId = -1;
            startCalled = false;
            pendingEmergencyVersion = -1;
            pendingEmergencyStates = null;
            pendingEmergencyUids = null;
            serverNotified = false;
            if ((voiceRecorder != null) && (recordingUuid != null)) {
                ((VoiceRecordStore) voiceRecorder).stopBurst(recordingUuid);
                ((VoiceRecordStore) voiceRecorder).endCall(recordingUuid);
            }

            // Reaches the core manager through the state listener chain and asks for a list sync.
            if (reason == 7) {
                DebugLog.debug2(2, "CI[", callId, "]: list sync issue. attempt to sync.");
                // Sync list if we can
                ((CoreManager.CallStateListener) ((CallManager.CallEventHandler) stateListener).manager.stateListener)
                        .coreManager.listSync.syncLists();
            }

            if (eventListener != null) {
                // report a pending emergency cancel before the call end
                if (emergencyCancelPending) {
                    emergencyCancelPending = false;
                    logEmergencyCancel(CallInstance.this);
                    ((CallEventDispatcher) eventListener).emergencyCancel();
                }

                callWasStarted = true;
                logCallEnd(CallInstance.this, reason);
                ((CallEventDispatcher) eventListener).callEnded(callEndedByUser, reason);
                // The listener is detached after the end report, so later events for this call no
                // longer reach it.
                eventListener = null;

                CallManager mgr = ((CallManager.CallEventHandler) stateListener).manager;
                // Only the call the manager tracks as current touches the auto-call tester, which
                // enters the inter-call state if it is not already there; the manager then forgets
                // the call.
                if (CallInstance.this == mgr.call) {
                    AutoCallTester act = mgr.timeoutManager;
                    DebugLog.debug1(8, "ACT", " AutoCallTester call ended");
                    AutoCallState interCall = AutoCallState.INTER_CALL;
                    if (act.currentState != interCall) {
                        act.enterState(interCall);
                    }
                    mgr.call = null;
                }
            }

            // Emergency calls and calls without a history entry are not saved here.
            if (!callData.emergency && callData.callHistEntry != null) {
                int r = reason;

                // Outgoing calls count as missed for the listed end reasons, and incoming ones
                // only for reason 16. Example: reason 16 on a mobile-originated call leaves missed
                // unchanged.
                if (callData.callHistEntry.mobileOriginated) {
                    if (r == 3 ||
                        r == 4 ||
                        r == 5 ||
                        r == 6 ||
                        r == 11 ||
                        r == 10 ||
                        r == 14 ||
                        r == 1 ||
                        r == 7 ||
                        r == 8 ||
                        r == 9 ||
                        r == 22) {
                        callData.callHistEntry.missed = true;
                    }
                } else {
                    if (r == 16) {
                        callData.callHistEntry.missed = true;
                    }
                }

                // The recording key is stored only with a recorder, a recording uuid and a media
                // descriptor. The key is rewrapped from the descriptor checksum, and the
                // descriptor signature is kept as the nonce.
                if ((voiceRecorder != null) && (recordingUuid != null) && (locationPacket != null)) {
                    callData.callHistEntry.voiceRecorderUuid = recordingUuid;
                    callData.callHistEntry.voiceRecorderKey = ((VoicePrivacyBridge) securityLayer).reWrapRecordedCallKey(locationPacket.checksum);
                    callData.callHistEntry.voiceRecorderNonce = locationPacket.signature;
                } else {
                    DebugLog.debug5(8, "CI: no recorder: ", (voiceRecorder != null) ? "true" : "false", ",", recordingUuid, ",", (locationPacket != null) ? "true" : "false");
                }
                callData.callHistEntry.endReason = reason;
                // Duration in whole seconds from the entry timestamp. Example: timestamp 1000 and
                // now 1065 give 65.
                callData.callHistEntry.duration = (int)(System.currentTimeMillis() / 1000L - callData.callHistEntry.timestamp);
                ((CallManager.CallEventHandler) stateListener).saveCallHistory(callData.callHistEntry);
                // Dropping the entry after saving makes sure a later end event cannot save it
                // twice.
                callData.callHistEntry = null;
            }
        }

        /**
         * Floor taken by roster index. Any local recording and data plane sending is stopped, the
         * talker is set, a recording burst may start, and playback starts unless the talker is me.
         */
        @Override
        public final void onFloorTaken(int participantIndex, boolean emergency, int priority) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop floor taken on invalid call");
                return;
            }

            DebugLog.debug2(8, "CI[", callId, "]: floorTakenInd");
            // Audio mode 1 is the recording mode here; limit stops it before another talker's
            // audio plays.
            if (audioControl.peek(callId) == 1) {
                DebugLog.debug2(8, "CI[", callId, "]: stopping record in floor taken");
                audioControl.limit(callId);
            }

            // Data plane states 1 to 4 are the sending side; both sending and recording are
            // stopped so this device stops transmitting.
            if (dataPlane.state == 1 ||
                dataPlane.state == 3 ||
                dataPlane.state == 4 ||
                dataPlane.state == 2) {
                DebugLog.debug2(8, "CI[", callId, "]: stop data protocol record mode");
                dataPlane.stopSending();
                dataPlane.stopRecording();
            }


            boolean localTalker = false;
            boolean broadcastBurst = false;
            int talkerUid;
            currentTalkerIndex = participantIndex;
            currentTalkerUid = -1;
            currentTalkerEmergency = emergency;

            // An index outside the roster, or no roster at all, gives a made-up talker named
            // "Unknown" with uid 0. Such a talker counts as local, so its burst is still recorded.
            if (callData.participants == null || participantIndex >= callData.participants.length || callData.participants[participantIndex] == null) {
                DebugLog.debug5(1, "CI[", callId, "]: floorTakenInd null participants", callData.participants, ", ", callId);
                currentTalker = new Participant();
                currentTalker.index = participantIndex;
                currentTalker.name = "Unknown";
                currentTalker.firstName = null;
                currentTalker.lastName = null;
                currentTalker.state = Participant.State.JOINED;
                localTalker = true;
                talkerUid = 0;
            } else {
                if (callData.participants[participantIndex].state != Participant.State.JOINED) {
                    DebugLog.debug4(32, "CI[", callId, "]: marking participant ", callData.participants[participantIndex].name, " as joined");
                    callData.participants[participantIndex].state = Participant.State.JOINED;
                }
                currentTalker = callData.participants[participantIndex];
                talkerUid = currentTalker.userId;
            }

            // Bursts are recorded for other talkers, and for unknown ones, but not for my own
            // index.
            if (voiceRecorder != null && recordingUuid != null &&
                    (localTalker || participantIndex != callData.myIndex)) {
                long now = System.currentTimeMillis() / 1000L;
                ((VoiceRecordStore) voiceRecorder).startBurst(recordingUuid, now, talkerUid, priority);
            }
            // Sequence counters restart with each new talk burst.
            dataPlane.resetSequences();

            // a talk burst from the first slot of a broadcast group is played even if it is me
            if (callData.group && participantIndex == 0 && callData.myIndex == 0) {
                GroupList.Entry ge = groups.getEntryByGid(callData.groupId);
                broadcastBurst = ge != null && ge.groupType == GroupList.GroupType.BROADCAST;
                if (broadcastBurst) {
                    DebugLog.debug2(8, "CI[", callId, "]: broadcast talk burst");
                }
            }

            // Otherwise a floor given to my own index plays nothing locally.
            if (participantIndex == callData.myIndex && !broadcastBurst) {
                DebugLog.debug2(8, "CI[", callId, "]: early media taken");
            } else {
                dataPlane.startPlaying(priority);
                audioControl.advance(callId);
            }

            if (eventListener != null) {
                ((CallEventDispatcher) eventListener).floorTaken(currentTalker, emergency);
            }
        }

        /**
         * Same as onFloorTaken, but the talker's name arrives with the event and the list version
         * is checked. Unlike onFloorTaken, playback always starts, even for my own index.
         */
        @Override
        public final void onFloorTakenName(int version, int participantIndex, String name, boolean emergency, int priority) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop floor taken named on invalid call");
                return;
            }

            DebugLog.debug3(8, "CI[",callId, "]: floorTakenNameInd, participantIndex=", participantIndex);
            int audioMode = audioControl.peek(callId);
            if (audioMode == 1) {
                DebugLog.debug2(8, "CI[", callId, "]: stopping record in floor taken");
                audioControl.limit(callId);
            }

            if (dataPlane.state == 1 ||
                dataPlane.state == 3 ||
                dataPlane.state == 4 ||
                dataPlane.state == 2) {
                DebugLog.debug2(2, "CI[", callId, "]: stop data protocol record mode");
                dataPlane.stopSending();
                dataPlane.stopRecording();
            }

            // A newer member list version on a normal group call triggers a fetch; only the
            // version is remembered here, and no notify states are stored.
            if (callData.group && !callData.scocLapg && groupMembers != null) {
                if (version > groupMembers.version) {
                    DebugLog.debug2(2, "CI[", callId, "]: list version out of date. Get new copy");
                    listManager.requestIfStale(3, groupMembers.id, version);
                    pendingNotifyVersion = version;
                }
            }

            boolean localTalker = false;
            currentTalkerIndex = participantIndex;
            currentTalkerUid = -1;
            currentTalkerEmergency = emergency;
            if (callData.participants == null || participantIndex >= callData.participants.length || callData.participants[participantIndex] == null) {
                DebugLog.debug3(32, "CI[", callId, "]: no list. make fake talker for ", name);
                currentTalker = new Participant();
                currentTalker.index = participantIndex;
                setTalkerName(currentTalker, name);
                currentTalker.state = Participant.State.JOINED;
                localTalker = true;
            } else {
                if (callData.participants[participantIndex].state != Participant.State.JOINED) {
                    DebugLog.debug4(32, "CI[",callId, "]: marking participant ", callData.participants[participantIndex].name, " as joined");
                    callData.participants[participantIndex].state = Participant.State.JOINED;
                }
                // The roster entry becomes the current talker and takes the name from the event,
                // split by nameDisplayMode.
                setTalkerName(currentTalker = callData.participants[participantIndex], name);
            }

            if (voiceRecorder != null && recordingUuid != null &&
                    (localTalker || participantIndex != callData.myIndex)) {
                long now = System.currentTimeMillis() / 1000L;
                ((VoiceRecordStore) voiceRecorder).startBurst(recordingUuid, now, localTalker ? 0 : currentTalker.userId, priority);
            }
            dataPlane.resetSequences();
            dataPlane.startPlaying(priority);
            audioControl.advance(callId);

            if (eventListener != null) {
                ((CallEventDispatcher) eventListener).floorTaken(currentTalker, emergency);
            }
        }

        /**
         * Floor taken by user id. The talker is found in the roster by uid; large groups skip the
         * list version check. A talker missing from the roster is reported as a made-up
         * participant with the given uid and name.
         */
        @Override
        public final void onFloorTakenV13(int version, int uid, String name, boolean emergency, int priority) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop floor taken named on invalid call");
                return;
            }

            DebugLog.debug2(8, "CI[", callId, "]: floorTakenV13Ind");
            if (audioControl.peek(callId) == 1) {
                DebugLog.debug2(8, "CI[", callId, "]: stopping record in floor taken");
                audioControl.limit(callId);
            }

            if (dataPlane.state == 1 ||
                dataPlane.state == 3 ||
                dataPlane.state == 4 ||
                dataPlane.state == 2) {
                DebugLog.debug2(2, "CI[", callId, "]: stop data protocol record mode");
                dataPlane.stopSending();
                dataPlane.stopRecording();
            }

            if (!callData.largeGroup && callData.group && !callData.scocLapg && groupMembers != null) {
                if (version > groupMembers.version) {
                    DebugLog.debug2(2, "CI[", callId, "]: list version out of date. Get new copy");
                    listManager.requestIfStale(3, groupMembers.id, version);
                    pendingNotifyVersion = version;
                }
            }

            int index = -1;
            if (callData.participants != null) {
                // Linear search that returns the participant's stored index, not its array
                // position; a uid of 0 or less never matches.
                for (Participant participant : callData.participants) {
                    if (uid > 0 && participant.userId == uid) {
                        index = participant.index;
                        DebugLog.debug5(8, "CI[", callId, "]: Found uid=", uid, " at index ", index);
                        break;
                    }
                }
            }

            // The uid is kept even when the talker is not found, so updateCurrentTalker can
            // resolve it once a roster with that user arrives.
            if (uid > 0) {
                currentTalkerUid = uid;
            }
            currentTalkerIndex = index;
            if (index < 0) {
                DebugLog.debug4(2, "CI[", callId, "]: Don't have uid=", uid, " yet.");
            }
            currentTalkerEmergency = emergency;

            // Starts as true and is cleared only when a roster entry is found, so unknown talkers
            // have their bursts recorded.
            boolean localTalker = true;
            if (callData.participants != null && index >= 0 && index < callData.participants.length && callData.participants[index] != null) {
                DebugLog.debug3(8, "CI[", callId, "]: Update participant ", index);
                if (callData.participants[index].state != Participant.State.JOINED) {
                    DebugLog.debug4(32, "CI[", callId, "]: marking participant ", callData.participants[index].name, " as joined");
                    callData.participants[index].state = Participant.State.JOINED;
                }
                if (name != null) {
                    DebugLog.debug3(32, "CI[", callId, "]: set talker name ", name);
                    setTalkerName(callData.participants[index], name);
                }
                currentTalker = callData.participants[index];
                localTalker = false;
            } else {
                DebugLog.debug3(32, "CI[", callId, "]: no list or this talker is not in it. make fake talker for ", name);
                // Made-up talker with index -1 when the uid was not found.
                currentTalker = new Participant();
                currentTalker.index = index;
                currentTalker.userId = uid;
                setTalkerName(currentTalker, name);
                currentTalker.state = Participant.State.JOINED;
            }

            if (voiceRecorder != null && recordingUuid != null &&
                    (localTalker || index != callData.myIndex)) {
                long now = System.currentTimeMillis() / 1000L;
                ((VoiceRecordStore) voiceRecorder).startBurst(recordingUuid, now, uid, priority);
            }
            dataPlane.resetSequences();
            dataPlane.startPlaying(priority);
            audioControl.advance(callId);

            if (eventListener != null) {
                ((CallEventDispatcher) eventListener).floorTaken(currentTalker, emergency);
            }
            // recordParticipant adds to callData.callHistEntry directly, so it is skipped while
            // there is no history entry.
            if (callData.callHistEntry != null) {
                recordParticipant(currentTalker);
            }
        }

        /**
         * Floor became idle. Local recording or playback stops, the data plane returns from state
         * 5 to 0, and the talker fields are cleared. For the selected transmit call an idle tone
         * plays when the sound profile enables it. A broadcast intent and a service call update
         * follow, and each observer gets onFloorIdle on the observer's handler.
         */
        @Override
        public final void onFloorIdle() {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop floor idle on invalid call");
                return;
            }

            DebugLog.debug2(8, "CI[", callId, "]: floorIdleInd");
            callData.floorHeld = false;

            if (audioControl.peek(callId) == 1) {
                audioControl.limit(callId);
            } else if (audioControl.peek(callId) == 2) {
                DataPlaneSession dp = dataPlane;
                // Locking the data plane makes the state test and change happen together.
                synchronized (dp) {
                    if (dp.state == 5) {
                        dp.heldPacket = null;
                        dp.setState(0);
                    } else {
                        DebugLog.debug4(2, "DP[", dp.dataPlaneId, "]: Bad state(", DataPlaneSession.StateNames.stateName(dp.state), ") in stopPlaying");
                    }
                }
                // A failure to stop playback is logged and the rest of the idle handling still
                // runs.
                try {
                    audioControl.read(callId);
                } catch (IllegalStateException e) {
                    DebugLog.debug2(2, "CI[", callId, "]: floorIdleInd: stopVoicePlayback: ISE");
                    DebugLog.exception(e);
                }
            }

            dataPlane.resetSequences();
            // Locks this handler object, not the CallInstance, while clearing the talker fields.
            synchronized (this) {
                currentTalkerIndex = -1;
                currentTalkerUid = -1;
                currentTalker = null;
                currentTalkerEmergency = false;
            }
            if (eventListener != null) {
                CallEventDispatcher observer = (CallEventDispatcher) eventListener;
                Debugger.i("CallO", "floorIdle");
                ESChatCallManager manager = observer.callManager;
                CallInfo call = observer.call;
                Debugger.i("ESCCallMan", "FloorIdle");
                // The tone plays only when this call is both the manager's selected transmit call
                // and the call the button state machine has selected; the button state machine is
                // then marked inactive.
                if (call == manager.selectedTxCall) {
                    PttButtonStateMachine buttonStateMachine = manager.selectionState;
                    CallInfo selected = buttonStateMachine.callManager.findCallByIndex(buttonStateMachine.selectedCallIndex);
                    boolean selectedCall = call != null && call == selected;
                    AppUtils.logFlag("floorIdle, isSelectedCall=", selectedCall, "PTTBSM");
                    if (selectedCall) {
                        buttonStateMachine.active = false;
                        buttonStateMachine.longReleaseDelay = false;
                        VoiceAudioController controller = buttonStateMachine.pttHandler;
                        Configuration.SoundProfile profile = controller.getSoundProfile();
                        AudioPlayer player = controller.playerCap;
                        if (player != null && profile.playIdleTone.use) {
                            byte[] tone;
                            // Picks the wideband tone unless the player runs narrowband; a null
                            // tone plays nothing.
                            if (!player.narrowband) {
                                tone = controller.tone4;
                            } else {
                                tone = controller.tone17;
                            }
                            if (tone != null) {
                                Debugger.i("Audio", "playing floorIdle");
                                controller.startPlayerIfNeeded(player);
                                player.playTone(tone, profile.toneGain.use, false);
                            }
                        }
                    }
                }
                ESChatService service = manager.service.service;
                // Without a running service the broadcast and service update are skipped, but the
                // manager and observers are still updated.
                if (service != null) {
                    Broadcaster broadcaster = service.serviceHelper;
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.milalia.eptt.android.CALL_ID", call.getCallId());
                    broadcaster.sendIntent("com.milalia.eptt.android.FLOOR_IDLE", bundle);
                    service.updateCall(call.getCallId(), 0, null, call.isEmergencyActive(), call.isRecordingCall());
                }
                manager.updateServiceCalls();

                ListenerSet<CallObserver> listeners = observer.listeners;
                CallObserver[] targets;
                // Observers are copied under the set's lock and posted to the handler one by one,
                // so delivery runs later on the handler and changes to the set during delivery do
                // not affect it.
                synchronized (listeners) {
                    targets = listeners.toList().toArray(new CallObserver[0]);
                }
                Debugger.i("CallO", "deliver to " + targets.length);
                for (CallObserver target : targets) {
                    Handler handler = observer.handler;
                    handler.post(target::onFloorIdle);
                }
            }
        }

        @Override
        public final void onFloorGrant(int priority) {
            int myUid = myUserId;
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop floor grant on invalid call");
                return;
            }

            DebugLog.debug2(8, "CI[", callId, "]: floorGrantInd");
            callData.floorHeld = true;
            if (eventListener != null) {
                ((CallEventDispatcher) eventListener).granted(callData.myIndex);
            }

            Participant[] participants = callData.participants;
            if (participants != null) {
                int myIndex = callData.myIndex;
                // The talker fields are set only when my index lies inside the roster array.
                if (myIndex < participants.length) {
                    currentTalkerUid = myUid;
                    currentTalkerIndex = myIndex;
                    currentTalkerEmergency = false;
                    currentTalker = participants[myIndex];
                }
            }

            if (voiceRecorder != null && recordingUuid != null) {
                long now = System.currentTimeMillis() / 1000L;
                ((VoiceRecordStore) voiceRecorder).startBurst(recordingUuid, now, myUid, priority);
            }
            // seek starts audio capture for this call; the data plane only switches to sending if
            // it was in state 0.
            audioControl.seek(callId);

            DataPlaneSession dp = dataPlane;
            synchronized (dp) {
                if (dp.state == 0) {
                    CryptoProvider crypto = dp.cipher;
                    if (crypto != null) {
                        ((VoicePrivacyBridge) crypto).setGlobalSequenceStart(dp.dataPlaneId, priority);
                    }
                    dp.setState(1);
                } else {
                    DebugLog.debug4(2, "DP[", dp.dataPlaneId, "]: Bad state(", DataPlaneSession.StateNames.stateName(dp.state), ") in startRecording");
                }
            }
        }

        @Override
        public final void onFloorRevoke() {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop floor taken named on invalid call");
                return;
            }

            DebugLog.debug2(8, "CI[", callId, "]: floorRevokeInd");
            callData.floorHeld = false;
            if (audioControl.peek(callId) == 1) {
                audioControl.limit(callId);
            }
            // Unlike idle handling, only sending stops here; the data plane state is not changed
            // by this handler.
            dataPlane.stopSending();
            dataPlane.resetSequences();
            synchronized (this) {
                currentTalkerIndex = -1;
                currentTalkerUid = -1;
                currentTalkerEmergency = false;
                currentTalker = null;
            }

            if (eventListener != null) {
                CallEventDispatcher observer = (CallEventDispatcher) eventListener;
                Debugger.i("CallO", "floorRevoke");
                ESChatCallManager manager = observer.callManager;
                CallInfo call = observer.call;
                Debugger.i("ESCCallMan", "floorRevoke");
                if (call == manager.selectedTxCall) {
                    PttButtonStateMachine buttonStateMachine = manager.selectionState;
                    CallInfo selected = buttonStateMachine.callManager.findCallByIndex(buttonStateMachine.selectedCallIndex);
                    boolean selectedCall = call != null && call == selected;
                    AppUtils.logFlag("floorRevoke, isSelectedCall=", selectedCall, "PTTBSM");
                    if (selectedCall) {
                        buttonStateMachine.active = false;
                        buttonStateMachine.longReleaseDelay = false;
                        VoiceAudioController controller = buttonStateMachine.pttHandler;
                        Configuration.SoundProfile profile = controller.getSoundProfile();
                        AudioPlayer player = controller.playerCap;
                        if (player != null && profile.playRevokeTone.use) {
                            byte[] tone;
                            if (!player.narrowband) {
                                tone = controller.tone3;
                            } else {
                                tone = controller.tone16;
                            }
                            if (tone != null) {
                                Debugger.i("Audio", "playing floorRevoke");
                                controller.startPlayerIfNeeded(player);
                                player.playTone(tone, profile.toneGain.use, false);
                            }
                        }
                    }
                }
                ESChatService service = manager.service.service;
                if (service != null) {
                    Broadcaster broadcaster = service.serviceHelper;
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.milalia.eptt.android.CALL_ID", call.getCallId());
                    broadcaster.sendIntent("com.milalia.eptt.android.FLOOR_REVOKED", bundle);
                    service.updateCall(call.getCallId(), 0, null, call.isEmergencyActive(), call.isRecordingCall());
                }
                manager.updateServiceCalls();

                ListenerSet<CallObserver> listeners = observer.listeners;
                CallObserver[] targets;
                synchronized (listeners) {
                    targets = listeners.toList().toArray(new CallObserver[0]);
                }
                Debugger.i("CallO", "deliver to " + targets.length);
                for (CallObserver target : targets) {
                    Handler handler = observer.handler;
                    handler.post(target::onFloorReleased);
                }
            }
        }

        /**
         * Sets up the media path once; when the data plane is already running, the method only
         * confirms it. desc.length acts as the media type: 0 and 2 are accepted, other values
         * return false. The result is whether the data plane is running afterwards.
         */
        @Override
        public final boolean onMediaStart(LocationPacket desc, int qos) {
            if (!dataPlane.running) {
                locationPacket = desc;

                if (desc.length == 0 || desc.length == 2) {
                    // A voice privacy key is installed for type 2, or for type 0 when the voice
                    // privacy layer reports version 3 or above; without a layer a type 2 call
                    // fails. Example: type 0 with layer version 3 installs the key but still marks
                    // the call unsigned.
                    if (desc.length == 2 ||
                        (securityLayer != null && ((VoicePrivacyBridge) securityLayer).getVoicePrivacyVersion() >= 3)) {
                        if (securityLayer != null) {
                            ((VoicePrivacyBridge) securityLayer).setSodKey(callId, desc.checksum, desc.signature, qos);
                        } else {
                            DebugLog.debug2(1, "CI[", callId, "]: Tried to start secure call with no VP layer");
                            return false;
                        }
                    }

                    if (desc.length == 2) {
                        DebugLog.debug2(4, "CI[", callId, "]: This is a secure call");
                        dataPlane.signed = true;
                    } else {
                        DebugLog.debug2(1, "CI[", callId, "]: This is an insecure call");
                        dataPlane.signed = false;
                    }

                    if (voiceRecorder != null) {
                        VoiceRecordStore store = (VoiceRecordStore) voiceRecorder;
                        UUID svn = null;
                        // The store's health flag is set from the storage check. A uuid is made
                        // only when storage is usable; otherwise recordingUuid stays null and no
                        // bursts are recorded.
                        if (store.healthy = store.ensureStorage(false)) {
                            svn = UUID.randomUUID();
                        }
                        DebugLog.debug3(8, "RVRE: new call uuid=", svn, ", s=", store.healthy);
                        recordingUuid = svn;
                    }

                    DataPlaneSession dp = dataPlane;
                    int protocolVersion = protocol.protocolVersion;
                    // The second running check keeps an already running data plane from being set
                    // up and connected again.
                    if (dp.running) {
                        DebugLog.debug2(8, "DP[", dp.dataPlaneId, "]: Already started");
                    } else {
                        // Sequences restart at 0, QoS comes from the processor's media mode and
                        // encryption from the protocol. Key ids are on for protocol version 12 and
                        // above. The recording uuid becomes the stream id before the socket
                        // connects.
                        dp.protocolVersion = protocolVersion;
                        dp.txSequence = 0;
                        dp.rxSequence = 0;
                        dp.socketQos = callProc.mediaMode;
                        dp.encrypted = protocol.secure;
                        dp.keyIdEnabled = protocolVersion >= 12;
                        dp.rxSeqSeen = false;
                        dp.descriptor = desc;
                        dp.running = true;
                        dp.streamId = recordingUuid;
                        dp.connectDataSocket();
                    }
                } else {
                    DebugLog.debug3(2, "CI[", callId, "]: Unsupported media type received: ", desc.length);
                    return false;
                }
            }

            // Confirm started
            return dataPlane.running;
        }

        /**
         * Updates the current talker's name and reports floor taken again only when the name
         * actually changed.
         */
        @Override
        public final void onGroupName(String name) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[",callId, "]: Drop floorTakenNameUpdateInd on invalid call");
                return;
            }

            if (updateCurrentTalker(name)) {
                if (eventListener != null) {
                    ((CallEventDispatcher) eventListener).floorTaken(currentTalker, currentTalkerEmergency);
                }
            }
        }

        /**
         * Older emergency indication, where uids holds participant indexes. stateChange is
         * computed before the flag is overwritten, so the start or cancel report fires only on a
         * transition. Indexes go to processEmergencyStates. A cancel clears every participant flag
         * and sends callUpdate only if some flag was set.
         */
        @Override
        public final void onEmergencyState(EmergencyState state, int listVersion, int[] uids) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop emergencyStateInd on invalid call");
                return;
            }

            boolean stateChange = ((state == EmergencyState.EMERGENCY) != callData.emergencyActive);
            callData.emergencyActive = (state == EmergencyState.EMERGENCY);
            DebugLog.debug5(8, "CI[", callId, "]: EmergencyStateInd: emergency=", callData.emergencyActive, ", change=", stateChange);
            if (callData.emergencyActive) {
                DebugLog.debug5(8, "CI[", callId, "]: Emergency active: ", (uids != null) ? uids.length : 0, " users in emergency state, version=", listVersion);
                // don't report a start again when the state did not change
                if (stateChange && eventListener != null){
                    logEmergencyCall();
                    ((CallEventDispatcher) eventListener).emergencyStart();
                }

                if (uids != null) {
                    processEmergencyStates(listVersion, uids);
                }

            } else {
                DebugLog.debug2(2, "CI[", callId, "]: Emergency canceled");
                boolean clearedFlags = false;

                if (callData.participants != null) {
                    for (int i = 0; i < callData.participants.length; i++) {
                        if (callData.participants[i].isEmergency) {
                            clearedFlags = true;
                        }

                        callData.participants[i].isEmergency = false;
                    }
                }

                if (stateChange && eventListener != null) {
                    emergencyCancelPending = false;
                    logEmergencyCancel(CallInstance.this);
                    ((CallEventDispatcher) eventListener).emergencyCancel();
                }
                if (clearedFlags && eventListener != null){
                    ((CallEventDispatcher) eventListener).callUpdate();
                }
            }

        }

        /**
         * Same flow as onEmergencyState, but uids holds user ids and goes to processEmergencyUids.
         */
        @Override
        public final void onEmergencyStateV13(EmergencyState state, int listVersion, int[] uids) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop emergencyStateV13Ind on invalid call");
                return;
            }

            boolean stateChange = ((state == EmergencyState.EMERGENCY) != callData.emergencyActive);
            callData.emergencyActive = (state == EmergencyState.EMERGENCY);
            DebugLog.debug5(8, "CI[", callId, "]: EmergencyStateInd: emergency=", callData.emergencyActive, ", change=", stateChange);
            if (callData.emergencyActive) {
                DebugLog.debug5(8, "CI[", callId, "]: Emergency active: ", (uids != null) ? uids.length : 0, " users in emergency state, version=", listVersion);
                if (stateChange && eventListener != null) {
                    logEmergencyCall();
                    ((CallEventDispatcher) eventListener).emergencyStart();
                }

                if (uids != null) {
                    processEmergencyUids(listVersion, uids);
                }
            } else {
                DebugLog.debug2(2, "CI[", callId, "]: Emergency canceled");
                boolean clearedFlags = false;

                if (callData.participants != null) {
                    for (int i = 0; i < callData.participants.length; i++) {
                        if (callData.participants[i].isEmergency) {
                            clearedFlags = true;
                        }

                        callData.participants[i].isEmergency = false;
                    }
                }

                if (stateChange && eventListener != null) {
                    logEmergencyCancel(CallInstance.this);
                    ((CallEventDispatcher) eventListener).emergencyCancel();
                }
                if (clearedFlags && eventListener != null) {
                    ((CallEventDispatcher) eventListener).callUpdate();
                }
            }
        }

        /**
         * Turns location updating on for an emergency call. Turning it off waits until the manager
         * reports that no call is in emergency.
         */
        @Override
        public final void onEmergencyFlag(boolean emergencyCall) {
            CallManager mgr = ((CallManager.CallEventHandler) stateListener).manager;

            if (emergencyCall) {
                ((CoreManager.CallStateListener) mgr.stateListener).setNeedLocationUpdating(true);
            } else if (!mgr.isEmergencyActive()) {
                // keep updating until no call is in emergency
                ((CoreManager.CallStateListener) mgr.stateListener).setNeedLocationUpdating(false);
            }
        }

        /**
         * Floor request refused: any local recording started for the request stops and the denial
         * is reported.
         */
        @Override
        public final void onFloorDeny() {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop floor deny on invalid call");
                return;
            }

            DebugLog.debug2(8, "CI[",callId, "]: floorDenyInd");
            if (audioControl.peek(callId) == 1) {
                audioControl.limit(callId);
            }

            if (eventListener != null) {
                ((CallEventDispatcher) eventListener).floorDeny();
            }

        }

        /**
         * Logs receive quality with the current talker's uid, or 0 when there is none, and reports
         * delays only when the report marks them valid. Then every observer gets the report on the
         * observer's handler.
         */
        @Override
        public final void onVoiceQualityRx(boolean log, VoiceQualityRxReport report) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop voiceQualityReport on invalid call");
                return;
            }

            if (log) {
                Participant talker = currentTalker;
                DebugLog.event("CALL_RX CALLID=%d UID=%d COUNT=%d DROP=%d AVG=%d MAX=%d NETWORK=%s",
                        callProc.callId,
                        talker != null ? talker.userId : 0,
                        report.packetCount,
                        report.dropCount,
                        report.valid > 0 ? report.avgDelay : 0,
                        report.valid > 0 ? report.maxDelay : 0,
                        String.valueOf(((TcpTransport) transport).getIpVersion()));
            }

            if (eventListener != null) {
                CallEventDispatcher observer = (CallEventDispatcher) eventListener;
                ListenerSet<CallObserver> listeners = observer.listeners;
                CallObserver[] targets;
                synchronized (listeners) {
                    targets = listeners.toList().toArray(new CallObserver[0]);
                }
                Debugger.i("CallO", "deliver to " + targets.length);
                for (CallObserver target : targets) {
                    observer.handler.post(() -> target.onVoiceQualityRx(report));
                }
            }
        }

        /**
         * Logs the sent voice packet count and delivers the transmit report to every observer on
         * the observer's handler.
         */
        @Override
        public final void onVoiceQualityTx(boolean log, VoiceQualityTxReport report) {
            if (callData == null) {
                DebugLog.debug2(2, "CI[", callId, "]: Drop voiceQualityReport on invalid call");
                return;
            }

            if (log) {
                DebugLog.event("CALL_TX CALLID=%d COUNT=%d NETWORK=%s", callProc.callId, report.txVoicePacketCount,
                        String.valueOf(((TcpTransport) transport).getIpVersion()));
            }

            if (eventListener != null) {
                CallEventDispatcher observer = (CallEventDispatcher) eventListener;
                ListenerSet<CallObserver> listeners = observer.listeners;
                CallObserver[] targets;
                synchronized (listeners) {
                    targets = listeners.toList().toArray(new CallObserver[0]);
                }
                Debugger.i("CallO", "deliver to " + targets.length);
                for (CallObserver target : targets) {
                    observer.handler.post(() -> target.onVoiceQualityTx(report));
                }
            }
        }

        /**
         * Error type 6 is handled as an emergency error. The local emergency flags are dropped,
         * the error is logged, the manager is told, and observers get onAnswered. Any other error
         * skips audio and goes to callStateListener. Type 5 before any call end was reported also
         * counts as a cancel with reason 12.
         */
        @Override
        public final void onCallError(int errType, String errInfo) {
            if (errType == 6) {
                if (callData != null && callData.emergency) {
                    callData.emergency = false;
                    // Only a valid local index has a roster slot to clear.
                    if (callData.myIndex >= 0) {
                        callData.participants[callData.myIndex].isEmergency = false;
                    }
                }

                DebugLog.event("EMERGENCY_ERROR CODE=%d NETWORK=%s", ((errType - 1)), String.valueOf(((TcpTransport) transport).getIpVersion()));

                CallEventDispatcher observer = (CallEventDispatcher) eventListener;
                if (observer == null) {
                    return;
                }
                Debugger.i("CallO", "emergencyError");
                observer.callManager.onEmergencyError(observer.call);
                ListenerSet<CallObserver> listeners = observer.listeners;
                CallObserver[] targets;
                synchronized (listeners) {
                    targets = listeners.toList().toArray(new CallObserver[0]);
                }
                Debugger.i("CallO", "deliver to " + targets.length);
                for (CallObserver target : targets) {
                    Handler handler = observer.handler;
                    handler.post(target::onAnswered);
                }
            } else {
                audioControl.skip(callId);
                ((CoreManager.CallStateListener) callStateListener).onCallError(errType, errInfo);

                // If the supervision timer has expired,
                // the call is in effect cancelled. Report this.
                if (errType == 5 && !callWasStarted) {
                    DebugLog.debug2(2, "CI[",callId, "]: supervision timeout before call start");
                    // A supervision timeout before the call started is logged as a cancel. It is
                    // then reported as a group cancel or as an adhoc cancel with reason 12.
                    CallManager manager = ((CallManager.CallEventHandler) stateListener).manager;
                    CallSession cd = callData;
                    if (cd != null) {
                        CallManager.logCallCancel(manager, callProc.callId, cd, 12);
                        if (isGroupCall()) {
                            ((CallStateHandler) manager.serviceCallback).onGroupCallCanceled(getGroupId(), 12, false);
                        } else {
                            Participant[] participants;
                            // Roster read under the instance lock, the same lock the getters use.
                            synchronized (CallInstance.this) {
                                participants = callData != null ? callData.participants : null;
                            }
                            int[] uids = null;
                            // Adhoc cancels list every participant except slot 0. Example: 3
                            // participants give the uids of slots 1 and 2; with one participant
                            // uids stays null.
                            if (participants != null && participants.length > 1) {
                                uids = new int[participants.length - 1];
                            }
                            if (uids != null) {
                                for (int i = 1; i < participants.length; i++) {
                                    uids[i - 1] = participants[i].userId;
                                }
                            }
                            ((CallStateHandler) manager.serviceCallback).onAdhocCallCanceled(uids, 12);
                        }
                    }
                }
            }
        }
    }



/* ------------------------------------------------------------------------- *\
    Call Handling
\* ------------------------------------------------------------------------- */

    // called when floorTaken or groupCallNotify comes to update current talker
    // and generate a floor taken event if the name changes
    public final boolean updateCurrentTalker(String name) {
        // Uses the stored index, or resolves it from currentTalkerUid when the index is -1. It
        // returns false when no slot is found, or when the name is null or unchanged; otherwise it
        // renames the talker and returns true. Requires callData with a roster. Example: index -1,
        // uid 11 at slot 2, name "B" replacing "A" renames slot 2 and returns true.
        int participantIndex = currentTalkerIndex;

        if (participantIndex < 0) {
            if (currentTalkerUid > 0) {
                final Participant[] participants = callData.participants;
                for (int i = 0; i < participants.length; i++) {
                    if (participants[i].userId == currentTalkerUid) {
                        participantIndex = participants[i].index;
                        break;
                    }
                }
            }
        }

        if (participantIndex < 0 || participantIndex >= callData.participants.length) {
            DebugLog.debug2(2, "CI[", callId, "]: not updating current talker");
            return false;
        }

        currentTalker = callData.participants[participantIndex];
        DebugLog.debug7(8, "CI[", callId, "]: updateCurrentTalker index=", participantIndex,
            ", uid=", currentTalker.userId,  ", talker=", name != null ? name : "(null)");

        if (name == null || name.equals(currentTalker.name)) {
            return false;
        }

        setTalkerName(currentTalker, name);
        return true;
    }

	/**
	 * Logs a call end event with the end reason's name and the transport's IP version.
	 */
	public static void logCallEnd(CallInstance call, int reason) {
		DebugLog.event("CALL_END CALLID=%d REASON=%s NETWORK=%s", call.callProc.callId,
            CallEndReason.getName(reason), String.valueOf(((TcpTransport) call.transport).getIpVersion()));
	}

	public static void logEmergencyCancel(CallInstance call) {
		DebugLog.event("EMERGENCY_CANCEL CALLID=%d", call.callProc.callId);
	}

    /**
     * Drains deferred work in a fixed order. First the talker is re-resolved during setup, then
     * pending emergency data and the local emergency state are applied, then pending notify
     * states. After that the call start is reported once, or an update is sent, and locations are
     * flushed. The pending end runs next and the pending idle change last.
     */
    public final void doPendingUpdates() {
        DebugLog.debug2(8, "CI[", callId, "]: doPendingUpdates");

        // this may be called beyond call setup, eg. from list change notify
        boolean setupStage = callProc.state == 3;

        // Processor state 3 counts as setup here; during it a talker known before the roster
        // existed is matched to its roster entry.
        if (setupStage) {
            if (currentTalkerIndex >= 0 || currentTalkerUid > 0) {
                updateCurrentTalker(null);
            }
        }

        // Parked emergency data is applied only when the member list has reached its version;
        // version 0 or less is never applied.
        if (pendingEmergencyVersion > 0 && groupMembers != null && pendingEmergencyVersion == groupMembers.version) {
            int[] uids = pendingEmergencyUids;
            int[] states = pendingEmergencyStates;
            int version = pendingEmergencyVersion;

            // Pending fields are cleared before processing because processing may park new data in
            // them.
            pendingEmergencyVersion = -1;
            pendingEmergencyStates = null;
            pendingEmergencyUids = null;

            DebugLog.debug2(2, "CI[", callId, "]: process pending emergency states");
            if (uids != null) {
                processEmergencyUids(version, uids);
            } else {
                processEmergencyStates(version, states);
            }
        }

        // Update the state of emergency on the local participant
        // Model with the server
        if (callData.emergency && callData.participants != null && callData.myIndex >= 0 && callData.participants[callData.myIndex].isEmergency == false) {
            DebugLog.debug2(2, "CI[", callId, "]: I think I am under emergency but server doesn't. Make it so.");
            escalateToEmergency(false, true);
        }

        //check pending notify
        boolean notifyProcessed = false;
        if (pendingNotifyStates != null) {
            int listVersion = groupMembers != null ? groupMembers.version : -1;
            // Non-group and scocLapg calls apply parked states without a version check; group
            // calls need the member list at the notify's version.
            if (callData.group == false || callData.scocLapg || pendingNotifyVersion == listVersion) {
                DebugLog.debug2(8, "CI[", callId, "]: process pending notify");
                int[] states = pendingNotifyStates;
                int version = pendingNotifyVersion;
                pendingNotifyStates = null;
                pendingNotifyVersion = -1;
                processNotify(version, states, false);
                notifyProcessed = true;
            } else {
                DebugLog.debug2(8, "CI[", callId, "]: can't process pending notify yet");
                // A list newer than the notify drops it, and an older list asks for the notify's
                // version. Example: list 5 and notify 7 request version 7; list 8 and notify 7
                // drop the notify.
                if (listVersion > pendingNotifyVersion) {
                    DebugLog.debug4(2, "CI[", callId, "]: list version new than notify version. dump notify. ", listVersion, pendingNotifyVersion);
                    pendingNotifyStates = null;
                    pendingNotifyVersion = -1;
                } else {
                    DebugLog.debug5(2, "CI[", callId, "]: list version out of date. Get new copy. ",
                            listVersion, " != ", pendingNotifyVersion);
                    listManager.requestIfStale(3, groupMembers.id, pendingNotifyVersion);
                }
            }
        }

        // call started should be called at the latest when list is available
        if (!startCalled) {
            // Set before the callback, so every later pass takes the update branch instead of
            // reporting the start again.
            startCalled = true;

            logCallStart();
            ((CallStateHandler) this.managerCallback).onCallEvent(this);
        } else if (eventListener != null) {
            ((CallEventDispatcher) eventListener).callUpdate();
            if (setupStage) {
                // this may have happened before call ack
                GroupList.Entry groupEntry;
                // A talker on a broadcast group seen before call ack is marked joined and reported
                // again.
                if (currentTalker != null && (callData != null && !isAdhocCall() && callData.group &&
                                        (groupEntry = getGroupEntry()) != null && groupEntry.groupType == GroupList.GroupType.BROADCAST)) {
                    currentTalker.state = Participant.State.JOINED;
                    ((CallEventDispatcher) eventListener).floorTaken(currentTalker, currentTalkerEmergency);
                }
            }
        }

        if (notifyProcessed && groupMembers != null) {
            int listVersion = groupMembers.version;
            if (eventListener != null){
                // && binds tighter than ||, so locations are flushed for non-scocLapg group calls,
                // or for any call whose contact list version equals the member list version.
                if (callData != null && callData.group && !callData.scocLapg || (contacts != null && contacts.version == listVersion)) {
                    Set<Integer> set = locations.keySet();
                    Iterator<Integer> iter = set.iterator();
                    while (iter.hasNext()) {
                        final Integer key = iter.next();
                        final LocationInfo info = locations.get(key);
                        // Location keys are roster indexes, and a key past the end of the roster
                        // is skipped.
                        if (key >= callData.participants.length) {
                            DebugLog.debug6(8, "CI[", callId, "]: location index=", key,
                                                " out of bounds=", callData.participants.length, ". Dropping.");
                            continue;
                        }
                        if (info != null) {
                            int userId = callData.participants[key].userId;
                            ((CallEventDispatcher) eventListener).notifyLocationChanged(userId, info);
                        }
                    }
                    locations.clear();
                }
            } else {
                locations.clear();
            }
        }

        // I was the speaker that ended the call before it started
        // Now we are cleared to end the call
        if (pendingCallEnd) {
            DebugLog.debug2(8, "CI[", callId, "]: process pending call end");
            // Cleared first, and startCalled is true by now, so onCallEnded processes the end
            // instead of parking it again.
            pendingCallEnd = false;
            callEventHandler.onCallEnded(pendingEndReason);
        }

        // This runs after the pending end on purpose. setCallState(CallState.IDLE) would park
        // itself again while pendingCallEnd were still true.
        if (pendingIdleChange) {
            DebugLog.debug2(8, "CI[", callId, "]: process pending idle state change");
            pendingIdleChange = false;
            setCallState(CallState.IDLE);
        }
    }

    /**
     * Adds a participant to the history entry, or renames the existing entry with the same
     * positive uid. Entries with uid 0 or less are always appended. Requires
     * callData.callHistEntry to be non-null.
     */
    public final void recordParticipant(Participant p) {
        if (callData.callHistEntry.participants == null) {
            callData.callHistEntry.participants = new ArrayList<>(2);
        }

        for (CallHistEntry.Participant e : callData.callHistEntry.participants) {
            if (e.userId > 0 && e.userId == p.userId) {
                if (!e.username.equals(p.name)) {
                    DebugLog.debug3(32, "CI[", callId, "]: update call hist participant entry for ", p.name);

                    e.username = p.name;
                    e.firstName = p.firstName;
                    e.lastName = p.lastName;
                }

                return;
            }
        }

        DebugLog.debug3(32, "CI[", callId, "]: add call hist participant entry for ", p.name);

        CallHistEntry.Participant e = new CallHistEntry.Participant(
            p.userId, p.name, p.firstName, p.lastName);

        callData.callHistEntry.participants.add(e);
    }

	/**
	 * Applies per-slot participant states from a notify. The states are parked when the member
	 * list is older, when there is no roster, or when a scocLapg call's lengths differ. Otherwise
	 * the lengths must match after allowing one extra state for an odd roster, or the notify is
	 * dropped. Joined participants are recorded in history.
	 */
	public final void processNotify(int version, int[] states, boolean doUpdate) {
        DebugLog.debug5(8, "CI[", callId, "]: processNotify version=", version, ", count=", states.length);
        if (callData != null) {
            final boolean groupCall = callData.group && !callData.scocLapg;
            if (groupCall && groupMembers != null && version > groupMembers.version) {
                DebugLog.debug5(2, "CI[", callId, "]: list version out of date. ", version, " > ", groupMembers.version);
                listManager.requestIfStale(3, groupMembers.id, version);
                pendingNotifyVersion = version;
                pendingNotifyStates = states;
                return;
            }

            if (callData.participants == null) {
            	DebugLog.debug2(2, "CI[", callId, "]: processNotify null participants. set pending");
            	pendingNotifyVersion = version;
            	pendingNotifyStates = states;
            	return;
            }

            if (callData.scocLapg && states.length != callData.participants.length) {
                DebugLog.debug2(2, "CI[", callId, "]: processNotify participants/entries length mismatch for scoclapg. set pending");
                pendingNotifyVersion = version;
                pendingNotifyStates = states;
                return;
            }

            // tolerate one extra notify state when the participant count is odd
            int readLen = states.length;
            if (callData.participants.length % 2 != 0) {
                DebugLog.debug5(2, "CI[", callId, "]: Odd participants, even notify decrement hack. len=",readLen, ", cd.p.len=",callData.participants.length);
                --readLen;
            }

            if (callData.participants.length != readLen) {
                DebugLog.debug5(2, "CI[", callId, "]: participants/entries length mismatch: ", callData.participants.length, " != ", states.length);
                return;
            }

            for (int i = 0; i < readLen; i++) {
                callData.participants[i].state = states[i];

                if (callData.participants[i].state != Participant.State.UNAVAILABLE) {
                    DebugLog.debug5(8, "CI[", callId, "]: participant[", i, "]: state=", Participant.State.getName(callData.participants[i].state));
                }

                // Only joined participants are added to the call history.
                if (states[i] == Participant.State.JOINED) {
                    recordParticipant(callData.participants[i]);
                }
            }

            // Callers that apply several changes pass false and send their own update.
            if (doUpdate && (eventListener != null)) {
                ((CallEventDispatcher) eventListener).callUpdate();
            }
        }
	}

    /**
     * The recorder is shared with the data plane as its voice tap, so both use the same store.
     */
    public final void setVoiceRecorder(AudioRecorder voiceRecorder) {
        this.voiceRecorder = voiceRecorder;
        this.dataPlane.voiceTap = voiceRecorder;
    }

    /**
     * Sets the talker's display name. When nameDisplayMode is set, the name goes into one name
     * part and the other is emptied. Example: mode 2 and name "Ann" give lastName "Ann" and
     * firstName "".
     */
    public final void setTalkerName(Participant talker, String name) {
        DebugLog.debug5(32, "CI[", callId, "]: setTalkerName=", name, ", displayName=", nameDisplayMode);
        talker.name = name;

        if (nameDisplayMode != 0) {
            if (nameDisplayMode == 4 ||
                nameDisplayMode == 1) {
                talker.firstName = name;
                talker.lastName = "";
            } else {
                talker.lastName = name;
                talker.firstName = "";
            }
        }
    }

    /**
     * Returns the emergency flag of the first roster entry with this positive uid, or false when
     * there is no roster or no match.
     */
    public static boolean isParticipantEmergency(CallInstance call, int userId) {
        CallSession cd = call.callData;
        if (cd != null && cd.participants != null) {
            for (Participant p : cd.participants) {
                if (p.userId > 0 && p.userId == userId) {
                    return p.isEmergency;
                }
            }
        }

        return false;
    }

    /**
     * Logs the call start as GROUP with its gid, as PRIVATE with the other party's uid for a
     * two-slot call, or as ADHOC with the participant count.
     */
    public final void logCallStart() {
        if (isGroupCall()) {
            DebugLog.event("CALL_START CALLID=%d GROUP=%d NETWORK=%s",
                    callProc.callId, callData.groupId,
                    String.valueOf(((TcpTransport) transport).getIpVersion()));
        } else {
            if (callData.participants != null &&
                callData.participants.length == 2) {
                // The callee is slot 0 unless that is me. Example: slots [10 (me), 11] log 11.
                int callee = callData.participants[0].userId;
                if (callee == myUserId) {
                    callee = callData.participants[1].userId;
                }
                DebugLog.event("CALL_START CALLID=%d PRIVATE=%d NETWORK=%s", callProc.callId, callee, String.valueOf(((TcpTransport) transport).getIpVersion()));
            } else {
                DebugLog.event("CALL_START CALLID=%d ADHOC=%d NETWORK=%s",
                    callProc.callId, callData.participants != null ? callData.participants.length : 0, String.valueOf(((TcpTransport) transport).getIpVersion()));
            }
        }
    }

    /**
     * Logs an emergency call event, with YES when this call is flagged as an emergency call.
     */
    public final void logEmergencyCall() {
        DebugLog.event("EMERGENCY_CALL CALLID=%d ME=%s", callProc.callId, isEmergency() ? "YES" : "NO");
    }

    /**
     * states lists participant indexes that are in emergency. Until the member list matches
     * listVersion and a roster exists, they are parked and a fetch is requested. Then every flag
     * is cleared and only the listed indexes that lie inside the roster are set. Example: states
     * [0, 5] with 3 participants flag slot 0 only.
     */
    public final void processEmergencyStates(int listVersion, int[] states) {
        if (groupMembers == null || groupMembers.version != listVersion ||
            callData.participants == null) {
            DebugLog.debug2(8, "CI[", callId, "]: Wait to process emergency states");
            if (groupMembers == null ||
                groupMembers.version != listVersion) {
                DebugLog.debug6(2, "CI[", callId, "]: Group member list out of date. ", (groupMembers == null) ? -1 : groupMembers.version, " != ", listVersion, ". Re-fetch");
                listManager.requestIfStale(3, callData.groupId, listVersion);
            }

            pendingEmergencyVersion = listVersion;
            pendingEmergencyStates = states;
            pendingEmergencyUids = null;
            return;
        }

        // Clear all - will set later
        for (int i = 0; i < callData.participants.length; i++) {
            callData.participants[i].isEmergency = false;
        }

        for (int s : states) {
            if (s < callData.participants.length) {
                DebugLog.debug6(32, "CI[", callId, "]: Participant[", s, "] = ", callData.participants[s].name, " is under emergency");
                callData.participants[s].isEmergency = true;
                if (s == callData.myIndex && !callData.emergency) {
                    DebugLog.debug2(2, "CI[", callId, "]: Server thinks I am under emergency but I don't. Make it so. Psych! Bug10494");
                }
            }
        }

        if (eventListener != null) {
            ((CallEventDispatcher) eventListener).callUpdate();
        }
    }

    /**
     * Same as processEmergencyStates, but each uid is mapped to the first roster slot with that
     * user id. Unknown uids are logged and skipped.
     */
    public final void processEmergencyUids(int listVersion, int[] uids) {
        if (groupMembers == null || groupMembers.version != listVersion ||
                callData.participants == null) {
            DebugLog.debug2(8, "CI[", callId, "]: Wait to process emergency states");
            if (groupMembers == null ||
                    groupMembers.version != listVersion) {
                DebugLog.debug6(2, "CI[", callId, "]: Group member list out of date. ", (groupMembers == null) ? -1 : groupMembers.version, " != ", listVersion, ". Re-fetch");
                listManager.requestIfStale(3, callData.groupId, listVersion);
            }

            pendingEmergencyVersion = listVersion;
            pendingEmergencyUids = uids;
            pendingEmergencyStates = null;
            return;
        }

        // Clear all - will set later
        for (int i = 0; i < callData.participants.length; i++) {
            callData.participants[i].isEmergency = false;
        }

        for (int uid : uids) {
            int index = -1;
            for (int i = 0; i < callData.participants.length && index < 0; i++) {
                if (callData.participants[i].userId == uid) {
                    index = i;
                }
            }

            if (index >= 0) {
                DebugLog.debug6(32, "CI[", callId, "]: Participant[", index, "] = ", callData.participants[index].name, " is under emergency");
                callData.participants[index].isEmergency = true;
                if (index == callData.myIndex && !callData.emergency) {
                    DebugLog.debug2(2, "CI[", callId, "]: Server thinks I am under emergency but I don't. Make it so. Psych! Bug10494");
                }
            } else {
                DebugLog.debug4(1, "CI[", callId, "]: Cannot find UID ", uid, " in call data");
            }
        }

        if (eventListener != null) {
            ((CallEventDispatcher) eventListener).callUpdate();
        }
    }

    public final void createGroupCallRecord(int callGroupId, String callGroupName) {
        // Try and use provided information to create something
        callData.title = callGroupName;
        callData.participants = new Participant[1];
        callData.participants[0] = new Participant();
        callData.participants[0].index = 0;
        callData.participants[0].name = myName;
        callData.participants[0].userId = myUserId;
        callData.participants[0].firstName = myFirstName;
        callData.participants[0].lastName = myLastName;
        callData.participants[0].state = Participant.State.JOINED;
        callData.myIndex = 0;

        callData.callHistEntry = new CallHistEntry();
        callData.callHistEntry.timestamp = System.currentTimeMillis() / 1000L;
        callData.callHistEntry.callType = 1;

        boolean mobileOriginator = false;

        //Adhoc calls are always "mobile originated" in call history
        if (!callData.adhoc) {
            if (callData.reinvite && callData.originatorId > 0 && callData.originatorId == myUserId) {
                mobileOriginator = true;
            }
        } else {
            mobileOriginator = true;
        }
        callData.callHistEntry.mobileOriginated = mobileOriginator;
        callData.callHistEntry.missed = false;
        callData.callHistEntry.groupId = callGroupId;
        callData.callHistEntry.groupName = callGroupName;
        callData.callHistEntry.participants = new ArrayList<>(1);
        callData.callHistEntry.participants.add(new CallHistEntry.Participant(myUserId, myName, myFirstName, myLastName));
    }

    /**
     * Runs later on the event queue. It reports error 36 without a call and 33 for a non-group
     * call, and does nothing when the call is already in emergency unless forced. Otherwise it
     * sets the emergency flags, marks my slot and moves the processor into emergency. The start is
     * reported only when reportCall is true.
     */
    public final void escalateToEmergency(boolean reportCall, boolean force) {
        eventQueue.post(new EventQueue.QueuedEvent() {
            @Override
            public final void process() {
                if (callData == null) {
                    ((CallStateHandler) managerCallback).onError(callId, 36, "EscalateToEmergency");
                } else if (!callData.group) {
                    ((CallStateHandler) managerCallback).onError(callId, 33, "EscalateToEmergency");
                } else if (!force && callData.emergency) {
                    // already in emergency and not forced
                } else {
                    callData.emergencyActive = true;
                    callData.emergency = true;
                    if (callData.participants != null && callData.myIndex >= 0 &&
                            callData.myIndex < callData.participants.length) {
                        callData.participants[callData.myIndex].isEmergency = true;
                    }
                    callProc.emergencyState = EmergencyState.EMERGENCY;
                    callProc.currentState.onSetEmergency();
                    if (reportCall) {
                        logEmergencyCall();
                        ((CallEventDispatcher) eventListener).emergencyStart();
                    }
                }
            }
        });
    }

    /**
     * Ends the call from the event queue with isInternal true, so the current handler finishes
     * before the end runs.
     */
    public final void scheduleEndCall(final int reason) {
        eventQueue.post(new EventQueue.QueuedEvent() {
            @Override
            public final void process() {
                endCall(true, reason);
            }
        });
    }

	/**
	 * Under the instance lock, ends any active processor call, empties its request queue and
	 * forces IDLE if it is not already idle or stopped. It then clears all per-call state and
	 * closes any recording in progress. The contact and group lists are kept for later calls.
	 */
	public final void reset() {
        synchronized (this) {
            DebugLog.debug2(8, "CI[", callId, "]: reset");
            CallProcessor.CallStateId currentState = callProc.getState();
            if (currentState != CallProcessor.CallStateId.STOPPED && currentState != CallProcessor.CallStateId.IDLE && currentState != CallProcessor.CallStateId.OFFLINE) {
                callProc.endCall(0);
            }
            callProc.requestQueue.clear();
            // State is read again because endCall may already have moved the processor.
            currentState = callProc.currentState.currentState();

            if (currentState != CallProcessor.CallStateId.STOPPED && currentState != CallProcessor.CallStateId.OFFLINE && currentState != CallProcessor.CallStateId.IDLE) {
                callProc.changeState(CallProcessor.CallStateId.IDLE, 0);
            }

            callData = null;
            locationPacket = null;
            pendingNotifyStates = null;
            pendingNotifyVersion = -1;
            locations.clear();
            eventListener = null;
            groupMembers = null;
            currentTalker = null;
            currentTalkerIndex = -1;
            currentTalkerUid = -1;
            currentTalkerEmergency = false;
            pendingInviteIds = null;
            pendingInviteOriginator = -1;
            pendingInviteSilent = false;
            pendingInviteReinvite = false;
            startCalled = false;
            serverNotified = false;
            pendingCallEnd = false;
            pendingIdleChange = false;
            pendingEmergencyVersion = -1;
            pendingEmergencyStates = null;
            pendingEmergencyUids = null;

            // Stop recording if still in progress
            if (voiceRecorder != null && recordingUuid != null) {
                ((VoiceRecordStore) voiceRecorder).stopBurst(recordingUuid);
                ((VoiceRecordStore) voiceRecorder).endCall(recordingUuid);
            }
            recordingUuid = null;
        }
    }

    /**
     * A change to IDLE while an end is parked is deferred; doPendingUpdates applies it after the
     * end. Otherwise the new state goes to observers and the state listener. An emergency call
     * going idle asks the manager to restart it: for example gid 42 sets requestGid 42 and a 1000
     * ms timer.
     */
    public final void setCallState(int newState) {
        if (newState == CallState.IDLE && pendingCallEnd) {
            DebugLog.debug2(2, "CI[", callId, "]: Don't change to idle state until pendingCallEnded called");
            pendingIdleChange = true;
            return;
        }

        DebugLog.debug5(4, "CI[", callId, "]: State Change: ", CallState.getName(callState), "->", CallState.getName(newState));
        callState = newState;
        if (eventListener != null) {
            ((CallEventDispatcher) eventListener).notifyObservers(newState);
        }

        if (stateListener != null) {
            if (newState == CallState.IDLE && callData != null && callData.emergency) {
                DebugLog.debug3(1, "CI[", callId, "]: Restart emergency call to gid=", callData.groupId);
                DebugLog.debug3(32, "CI[", callId, "]: Restart emergency call to title=", callData.title);
                CallManager manager = ((CallManager.CallEventHandler) stateListener).manager;
                manager.requestGid = callData.groupId;
                ((AlarmTimerManager) manager.timerService).setTimer(manager.reqTimer, 1000L);
            }
            ((CallManager.CallEventHandler) stateListener).onCallStateChange(this, callState);
        }
    }



/* ------------------------------------------------------------------------- *\
    Public Methods
\* ------------------------------------------------------------------------- */

	public final void stop() {
        // Unless already stopped, stop turns off an active emergency callback and forgets message
        // ids. It drops the pending packets of the ringing, connected, bye and cancel states and
        // moves the processor to STOPPED. reset always runs afterwards.
        CallProcessor.CallState2 callState = callProc.currentState;

        CallProcessor.CallStateId currentState = callState.currentState();

        if (currentState != CallProcessor.CallStateId.STOPPED) {
            DebugLog.debug2(8, "CP[", callProc.instanceId, "]: stop");
            if (callProc.callbackActive) {
                callProc.callbackActive = false;
                ((CallEventHandler) callProc.listener).onEmergencyFlag(false);
            }

            callProc.pendingId = -1;
            callProc.lastTryingMsgId = -1;
            callProc.lastRingingMsgId = -1;
            callProc.lastOkMsgId = -1;
            callProc.lastNotifyId = -1;

            if (callProc.ringingState.pendingPacket != null) {
                callProc.ringingState.pendingPacket = null;
            }
            if (callProc.connectedState.pendingPacket != null) {
                callProc.connectedState.pendingPacket = null;
            }
            if (callProc.byeState.pendingPacket != null) {
                callProc.byeState.pendingPacket = null;
            }
            if (callProc.cancelState.pendingPacket != null) {
                callProc.cancelState.pendingPacket = null;
            }

            callProc.changeState(CallProcessor.CallStateId.STOPPED, 0);
        }

        reset();
    }

	/**
	 * Creates call data if needed, records the scocLapg flag, and hands media setup to the
	 * processor's current state.
	 */
	public final void startMedia(int localPort, int localSdpPort, int transport, boolean secure, boolean localHold, boolean remoteHould, LocationPacket remoteDesc, CallTimers timerConfig, int expires, int supervision, int context, boolean scocLapg) {
        if (callData == null) {
            callData = new CallSession();
        }

        callData.scocLapg = scocLapg;

        callProc.currentState.startMedia(localPort, localSdpPort, transport, secure, localHold, remoteHould, remoteDesc, timerConfig, expires, supervision, context);
    }

    /**
     * Reports error 36 when there is no call. Otherwise it clears the missed flag, records whether
     * the end came from inside, and asks the processor to end; onCallEnded may still mark the call
     * missed from the end reason.
     */
    public final void endCall(boolean isInternal, int reason) {
        if (callData == null) {
            ((CallStateHandler) managerCallback).onError(callId, 36, "EndCall");
            return;
        }

        if (callData.callHistEntry != null) {
            callData.callHistEntry.missed = false;
        }

        callEndedByUser = isInternal;
        callProc.endCall(reason);
    }

    /**
     * Attaches a server-side call, keeping the existing call data when none is passed, and marks
     * the server as notified. In TRYING, a normal group call with members builds its roster
     * through onListReady. Otherwise pending updates run only when a roster exists and the start
     * has not been reported.
     */
    public final void attachCall(CallSession callSession, int localPort, int localSdpPort, int transport, LocationPacket remoteDesc, CallTimers callTimers, int supervision, boolean autoCall) {
        if (callSession != null) {
            this.callData = callSession;
        }
        this.callProc.currentState.attachCall(localPort, localSdpPort, transport, remoteDesc, callTimers, supervision, autoCall);

        if (this.callData != null && this.callData.callHistEntry != null) {
            this.callData.callHistEntry.callid = this.callProc.callId;
        }

        serverNotified = true;

        if (callProc.getState() == CallProcessor.CallStateId.TRYING) {
            if (callData.group && ! callData.largeGroup) {
                GroupMemberList groupMembers = callData.members;
                if (groupMembers != null) {
                    listListener.onListReady(groupMembers);
                }
            } else if (startCalled || (callData.participants == null)) {
                DebugLog.debug7(8, "CI[", callId, "]: don't call doPendingUpdates, callStartCalled=", startCalled, ", groupCall=", callData.group, ", participants=", (callData.participants != null));
            } else {
                doPendingUpdates();
            }
        }
    }

    /**
     * Prepares a group call. The group entry supplies the name, flags and large-group status; a
     * missing entry requests a newer group list. A silent invite only saves a zero-length history
     * entry. Otherwise the roster is cleared and either a one-slot record is built for large
     * groups, or the member list is loaded for onListReady.
     */
    public final void groupInvite(boolean emergency, boolean reinvite, int originatorId, int groupId, boolean silent) {
        if (callData == null) {
            callData = new CallSession();
        }

        String callGroupName = "Group";
        String gfqn;
        callData.group = true;
        callData.groupId = groupId;
        callData.inviteFlag = emergency;
        callData.reinvite = reinvite;
        callData.callType = 0;
        callData.adhoc = false;
        callData.emergency = false;
        callData.originatorId = originatorId;

        GroupList.Entry e = (groups != null) ? groups.getEntryByGid(groupId) : null;
        if (e == null) {
            DebugLog.debug4(2, "CI[", callId, "]: Could not find group ", groupId, " in group list. Re-fetch group list.");
            if (groups != null) {
                // Asking for one past the held version makes the list cache fetch a newer group
                // list.
                listManager.requestIfStale(1, 1, groups.version + 1);
            }
            gfqn = "Group";
        } else {
            callGroupName = e.name;
            gfqn = e.getFullyQualifiedName();
            callData.rxMessages = e.rxMessages;
            callData.listenOnly = e.listenOnly;
            callData.largeGroup = e.largeGroup;
        }

        if (silent) {
            boolean mobileOriginator = false;
            if (reinvite && originatorId > 0 && originatorId == myUserId) {
                DebugLog.debug2(8, "CI[", callId, "]: This is a re-invite for a call I started.");
                mobileOriginator = true;
            }

            callData.callHistEntry = new CallHistEntry();
            callData.callHistEntry.callid = callProc.callId;
            callData.callHistEntry.timestamp = System.currentTimeMillis() / 1000L;
            callData.callHistEntry.callType = 1;
            callData.callHistEntry.mobileOriginated = mobileOriginator;
            callData.callHistEntry.missed = false;
            callData.callHistEntry.groupId = groupId;
            callData.callHistEntry.groupName = gfqn;
            callData.callHistEntry.endReason = 0;
            callData.callHistEntry.duration = 0;

            ((CallManager.CallEventHandler) stateListener).saveCallHistory(callData.callHistEntry);
            callData.callHistEntry = null;
        } else {
            callData.title = callGroupName;

            callData.participants = null;
            groupMembers = null;
            DebugLog.debug3(8, "CI[", callId, "]: Call to group gid=", groupId);

            if (callData.largeGroup) {
                createGroupCallRecord(groupId, callGroupName);
                doPendingUpdates();
            } else {
                listManager.loadList(groupId);
            }
        }
    }

    /**
     * Builds an adhoc roster from contact ids or from user ids. Contact ids need a contact list at
     * listVersion, where a version of 0 or less accepts any loaded list; otherwise the invite is
     * parked and the list requested. A missing contact ends the call unless the invite is silent.
     * A silent invite saves a history entry; otherwise the start is reported.
     */
    public final void adhocInvite(boolean reinvite, int callType, int originatorId, int listVersion, int[] contactIds, int[] uids, byte[] remoteFlags, boolean silent) {
        boolean mobileOriginator = false;
        if (contactIds != null) {
            if (reinvite && originatorId > 0 && originatorId == myUserId) {
                DebugLog.debug2(8, "CI[", callId, "]: This is a re-invite for a call I started.");
                mobileOriginator = true;
            }

            if (contacts == null || (contacts.version != listVersion && listVersion>0)) {
                DebugLog.debug6(2, "CI[", callId, "]: Contact list out of date. ",
                                (contacts == null) ? -1 : contacts.version, " != ", listVersion, ". Re-fetch");
                listManager.requestIfStale(0, 0, listVersion);
                pendingInviteCallType = callType;
                pendingInviteIds = contactIds;
                pendingInviteOriginator = originatorId;
                pendingInviteSilent = silent;
                pendingInviteReinvite = reinvite;
                return;
            }

            if (callData == null) {
                this.callData = new CallSession();
            }

            callData.originatorId = originatorId;
            groupMembers = listManager.adhocList;
            callData.callHistEntry = new CallHistEntry();
            callData.callHistEntry.callid = callProc.callId;
            callData.callHistEntry.timestamp = System.currentTimeMillis() / 1000L;
            callData.callHistEntry.callType = 0;
            //Adhoc calls are always "mobile originated" in call history
            callData.callHistEntry.mobileOriginated = mobileOriginator || callData.adhoc;
            // A two-party call starts as missed until answered.
            callData.callHistEntry.missed = contactIds.length == 2;

            callData.myIndex = 0;
            callData.participants = new Participant[contactIds.length];

            for (int i = 0; i < contactIds.length; ++i) {
                String username;
                String firstName;
                String lastName;
                int userId;

                DebugLog.debug3(32, "CI[", callId, "]: Lookup contact ", contactIds[i]);

                // The entry for the local user is built from the my* fields and marked joined.
                // myIndex points at it.
                if (contactIds[i] == 1023) {
                    DebugLog.debug2(8, "CI[", callId, "]: Adding myself");
                    callData.participants[i] = new Participant();
                    callData.participants[i].index = i;
                    callData.participants[i].userId = myUserId;
                    callData.participants[i].name = myName;
                    callData.participants[i].firstName = myFirstName;
                    callData.participants[i].lastName = myLastName;
                    callData.participants[i].state = Participant.State.JOINED;
                    callData.myIndex = i;
                    continue;
                } else if (contactIds[i] < 895) {
                    final ContactList cl = contacts;

                    if (cl == null) {
                        DebugLog.debug2(2, "CI[", callId, "]: contact list null");

                        // Force the call to terminate in a legal state
                        if (!silent) {
                            startCalled = true;
                            scheduleEndCall(0);
                        }
                        return;
                    }

                    ContactList.Entry pair = cl.getEntry(contactIds[i]);
                    if (pair == null) {
                        DebugLog.debug4(32, "CI[", callId, "]: Contact ", contactIds[i], " not found in contact list");
                        if (!silent) {
                            startCalled = true;
                            scheduleEndCall(0);
                        }
                        return;
                    }

                    username = pair.username;
                    userId = pair.id;
                    firstName = pair.firstName;
                    lastName = pair.lastName;

                    if (pair.rxMessages) {
                        callData.rxMessages = true;
                    }
                } else {
                    GroupMemberList other = groupMembers;
                    if (other == null) {
                        DebugLog.debug2(2, "CI[", callId, "]: other list is null");

                        // Force the call to terminate in a legal state
                        if (!silent) {
                            startCalled = true;
                            scheduleEndCall(0);
                        }
                        return;
                    }

                    GroupMemberList.Entry pair = other.getEntry(contactIds[i] - 895);
                    if (pair == null) {
                        DebugLog.debug4(2, "CI[", callId, "]: Contact ", contactIds[i], " not found in other list");

                        // Force the call to terminate in a legal state
                        if (!silent) {
                            startCalled = true;
                            scheduleEndCall(0);
                        }
                        return;
                    }

                    username = pair.username;
                    userId = pair.userId;
                    firstName = pair.firstName;
                    lastName = pair.lastName;
                }

                callData.participants[i] = new Participant();
                callData.participants[i].index = i;
                callData.participants[i].name = username;
                callData.participants[i].userId = userId;
                callData.participants[i].firstName = firstName;
                callData.participants[i].lastName = lastName;
                callData.participants[i].state = Participant.State.WAITING_FOR_ANSWER;

                // Same originator rule as for groups; the match also rewrites
                // callData.originatorId to the found user.
                if ((originatorId > 0 && userId == originatorId) ||
                    (originatorId <= 0 && contactIds.length == 2 && userId != myUserId)) {
                    DebugLog.debug3(32, "CI[", callId, "]: setting originator to be ", username);
                    callData.originatorId = userId;
                    callData.callHistEntry.originator = new CallHistEntry.Participant(userId, username, firstName, lastName);
                }
            }

            if (silent) {
                callData.callHistEntry.endReason = 0;
                callData.callHistEntry.duration = 0;

                if (stateListener != null) {
                    ((CallManager.CallEventHandler) stateListener).saveCallHistory(callData.callHistEntry);
                }
                callData.callHistEntry = null;
            } else {
                callData.group = false;
                callData.groupId = -1;
                callData.inviteFlag = false;
                callData.reinvite = reinvite;
                callData.emergencyActive = false;
                callData.adhoc = false;
                callData.emergency = false;
                callData.callType = callType;

                callData.title = "Adhoc";
                logCallStart();
                ((CallStateHandler) managerCallback).onCallEvent(CallInstance.this);
                startCalled = true;
            }
        } else if (uids != null) {
            ArrayList<Integer> uidsToLookup = new ArrayList<>();

            if (reinvite && originatorId > 0 && originatorId == myUserId) {
                DebugLog.debug2(8, "CI[", callId, "]: This is a re-invite for a call I started.");
                mobileOriginator = true;
            }

            // With user ids, the invite never waits for the contact list; it only asks for a newer
            // one and uses what is loaded.
            if (listVersion > 0) {
                listManager.requestIfStale(0, 0, listVersion);
            }

            if (callData == null) {
                this.callData = new CallSession();
            }

            callData.originatorId = originatorId;
            groupMembers = listManager.adhocList;
            callData.callHistEntry = new CallHistEntry();
            callData.callHistEntry.callid = callProc.callId;
            callData.callHistEntry.timestamp = System.currentTimeMillis() / 1000L;
            callData.callHistEntry.callType = 0;

            //Adhoc calls are always "mobile originated" in call history
            callData.callHistEntry.mobileOriginated = mobileOriginator || callData.adhoc;
            callData.callHistEntry.missed = uids.length == 2;

            callData.myIndex = 0;
            callData.participants = new Participant[uids.length];

            for (int i = 0; i < uids.length; i++) {
                DebugLog.debug3(32, "CI[", callId, "]: Lookup UID ", uids[i]);
                callData.participants[i] = new Participant();
                callData.participants[i].index = i;
                callData.participants[i].userId = uids[i];
                callData.participants[i].state = Participant.State.WAITING_FOR_ANSWER;

                // The local user's slot is rebuilt from the my* fields and marked joined.
                if (uids[i] == myUserId) {
                    DebugLog.debug2(8, "CI[", callId, "]: Adding myself");
                    callData.participants[i] = new Participant();
                    callData.participants[i].index = i;
                    callData.participants[i].userId = myUserId;
                    callData.participants[i].name = myName;
                    callData.participants[i].firstName = myFirstName;
                    callData.participants[i].lastName = myLastName;
                    callData.participants[i].state = Participant.State.JOINED;
                    callData.myIndex = i;

                } else {
                    ContactList cl = contacts;
                    ContactList.Entry ce = (cl != null) ? cl.getEntryByUid(uids[i]) : null;

                    if (ce != null) {
                        callData.participants[i].name = ce.username;
                        callData.participants[i].firstName = ce.firstName;
                        callData.participants[i].lastName = ce.lastName;

                        if (ce.rxMessages) {
                            callData.rxMessages = true;
                        }
                    } else {
                        DebugLog.debug4(8, "CI[", callId, "]: UID ", uids[i], " not found in contact list");
                        // Unknown uids are looked up in the adhoc list and otherwise named "UID:"
                        // plus the uid and queued for a server lookup.
                        GroupMemberList ol = groupMembers;
                        GroupMemberList.Entry oe = (ol != null) ? ol.getEntryByUserId(uids[i]) : null;

                        if (oe != null) {
                            callData.participants[i].name = oe.username;
                            callData.participants[i].firstName = oe.firstName;
                            callData.participants[i].lastName = oe.lastName;
                        } else {
                            DebugLog.debug4(8, "CI[", callId, "]: UID ", uids[i], " not found in adhoc list. Add to lookup");
                            callData.participants[i].name = "UID:" + uids[i];
                            callData.participants[i].firstName = "";
                            callData.participants[i].lastName = "";
                            uidsToLookup.add(Integer.valueOf(uids[i]));
                        }
                    }

                    if (callData.participants[i].userId == originatorId) {
                        callData.originatorId = originatorId;
                        DebugLog.debug3(32, "CI[", callId, "]: setting originator to be ",
                            callData.participants[i].name);
                        callData.callHistEntry.originator = new CallHistEntry.Participant(
                                originatorId, callData.participants[i].name, callData.participants[i].firstName, callData.participants[i].lastName);
                    }
                }
            }

            if (silent) {
                callData.callHistEntry.endReason = 0;
                callData.callHistEntry.duration = 0;

                if (stateListener != null) {
                    ((CallManager.CallEventHandler) stateListener).saveCallHistory(callData.callHistEntry);
                }
                callData.callHistEntry = null;
            } else {
                // Unknown users are looked up only for non-silent invites, through the core
                // manager's list manager.
                if (uidsToLookup.size() > 0) {
                    DebugLog.debug4(8, "CI[", callId, "]: Need to query server for ", uidsToLookup.size(), " contacts");
                    ListManagerController lmc = ((CoreManager.CallStateListener) callStateListener).coreManager.listManager;
                    lmc.requestFactory.post(new LookupContactsTask(lmc, uidsToLookup, remoteFlags));
                }

                callData.group = false;
                callData.groupId = -1;
                callData.inviteFlag = false;
                callData.reinvite = reinvite;
                callData.emergencyActive = false;
                callData.adhoc = false;
                callData.emergency = false;
                callData.callType = callType;

                callData.title = "Adhoc";
                logCallStart();
                ((CallStateHandler) managerCallback).onCallEvent(CallInstance.this);
                startCalled = true;
            }
        } else {
            DebugLog.debug2(2, "CI[", callId, "]: Failed adhocInvite null contacts/uids");
            if (!silent) {
                startCalled = true;
                scheduleEndCall(0);
            }
        }
    }

	/**
	 * These getters read callData under the instance lock and return false, -1 or 0 when there is
	 * no call.
	 */
	public final boolean isEmergency() {
        synchronized (CallInstance.this) {
            return (callData != null && callData.emergency);
        }
    }

    public final boolean isGroupCall() {
        synchronized (CallInstance.this) {
            return (callData != null && callData.group);
        }
    }

    public final boolean isEmergencyActive() {
        synchronized (CallInstance.this) {
            return (callData != null && callData.emergencyActive);
        }
    }

    public final int getGroupId() {
        synchronized (CallInstance.this) {
            if (callData != null && callData.group && callData.groupId > 0) {
                return callData.groupId;
            }

            return -1;
        }
    }

    public final int getCallType() {
        synchronized (CallInstance.this) {
            if (callData != null) {
                return callData.callType;
            }

            return 0;
        }
    }

    public final boolean isAdhocCall() {
        synchronized (CallInstance.this) {
            return (callData != null && callData.adhoc);
        }
    }

    /**
     * Non-group calls return 5 for adhoc or call type 1 and 0 otherwise; group calls take the
     * group entry's priority, or 0 when the entry is missing.
     */
    public final int getCallPriority() {
        synchronized (CallInstance.this) {
            if (callData != null && callData.group == false) {
                if (callData.adhoc || callData.callType == 1) {
                    return 5;
                } else {
                    return 0;
                }
            } else {
                GroupList.Entry e =
                    (callData != null && groups != null &&
                     callData.groupId > 0) ?
                        groups.getEntryByGid(callData.groupId) : null;
                return (e != null ? e.priority : 0);
            }
        }
    }

    public final GroupList.Entry getGroupEntry() {
        synchronized (CallInstance.this) {
            if (callData != null && groups != null &&
                callData.group && callData.groupId > 0) {
                return groups.getEntryByGid(callData.groupId);
            }

            return null;
        }
    }

	/**
	 * When the transport comes back, the data socket reconnects for a running data plane that has
	 * no socket or is in state 0.
	 */
	public final void onLowerLayerUp() {
        DataPlaneSession dp = callProc.dataPlane;
        DebugLog.debug7(8, "DP[", dp.dataPlaneId, "]: lowerLayerUp, running=", dp.running, ", state=", DataPlaneSession.StateNames.stateName(dp.state),
                ", socket null?", dp.socket == null ? "Yes" : "No");
        if (dp.running && (dp.socket == null || dp.state == 0)) {
            dp.connectDataSocket();
        }
    }

	/**
	 * Going offline leaves TRYING, RINGING and CONNECTED calls alone. Any other state except
	 * STOPPED moves to OFFLINE with reason 12.
	 */
	public final void onOffline() {
        CallProcessor.CallStateId state = callProc.currentState.currentState();
        DebugLog.debug3(8, "CP[", callProc.instanceId, "]: offline in state=", state);
        if (state != CallProcessor.CallStateId.TRYING && state != CallProcessor.CallStateId.RINGING && state != CallProcessor.CallStateId.CONNECTED) {
            if (state != CallProcessor.CallStateId.STOPPED) {
                callProc.changeState(CallProcessor.CallStateId.OFFLINE, 12);
            }
        } else {
            DebugLog.debug2(8, "DP[", callProc.dataPlane.dataPlaneId, "]: offline");
        }
    }

	/**
	 * Coming online returns an OFFLINE processor to IDLE. An active call reconnects its data
	 * socket when the data plane is running without a socket or in state 0.
	 */
	public final void onOnline() {
        CallProcessor.CallStateId state = callProc.currentState.currentState();
        DebugLog.debug3(8, "CP[", callProc.instanceId, "]: online in state=", state);
        if (state == CallProcessor.CallStateId.OFFLINE) {
            callProc.changeState(CallProcessor.CallStateId.IDLE, 0);
        } else if (state == CallProcessor.CallStateId.TRYING || state == CallProcessor.CallStateId.RINGING || state == CallProcessor.CallStateId.CONNECTED) {
            DataPlaneSession dp = callProc.dataPlane;
            DebugLog.debug7(8, "DP[", dp.dataPlaneId, "]: online, running=", dp.running, ", state=", DataPlaneSession.StateNames.stateName(dp.state), ", socket null?",
                    dp.socket == null ? "Yes" : "No");
            if (dp.running && (dp.socket == null || dp.state == 0)) {
                dp.connectDataSocket();
            }
        }
    }
}
