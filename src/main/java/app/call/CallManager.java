/*
 * Keeps a fixed pool of call instances and the list of outgoing invites, and ties the two together
 * as protocol indications arrive. Outgoing group and private invites become CallSession objects.
 * Each is stamped with an 8-bit sequence and submitted as a transaction. A trying reply, found by
 * sequence, moves an idle instance into actives and attaches the session to it. Incoming group and
 * adhoc invites are accepted onto a free instance, or refused with a cancel packet and possibly
 * reported once as missed. Moves between idleCalls and actives hold the actives monitor, and the
 * invites list holds its own monitor. networkState, the emergency retry timer, the selected
 * transmit target and the recents database are updated along these same paths.
 */
package app.call;

import android.content.ContentValues;
import android.database.Cursor;

import app.audio3.CallListenerAdapter;
import app.audio3.CallRecordingPlayer;
import app.audio3.ListenerSet;
import app.audio3.MissedCallExpiry;
import app.calltask.CallSession;
import app.connection2.SecureConnection;
import app.connection2.TransactionManager;
import app.contactlist.ListCache;
import app.core.AudioRecorder;
import app.core.ByteQueue;
import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core.LocationListener;
import app.core.TimerTypes;
import app.core2.CoreManager;
import app.core3.AlarmTimerManager;
import app.core3.RecentsDatabase;
import app.audio3.DeferredServiceCall;
import app.eventqueue.EventQueue;
import app.privaren.AbstractCallEntry;
import app.privaren.SingleKeyHandler;
import app.privaren.NoCallEntry;
import app.layout.AppUtils;
import app.listener.CallManagerCallback;
import app.location.LocationPacket;
import app.location.PacketProtocol;
import app.thread.CallHistoryStore;
import autocall.AutoCallTester;

import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.EmailSupport;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.CallEndReason;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.CallManagerState;
import com.milalia.eptt.core.common.CallState;
import com.milalia.eptt.core.common.CallTimers;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.TcpTransport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;

/**
 * Owns the call pool and the invite list. The protocol reaches it through the CallAllocator
 * installed in the constructor, and each instance reaches it through a CallEventHandler.
 */
public final class CallManager {
    public final TimerTypes timerService;
    /**
     * Event queue that requestGroupCall posts its work to, so group calls requested from outside
     * run in order with other queued call events.
     */
    public final EventQueue taskQueue;
    /**
     * Always cast to TcpTransport where used: its IP version picks the per-network call timers and
     * is logged in cancel events, and its setEnabled(false) result gates startGroupCall.
     */
    public final Chunks networkInfo;
    public final ByteQueue callHandler;
    /**
     * Builds the invite packets and supplies our uid and protocolVersion. Version 13 or later
     * switches call matching and cancel replies from the old call id to the new one.
     */
    public final PacketProtocol protocol;
    public final CryptoProvider audioHandler;
    /**
     * Loads group member lists for non-large group invites and refreshes stale lists; results come
     * back through ListUpdateListener.
     */
    public final ListCache listLoader;
    public ContactList contacts;
    public GroupList groups;
    /**
     * Reset instances ready for the next call. Every move between this list and actives happens
     * under the actives monitor, so a call id stays in exactly one of the two lists.
     */
    public final Vector<CallInstance> idleCalls;
    /**
     * Instances currently carrying a call. Lookups copy this list to an array under its monitor
     * and then scan the copy without holding the lock.
     */
    public final Vector<CallInstance> actives;
    /**
     * Outgoing invites still waiting for a trying or cancel message. They are matched by sequence
     * number, or by transaction id when a transaction fails, and the list is guarded by its own
     * monitor.
     */
    public final Vector<CallSession> invites;
    public final TransactionManager transactions;
    /**
     * Cast to CallStateHandler wherever used. State-change notifications check it for null, but
     * onError and acceptIncomingCall calls do not, so it must be set before invites are sent or
     * received.
     */
    public CallManagerCallback serviceCallback;
    /**
     * Cast to CoreManager.CallStateListener at every use and called without a null check on state
     * changes and selection updates, so it must be set before calls start.
     */
    public CallStateListener stateListener;
    /**
     * A CallManagerState. In OFFLINE invites are refused and emergency retries wait. It moves from
     * IDLE to ACTIVE when the first invite is submitted or a call is attached, and back to IDLE
     * when activity ends.
     */
    public int networkState;
    /**
     * Id of the last call reported as missed, -1 at start. Under protocol 13 or later it holds the
     * new call id, otherwise the old one. A repeat invite for the same id is then not reported a
     * second time.
     */
    public int lastMissedCallId;
    public boolean externalPttAllowed;
    public int myUserId;
    public String myName;
    public String myFirstName;
    public String myLastName;
    /**
     * Gates selection updates, the group conversion in sendGroupInvite, the reset marker written
     * into invite packets, and the group conversion of incoming adhoc invites.
     */
    public boolean registered;
    /**
     * When set, changing the selected target blocks the old group and unblocks the new one.
     * Non-priority group invites to unknown or blocked groups are then refused.
     */
    public boolean singleChannelIsolation;
    /**
     * The target that the last selection change chose, shared by the selection timer,
     * startGroupCall and the isolation logic.
     */
    public SelectedTarget selection;
    /**
     * Stamped into each outgoing invite and used by findCallBySeq to pair replies. It advances
     * modulo 256 only after a submit succeeds, so 255 is followed by 0.
     */
    public int sequence;
    /**
     * Kept so that instances built later by createCalls get the same recorder; setMediaListener
     * also pushes it to existing instances.
     */
    public AudioRecorder mediaListener;
    public CallInstance call;
    /**
     * When a trying message attaches an instance to this exact session, that instance is stored in
     * call.
     */
    public CallSession request;
    public final EmergencyRestartTimer reqTimer;
    /**
     * Group of a pending emergency request, -1 at start and 0 after cancelEmergencyCall. Only
     * values above zero make failures, cancels and the restart timer treat an invite as an
     * emergency retry.
     */
    public int requestGid;
    /**
     * Copied into each new instance as its location source at creation time.
     */
    public LocationListener listener;
    /**
     * Optional call timers indexed by the transport's IP version. When it is null or the index is
     * out of range, the timers carried in the message are used instead.
     */
    public CallTimers[] callTimersConfig;
    /**
     * While this timer is pending, a group call to the currently selected group cancels it and
     * marks the invite packet with writeReset. On expiry it only reports the current selection to
     * the state listener, and only while registered.
     */
    public final TimerTypes.TimerTask2 cancelSelectionTimer = new TimerTypes.TimerTask2() {
        @Override
        public final void expired() {
            if (CallManager.this.registered) {
                CallStateListener callstatelistener = CallManager.this.stateListener;
                int selectedType = CallManager.this.selection.selectedType;
                int selectedId = CallManager.this.selection.selectedId;
                ((CoreManager.CallStateListener) (callstatelistener)).updateSelectedTx(selectedType, selectedId);
            }
        }
    };
    /**
     * Its currentState decides whether saveCallHistory counts calls toward the auto-call stop
     * conditions.
     */
    public final AutoCallTester timeoutManager;

    /**
     * Registration order matters. The transaction and list listeners and the CallAllocator are
     * hooked up first. The three vectors must exist before createCalls(1), which locks actives and
     * fills idleCalls with one instance with call id 0.
     */
    public CallManager(EventQueue callqueue, TimerTypes timertypes, Chunks chunks, ByteQueue bytequeue, PacketProtocol packetprotocol, CryptoProvider cryptoprovider, ListCache listcache, TransactionManager transactionmanager) {
        serviceCallback = null;
        stateListener = null;
        listener = null;
        mediaListener = null;
        networkState = CallManagerState.OFFLINE;
        lastMissedCallId = -1;
        externalPttAllowed = false;
        myUserId = 0;
        myName = null;
        myFirstName = null;
        myLastName = null;
        registered = false;
        singleChannelIsolation = false;
        selection = new SelectedTarget();
        sequence = 0;
        call = null;
        request = null;
        reqTimer = new EmergencyRestartTimer();
        requestGid = -1;
        callTimersConfig = null;
        taskQueue = callqueue;
        timerService = timertypes;
        networkInfo = chunks;
        protocol = packetprotocol;
        callHandler = bytequeue;
        audioHandler = cryptoprovider;
        listLoader = listcache;
        transactions = transactionmanager;
        transactionmanager.addListener(new TransactionListener());
        // Incoming trying, invite and cancel indications reach this manager only through this
        // allocator.
        packetprotocol.callHandler = new CallAllocator();
        listcache.addListener(new ListUpdateListener());
        idleCalls = new Vector<>(8);
        actives = new Vector<>(8);
        invites = new Vector<>(8);
        createCalls(1);
        timeoutManager = new AutoCallTester(timertypes, new AutoCallOwnerImpl());
    }

    /**
     * Builds a two-party session that is not yet submitted. We are participant 0, JOINED and
     * marked as myIndex, and the callee is participant 1, WAITING_FOR_ANSWER. A history entry of
     * call type 0, mobile originated and not missed, lists both parties. A null manager throws
     * NullPointerException.
     */
    public static CallSession createAdhocSession(CallManager callmanager, int callType, int userId, String name, String firstName, String lastName, boolean rxMessages) {
        Objects.requireNonNull(callmanager);
        CallSession callsession = new CallSession();
        callsession.callType = callType;
        callsession.active = true;
        callsession.title = "Adhoc";
        callsession.mode = callmanager.myUserId;
        callsession.rxMessages = rxMessages;
        callsession.participants = new Participant[2];
        callsession.participants[0] = new Participant();
        callsession.participants[0].index = 0;
        callsession.participants[0].name = callmanager.myName;
        callsession.participants[0].userId = callmanager.myUserId;
        callsession.participants[0].firstName = callmanager.myFirstName;
        callsession.participants[0].lastName = callmanager.myLastName;
        callsession.participants[0].state = Participant.State.JOINED;
        callsession.myIndex = 0;
        callsession.participants[1] = new Participant();
        callsession.participants[1].index = 1;
        callsession.participants[1].name = name;
        callsession.participants[1].userId = userId;
        callsession.participants[1].firstName = firstName;
        callsession.participants[1].lastName = lastName;
        callsession.participants[1].state = Participant.State.WAITING_FOR_ANSWER;
        callsession.callHistEntry = new CallHistEntry();
        // The history timestamp is in whole seconds, so 12,345 ms since the epoch is stored as 12.
        callsession.callHistEntry.timestamp = System.currentTimeMillis() / 1000L;
        callsession.callHistEntry.callType = 0;
        callsession.callHistEntry.mobileOriginated = true;
        callsession.callHistEntry.missed = false;
        callsession.callHistEntry.originator = new CallHistEntry.Participant(callmanager.myUserId, callmanager.myName, callmanager.myFirstName, callmanager.myLastName);
        callsession.callHistEntry.participants = new ArrayList<>(2);
        callsession.callHistEntry.participants.add(new CallHistEntry.Participant(callmanager.myUserId, callmanager.myName, callmanager.myFirstName, callmanager.myLastName));
        callsession.callHistEntry.participants.add(new CallHistEntry.Participant(userId, name, firstName, lastName));
        return callsession;
    }

    /**
     * Does nothing unless isolation is on. It runs before the selection is overwritten, so
     * selection still holds the old target here. If the old target was a group, that group is
     * blocked and any active call on it is scheduled to end with reason 2. If the new target is a
     * group, it is unblocked.
     */
    public static void updateSingleChannelIsolation(CallManager callmanager, int type, int id) {
        if (callmanager.singleChannelIsolation) {
            if (callmanager.selection.selectedType == 1) {
                CallInstance activeCall = callmanager.findActiveCall(callmanager.selection.selectedId);
                CallStateListener callstatelistener = callmanager.stateListener;
                int selectedId = callmanager.selection.selectedId;
                ((CoreManager.CallStateListener) (callstatelistener)).setGroupBlock(selectedId, true);
                DebugLog.debug3(8, "CMI: updatePerSingleChannelIsolation from ", callmanager.selection.selectedId, " with end call?", activeCall != null ? "Yes" : "No");
                if (activeCall != null) {
                    activeCall.scheduleEndCall(2);
                }
            }
            if (type == 1) {
                DebugLog.debug1(8, "CMI: updatePerSingleChannelIsolation to ", id);
                ((CoreManager.CallStateListener) (callmanager.stateListener)).setGroupBlock(id, false);
            }
        }
    }

    /**
     * Writes one CALL_CANCEL event in one of three forms. Group sessions log the group id.
     * Two-party sessions log whichever participant is not us. Every other session logs the
     * participant count, with 0 when participants is null.
     */
    public static void logCallCancel(CallManager callmanager, int callId, CallSession callsession, int reason) {
        Objects.requireNonNull(callmanager);
        if (callsession.group) {
            DebugLog.event("CALL_CANCEL CALLID=%d GROUP=%d REASON=%s NETWORK=%s", callId, callsession.groupId, CallEndReason.getName(reason), String.valueOf(((TcpTransport) callmanager.networkInfo).getIpVersion()));
        } else if (callsession.participants != null && callsession.participants.length == 2) {
            // Participant 0 is usually us, so the other party is taken from index 1 when index 0
            // matches myUserId.
            int userId = callsession.participants[0].userId;
            if (userId == callmanager.myUserId) {
                userId = callsession.participants[1].userId;
            }
            DebugLog.event("CALL_CANCEL CALLID=%d PRIVATE=%d REASON=%s NETWORK=%s", callId, userId, CallEndReason.getName(reason), String.valueOf(((TcpTransport) callmanager.networkInfo).getIpVersion()));
        } else {
            Object[] args = new Object[4];
            args[0] = callId;
            args[1] = callsession.participants != null ? callsession.participants.length : 0;
            args[2] = CallEndReason.getName(reason);
            args[3] = String.valueOf(((TcpTransport) callmanager.networkInfo).getIpVersion());
            DebugLog.event("CALL_CANCEL CALLID=%d ADHOC=%d REASON=%s NETWORK=%s", args);
        }
    }

    /**
     * When registered and the uid matches an entry in the group list, no private invite is sent.
     * Call type 1 is refused with an error, and any other type becomes a group call to that
     * entry's id. Otherwise a private invite packet to userId is built, submitted and queued in
     * invites.
     */
    public static void sendGroupInvite(CallManager callmanager, CallSession callsession, int userId) {
        if (callmanager.registered) {
            List.Entry entry = null;
            if (callmanager.groups != null) {
                entry = callmanager.groups.getEntryByUid(userId);
            }
            if (entry != null) {
                if (callsession.callType == 1) {
                    ((CallStateHandler) callmanager.serviceCallback).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "Alert call to SCOCLAPG");
                    return;
                } else {
                    callmanager.startGroupCall(entry.id, false);
                    return;
                }
            }
        }
        // The sequence has to be on the session before packing, because the same value goes into
        // the packet and later pairs the trying reply through findCallBySeq.
        callsession.sequence = callmanager.sequence;
        PacketProtocol packetProtocol = callmanager.protocol;
        Objects.requireNonNull(packetProtocol);
        Packet packet = new Packet();
        packet.pack8(51);
        packet.pack8(callsession.sequence);
        packet.pack16(packetProtocol.uid);
        packet.pack8(5);
        packet.pack8(71);
        packet.pack32(userId);
        packet.pack8(2);
        packet.pack8(38);
        packet.pack8(callsession.callType);
        if (callmanager.registered) {
            callmanager.protocol.writeReset(packet);
        }
        // A negative transaction id means nothing was sent. The session is then not queued and
        // sequence is not advanced, so the next invite reuses the same number.
        callsession.transactionId = callmanager.transactions.submitTransaction(packet);
        if (callsession.transactionId < 0) {
            ((CallStateHandler) callmanager.serviceCallback).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "Offline");
        } else {
            synchronized (callmanager.invites) {
                callmanager.invites.add(callsession);
            }
            callmanager.sequence = (callmanager.sequence + 1) % 256;
            // The first pending activity moves IDLE to ACTIVE and notifies the service callback
            // (if set) and the state listener.
            if (callmanager.networkState == CallManagerState.IDLE) {
                callmanager.networkState = CallManagerState.ACTIVE;
                if (callmanager.serviceCallback != null) {
                    ((CallStateHandler) callmanager.serviceCallback).onStateChanged(CallManagerState.ACTIVE);
                }
                ((CoreManager.CallStateListener) (callmanager.stateListener)).onCallStateChange(callmanager.networkState);
            }
        }
    }

    /**
     * Matches on exactly one id depending on protocol version. Version 13 or later compares
     * remoteCallIdV13 with newCallId, and older versions compare remoteCallId with oldCallId. The
     * other argument is ignored, and the first match in the snapshot wins.
     */
    public static CallInstance findCallById(CallManager callmanager, int oldCallId, int newCallId) {
        boolean pv13 = callmanager.protocol.protocolVersion >= 13;
        CallInstance[] calls;
        synchronized (callmanager.actives) {
            calls = callmanager.actives.toArray(new CallInstance[0]);
        }
        int count = calls.length;
        int index = 0;
        while (index < count) {
            CallInstance callinstance = calls[index];
            if (pv13 ? callinstance.callProc.remoteCallIdV13 == newCallId : callinstance.callProc.remoteCallId == oldCallId) {
                return callinstance;
            }
            index++;
        }
        return null;
    }

    /**
     * Returns null on every refusal, each after onError: networkState OFFLINE, setEnabled(false)
     * false, protocol uid 65535, a group entry forbidding initiation, or a failed submit. Groups
     * missing from the list are allowed with listenOnly, largeGroup and rxMessages off.
     */
    public final CallSession startGroupCall(int gid, boolean isEmergency) {
        DebugLog.debug3(8, "CMI: startGroupCall gid=", gid, ", isEmergency=", isEmergency);
        // The conditions short-circuit. When offline, setEnabled(false) is not called. Otherwise
        // its false result, or a uid of 65535, refuses the call.
        if (networkState == CallManagerState.OFFLINE || !((TcpTransport) networkInfo).setEnabled(false) || protocol.uid == 65535) {
            DebugLog.debug0(2, "CMI: Cannot do invite when network offline or unregistered");
            ((CallStateHandler) serviceCallback).onError(-1, ErrorCode.NETWORK_OFFLINE, null);
            return null;
        }
        GroupList.Entry entry = null;
        if (groups != null) {
            entry = groups.getEntryByGid(gid);
        }
        if (entry != null && !entry.canInitiate) {
            DebugLog.debug1(2, "CMI: Not allowed to initiate calls to gid=", gid);
            ((CallStateHandler) serviceCallback).onError(-1, ErrorCode.OPERATION_NOT_ALLOWED, "canInitiate=false");
            return null;
        }
        CallSession callsession = new CallSession();
        callsession.callType = 0;
        callsession.active = true;
        callsession.group = true;
        callsession.groupId = gid;
        callsession.emergency = isEmergency;
        callsession.emergencyRequest = isEmergency;
        callsession.mode = myUserId;
        // The three flags come from the group entry. When the group is not in the list they stay
        // false, as the method comment states.
        callsession.rxMessages = entry != null && entry.rxMessages;
        callsession.listenOnly = entry != null && entry.listenOnly;
        callsession.largeGroup = entry != null && entry.largeGroup;
        // The packet is built before the selection check because writeReset may still modify it.
        Packet packet = protocol.buildPacket(sequence, gid, isEmergency);
        // Only an invite to the selected group, made while the selection timer is still pending
        // and for a group that is not listen-only, takes over that timer.
        if (registered && selection.selectedType == 1 && gid == selection.selectedId) {
            if (((AlarmTimerManager) timerService).hasTimer(cancelSelectionTimer) && !callsession.listenOnly) {
                ((AlarmTimerManager) timerService).cancelTimer(cancelSelectionTimer);
                protocol.writeReset(packet);
            }
        }
        // Large groups get a one-member session and a history entry filled in locally. Other
        // groups ask the list cache for the member list instead, and ListUpdateListener later
        // attaches it as members to every pending invite for this gid.
        if (callsession.largeGroup) {
            callsession.title = entry != null ? entry.name : "Group";
            callsession.participants = new Participant[1];
            callsession.participants[0] = new Participant();
            callsession.participants[0].index = 0;
            callsession.participants[0].name = myName;
            callsession.participants[0].userId = myUserId;
            callsession.participants[0].firstName = myFirstName;
            callsession.participants[0].lastName = myLastName;
            callsession.participants[0].state = Participant.State.JOINED;
            callsession.myIndex = 0;
            callsession.callHistEntry = new CallHistEntry();
            callsession.callHistEntry.timestamp = System.currentTimeMillis() / 1000L;
            callsession.callHistEntry.callType = 1;
            callsession.callHistEntry.mobileOriginated = true;
            callsession.callHistEntry.missed = false;
            callsession.callHistEntry.groupId = gid;
            callsession.callHistEntry.groupName = callsession.title;
            callsession.callHistEntry.originator = new CallHistEntry.Participant(myUserId, myName, myFirstName, myLastName);
            callsession.callHistEntry.participants = new ArrayList<>(1);
            callsession.callHistEntry.participants.add(new CallHistEntry.Participant(myUserId, myName, myFirstName, myLastName));
        } else {
            listLoader.loadList(gid);
        }
        // Stamped before submit so that a trying reply can find this session by sequence.
        callsession.sequence = sequence;
        callsession.transactionId = transactions.submitTransaction(packet);
        if (callsession.transactionId < 0) {
            ((CallStateHandler) serviceCallback).onError(-1, ErrorCode.ORIGINATE_GROUP_CALL_FAILURE, "Offline");
            return null;
        }
        synchronized (invites) {
            invites.add(callsession);
        }
        // Advanced only after a successful submit, so a refused invite leaves the counter
        // unchanged.
        sequence = (sequence + 1) % 256;
        if (networkState == CallManagerState.IDLE) {
            networkState = CallManagerState.ACTIVE;
            if (serviceCallback != null)
                ((CallStateHandler) serviceCallback).onStateChanged(CallManagerState.ACTIVE);
            ((CoreManager.CallStateListener) stateListener).onCallStateChange(networkState);
        }
        return callsession;
    }

    /**
     * Each pass rebuilds a bitmap of ids 0 to 7 used by active and idle instances, then takes the
     * lowest free id. For example, with ids 0, 1 and 3 in use the new call gets 2. When all eight
     * are taken it uses countAllCalls(), so with eight calls the new one gets 8.
     */
    public final void createCalls(int count) {
        DebugLog.debug2(8, "CMI: create ", count, " calls");
        int created = 0;
        while (created < count) {
            boolean[] usedIds = new boolean[8];
            synchronized (actives) {
                for (Iterator<CallInstance> iter = actives.iterator(); iter.hasNext();) {
                    CallInstance callinstance = iter.next();
                    // Ids of 8 and above do not fit the bitmap and are skipped when marking used
                    // ids.
                    if (callinstance.callId < usedIds.length)
                        usedIds[callinstance.callId] = true;
                }

                for (Iterator<CallInstance> iterator = idleCalls.iterator(); iterator.hasNext();) {
                    CallInstance idleCall = iterator.next();
                    if (idleCall.callId < usedIds.length)
                        usedIds[idleCall.callId] = true;
                }
            }
            int callId = 0;
            do {
                if (callId >= 8)
                    break;
                if (!usedIds[callId]) {
                    break;
                }
                callId++;
            } while (true);
            // Every id below 8 is taken, so number the new call after the existing ones
            if (callId >= 8) {
                callId = countAllCalls();
            }
            CallInstance newCall = new CallInstance(callId, taskQueue, timerService, networkInfo, callHandler, protocol, audioHandler, listLoader);
            // Each instance reports state changes and history through a CallEventHandler. The four
            // optional listeners are copied only if already set; apart from the recorder, a
            // listener set later does not reach instances built earlier.
            newCall.stateListener = new CallEventHandler();
            if (serviceCallback != null)
                newCall.managerCallback = serviceCallback;
            if (stateListener != null)
                newCall.callStateListener = stateListener;
            if (listener != null)
                newCall.callProc.locationSource = listener;
            if (mediaListener != null)
                newCall.setVoiceRecorder(mediaListener);
            // Added under the actives monitor like every other change to the pool, so
            // countAllCalls and the next pass see the new id.
            synchronized (actives) {
                idleCalls.add(newCall);
                created++;
            }
        }
        synchronized (actives) {
            for (CallInstance idleCall : idleCalls) {
                DebugLog.debug1(8, "CMI: CFL index ", idleCall.callId);
            }
        }
    }

    /**
     * Both lists are counted under the one actives monitor that guards both of them.
     */
    public final int countAllCalls() {
        synchronized (actives) {
            return actives.size() + idleCalls.size();
        }
    }

    /**
     * Stores the recorder for future instances and sets it on every current one, idle or active.
     * The lists are copied under the lock, and setVoiceRecorder runs after the lock is released.
     */
    public final void setMediaListener(AudioRecorder microphonehandler) {
        mediaListener = microphonehandler;
        CallInstance[] idle;
        CallInstance[] active;
        synchronized (actives) {
            idle = idleCalls.toArray(new CallInstance[0]);
            active = actives.toArray(new CallInstance[0]);
        }
        CallInstance callinstance;
        int length;
        length = idle.length;
        for (int i = 0; i < length; i++) {
            callinstance = idle[i];
            callinstance.setVoiceRecorder(microphonehandler);
        }

        length = active.length;
        for (int i = 0; i < length; i++) {
            callinstance = active[i];
            callinstance.setVoiceRecorder(microphonehandler);
        }
    }

    /**
     * Returns true only if an emergency request was pending, meaning requestGid was above zero.
     * For example, the initial -1 gives false. Setting 0 stops later failures and cancels from
     * restarting it, and the restart timer is canceled.
     */
    public final boolean cancelEmergencyCall() {
        int gid = requestGid;
        boolean flag = gid > 0;
        DebugLog.debug2(8, "CMI: Emergency call to gid=", gid, " canceled");
        requestGid = 0;
        ((AlarmTimerManager) timerService).cancelTimer(reqTimer);
        return flag;
    }

    /**
     * Returns the first active group call for gid, or null. Private calls are skipped even when
     * their ids match.
     */
    public final CallInstance findActiveCall(int gid) {
        CallInstance[] calls;
        synchronized (actives) {
            calls = actives.toArray(new CallInstance[0]);
        }
        for (int i = 0; i < calls.length; i++) {
            CallInstance callinstance = calls[i];
            if (callinstance.isGroupCall() && callinstance.getGroupId() == gid) {
                return callinstance;
            }
        }
        return null;
    }

    /**
     * True if any active call's processor is in emergency, and false when there are no active
     * calls.
     */
    public final boolean isEmergencyActive() {
        CallInstance[] calls;
        synchronized (actives) {
            calls = actives.toArray(new CallInstance[0]);
        }
        boolean flag = false;
        for (int i = 0; i < calls.length; i++) {
            flag |= calls[i].callProc.isEmergency;
        }
        return flag;
    }

    /**
     * Runs on the event queue with the rest of call handling. An emergency needs the server's
     * emergency feature (feature 2, which sets extendedFeatureSupported). requestGid is set afterwards, so failures and cancels for this group are
     * treated as emergency retries.
     */
    public final void requestGroupCall(final GroupList.Entry entry, final boolean isEmerg) {
        taskQueue.post(new EventQueue.QueuedEvent() {
            @Override
            public final void process() {
                if (isEmerg && !protocol.extendedFeatureSupported) {
                    ((CallStateHandler) serviceCallback).onError(-1, ErrorCode.FEATURE_NOT_SUPPORTED, "External PTT");
                    return;
                }
                // startGroupCall may refuse and return null. requestGid is still set in that case,
                // but no restart timer is started here.
                startGroupCall(entry.id, isEmerg);
                if (isEmerg) {
                    requestGid = entry.id;
                }
            }
        });
    }

    public final class TransactionListener implements TransactionManager.Listener {

        @Override
        public final void onTransactionFailed(int transactionId) {
            CallSession failed;
            synchronized (invites) {
                Iterator<CallSession> iterator = invites.iterator();
                failed = null;
                while (iterator.hasNext() && failed == null) {
                    CallSession callsession = iterator.next();
                    if (callsession.transactionId == transactionId) {
                        failed = callsession;
                    }
                }
            }
            if (failed != null) {
                synchronized (invites) {
                    invites.remove(failed);
                }
                int gid = requestGid;
                if (gid > 0 && failed.groupId == gid) {
                    DebugLog.debug0(2, "CMI: Failed to setup call. Restart emergency call timer");
                    ((AlarmTimerManager) timerService).setTimer(reqTimer, 1000L);
                }
                // The group or the adhoc originate failure, the same codes the invite paths use.
                if (failed.group) {
                    ((CallStateHandler) (serviceCallback)).onError(-1, ErrorCode.ORIGINATE_GROUP_CALL_FAILURE, "Invite failure");
                } else {
                    ((CallStateHandler) (serviceCallback)).onError(-1, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE, "Invite failure");
                }
            }
        }

        @Override
        public final void onOnlineRequested() {
        }

        @Override
        public final void onStateChanged(TransactionManager.State transactionstate) {
        }
    }

    public final class ListUpdateListener implements ListCache.ListListener {

        @Override
        public final void onListReady(List list) {
            int type = list.type;
            if (type == 0) {
                contacts = (ContactList) list;
            } else if (type == 1) {
                groups = (GroupList) list;
            } else {
                GroupMemberList memberList = (GroupMemberList) list;
                synchronized (invites) {
                    for (CallSession callsession : invites) {
                        if (callsession.group && callsession.groupId == memberList.id) {
                            callsession.members = memberList;
                        }
                    }
                }
            }
        }

        @Override
        public final void onStateChanged(int listType) {
        }

        @Override
        public final void onListError(int listType, int listId, int version) {
        }
    }

    public final class EmergencyRestartTimer extends TimerTypes.TimerTask2 {
        public EmergencyRestartTimer() {
            name = "CmEmergencyCallRestartTimer";
        }

        /**
         * Retries the pending emergency each second until it succeeds or is canceled. Offline, it
         * reschedules without checking requestGid. With no request, it logs and stops. If the
         * group already has an alerting or connected call, it escalates that call and stops.
         * Otherwise it starts a new emergency group call, and any refusal reschedules it.
         */
        @Override
        public final void expired() {
            DebugLog.debug1(8, "CMI: Restart emergency call to gid=", requestGid);
            boolean restarted = true;
            if (networkState == CallManagerState.OFFLINE) {
                DebugLog.debug2(1, "CMI: Failed to restart emergency call to gid=", requestGid, " because we are offline");
                restarted = false;
            } else {
                int gid = requestGid;
                if (gid <= 0) {
                    DebugLog.debug0(2, "CM: emergenyCall not set in restart emergency call");
                } else {
                    CallInstance activeCall = findActiveCall(gid);
                    if (activeCall != null) {
                        int state = activeCall.callState;
                        if (state == CallState.ALERTING || state == CallState.CONNECTED) {
                            DebugLog.debug0(2, "CMI: Emergency group already in call. Escalate ourselves into emergency");
                            activeCall.escalateToEmergency(true, true);
                            return;
                        }
                    }
                    // The counter is bumped before startGroupCall, which stamps that value and
                    // bumps it again on success. From 10, the session gets 11 and the counter ends
                    // at 12.
                    sequence = (sequence + 1) % 256;
                    if (startGroupCall(requestGid, true) == null) {
                        DebugLog.debug1(1, "CMI: Failed to restart emergency call to gid=", requestGid);
                        restarted = false;
                    }
                }
            }
            if (!restarted) {
                ((AlarmTimerManager) timerService).setTimer(reqTimer, 1000L);
            }
        }
    }

    public final class AutoCallOwnerImpl implements AutoCallTester.AutoCallOwner {
        /**
         * Gives the auto-call tester a handle to this manager.
         */
        public final CallManager callManager = CallManager.this;
    }

    /**
     * Installed as the protocol's call handler. It pulls instances from the pool and routes
     * trying, invite, override and cancel indications to them.
     */
    public final class CallAllocator implements PacketProtocol.ProtocolMarker {
        /**
         * Takes the first idle instance and moves it to actives. If none is idle, it reuses the
         * first active instance that is pending end, resets it and leaves it in actives. It
         * returns null when neither exists. The per-call message ids are cleared to -1 and the
         * supervision timer reset outside the lock.
         */
        public final CallInstance allocateFreeCall() {
            CallInstance callinstance;
            synchronized (actives) {
                if (idleCalls.size() > 0) {
                    callinstance = idleCalls.firstElement();
                    idleCalls.remove(callinstance);
                    actives.add(callinstance);
                } else {
                    CallInstance[] calls = actives.toArray(new CallInstance[0]);
                    callinstance = null;
                    // When several instances are pending end, the first in the snapshot is taken
                    // and the others are left untouched.
                    for (int i = 0; i < calls.length; i++) {
                        CallInstance candidate = calls[i];
                        if (candidate.pendingCallEnd) {
                            DebugLog.debug0(2, "CMI: No free calls but found one in pending ended state. Taking it");
                            candidate.reset();
                            callinstance = candidate;
                            break;
                        }
                    }

                }
            }
            if (callinstance != null) {
                callinstance.callWasStarted = false;
                callinstance.callEndedByUser = false;
                callinstance.callProc.pendingId = -1;
                callinstance.callProc.lastTryingMsgId = -1;
                callinstance.callProc.lastRingingMsgId = -1;
                callinstance.callProc.lastOkMsgId = -1;
                callinstance.callProc.lastNotifyId = -1;
                callinstance.callProc.supervisionTimer.reset();
            }
            return callinstance;
        }

        /**
         * Looks the call up by new id only, passing 0 as the old id, so under protocol versions
         * below 13 it matches an instance whose remoteCallId is 0. A found call is ended with
         * reason 17, reset and returned to idle. networkState is left unchanged here.
         */
        public final void overrideCall(int callId) {
            CallInstance callinstance = CallManager.findCallById(CallManager.this, 0, callId);
            if (callinstance != null) {
                DebugLog.debug1(2, "CMI: found override callid=", callId);
                callinstance.endCall(false, 17);
                synchronized (actives) {
                    actives.remove(callinstance);
                    callinstance.reset();
                    idleCalls.add(callinstance);
                }
            } else {
                DebugLog.debug1(2, "CMI: cannot find override callid=", callId);
            }
        }

        /**
         * Pairs a trying message with an instance and with our pending invite. A known call id is
         * a duplicate. It is re-attached without a session, and a still-pending invite for this
         * sequence is dropped and its transaction completed. Otherwise the invite gets a free
         * instance. If allocation fails, the invite stays pending and its transaction is not
         * completed.
         */
        public final void handleTryingInvite(int seq, int oldCallId, int newCallId, LocationPacket locationPacket, CallTimers calltimers, int callParam, boolean callOption, int mode) {
            DebugLog.debug5(8, "CMI: tryingMsgInd: pv13=", protocol.protocolVersion >= 13, ", oldCallId=", oldCallId, ", newCallId=", newCallId);
            int networkType = ((TcpTransport) networkInfo).getIpVersion();
            CallTimers[] configured = callTimersConfig;
            CallTimers timers;
            // For example, with two configured entries and IP version 1, callTimersConfig[1] is
            // used; version 2 or -1 falls back to the timers in the message.
            if (configured != null && networkType >= 0 && networkType < configured.length) {
                DebugLog.debug1(8, "CMI: Set call timers from config for nt=", networkType);
                timers = callTimersConfig[networkType];
            } else {
                timers = calltimers;
            }
            CallInstance callinstance = CallManager.findCallById(CallManager.this, oldCallId, newCallId);
            CallSession callsession = findCallBySeq(seq);
            if (callinstance != null) {
                DebugLog.debug1(8, "CMI: Got dup trying for callid ", oldCallId);
                callinstance.attachCall(null, seq, oldCallId, newCallId, locationPacket, timers, callParam, callOption);
                if (callsession != null) {
                    synchronized (invites) {
                        invites.remove(callsession);
                    }
                    transactions.transactionComplete(callsession.transactionId);
                }
            } else if (callsession != null) {
                callinstance = allocateFreeCall();
                if (callinstance != null) {
                    if (networkState == CallManagerState.IDLE) {
                        networkState = CallManagerState.ACTIVE;
                        if (serviceCallback != null)
                            ((CallStateHandler) serviceCallback).onStateChanged(CallManagerState.ACTIVE);
                        ((CoreManager.CallStateListener) stateListener).onCallStateChange(networkState);
                    }
                    synchronized (invites) {
                        invites.remove(callsession);
                    }
                    transactions.transactionComplete(callsession.transactionId);
                    if (callsession == request) {
                        call = callinstance;
                    }
                    // A session mode below zero is replaced with the mode from the message before
                    // attachCall runs.
                    if (callsession.mode < 0) {
                        callsession.mode = mode;
                    }
                    callinstance.attachCall(callsession, seq, oldCallId, newCallId, locationPacket, timers, callParam, callOption);
                }
            } else {
                DebugLog.debug1(2, "CMI: cannot get call for seq ", seq);
            }
        }

        /**
         * Handles an incoming private or adhoc invite. A new call id is first checked for
         * acceptance. A refusal sends a cancel packet and may be reported once as missed. An
         * accepted or duplicate invite goes either into the call's state machine or, after group
         * conversion, to startMedia.
         */
        public final void handleAdhocInvite(int seq, int oldCallId, int newCallId, boolean missed, boolean isAlert, int callType, LocationPacket locationpacket, CallTimers calltimers, int callParam, int originatorUid, int talkerId, int inviteKind, int[] participantUids, int[] participantStates, byte[] payload) {
            boolean pv13 = protocol.protocolVersion >= 13;
            DebugLog.debug9(8, "CMI: adhocInviteMsgInd: missed=", missed, ", originatorUid=", originatorUid, ", pv13=", pv13, ", oldCallId=", oldCallId, ", newCallId=", newCallId);
            GroupList.Entry group = null;
            CallInstance callinstance;
            boolean treatAsMissed;
            if (!missed) {
                callinstance = CallManager.findCallById(CallManager.this, oldCallId, newCallId);
                boolean duplicate = false;
                int result;
                if (callinstance == null) {
                    // Session state 12 refuses with -11, going offline overrides that with -1, and
                    // only a result still at 0 asks the service through acceptIncomingCall.
                    if (((CoreManager.CallStateListener) stateListener).coreManager.sessionState == 12) {
                        DebugLog.debug0(2, "CM: Can't start call during voicecall");
                        result = -11;
                    } else {
                        result = 0;
                    }
                    if (networkState == CallManagerState.OFFLINE) {
                        result = -1;
                    }
                    if (result == 0) {
                        result = ((CallStateHandler) serviceCallback).acceptIncomingCall(false, true);
                    }
                    if (result >= 0) {
                        callinstance = allocateFreeCall();
                        if (callinstance == null) {
                            DebugLog.debug0(2, "CMI: No free calls. Sending cancel.");
                            result = -1;
                        }
                    } else {
                        DebugLog.debug0(2, "CMI: Can't start call. Sending cancel.");
                    }
                } else {
                    DebugLog.debug0(8, "CMI: duplicate invite received");
                    result = 0;
                    duplicate = true;
                }
                if (!duplicate && result < 0) {
                    Packet packet;
                    if (pv13) {
                        // The cancel carries the positive code, so -11 is sent as 11. Protocol 13
                        // or later keys it by the new call id and older versions by the old one.
                        packet = protocol.buildListVersionPacket(seq, newCallId, result * -1);
                    } else {
                        packet = protocol.buildQueryPacket(seq, oldCallId, result * -1);
                    }
                    transactions.sendTransactionResponse(null, packet, -1);
                    // After the cancel, it stops if this version's call id was already reported as
                    // missed or the invite is an alert. For example, under protocol 13 with
                    // lastMissedCallId 40 and newCallId 40 it returns here.
                    if ((!pv13 || lastMissedCallId == newCallId) && (pv13 || lastMissedCallId == oldCallId) || isAlert) {
                        return;
                    }
                    DebugLog.debug1(8, "CMI: Missed Call ", pv13 ? newCallId : oldCallId);
                    treatAsMissed = true;
                } else {
                    treatAsMissed = missed;
                }
            } else {
                callinstance = null;
                treatAsMissed = missed;
            }
            if (treatAsMissed) {
                // Reports a missed invite at most once per call id and never for alerts. If the
                // invite itself was marked missed and the call appears active, it is dropped. If
                // no idle instance exists, nothing is reported.
                if ((pv13 && lastMissedCallId != newCallId || !pv13 && lastMissedCallId != oldCallId) && !isAlert) {
                    DebugLog.debug1(8, "CMI: Missed Call callId=", pv13 ? newCallId : oldCallId);
                    lastMissedCallId = pv13 ? newCallId : oldCallId;
                    // The instance is looked up again because the refusal path arrives here with
                    // callinstance still null.
                    callinstance = CallManager.findCallById(CallManager.this, oldCallId, newCallId);
                    if (callinstance != null && missed) {
                        DebugLog.debug1(2, "CMI: Dropped missed invite since call appears to be going, callid=", oldCallId);
                        return;
                    }
                    if (callinstance == null) {
                        if (idleCalls.size() == 0) {
                            return;
                        }
                        synchronized (actives) {
                            callinstance = idleCalls.firstElement();
                            idleCalls.remove(callinstance);
                            actives.add(callinstance);
                        }
                    }
                    // The last argument true tells the instance this invite is being reported as
                    // missed. The instance is then taken out of actives and reset to idle.
                    callinstance.adhocInvite(isAlert, callType, originatorUid, talkerId, participantUids, participantStates, null, true);
                }
                if (callinstance != null) {
                    synchronized (actives) {
                        actives.remove(callinstance);
                        callinstance.reset();
                        idleCalls.add(callinstance);
                    }
                }
            } else {
                if (networkState == CallManagerState.IDLE) {
                    networkState = CallManagerState.ACTIVE;
                    if (serviceCallback != null)
                        ((CallStateHandler) serviceCallback).onStateChanged(CallManagerState.ACTIVE);
                    ((CoreManager.CallStateListener) stateListener).onCallStateChange(networkState);
                }
                int networkType = ((TcpTransport) networkInfo).getIpVersion();
                CallTimers[] configured = callTimersConfig;
                CallTimers timers;
                if (configured != null && networkType >= 0 && networkType < configured.length) {
                    DebugLog.debug1(8, "CMI: Set call timers from config for nt=", networkType);
                    timers = callTimersConfig[networkType];
                } else {
                    timers = calltimers;
                }
                // Only a registered type-0 invite of kind 2 from a positive uid is checked for
                // conversion. When that uid maps to a CONTACT_ON_CHANNEL_LIST group and the
                // contact is unknown or has network type 0, it starts as group media on that
                // group's id.
                if (callType == 0 && inviteKind == 2 && originatorUid > 0 && CallManager.this.registered) {
                    ContactList.Entry contact = null;
                    if (CallManager.this.contacts != null) {
                        contact = CallManager.this.contacts.getEntryByUid(originatorUid);
                    }
                    if (CallManager.this.groups != null) {
                        group = CallManager.this.groups.getEntryByUid(originatorUid);
                    }
                    if (group != null && group.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST && (contact == null || contact.networkType == 0)) {
                        DebugLog.debug3(8, "CMI: SCOCLAPG conversion UID=", originatorUid, " to GID=", group.id);
                        callinstance.startMedia(seq, oldCallId, newCallId, false, isAlert, false, locationpacket, timers, callParam, originatorUid, group.id, true);
                        return;
                    }
                }
                // Duplicate invites reach this point with the existing instance, so callData is
                // created only if absent before the current state handles the invite again.
                if (callinstance.callData == null) {
                    callinstance.callData = new CallSession();
                }
                callinstance.callProc.currentState.onInvite(seq, oldCallId, newCallId, isAlert, callType, locationpacket, timers, callParam, originatorUid, talkerId, participantUids, participantStates, payload);
            }
        }

        /**
         * Handles an incoming group invite. Stale group or member lists are requested first, and
         * then the invite is accepted onto an instance or refused with a cancel. A refused or
         * missed invite is reported once, only when notifyMissed is set and it is not an alert.
         */
        public final void handleGroupInvite(int seq, int oldCallId, int newCallId, boolean missed, boolean emergency, boolean isAlert, boolean highPriority, boolean notifyMissed, LocationPacket locationpacket, CallTimers calltimers, int callParam, int originatorUid, int groupListVersion, int groupMemberListVersion, int gid) {
            boolean pv13 = protocol.protocolVersion >= 13;
            DebugLog.debug(8, "CMI: groupInviteMsgInd: missed=%s, gid=%d, pv13=%s, oldCallId=%d, newCallId=%d, groupListVersion=%d, groupMemberListVersion=%d",
                    missed ? "Yes" : "No", gid, pv13 ? "Yes" : "No", oldCallId, newCallId, groupListVersion, groupMemberListVersion);
            if (groupListVersion > 0) {
                // Type 1 with id 1 refreshes the group list, and type 3 with gid refreshes this
                // group's member list. A version of 0 or less requests nothing.
                listLoader.requestIfStale(1, 1, groupListVersion);
            }
            if (groupMemberListVersion > 0) {
                listLoader.requestIfStale(3, gid, groupMemberListVersion);
            }
            CallSession pendingInvite = null;
            CallInstance callinstance;
            boolean treatAsMissed;
            if (!missed) {
                callinstance = CallManager.findCallById(CallManager.this, oldCallId, newCallId);
                int result;
                boolean duplicate;
                if (callinstance == null) {
                    if (((CoreManager.CallStateListener) stateListener).coreManager.sessionState == 12) {
                        DebugLog.debug0(2, "CM: Can't start call during voicecall");
                        result = -11;
                    } else {
                        result = 0;
                    }
                    if (networkState == CallManagerState.OFFLINE) {
                        result = -1;
                    }
                    if (result == 0) {
                        // Emergency or high-priority invites ask the service with the priority
                        // flag set and are exempt from the isolation check that follows.
                        result = ((CallStateHandler) serviceCallback).acceptIncomingCall(emergency || highPriority, false);
                    }
                    if (result >= 0 && !emergency && !highPriority && singleChannelIsolation) {
                        GroupList.Entry group = null;
                        if (groups != null) {
                            group = groups.getEntryByGid(gid);
                        }
                        // With isolation on, a group missing from the list is refused with -7 and
                        // a locally blocked group with -10.
                        if (group == null || group.blocked) {
                            DebugLog.debug3(2, "CMI: reject call in single channel isolation because null?",
                                    group == null ? "Yes" : "No", ", or blocked locally?",
                                    group != null ? "Yes" : "No");
                            if (group == null) {
                                result = -7;
                            } else {
                                result = -10;
                            }
                        }
                    }
                    if (result >= 0) {
                        callinstance = allocateFreeCall();
                        if (callinstance == null) {
                            DebugLog.debug0(2, "CMI: No free calls. Sending cancel.");
                            result = -1;
                        }
                    } else {
                        DebugLog.debug0(2, "CMI: Can't start call. Sending cancel.");
                    }
                    duplicate = false;
                } else {
                    DebugLog.debug0(8, "CMI: duplicate invite received");
                    duplicate = true;
                    result = 0;
                }
                if (!duplicate && result < 0) {
                    Packet packet;
                    if (pv13) {
                        packet = protocol.buildListVersionPacket(seq, newCallId, result * -1);
                    } else {
                        packet = protocol.buildQueryPacket(seq, oldCallId, result * -1);
                    }
                    transactions.sendTransactionResponse(null, packet, -1);
                    // Adds one rule to the adhoc rule: when notifyMissed is false, the refused
                    // invite is never reported as missed.
                    if ((!pv13 || lastMissedCallId == newCallId) && (pv13 || lastMissedCallId == oldCallId) || isAlert || !notifyMissed) {
                        return;
                    }
                    DebugLog.debug1(8, "CMI: Missed Call ", pv13 ? newCallId : oldCallId);
                    treatAsMissed = true;
                } else {
                    treatAsMissed = missed;
                }
            } else {
                callinstance = null;
                treatAsMissed = missed;
            }
            if (!treatAsMissed) {
                if (networkState == CallManagerState.IDLE) {
                    networkState = CallManagerState.ACTIVE;
                    if (serviceCallback != null)
                        ((CallStateHandler) serviceCallback).onStateChanged(CallManagerState.ACTIVE);
                    ((CoreManager.CallStateListener) stateListener).onCallStateChange(networkState);
                }
                CallSession[] sessions;
                synchronized (invites) {
                    sessions = invites.toArray(new CallSession[0]);
                }
                for (int i = 0; i < sessions.length; i++) {
                    CallSession callsession = sessions[i];
                    if (callsession.group && callsession.groupId == gid) {
                        pendingInvite = callsession;
                        break;
                    }
                }
                // The server answered our own pending invite to this group with an incoming call,
                // so our invite is canceled and removed. If it was an emergency, requestGid is set
                // and the restart timer runs one second later. When the timer sees this call
                // alerting or connected, it escalates it.
                if (pendingInvite != null) {
                    DebugLog.debug1(2, "CMI: Got an invite for the same group we sent one for, gid=", gid);
                    transactions.cancelTransaction(pendingInvite.transactionId);
                    synchronized (invites) {
                        invites.remove(pendingInvite);
                    }
                    if (pendingInvite.emergencyRequest) {
                        DebugLog.debug0(2, "CMI: The canceled invite was for an emergency. Escalate me.");
                        requestGid = gid;
                        ((AlarmTimerManager) timerService).setTimer(reqTimer, 1000L);
                    }
                }
                int networkType = ((TcpTransport) networkInfo).getIpVersion();
                CallTimers[] configured = callTimersConfig;
                CallTimers timers;
                if (configured != null && networkType >= 0 && networkType < configured.length) {
                    DebugLog.debug1(8, "CMI: Set call timers from config for nt=", networkType);
                    timers = callTimersConfig[networkType];
                } else {
                    timers = calltimers;
                }
                callinstance.startMedia(seq, oldCallId, newCallId, emergency, isAlert, highPriority, locationpacket, timers, callParam, originatorUid, gid, false);
                return;
            }
            // Uses the same once-per-id missed reporting as adhoc invites. The borrowed instance
            // shows the missed group invite and then goes back to idle.
            if ((pv13 && lastMissedCallId != newCallId || !pv13 && lastMissedCallId != oldCallId) && !isAlert && notifyMissed) {
                DebugLog.debug1(8, "CMI: Missed Call ", pv13 ? newCallId : oldCallId);
                lastMissedCallId = pv13 ? newCallId : oldCallId;
                CallInstance missedCall = CallManager.findCallById(CallManager.this, oldCallId, newCallId);
                if (missedCall != null && missed) {
                    DebugLog.debug1(2, "CMI: Dropped missed invite since call appears to be going, callid=", oldCallId);
                    return;
                }
                if (missedCall == null) {
                    if (idleCalls.size() == 0) {
                        return;
                    }
                    synchronized (actives) {
                        missedCall = idleCalls.firstElement();
                        idleCalls.remove(missedCall);
                        actives.add(missedCall);
                    }
                }
                missedCall.groupInvite(emergency, isAlert, originatorUid, gid, true);
                synchronized (actives) {
                    actives.remove(missedCall);
                    missedCall.reset();
                    idleCalls.add(missedCall);
                }
            }
        }

        /**
         * Matches the cancel to our pending invite by sequence. Unknown sequences are only logged.
         * The invite is removed and the cancel is answered, keyed by call id under protocol 13 or
         * later and by the old call id before it.
         */
        public final void handleInviteCancel(SecureConnection connection, int seq, int oldCallId, int callId, int reason) {
            boolean pv13 = protocol.protocolVersion >= 13;
            CallSession callsession = findCallBySeq(seq);
            if (callsession != null) {
                synchronized (invites) {
                    invites.remove(callsession);
                }
                Packet packet;
                if (pv13) {
                    PacketProtocol packetProtocol = protocol;
                    if (packetProtocol.protocolVersion < 13) {
                        packet = null;
                    } else {
                        packet = new Packet();
                        packet.pack8(62);
                        packet.pack8(seq);
                        packet.pack16(packetProtocol.uid);
                        packet.pack32(callId);
                    }
                } else {
                    PacketProtocol packetProtocol = protocol;
                    Objects.requireNonNull(packetProtocol);
                    packet = new Packet();
                    packet.pack8(11);
                    packet.pack8(seq);
                    packet.pack16(oldCallId);
                    packet.pack8(5);
                    packet.pack8(57);
                    packet.pack32(packetProtocol.uid);
                }
                if (packet != null) {
                    transactions.sendTransactionResponse(connection, packet, callsession.transactionId);
                } else {
                    ((CoreManager.CallStateListener) stateListener).onCallManagerFailure(1, "null packet");
                }
                CallInstance activeCall;
                if (callsession.group) {
                    activeCall = findActiveCall(callsession.groupId);
                } else {
                    activeCall = null;
                }
                // If we are already in a call with this group, listeners are not told about the
                // cancel. When it was the emergency group, that call is escalated instead.
                if (activeCall != null) {
                    DebugLog.debug1(2, "CMI: Got a cancel for group we are already in call with, gid=", callsession.groupId);
                    int gid = requestGid;
                    if (gid > 0 && callsession.groupId == gid) {
                        DebugLog.debug0(2, "CMI: And it's an emergency. Escalate it.");
                        activeCall.escalateToEmergency(false, false);
                    }
                    return;
                }
                int gid = requestGid;
                boolean restartPending;
                // Reason 24 on the emergency group starts no timer, because the retry below
                // resubmits the invite. Any other reason restarts the timer and tells listeners a
                // restart is pending.
                if (gid > 0 && callsession.groupId == gid) {
                    if (reason == 24) {
                        DebugLog.debug0(2, "CMI: Server canceled emergecy call but told us to try again.");
                        restartPending = false;
                    } else {
                        DebugLog.debug0(2, "CMI: Server canceled call. Restart emergency call timer");
                        ((AlarmTimerManager) timerService).setTimer(reqTimer, 1000L);
                        restartPending = true;
                    }
                    // With no idle instance left, the active call with the lowest priority is
                    // asked to end, making room for the emergency. With priorities 3, 1 and 2 the
                    // one with 1 is chosen, and on a tie the earlier one is kept.
                    if (idleCalls.isEmpty()) {
                        CallInstance[] calls;
                        synchronized (actives) {
                            calls = actives.toArray(new CallInstance[0]);
                        }
                        CallInstance lowest = null;
                        for (CallInstance candidate : calls) {
                            if (lowest == null || lowest.getCallPriority() > candidate.getCallPriority()) {
                                lowest = candidate;
                            }
                        }
                        if (lowest != null) {
                            DebugLog.debug0(8, "CMI: Try to end active call to make room for emergency call");
                            lowest.scheduleEndCall(2);
                        }
                    }
                } else {
                    restartPending = false;
                }
                if (reason == 7) {
                    DebugLog.debug0(2, "CMI: list sync issue. attempt to sync.");
                    ((CoreManager.CallStateListener) (stateListener)).coreManager.listSync.syncLists();
                } else if (reason == 24) {
                    // A group invite is resubmitted with a new sequence and returns without
                    // notifying anyone. If the submit fails, it falls through to logging and the
                    // cancel callbacks.
                    if (callsession.group) {
                        DebugLog.debug1(8, "CMI: Server told us to try again for gid=", callsession.groupId);
                        callsession.sequence = sequence;
                        Packet retryPacket = protocol.buildPacket(callsession.sequence, callsession.groupId, callsession.emergencyRequest);
                        callsession.transactionId = transactions.submitTransaction(retryPacket);
                        if (callsession.transactionId >= 0) {
                            sequence = (sequence + 1) % 256;
                            synchronized (invites) {
                                invites.add(callsession);
                                return;
                            }
                        }
                    } else {
                        DebugLog.debug0(2, "CMI: Server told us to try again on an adhoc call. Oh well");
                    }
                }
                CallManager.logCallCancel(CallManager.this, callId, callsession, reason);
                if (callsession.group) {
                    ((CallStateHandler) (serviceCallback)).onGroupCallCanceled(callsession.groupId, reason, restartPending);
                } else {
                    // Every participant except index 0 is reported. Three participants give two
                    // uids, taken from indexes 1 and 2. A null list or one with fewer than two
                    // participants reports null.
                    Participant[] participants = callsession.participants;
                    int[] userIds = null;
                    if (participants != null && participants.length > 1) {
                        userIds = new int[participants.length - 1];
                    }
                    if (userIds != null) {
                        int from = 1;

                        for (int to = 0; from < participants.length;) {
                            userIds[to] = participants[from].userId;
                            from++;
                            to++;
                        }

                    }
                    ((CallStateHandler) (serviceCallback)).onAdhocCallCanceled(userIds, reason);
                }
                // Falls back to IDLE only when no call is active and no invite pending.
                if (actives.size() == 0 && invites.size() == 0 && networkState == CallManagerState.ACTIVE) {
                    networkState = CallManagerState.IDLE;
                    if (serviceCallback != null)
                        ((CallStateHandler) serviceCallback).onStateChanged(CallManagerState.IDLE);
                    ((CoreManager.CallStateListener) stateListener).onCallStateChange(networkState);
                }
            } else {
                DebugLog.debug1(2, "CMI: Cannot get call for seq ", seq);
            }
        }

        /**
         * Returns the first pending invite with this sequence. Because the counter wraps at 256, a
         * sequence is only unique while fewer than 256 invites are pending.
         */
        public final CallSession findCallBySeq(int seq) {
            CallSession[] sessions;
            synchronized (invites) {
                sessions = invites.toArray(new CallSession[0]);
            }
            for (int i = 0; i < sessions.length; i++) {
                CallSession callsession = sessions[i];
                if (callsession.sequence == seq) {
                    return callsession;
                }
            }
            return null;
        }

    }

    /**
     * Each instance gets its own copy when createCalls builds it. It reports selection changes and
     * finished calls back into this manager.
     */
    public final class CallEventHandler implements CallInstance.CallStateListener {
        public final CallManager manager = CallManager.this;

        /**
         * Acts only while registered and only when the target actually changes. Isolation is
         * applied before the selection is overwritten. The selection keeps the real target, but a
         * listen-only group is reported to the listener as type 0, id 0.
         */
        public final void onSelectionChanged(int type, int id) {
            GroupList.Entry entry = null;
            if (CallManager.this.groups != null && type == 1) {
                entry = CallManager.this.groups.getEntryByGid(id);
            }
            boolean listenOnly = entry != null && entry.listenOnly;
            if (CallManager.this.registered && (CallManager.this.selection.selectedType != type || CallManager.this.selection.selectedId != id)) {
                CallManager.updateSingleChannelIsolation(CallManager.this, type, id);
                SelectedTarget selectedtarget = CallManager.this.selection;
                selectedtarget.selectedType = type;
                selectedtarget.selectedId = id;
                DebugLog.event("SELECTED_TX TYPE=%s ID=%d", type == 1 ? "GROUP" : "CALL", id);
                CallStateListener callstatelistener = CallManager.this.stateListener;
                int selectedType = listenOnly ? 0 : CallManager.this.selection.selectedType;
                int selectedId = !listenOnly ? CallManager.this.selection.selectedId : 0;
                ((CoreManager.CallStateListener) (callstatelistener)).updateSelectedTx(selectedType, selectedId);
            }
        }

        /**
         * Copies the history into a group entry for call type 1 or a private entry otherwise, and
         * saves it to the recents database. It then checks the auto-call stop conditions, notifies
         * observers, may start an endless alert for incoming missed calls, and refreshes the
         * notification.
         */
        public final void saveCallHistory(CallHistEntry callhistentry) {
            CallStateHandler stateHandler = (CallStateHandler) CallManager.this.serviceCallback;
            Objects.requireNonNull(stateHandler);
            AbstractCallEntry callEntry;
            if (callhistentry.callType == 1) {
                callEntry = new SingleKeyHandler();
            } else {
                callEntry = new NoCallEntry();
            }
            callEntry.callid = callhistentry.callid;
            callEntry.duration = callhistentry.duration;
            callEntry.endReason = callhistentry.endReason;
            callEntry.missed = callhistentry.missed;
            callEntry.mobileOriginated = callhistentry.mobileOriginated;
            callEntry.timestamp = callhistentry.timestamp;
            callEntry.callType = callhistentry.callType;
            callEntry.callAnswerType = callhistentry.callAnswerType;
            callEntry.groupId = callhistentry.groupId;
            callEntry.groupName = callhistentry.groupName;
            callEntry.originator = callhistentry.originator;
            java.util.List<CallHistEntry.Participant> participants = callhistentry.participants;
            if (participants != null) {
                // channel holds the participant count and is stored as participantCount, and the
                // participants are copied into a new list.
                callEntry.channel = participants.size();
                callEntry.participants = new ArrayList<>(callhistentry.participants);
            }
            callEntry.voiceRecorderUuid = callhistentry.voiceRecorderUuid;
            byte[] voiceRecorderKey = callhistentry.voiceRecorderKey;
            // The recorder key and nonce are copied into new arrays only when present and
            // non-empty, and are otherwise left unset on the copy.
            if (voiceRecorderKey != null && voiceRecorderKey.length > 0) {
                byte[] keyCopy = callEntry.voiceRecorderKey = new byte[voiceRecorderKey.length];
                byte[] sourceKey = callhistentry.voiceRecorderKey;
                System.arraycopy(sourceKey, 0, keyCopy, 0, sourceKey.length);
            }
            byte[] voiceRecorderNonce = callhistentry.voiceRecorderNonce;
            if (voiceRecorderNonce != null && voiceRecorderNonce.length > 0) {
                byte[] nonceCopy = callEntry.voiceRecorderNonce = new byte[voiceRecorderNonce.length];
                byte[] sourceNonce = callhistentry.voiceRecorderNonce;
                System.arraycopy(sourceNonce, 0, nonceCopy, 0, sourceNonce.length);
            }
            CallHistoryStore store = stateHandler.service.recentsManager;
            boolean historyFull;
            if (store != null) {
                RecentsDatabase database = store.database;
                Objects.requireNonNull(database);
                long startMillis = System.currentTimeMillis();
                if (!(callEntry instanceof NoCallEntry) && !(callEntry instanceof SingleKeyHandler)) {
                    historyFull = false;
                } else {
                    // Ids come back in ascending order, so the first rows read are the oldest
                    // entries.
                    Cursor cursor = database.database.rawQuery("SELECT _id FROM recents ORDER BY _id", null);
                    String oldIds;
                    if (cursor != null) {
                        if (cursor.getCount() >= database.tunables.recentsMax) {
                            // Drop at most five of the oldest entries to make room
                            int removeCount = cursor.getCount() + 1 - database.tunables.recentsMax;
                            if (removeCount > 5) {
                                removeCount = 5;
                            }
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < removeCount; i++) {
                                cursor.moveToNext();
                                if (i > 0) {
                                    builder.append(',');
                                }
                                builder.append(cursor.getInt(0));
                            }
                            oldIds = builder.toString();
                        } else {
                            oldIds = null;
                        }
                        try {
                            cursor.close();
                        } catch (Exception ignored) {
                        }
                    } else {
                        oldIds = null;
                    }
                    // Deletes of recents and participant rows, the new recents row and its
                    // participant rows are committed together in one transaction.
                    database.database.beginTransaction();
                    if (oldIds != null) {
                        Debugger.i("RDA", "Delete old call ids " + oldIds);
                        database.database.execSQL("DELETE FROM recents WHERE _id IN (" + oldIds + ");");
                        database.database.execSQL("DELETE FROM participants WHERE rid IN (" + oldIds + ");");
                        // historyFull is true only when old entries had to be deleted, and it
                        // feeds the auto-call history-full condition.
                        historyFull = true;
                    } else {
                        historyFull = false;
                    }
                    ContentValues values = new ContentValues();
                    if (callEntry instanceof SingleKeyHandler) {
                        SingleKeyHandler groupEntry = (SingleKeyHandler) callEntry;
                        // Group rows store the group name as callfrom, the group id as entryId and
                        // the originator's uid separately. Private rows store the originator's uid
                        // as entryId and username as callfrom.
                        values.put("callfrom", groupEntry.groupName);
                        values.put("type", Integer.valueOf(1));
                        values.put("duration", Integer.valueOf(callEntry.duration));
                        values.put("endReason", Integer.valueOf(callEntry.endReason));
                        values.put("missed", callEntry.missed ? "1" : "0");
                        values.put("mobileOriginated", callEntry.mobileOriginated ? "1" : "0");
                        values.put("timestamp", Long.valueOf(callEntry.timestamp));
                        values.put("entryId", Integer.valueOf(groupEntry.groupId));
                        CallHistEntry.Participant originator = groupEntry.originator;
                        if (originator != null) {
                            values.put("originatorUid", Integer.valueOf(originator.userId));
                            values.put("originator", groupEntry.originator.username);
                            values.put("firstname", groupEntry.originator.firstName);
                            values.put("lastname", groupEntry.originator.lastName);
                        }
                        UUID voiceRecorderUuid = groupEntry.voiceRecorderUuid;
                        if (voiceRecorderUuid != null) {
                            values.put("voiceRecorderUuid", voiceRecorderUuid.toString());
                            values.put("voiceRecorderKey", groupEntry.voiceRecorderKey);
                            values.put("voiceRecorderNonce", groupEntry.voiceRecorderNonce);
                        }
                        values.put("participantCount", Integer.valueOf(groupEntry.channel));
                    } else {
                        NoCallEntry privateEntry = (NoCallEntry) callEntry;
                        values.put("type", Integer.valueOf(0));
                        values.put("duration", Integer.valueOf(callEntry.duration));
                        values.put("endReason", Integer.valueOf(callEntry.endReason));
                        values.put("missed", callEntry.missed ? "1" : "0");
                        values.put("mobileOriginated", callEntry.mobileOriginated ? "1" : "0");
                        values.put("timestamp", Long.valueOf(callEntry.timestamp));
                        CallHistEntry.Participant originator = privateEntry.originator;
                        if (originator != null) {
                            values.put("entryId", Integer.valueOf(originator.userId));
                            values.put("callfrom", privateEntry.originator.username);
                            values.put("firstname", privateEntry.originator.firstName);
                            values.put("lastname", privateEntry.originator.lastName);
                        }
                        UUID voiceRecorderUuid = privateEntry.voiceRecorderUuid;
                        if (voiceRecorderUuid != null) {
                            values.put("voiceRecorderUuid", voiceRecorderUuid.toString());
                            values.put("voiceRecorderKey", privateEntry.voiceRecorderKey);
                            values.put("voiceRecorderNonce", privateEntry.voiceRecorderNonce);
                        }
                        values.put("participantCount", Integer.valueOf(privateEntry.channel));
                    }
                    // The row id returned by the insert becomes the rid that links each
                    // participant row to this call.
                    callEntry.id = database.database.insert("recents", null, values);
                    if (callEntry.participants != null) {
                        ContentValues participantValues = new ContentValues();
                        for (int i = 0; i < callEntry.participants.size(); i++) {
                            CallHistEntry.Participant participant = callEntry.participants.get(i);
                            participantValues.clear();
                            participantValues.put("rid", Long.valueOf(callEntry.id));
                            participantValues.put("uid", Integer.valueOf(participant.userId));
                            String username = participant.username;
                            // Null names are written as empty strings, and the phone number is
                            // always stored empty.
                            if (username == null) {
                                username = "";
                            }
                            participantValues.put("username", username);
                            String firstName = participant.firstName;
                            if (firstName == null) {
                                firstName = "";
                            }
                            participantValues.put("firstname", firstName);
                            String lastName = participant.lastName;
                            if (lastName == null) {
                                lastName = "";
                            }
                            participantValues.put("lastname", lastName);
                            participantValues.put("phonenumber", "");
                            database.database.insert("participants", null, participantValues);
                        }
                    }
                    database.database.setTransactionSuccessful();
                    database.database.endTransaction();
                    database.maybeVacuum();
                    Debugger.w("RDA", "addRecentCall, took " + (System.currentTimeMillis() - startMillis));
                }
                // The store's cache is cleared after the write, under the store's lock.
                synchronized (store) {
                    store.cache = null;
                }
            } else {
                historyFull = false;
            }
            CallRecordingPlayer recordingPlayer = stateHandler.service.playbackManager;
            // True only when a recorder exists and ensureStorage(false) returns false.
            boolean recordingFull = recordingPlayer != null && recordingPlayer.recorder != null ? !recordingPlayer.recorder.ensureStorage(false) : false;
            ESChatCallManager callTester = stateHandler.callManager;
            // counter counts saved entries while auto call is enabled. A matching condition sends
            // a support email on its own thread, stops calls and resets the counter. A call-number
            // limit of 0 (the standard modes, whose call number is off) sets no limit.
            if (CallManager.this.timeoutManager.currentState != AutoCallState.DISABLED) {
                int count = callTester.callCount + 1;
                callTester.callCount = count;
                ESChatCallManager.AutoCallTesterEmailCondition condition = callTester.autoCallTesterCondition;
                if (condition == ESChatCallManager.AutoCallTesterEmailCondition.CALL_HISTORY_FULL && historyFull
                        || condition == ESChatCallManager.AutoCallTesterEmailCondition.CALL_RECORDING_STORAGE_FULL && recordingFull
                        || condition == ESChatCallManager.AutoCallTesterEmailCondition.SPECIFIED_CALL_NUMBER && count >= callTester.pendingGroupIndex) {
                    EmailSupport emailSupport = stateHandler.service.supportLogger;
                    // The count shown is read back from the same call-test object, so it already
                    // includes this call.
                    String body = emailSupport.getDebugInfo() + "Auto Call Test Results, condition=" + stateHandler.callManager.autoCallTesterCondition + ", count=" + stateHandler.callManager.callCount;
                    new Thread(() -> EmailSupport.sendEmailSupport(emailSupport, body, null, false), "EmailSupport").start();
                    stateHandler.callManager.requestStopCalls();
                    stateHandler.callManager.callCount = 0;
                } else if (condition == ESChatCallManager.AutoCallTesterEmailCondition.NONE && callTester.pendingGroupIndex > 0
                        && count >= callTester.pendingGroupIndex) {
                    callTester.requestStopCalls();
                    stateHandler.callManager.callCount = 0;
                }
            }
            ListenerSet<CallListenerAdapter> appObservers = stateHandler.observers;
            CallListenerAdapter[] emptyAdapters = new CallListenerAdapter[0];
            Object[] snapshot;
            // Observers are copied under their lock. Each is notified by posting to the handler,
            // so onCallHistoryAdded runs later on the handler's thread.
            synchronized (appObservers) {
                snapshot = appObservers.toList().toArray(emptyAdapters);
            }
            for (CallListenerAdapter calllisteneradapter : (CallListenerAdapter[]) snapshot) {
                stateHandler.handler.post(() -> calllisteneradapter.onCallHistoryAdded(callhistentry));
            }
            Configuration configuration = stateHandler.service.getConfiguration();
            boolean endlessAlert;
            if (configuration != null && configuration.missedCallEndlessAlert.use) {
                endlessAlert = true;
            } else {
                endlessAlert = false;
            }
            AppUtils.logFlag("addEntry: playEndlessAlert setting=", endlessAlert, "CMO");
            // The endless alert is started only for incoming missed calls, and only when the
            // configuration turns it on.
            if (!callhistentry.mobileOriginated && callhistentry.missed && endlessAlert) {
                Debugger.i("CMO", "playEndlessAlert");
                stateHandler.service.audioPlayer.setEndlessAlert(true, false);
            }
            CoreServiceManager service = stateHandler.service;
            // The expiry timer is set only when a notification is there to take the missed call.
            if (service.service != null && service.service.serviceNotification != null) {
                service.debugDirProvider.setTimer(new MissedCallExpiry(service, callhistentry), 1000L);
            }
            // The notification is refreshed after every saved call, whether or not the expiry
            // timer was set.
            service.updateNotification();
        }

        /**
         * IDLE returns an active instance to idle, reset. networkState falls from ACTIVE to IDLE
         * when no active call is left; pending invites are not checked here.
         */
        public final void onCallStateChange(CallInstance callInstance, int state) {
            DebugLog.debug3(4, "CMI: Call[", callInstance.callId, "].stateChange: ", CallState.getName(state));
            // Only an IDLE report from an instance in actives counts. A second IDLE from an
            // instance already returned to idle changes nothing.
            if (state == CallState.IDLE && actives.contains(callInstance)) {
                synchronized (actives) {
                    actives.remove(callInstance);
                    callInstance.reset();
                    idleCalls.add(callInstance);
                }
                if (actives.size() == 0 && networkState == CallManagerState.ACTIVE) {
                    networkState = CallManagerState.IDLE;
                    if (serviceCallback != null)
                        ((CallStateHandler) serviceCallback).onStateChanged(CallManagerState.IDLE);
                    ((CoreManager.CallStateListener) stateListener).onCallStateChange(networkState);
                }
            }
        }
    }

    /**
     * A selectedType of 1 is treated as a group everywhere in this class, and both fields start at
     * 0.
     */
    public static final class SelectedTarget {
        public int selectedType = 0;
        public int selectedId = 0;
    }

    /**
     * Empty marker type; stateListener is always cast to CoreManager.CallStateListener before use.
     */
    public interface CallStateListener {
    }
}
