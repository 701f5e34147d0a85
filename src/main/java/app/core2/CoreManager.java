package app.core2;

import app.call.CallInstance;
import app.call.CallManager;
import app.client.ClientCore;
import app.config.ConfigUpdater;
import app.connection2.SecureConnection;
import app.connection2.TransactionManager;
import app.contactlist.ListCache;
import app.core.ByteQueue;
import app.core.Chunks;
import app.core.DebugLog;
import app.core.LocationListener;
import app.core.Marker;
import app.core3.AlarmTimerManager;
import app.eventqueue.EventQueue;
import app.listener.ChannelCallbacks;
import app.listener.ListManagementListener;
import app.listmanagement.ListManagerController;
import app.listmanagement.SetEntryDndTask;
import app.location.PacketProtocol;
import app.location2.LocationClient;
import app.location2.LocationTracker;
import app.time.SystemTimeSource;
import app.transaction.TransactionProcessor;
import app.voice.VoiceRecordStore;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.FeatureKeyInt;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.core.common.PlatformInfo;
import com.milalia.eptt.core.common.ServiceStates;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.RealJsonParser;
import com.milalia.eptt.jcommon.TcpTransport;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import messaging.MessageManager;
import presence.ip.IpPresenceManager;
import registration.RegistrationProcess;
import service.ServiceStateManager;

/**
 * The core session: one event queue thread that owns the signalling connections, registration,
 * presence, calls, lists, messaging and configuration download. Everything outside talks to it by
 * posting events to eventQueue; it answers through platformCallback.
 *
 * Session states (sessionState) are the values named in SessionState.
 */
public final class CoreManager {

    public final ChannelCallbacks platformCallback;
    public final AlarmTimerManager scheduler;
    public final EventQueue eventQueue;
    public final Thread eventThread;
    public final TcpTransport network;
    public final VoicePrivacyBridge cryptoProvider;
    public final RealJsonParser parser;
    public final TransactionProcessor transactionProcessor;
    public final TransactionProcessor secondaryTransactionProcessor;
    public final PacketProtocol session;
    public final SecureConnection primarySocket;
    public final SecureConnection secondarySocket;
    public final RegistrationProcess registrationProcessor;
    public final TransactionManager callTransactionManager;
    public final TransactionManager presenceTransactionManager;
    public final IpPresenceManager presenceProcessor;
    public final CallManager callManager;
    public final ListCache listCache;
    public final ConfigUpdater configUpdater;
    public final ServiceStateManager lowerLayerProcessor;

    public final SessionListener sessionListener = new SessionListener();
    public final ConfigUpdateListener configUpdateListener = new ConfigUpdateListener();
    public final PresenceCallback presenceCallback = new PresenceCallback();
    public final DeviceEventListener deviceEventListener = new DeviceEventListener();
    public final AddressListener listManagerListener = new AddressListener();
    public final CallStateListener callStateListener = new CallStateListener();
    public final ListVersionHandler listVersionHandler = new ListVersionHandler();
    public final RedundancyMonitor redundancyMonitor = new RedundancyMonitor();
    public final RedundancyHandler primaryRedundancyHandler;
    public final RedundancyHandler secondaryRedundancyHandler;
    public final StartHandler startHandler = new StartHandler();
    public final ListSync listSync = new ListSync();
    public final SentMessageHandler sentMessageHandler = new SentMessageHandler();
    public final ConfigTimeout configTimeout = new ConfigTimeout();

    public ListManagerController listManager;
    public MessageManager messageManager;

    public Configuration configuration;
    public Configuration.ProvisionInfo provisionInfo;
    public PlatformInfo platformInfo;
    public ServiceStates serviceStates;
    public ContactList contactList;
    public GroupList groupList;
    public int[] contactPresence;
    public int[] groupPresence;
    public int contactListVersion = -1;
    public int groupListVersion = -1;
    public int listSyncerVersion;
    public int[] pendingListRequest;
    public int retryCount;

    public boolean running;
    public boolean stopRequested;
    public int sessionState;
    public boolean messageFeatureSupported;
    public boolean messagingStarted;
    public boolean messagingAnnounced;
    public boolean locationFeatureSupported;
    public boolean locationAnnounced;
    public VoiceRecordStore callCounter;
    /** Location manager web service client; made by PacketProtocol once the server offers it. */
    public LocationClient locationClient;
    /** Made by PacketProtocol when the tracking feature key is on. */
    public LocationTracker locationTracker;

    /** How often the own location is reported while tracking is on. */
    public static final long LOCATION_TRACKING_INTERVAL = 60000L;

    /**
     * Builds the session and starts its event queue thread. The transport is enabled and its
     * events come back as StartEvent, DisconnectEvent, StatusEvent and ResolveResultEvent.
     */
    public CoreManager(ChannelCallbacks platformCallback, AlarmTimerManager scheduler, TcpTransport network, VoicePrivacyBridge cryptoProvider, Marker listStore, ByteQueue voiceQueue) {
        this.platformCallback = platformCallback;
        this.scheduler = scheduler;
        this.network = network;
        this.cryptoProvider = cryptoProvider;
        this.eventQueue = new EventQueue(scheduler);
        this.eventQueue.listener = new EventQueueListener();
        this.parser = new RealJsonParser();
        this.transactionProcessor = new TransactionProcessor(eventQueue, network, scheduler, cryptoProvider);
        this.secondaryTransactionProcessor = new TransactionProcessor(eventQueue, network, scheduler, cryptoProvider);
        this.session = new PacketProtocol(network, new SystemTimeSource(), cryptoProvider, null);
        this.primarySocket = new SecureConnection(0, eventQueue, network, scheduler, cryptoProvider);
        this.secondarySocket = new SecureConnection(1, eventQueue, network, scheduler, cryptoProvider);
        this.registrationProcessor = new RegistrationProcess(scheduler, network, eventQueue, session, cryptoProvider, primarySocket, secondarySocket);
        this.registrationProcessor.listener = sessionListener;
        this.callTransactionManager = new TransactionManager(network, scheduler);
        this.callTransactionManager.tag = "CTM";
        this.presenceTransactionManager = new TransactionManager(network, scheduler);
        this.presenceTransactionManager.tag = "PTM";
        this.primaryRedundancyHandler = new RedundancyHandler(callTransactionManager);
        this.secondaryRedundancyHandler = new RedundancyHandler(presenceTransactionManager);
        this.presenceProcessor = new IpPresenceManager(scheduler, network, session, presenceTransactionManager);
        this.presenceProcessor.presenceListener = presenceCallback;
        this.listCache = new ListCache(eventQueue, listStore, scheduler, network, cryptoProvider, parser, secondaryTransactionProcessor);
        this.listCache.addListener(new ListReceiver());
        this.callManager = new CallManager(eventQueue, scheduler, network, voiceQueue, session, cryptoProvider, listCache, callTransactionManager);
        this.callManager.stateListener = callStateListener;
        // the pool's first call was built in the CallManager constructor, before this listener
        for (CallInstance idle : this.callManager.idleCalls) {
            idle.callStateListener = callStateListener;
        }
        this.transactionProcessor.stateListener = new ProcessorState();
        this.secondaryTransactionProcessor.stateListener = new ProcessorState();
        // Configuration requests run at once; the list and message web services wait for the
        // registered state, which resumes the secondary processor.
        this.transactionProcessor.resumeProcessing();
        this.configUpdater = new ConfigUpdater(cryptoProvider, parser, transactionProcessor);
        this.configUpdater.listener = configUpdateListener;
        this.lowerLayerProcessor = new ServiceStateManager();
        network.setListener(deviceEventListener);
        this.eventThread = new Thread(eventQueue, "CoreEventQueue");
        this.eventThread.start();
    }

    public final void setSessionState(int state) {
        if (sessionState != state) {
            DebugLog.debug2(8, "CM: sessionState -> ", state, "");
            sessionState = state;
            // Calls may be placed and answered only while registered.
            callManager.registered = state == SessionState.REGISTERED;
            platformCallback.dispatchCode(state);
            // Once registered, the contacts' and groups' presence is asked for (it answers with
            // the contact and group status IEs).
            if (state == SessionState.REGISTERED) {
                presenceProcessor.sendPresenceUpdate();
            }
        }
    }

    public final boolean notifyReadyChanged() {
        return sessionState == SessionState.REGISTERED;
    }

    /**
     * True while a session has been started and not stopped, that is while the startup events
     * are in the queue or being acted on.
     */
    public final boolean hasStartupEventQueued() {
        synchronized (eventQueue.events) {
            for (EventQueue.QueuedEvent e : eventQueue.events) {
                if (isStartupEvent(e)) return true;
            }
        }
        return running || isStartupEvent(eventQueue.currentEvent);
    }

    private static boolean isStartupEvent(EventQueue.QueuedEvent e) {
        return e instanceof ProvisionActivateEvent || e instanceof ProvisionRegisterEvent || e instanceof RegisterEvent;
    }

    public final void requestStop(boolean shutdownWait) {
        eventQueue.post(new StopEvent(shutdownWait));
    }

    /** The call recorder (null: none): kept, and handed to the calls, which record their bursts in it. */
    public final void setCallCounter(VoiceRecordStore counter) {
        callCounter = counter;
        callManager.setMediaListener(counter);
    }

    public final void setLocationListener(LocationListener listener) {
        eventQueue.post(new LocationSourceEvent(listener));
    }

    public final void restartTimeout() {
        scheduler.cancelTimer(configTimeout);
        scheduler.setTimer(configTimeout, 60000L);
    }

    public final void prepareForConfigUpdate() {
        restartTimeout();
    }

    public final void beginConfigUpdate() {
        prepareForConfigUpdate();
    }

    public final void onListManagerCreated() {
        if (configuration != null) {
            listManager.listKey = configuration.serverUrl;
        }
        listManager.session = listManagerListener;
    }

    /** Location requests go to the web service once the location feature is on. */
    public final void startLocationClient() {
        if (locationClient != null && locationFeatureSupported && configuration != null) {
            locationClient.start(configuration.serverUrl);
        }
    }

    public final void startLocationTracking() {
        if (locationTracker != null) {
            locationTracker.start(LOCATION_TRACKING_INTERVAL);
        }
    }

    public final void startMessaging() {
        if (messageManager != null && messageFeatureSupported && !messagingStarted) {
            messagingStarted = true;
            if (configuration != null) {
                messageManager.errorText = configuration.serverUrl;
            }
            // Requests go out from now on; before this they fail with 49.
            messageManager.connected = true;
            messageManager.startFirstSync();
        }
    }

    public static boolean isReady(CoreManager core) {
        Configuration cfg = core.configuration;
        return cfg != null && cfg.isValid() && core.platformInfo != null && core.serviceStates != null;
    }

    public static boolean isContactListReady(CoreManager core) {
        return core.contactList != null && core.contactPresence != null;
    }

    /** Each contact takes its presence from the last report (IE 27 numbers them by list index). */
    public static void applyContactPresence(CoreManager core) {
        for (int i = 0; i < core.contactPresence.length && i < core.contactList.entries.length; i++) {
            if (core.contactList.entries[i] != null) ((ContactList.Entry) core.contactList.entries[i]).presence = core.contactPresence[i];
        }
    }

    /** Each group takes its presence from the last report (IE 35 numbers them by list index). */
    public static void applyGroupPresence(CoreManager core) {
        for (int i = 0; i < core.groupPresence.length && i < core.groupList.entries.length; i++) {
            if (core.groupList.entries[i] != null) ((GroupList.Entry) core.groupList.entries[i]).presence = core.groupPresence[i];
        }
    }

    public static boolean isGroupListReady(CoreManager core) {
        return core.groupList != null && core.groupPresence != null;
    }

    public static void applyConfiguration(CoreManager core, Configuration configuration) {
        DebugLog.setFilter(configuration.featureKeyInts[FeatureKeyInt.FKI_DEBUG_FILTER]);
        if (configuration.certificate != null) {
            core.cryptoProvider.setServerPublicKeyCertificate(configuration.certificate);
        }
        if (configuration.certBundle != null) {
            core.cryptoProvider.setIntermediatePublicKeyCertificate(configuration.certBundle);
        }
        core.registrationProcessor.config = configuration;
        // The calls name the own user from the configuration.
        CallManager calls = core.callManager;
        calls.myUserId = configuration.userId;
        calls.myName = configuration.username;
        calls.myFirstName = configuration.firstname;
        calls.myLastName = configuration.lastname;
        // The platform's call slots are made first, so each of them names the own user.
        if (core.platformInfo != null) calls.createCalls(core.platformInfo.maxCalls - calls.countAllCalls());
        CallInstance[] instances;
        synchronized (calls.actives) {
            java.util.ArrayList<CallInstance> all = new java.util.ArrayList<CallInstance>(calls.idleCalls);
            all.addAll(calls.actives);
            instances = all.toArray(new CallInstance[0]);
        }
        for (CallInstance call : instances) {
            call.myUserId = configuration.userId;
            call.myName = configuration.username;
            call.myFirstName = configuration.firstname;
            call.myLastName = configuration.lastname;
        }
        if (core.listManager != null) {
            core.listManager.listKey = configuration.serverUrl;
        }
        // The lists are fetched from the configuration's list URL; the first configuration starts
        // the list cache (disk loads first), later ones let waiting fetches go on.
        ListCache lists = core.listCache;
        lists.listService.listName = configuration.listUrl;
        if (!lists.configured) {
            lists.configured = true;
            lists.start3();
        } else {
            lists.process();
        }
    }

    public static void updateSettings(CoreManager core) {
        if (core.provisionInfo != null) {
            core.transactionProcessor.setDeviceToken(core.provisionInfo.deviceToken);
            core.secondaryTransactionProcessor.setDeviceToken(core.provisionInfo.deviceToken);
        }
    }

    public static void requestLists(CoreManager core) {
        int[] request = core.pendingListRequest;
        core.pendingListRequest = null;
        if (request != null) {
            core.listCache.requestIfStale(request[0], request[1], request[2]);
        }
    }

    /**
     * The server speaks a sub protocol older than this client accepts: the session stops and
     * does not retry.
     */
    public static void abortIncompatible(CoreManager core) {
        core.registrationProcessor.setState(RegistrationProcess.StateId.STOPPED);
        shutdown(core);
    }

    public static void shutdown(CoreManager core) {
        DebugLog.debug0(8, "CM: shutdown");
        core.scheduler.cancelTimer(core.configTimeout);
        core.running = false;
        core.callTransactionManager.changeState(TransactionManager.State.STOPPED);
        core.presenceTransactionManager.changeState(TransactionManager.State.STOPPED);
        core.lowerLayerProcessor.setServiceState(ServiceStateManager.ServiceStateValue.STOPPED);
        core.setSessionState(SessionState.STOPPED);
    }

    public static void resetState(CoreManager core) {
        // The sign-out finished: the session is over, and a waiting service shutdown goes on.
        core.stopRequested = false;
        shutdown(core);
    }

    /**
     * Starts registration with the session's configuration; the lists and presence wait for the
     * registered state.
     */
    public final boolean startRegistration() {
        if (configuration == null || platformInfo == null || serviceStates == null) {
            return false;
        }
        running = true;
        // The platform's call slots (the app starts calls while fewer than maxCalls run).
        callManager.createCalls(platformInfo.maxCalls - callManager.countAllCalls());
        callTransactionManager.changeState(TransactionManager.State.OFFLINE);
        presenceTransactionManager.changeState(TransactionManager.State.OFFLINE);
        lowerLayerProcessor.setServiceState(ServiceStateManager.ServiceStateValue.OFFLINE);
        return registrationProcessor.currentState.start(configuration, platformInfo, serviceStates);
    }

    public final SecureConnection socketFor(Object tcpSocket) {
        if (primarySocket.tcpSocket == tcpSocket) {
            return primarySocket;
        }
        if (secondarySocket.tcpSocket == tcpSocket) {
            return secondarySocket;
        }
        return null;
    }

    // ---- events posted to the queue ----

    /** Registers with a stored configuration. */
    public final class RegisterEvent extends EventQueue.QueuedEvent {
        public final Configuration cfg;
        public final PlatformInfo pli;
        public final ServiceStates ss;
        public final Configuration.ProvisionInfo pi;

        public RegisterEvent(Configuration cfg, PlatformInfo pli, ServiceStates ss, Configuration.ProvisionInfo pi) {
            this.cfg = cfg;
            this.pli = pli;
            this.ss = ss;
            this.pi = pi;
        }

        @Override
        public void process() {
            provisionInfo = pi;
            platformInfo = pli;
            serviceStates = ss;
            session.platformInfo = pli;
            applyConfiguration(CoreManager.this, cfg);
            configuration = cfg;
            updateSettings(CoreManager.this);
            if (!startRegistration()) {
                DebugLog.debug0(2, "CM: register refused in state " + registrationProcessor.currentState.getStateId());
            }
        }
    }

    /** OAuth sign-in: the authorization code of the login page's redirect is traded for an access token. */
    public final class AuthCodeCommand extends EventQueue.QueuedEvent {
        public final String code;

        public AuthCodeCommand(String code) {
            this.code = code;
        }

        @Override
        public void process() {
            setSessionState(SessionState.PROVISIONING);
            restartTimeout();
            configUpdater.fetchAccessToken(configuration.oauthConfig.accessUrl, provisionInfo.deviceToken, platformInfo.clientId, code);
        }
    }

    /** OAuth sign-in: the login page's redirect carried the access token; the configuration is fetched with it. */
    public final class AccessTokenCommand extends EventQueue.QueuedEvent {
        public final String token;

        public AccessTokenCommand(String token) {
            this.token = token;
        }

        @Override
        public void process() {
            setSessionState(SessionState.PROVISIONING);
            restartTimeout();
            configUpdater.fetchWithAccessToken(configuration.oauthConfig.configUrl, provisionInfo.deviceToken, token, null, null);
        }
    }

    /** Fetches the user configuration with stored provisioning, then registers. */
    public final class ProvisionRegisterEvent extends EventQueue.QueuedEvent {
        public final Configuration.ProvisionInfo pi;
        public final PlatformInfo pli;
        public final ServiceStates ss;

        public ProvisionRegisterEvent(Configuration.ProvisionInfo pi, PlatformInfo pli, ServiceStates ss) {
            this.pi = pi;
            this.pli = pli;
            this.ss = ss;
        }

        @Override
        public void process() {
            provisionInfo = pi;
            platformInfo = pli;
            serviceStates = ss;
            session.platformInfo = pli;
            running = true;
            setSessionState(SessionState.PROVISIONING);
            restartTimeout();
            configUpdater.fetchConfigWithKey(pi.configUrl, pi.deviceToken);
        }
    }

    /**
     * Activates with a code: the provisioning server is asked for the configuration, the code
     * being the device token. The address is the provisionUrl setting, else the branded domain.
     */
    public final class ProvisionActivateEvent extends EventQueue.QueuedEvent {
        public final String provisionUrl;
        public final String brandedDomain;
        public final String activationCode;
        public final PlatformInfo pli;
        public final ServiceStates ss;

        public ProvisionActivateEvent(String provisionUrl, String brandedDomain, String activationCode, PlatformInfo pli, ServiceStates ss) {
            this.provisionUrl = provisionUrl;
            this.brandedDomain = brandedDomain;
            this.activationCode = activationCode;
            this.pli = pli;
            this.ss = ss;
        }

        @Override
        public void process() {
            String url = provisionUrl;
            if ((url == null || url.length() == 0) && brandedDomain != null && brandedDomain.length() > 0) {
                url = "https://" + brandedDomain + "/";
            }
            if (url == null || url.length() == 0) {
                platformCallback.reportError(5, "no provisioning address");
                return;
            }
            platformInfo = pli;
            serviceStates = ss;
            session.platformInfo = pli;
            // the code's account brings its own configuration; one signed out of is not kept, so
            // a refused code ends the session (ConfigUpdateListener)
            configuration = null;
            running = true;
            setSessionState(SessionState.PROVISIONING);
            restartTimeout();
            DebugLog.debug1(32, "CM: provisionActivate url=", url);
            configUpdater.fetchConfig(url, activationCode, false);
        }
    }

    /** Uploads a support report (a zip of the logs) to the configuration server. */
    public final class DebugEmailEvent extends EventQueue.QueuedEvent {
        public final String configUrl;
        public final byte[] zipDebug;

        public DebugEmailEvent(String configUrl, byte[] zipDebug) {
            this.configUrl = configUrl;
            this.zipDebug = zipDebug;
        }

        @Override
        public void process() {
            String url = configUrl;
            if (url == null && configuration != null) {
                url = configuration.configUrl;
            }
            if (url == null || zipDebug == null) {
                DebugLog.debug0(2, "CM: no support upload address or report");
                return;
            }
            java.util.Hashtable<String, String> params = new java.util.Hashtable<>(1);
            params.put("page", "debugUpload");
            TransactionProcessor.Transaction upload = new TransactionProcessor.FormTransaction(url, params, zipDebug, new UploadListener());
            upload.retryable = true;
            upload.flagged = true;
            transactionProcessor.addTransaction(upload);
        }
    }

    public final class UploadListener implements TransactionProcessor.TransactionListener {
        @Override
        public void onResponse(TransactionProcessor.Transaction t, byte[] data) {
            DebugLog.debug0(8, "CM: support report uploaded");
        }

        @Override
        public void onError(TransactionProcessor.Transaction t, int errcode, String errmsg) {
            platformCallback.reportError(errcode, errmsg);
        }
    }

    public final class UpdateServiceStatesEvent extends EventQueue.QueuedEvent {
        @Override
        public void process() {
            registrationProcessor.serviceStates = serviceStates;
            registrationProcessor.currentState.updateServiceStates();
        }
    }

    public final class DndStateEvent extends EventQueue.QueuedEvent {
        public final DndState state;

        public DndStateEvent(DndState state) {
            this.state = state;
        }

        @Override
        public void process() {
            if (listManager != null) {
                eventQueue.post(new SetEntryDndTask(listManager, state, null));
            }
        }
    }

    public final class NetworkUpdateTask extends EventQueue.QueuedEvent {
        @Override
        public void process() {
            registrationProcessor.networkChangeRegister = true;
            registrationProcessor.forceReRegister();
        }
    }

    /** Starts a list sync. */
    public final class EventTask extends EventQueue.QueuedEvent {
        @Override
        public void process() {
            if (contactListVersion >= 0) {
                listCache.requestIfStale(0, 0, contactListVersion);
            }
            if (groupListVersion >= 0) {
                listCache.requestIfStale(1, 1, groupListVersion);
            }
        }
    }

    /** Loads the members of a group the user opened. */
    public final class OpenGroupTask extends EventQueue.QueuedEvent {
        public final GroupList.Entry entry;

        public OpenGroupTask(GroupList.Entry entry) {
            this.entry = entry;
        }

        @Override
        public void process() {
            listCache.loadList(entry.id);
            // The group's member presence (59 -> 60) carries its member list version, which
            // fetches the member list when the cached one is stale (PresenceCallback).
            presenceProcessor.sendGroupPresence(sessionState, entry.id, entry.id);
        }
    }

    public final class StopEvent extends EventQueue.QueuedEvent {
        public final boolean shutdownWait;

        public StopEvent(boolean shutdownWait) {
            this.shutdownWait = shutdownWait;
        }

        @Override
        public void process() {
            // With shutdownWait the session signs out first; the de-register state ends in
            // STOPPED, which finishes the shutdown through resetState.
            if (shutdownWait && sessionState != SessionState.STOPPED && registrationProcessor.currentState.getStateId() != RegistrationProcess.StateId.STOPPED) {
                stopRequested = true;
                setSessionState(SessionState.SIGNING_OUT);
                registrationProcessor.currentState.stop();
            } else {
                registrationProcessor.setState(RegistrationProcess.StateId.STOPPED);
                shutdown(CoreManager.this);
            }
        }
    }

    public final class LocationSourceEvent extends EventQueue.QueuedEvent {
        public final LocationListener listener;

        public LocationSourceEvent(LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void process() {
            registrationProcessor.networkMonitor = listener;
            presenceProcessor.locationSource = listener;
            if (listener != null && sessionState == SessionState.REGISTERED) {
                presenceProcessor.sendInitialLocation();
            }
        }
    }

    /** The network came up: registration may go on. */
    public final class StartEvent extends EventQueue.QueuedEvent {
        @Override
        public void process() {
            registrationProcessor.lowerLayerUp = true;
            if (running) {
                registrationProcessor.forceReRegister();
            }
        }
    }

    /** A network came up: the sockets of the old one are dropped and registration reconnects. */
    public final class DisconnectEvent extends EventQueue.QueuedEvent {
        @Override
        public void process() {
            registrationProcessor.lowerLayerUp = false;
            primarySocket.disconnect(true);
            secondarySocket.disconnect(true);
        }
    }

    public final class StatusEvent extends EventQueue.QueuedEvent {
        public final int status;

        public StatusEvent(int status) {
            this.status = status;
        }

        @Override
        public void process() {
            // The network went down (2: airplane mode): the next retry checks it again.
            DebugLog.debug1(8, "CM: transport status ", status);
            registrationProcessor.lowerLayerUp = false;
        }
    }

    public final class ResolveResultEvent extends EventQueue.QueuedEvent {
        public final Object connection;
        public final String hostname;
        public final Chunks.Chunk[] addresses;

        public ResolveResultEvent(Object connection, String hostname, Chunks.Chunk[] addresses) {
            this.connection = connection;
            this.hostname = hostname;
            this.addresses = addresses;
        }

        @Override
        public void process() {
            SecureConnection socket = socketFor(connection);
            if (socket == null) {
                DebugLog.debug1(8, "CM: resolve result for a closed socket: ", hostname);
                return;
            }
            socket.onDnsResult(hostname, addresses != null ? addresses : new Chunks.Chunk[0]);
        }
    }

    // ---- listeners handed to the parts ----

    public final class EventQueueListener implements ClientCore.EventQueueListener {
        @Override
        public void reportProcessingTime(long millis) {
            platformCallback.reportError(ErrorCode.PROCESSING_DELAY_EXCEEDED, "event processing delay " + millis + " ms");
        }

        @Override
        public void reportQueueError(int code, String detail) {
            running = false;
            platformCallback.reportError(code == 1 ? 17 : 16, detail);
        }
    }

    public final class SessionListener implements RegistrationProcess.RegistrationListener {
        public final CoreManager coreManager = CoreManager.this;

        public final void onProtocolVersion(int version) {
            DebugLog.debug1(8, "CM: protocol version ", version);
            if (version < 12) {
                platformCallback.reportError(ErrorCode.SERVER_TOO_OLD, "Protocol version " + version);
                abortIncompatible(CoreManager.this);
            }
        }

        public final void onRegisterFailure(int code, String details) {
            // The registration process often gives no details; the app's listeners take a text.
            String text = details == null ? "" : details;
            DebugLog.debug2(2, "CM: registerFailure ", code, text);
            running = false;
            // The process numbers its failures itself (6, 7 and 10 are no ErrorCode); those its
            // texts name go to the app as the ErrorCode of that name.
            switch (code) {
                case 8: code = ErrorCode.SERVER_AUTH_FAILURE; break; // server challenge response failed
                case 9: code = ErrorCode.KEY_AGREE_FAILED; break;
                case 12: code = ErrorCode.SERVER_CERTIFICATE_NAME_MISMATCH; break;
                case 13: code = ErrorCode.SERVER_CERTIFICATE_EXPIRED; break;
                case 14: code = ErrorCode.SERVER_CERTIFICATE_BAD; break;
            }
            platformCallback.reportError(code, text);
        }

        public final void onSessionReset() {
            DebugLog.debug0(8, "CM: session reset by server");
            // The server no longer knows this session's presence and lists: both are fetched
            // again once registered anew.
            contactPresence = null;
            groupPresence = null;
            registrationProcessor.forceReRegister();
            listSync.syncLists();
        }

        public final void onTransportSwitch(SecureConnection primary) {
            SecureConnection secondary = primary == primarySocket ? secondarySocket : primarySocket;
            callTransactionManager.goOnline(primary, secondary);
            presenceTransactionManager.goOnline(primary, secondary);
        }
    }

    public final class ConfigUpdateListener implements ConfigUpdater.ConfigUpdateCallback {
        public final CoreManager coreManager = CoreManager.this;

        public final void onConfigUpdateError(int code, String details) {
            scheduler.cancelTimer(configTimeout);
            DebugLog.debug2(2, "CM: configUpdateError ", code, details == null ? "" : details);
            retryCount++;
            platformCallback.reportError(code, details);
            if (configuration == null) {
                shutdown(CoreManager.this);
            }
        }

        public final void onConfigUpdateWsError(int code, String details) {
            onConfigUpdateError(code, details);
        }
    }

    public final class PresenceCallback implements IpPresenceManager.PresenceListener {
        public final CoreManager coreManager = CoreManager.this;

        public final void onGroupMemberPresence(int gid, int settings, int[] presence) {
            DebugLog.debug2(8, "CM: group member presence gid=", gid, "");
            listCache.requestIfStale(3, gid, settings);
        }

        public final void onLocationUpdatingChanged(boolean updating) {
            DebugLog.debug1(8, "CM: location updating ", updating ? "on" : "off");
            // The core asks for fresh fixes (initial report, before re-registering, emergency):
            // the device's tracker runs while it lasts (coreRequested is set nowhere else).
            app.privaren.LocationTracker tracker = (app.privaren.LocationTracker) presenceProcessor.locationSource;
            if (tracker != null) {
                tracker.handler.post(() -> {
                    tracker.coreRequested = updating;
                    if (updating) tracker.activateLocationUpdating(); else tracker.deactivateLocationUpdating();
                });
            }
        }

        public final void onPresenceFailure(int msgId, int gid) {
            DebugLog.debug2(2, "CM: presence failure msg=", msgId, "");
            if (msgId == 56 || msgId == 59) {
                groupPresence = null;
            }
        }

        /** A presence packet could not be sealed: the session keys are renewed by registering again. */
        public final void onPresenceResync() {
            registrationProcessor.forceReRegister();
        }
    }

    public final class DeviceEventListener implements Chunks.ChunkMarker {
        public final CoreManager coreManager = CoreManager.this;
    }

    /**
     * The list management controller's session and listener: results of list changes.
     */
    public final class AddressListener implements ListManagerController.ListSession, ListManagementListener {
        public final CoreManager coreManager = CoreManager.this;

        @Override
        public void onCode(int code) {
            DebugLog.debug1(8, "CM: list management result ", code);
        }

        @Override
        public void onListReceived(int queryVersion, int listVersion, ListManagementResponse.LmEntry[] listEntries) {
            DebugLog.debug2(8, "CM: list management list version ", listVersion, "");
            listSync.syncLists();
        }

        @Override
        public void onFailure(int errorCode, String details) {
            platformCallback.reportError(errorCode, details);
        }
    }

    /**
     * Lists loaded or fetched by the list cache: contacts and groups go to the calls and, once
     * their presence has come too, to the platform; member lists go to the platform at once.
     */
    public final class ListReceiver implements ListCache.ListListener {
        @Override
        public void onStateChanged(int state) {
            DebugLog.debug1(8, "CM: list cache state ", state);
        }

        @Override
        public void onListReady(List list) {
            if (list instanceof ContactList) {
                contactList = (ContactList) list;
                callManager.contacts = contactList;
                if (isContactListReady(CoreManager.this)) {
                    applyContactPresence(CoreManager.this);
                    platformCallback.dispatchList(list);
                }
            } else if (list instanceof GroupList) {
                groupList = (GroupList) list;
                callManager.groups = groupList;
                if (isGroupListReady(CoreManager.this)) {
                    applyGroupPresence(CoreManager.this);
                    platformCallback.dispatchList(list);
                }
            } else {
                platformCallback.dispatchList(list);
            }
        }

        @Override
        public void onListError(int type, int id, int error) {
            DebugLog.debug2(2, "CM: list error type=", type, ", error=" + error);
            platformCallback.reportError(error, "list " + type + ":" + id);
        }
    }

    /** Brings the contact and group lists up to the versions the server announced. */
    public final class ListSync {
        public final void syncLists() {
            eventQueue.post(new EventTask());
        }
    }

    /** The server says the state of sent messages changed: their status list is fetched. */
    public final class SentMessageHandler {
        public final void onSentMessageState() {
            if (messageManager != null && messagingStarted) {
                messageManager.executor.post(new messaging.GetStatusListTask(messageManager));
            }
        }
    }

    public final class CallStateListener implements CallManager.CallStateListener, CallInstance.CallStateListener {
        public final CoreManager coreManager = CoreManager.this;

        public final void onCallError(int errType, String errInfo) {
            platformCallback.reportError(errType, errInfo);
        }

        public final void setNeedLocationUpdating(boolean needed) {
            // An emergency call keeps the location reported while it lasts.
            if (needed) {
                presenceProcessor.sendInitialLocation();
            }
        }

        public final void onCallStateChange(int networkState) {
            DebugLog.debug1(8, "CM: call network state ", networkState);
        }

        public final void onCallManagerFailure(int code, String details) {
            platformCallback.reportError(code, details);
        }

        public final void updateSelectedTx(int type, int id) {
            DebugLog.debug2(8, "CM: selected tx ", type, ":" + id);
        }

        public final void setGroupBlock(int gid, boolean blocked) {
            DebugLog.debug2(8, "CM: group block ", gid, blocked ? " on" : " off");
        }
    }

    /** A transaction processor's state; form transactions are signed once keys are agreed. */
    public final class ProcessorState implements TransactionProcessor.ProcessorConnection {
        @Override
        public void setState(int newState) {
            DebugLog.debug1(8, "CM: transaction processor state ", newState);
        }

        @Override
        public boolean isReady() {
            return registrationProcessor.keyAgreed;
        }
    }

    public final class ListVersionHandler {
        public final void onListVersion(int type, int id, int version) {
            if (listCache != null) {
                listCache.requestIfStale(type, id, version);
            } else {
                pendingListRequest = new int[]{type, id, version};
            }
        }
    }

    public final class RedundancyMonitor {
        public final void onRedundancyStatus(int type, boolean isPrimary, SecureConnection conn) {
            registrationProcessor.handleRedundancyStatus(type, isPrimary, conn);
        }
    }

    public final class RedundancyHandler {
        public final TransactionManager transactions;

        public RedundancyHandler(TransactionManager transactions) {
            this.transactions = transactions;
        }

        public final void onRedundancyChanged(boolean secondaryActive, SecureConnection conn) {
            transactions.goOnline(registrationProcessor.primarySocket, registrationProcessor.secondarySocket);
        }
    }

    public final class StartHandler {
        public final void start() {
            scheduler.cancelTimer(configTimeout);
            startRegistration();
        }
    }

    public final class ConfigTimeout extends app.core.TimerTypes.TimerTask2 {
        public ConfigTimeout() {
            this.name = "ConfigTimeout";
        }

        @Override
        public void expired() {
            if (sessionState == SessionState.CONFIG_UPDATE || sessionState == SessionState.PROVISIONING || sessionState == SessionState.WAITING_FOR_SIGN_IN) {
                configUpdateListener.onConfigUpdateError(3, "configuration download timed out");
            }
        }
    }

    /** Tracking: each due report sends the own location as an idle update. */
    public final class LocationTrackerListener implements LocationTracker.Listener {
        @Override
        public void onReportDue() {
            if (sessionState == SessionState.REGISTERED) {
                IpPresenceManager.sendIdleLocation(presenceProcessor);
            }
        }
    }
}
