/*
 * Manages BLE push-to-talk buttons. A scan filtered to the known button UUIDs feeds results to a
 * BleEventConsumer, and connect picks between bonding first (waiting on a bond-state receiver with
 * a 30 s timeout) or connecting directly. A successful connection leads to service discovery and
 * registerButton, which routes characteristic notifications to the matching button object. Scan
 * state lives in scanDisposable (non-null means scanning), and disconnect disposes every
 * subscription before a new connection is set up.
 */
package com.milalia.eptt.android.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.milalia.eptt.android.common.ESChatBleButton;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.AbstractEventBase;
import app.audio3.BleEventConsumer;
import app.audio3.ConnectionStateConsumer;
import app.audio3.BluetoothDeviceHelper;
import app.privaren.BleButtonBase;
import app.privaren.ChannelKeySource;
import app.privaren.KeyEventRegistry;
import headset.HeadsetBleButton;
import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import permission.PermissionUtils;
import device.pryme.PrymePttDevice;
import remote.RemoteBleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Scans for, bonds with and connects to BLE buttons. Listener callbacks are posted to a handler on
 * the main looper, never called inline: the listeners (the PTT button setup screen, the activity's
 * error report) do view work.
 */
public final class ESChatBleManager {
    public final CoreServiceManager service;
    public final RxBleClient bleClient;
    public final ServiceStateManager settings;
    public final Context context;
    /**
     * Bound to the main looper, so posted listener callbacks run on the UI thread whatever thread
     * the Rx callback came from.
     */
    public final Handler handler;
    public final BluetoothDeviceHelper bondHelper;
    /**
     * Starts as Initializing and changes only through setState, which forces Scan while a scan
     * subscription is live.
     */
    public ScanState state = ScanState.Initializing;
    public enum ScanState { Initializing, Idle, Scan }

    /**
     * Non-null only after connect starts a bond; unregistered on bonding success, on the bond
     * timeout and in disconnect.
     */
    public BondStateReceiver bondReceiver;
    /**
     * Set at the start of each connect and never cleared by disconnect, so the bond receiver can
     * retry connect on it and error reports can name it.
     */
    public RxBleDevice connectedDevice = null;
    /**
     * Passed to establishConnection; together with the retry in establishConnection, a failed
     * attempt is retried one second later.
     */
    public final Timeout connectTimeout = new Timeout(1L, TimeUnit.SECONDS);
    public PttBleEventListener stateListener;
    /**
     * Receives every error on the main thread via handler; when null, errors are only logged.
     */
    public Function1<? super ESChatBleManagerError, Unit> errorListener;
    public Disposable stateSubscription;
    public final KeyEventRegistry.PttListener pttListener;
    public final KeyEventRegistry.EmergencyListener emergencyListener;
    public final ChannelKeySource.ChannelKeyListener channelKeyListener;

    // Monitor Connected Button Notifications
    public Disposable notificationDisposable;
    /**
     * Each of these is nulled by disconnect after disposal, so a non-null value means the
     * subscription belongs to the current connection.
     */
    public Disposable connectionStateDisposable;
    public Disposable connectionDisposable;
    public Disposable scanDisposable;
    public Disposable serviceDiscoveryDisposable;

    /**
     * Keyed by each button's characteristic UUID and looked up in registerButton by GATT service
     * UUID.
     */
    public final HashMap<UUID, BleButtonBase> buttonsByUuid = new HashMap<>();
    public final ScanSettings scanSettings = new ScanSettings.Builder()
            .setShouldCheckLocationServicesState(true)
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build();
    public ScanFilter[] scanFilters = null; // Init in constructor from buttonsByUuid

    /**
     * Fires when the bond started in connect has not completed in 30 s. It posts a Bonding error
     * directly, because reportError drops calls without a throwable.
     */
    public final AbstractEventBase bondTimeoutListener = new AbstractEventBase() {
        @Override
        public final void expired() {
            Debugger.w("ESCBLE","binding timeout");
            unregisterBondReceiver();
            Debugger.i("ESCBLE", "onError");
            if (errorListener != null) {
                handler.post(() -> errorListener.invoke(new ESChatBleManagerError(ESChatBleManagerError.Type.Bonding)));
            }
        }
    };

    /**
     * Armed by scan only when a positive timeout is given; expiry stops the scan, which then drops
     * the state back to Idle through doFinally.
     */
    public final AbstractEventBase scanTimeoutListener = new AbstractEventBase() {
        @Override
        public final void expired() {
            scan(false);
        }
    };

    /**
     * The RxJava error handler installed here is process-wide, so undeliverable errors from any Rx
     * chain in the app are silently dropped after this runs.
     */
    public ESChatBleManager(CoreServiceManager service,
                            KeyEventRegistry.PttListener pttListener, KeyEventRegistry.EmergencyListener emergencyListener,
                            ChannelKeySource.ChannelKeyListener channelKeyListener, ServiceStateManager settings) {
        Debugger.i("ESCBLE", "ESChatBleManagerRx init");

        this.service = service;
        context = service.context;
        handler = new Handler(Looper.getMainLooper());
        bondHelper = new BluetoothDeviceHelper();

        // Init RxAndroidBle
        bleClient = RxBleClient.create(context);
        // consume Rx errors that can no longer be delivered to a subscriber
        RxJavaPlugins.setErrorHandler(throwable -> { });

        // DEBUG NOTE: Set this to VERBOSE will spam your logs.
        RxBleClient.updateLogOptions(new LogOptions.Builder()
                //I info
                .setLogLevel(4)
                .setShouldLogScannedPeripherals(true)
                .setMacAddressLogSetting(Integer.MAX_VALUE)
                .setUuidsLogSetting(Integer.MAX_VALUE)
                .build()
        );

        // init state subscription
        stateSubscription = bleClient.observeStateChanges().subscribe(
                new BleEventConsumer(this, 0),
                e -> reportError(e, ESChatBleManagerError.Type.BleClientState));
        this.pttListener = pttListener;
        this.emergencyListener = emergencyListener;
        this.channelKeyListener = channelKeyListener;

        // init buttonsByUuid
        BleButtonBase[] buttons = { new ESChatBleButton(), new PrymePttDevice(), new HeadsetBleButton(), new RemoteBleButton() };

        // Button order matters: for four buttons where two share a characteristic UUID, only the
        // earlier one is kept and three entries remain.
        for (BleButtonBase button : buttons) {
            Debugger.i("ESCBLE", "registerBleButton " + button.getDeviceName());

            // register
            UUID uuid = button.getCharacteristicUuid();
            if (!buttonsByUuid.containsKey(uuid)) {
                // first button wins if two devices have the same UUID
                buttonsByUuid.put(uuid, button);
            }
        }

        // Android reports a device matching any one filter, so each button adds one filter for its
        // main UUID plus one for its emergency UUID if it has one.
        List<ScanFilter> scanFilterList = new ArrayList<>();

        // HashMap key order is unspecified, so the filter order can differ between runs; only the
        // set of UUIDs matters for scanning.
        for (UUID uuid : buttonsByUuid.keySet()) {
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(uuid))
                    .build();
            scanFilterList.add(filter);

            BleButtonBase btn = buttonsByUuid.get(uuid);
            if (btn != null) {
                if (btn.getEmergencyUuid() != null) {
                    UUID emergencyUuid = btn.getEmergencyUuid();
                    ScanFilter emergencyFilter = new ScanFilter.Builder()
                            .setServiceUuid(new ParcelUuid(emergencyUuid))
                            .build();
                    scanFilterList.add(emergencyFilter);
                }
            }
        }

        // Built once here; buttons added to the map later would not be scanned for.
        scanFilters = scanFilterList.toArray(new ScanFilter[0]);

        this.settings = settings;
    }

    /**
     * Subscribes to connection state first so the ConnectionStateConsumer sees the connecting
     * transitions of the attempt that follows. Exceptions thrown synchronously by the subscribe
     * calls are only logged.
     */
    public final void establishConnection(RxBleDevice btDevice) {
        if (!PermissionUtils.hasBluetoothConnectPermission(context)) {
            Debugger.w("ESCBLE", "Skip establishConnection: no BLUETOOTH_CONNECT permission");
            return;
        }

        Debugger.i("ESCBLE", "establishConnection");
        try {
            connectionStateDisposable = btDevice.observeConnectionStateChanges()
                    .subscribe(new ConnectionStateConsumer(this, btDevice),
                        e -> reportError(e, ESChatBleManagerError.Type.ConnectionState));

            // autoConnect is true. Each error is re-emitted one second later by the retry stream,
            // which resubscribes, so attempts repeat until disposed and the Connect error callback
            // is reached only if the retry stream itself fails.
            connectionDisposable = btDevice.establishConnection(true, connectTimeout)
                    .observeOn(AndroidSchedulers.mainThread())
                    // retry the connection after a short delay
                    .retryWhen(errors -> errors.delay(1, TimeUnit.SECONDS))
                    .subscribe(conn -> {
                                // Remembered so that a later disconnect can remove the bond of the
                                // last device that actually connected.
                                previousDevice = btDevice;
                                Debugger.i("ESCBLE", "onConnected " + btDevice.getName());
                                // Each new connection replaces this disposable without disposing
                                // the old one; disconnect is what disposes it.
                                serviceDiscoveryDisposable = conn.discoverServices()
                                        .subscribe(services -> registerButton(conn, services),
                                                e -> reportError(e, ESChatBleManagerError.Type.Connect));
                            },
                            e -> reportError(e, ESChatBleManagerError.Type.Connect));

        } catch (Exception e) {
            Debugger.e("ESCBLE", "establishConnection", e);
        }
    }

    /**
     * Hands the listeners to the button whose service the device offers and feeds the button's
     * characteristic notifications to it.
     */
    public final void registerButton(RxBleConnection conn, RxBleDeviceServices services) {
        // Returns after the first GATT service that maps to a known button, so one connection
        // feeds exactly one button. A device offering none of the known services gets no listeners
        // and no notifications.
        for (BluetoothGattService gattService : services.getBluetoothGattServices()) {
            BleButtonBase button = buttonsByUuid.get(gattService.getUuid());
            if (button == null) {
                continue;
            }
            Debugger.i("ESCBLE", "registerButton " + button.getDeviceName());
            button.registerPttListener(pttListener);
            button.registerEmergencyListener(emergencyListener);
            button.registerChannelKeyListener(channelKeyListener);
            // Any notifications from a previous button are stopped before new ones start, so
            // events never reach two buttons at once.
            if (notificationDisposable != null) {
                notificationDisposable.dispose();
            }
            CompositeDisposable subscriptions = new CompositeDisposable();
            notificationDisposable = subscriptions;
            // Only UUIDs that exist as characteristics in the matched service are subscribed; a
            // button UUID the device lacks is skipped instead of failing the setup.
            for (UUID uuid : button.getServiceUuids()) {
                if (gattService.getCharacteristic(uuid) != null) {
                    subscriptions.add(conn.setupNotification(uuid)
                            .flatMap(notification -> notification)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(button::onDataReceived,
                                    e -> reportError(e, ESChatBleManagerError.Type.EventNotifications)));
                }
            }
            return;
        }
        Debugger.w("ESCBLE", "registerButton: no known button service");
    }

    /**
     * While a scan subscription is live the stored state stays Scan whatever is requested.
     * Example: scan(true) calls setState(Scan) before scanDisposable is assigned, giving Scan;
     * doFinally nulls scanDisposable first, so its setState(Idle) gives Idle.
     */
    public final void setState(ScanState newState) {
        ScanState last = state;
        if (!isScanning()) {
            state = newState;
        } else {
            state = ScanState.Scan;
        }
        Debugger.i("ESCBLE", "setState " + last.name() + " -> " + newState.name());
        Debugger.i("ESCBLE", "setState listener registered " + (stateListener != null));

        // Compares the requested state, not the stored one; the posted lambda reads the field when
        // it runs on the main thread.
        if (last != newState && stateListener != null) {
            handler.post(() -> stateListener.onScanStateChanged(state));
        }
    }

    /**
     * A null throwable is ignored entirely: nothing is logged and no listener is called.
     */
    public final void reportError(Throwable t, ESChatBleManagerError.Type type) {
        if (t != null) {
            Debugger.e("ESCBLE", "error: " + Log.getStackTraceString(t));
        }
        if (t != null && errorListener != null) {
            if (connectedDevice != null) {
                handler.post(() -> errorListener.invoke(new ESChatBleManagerError(t, type, connectedDevice)));
            } else {
                handler.post(() -> errorListener.invoke(new ESChatBleManagerError(t, type)));
            }
        }
    }

    /**
     * Stops any scan first, then requires connect permission and a READY client; if either check
     * fails, the device is not recorded and nothing is connected.
     */
    @SuppressLint("MissingPermission")
    public final void connect(RxBleDevice btDevice) {
        Debugger.i("ESCBLE", "connect: " + btDevice.getName());
        Debugger.s("ESCBLE", "connect: " + btDevice.getMacAddress());
        if (isScanning()) {
            scan(false);
        }

        if (!PermissionUtils.hasBluetoothConnectPermission(context)) {
            Debugger.w("ESCBLE", "Skip connect: no BLUETOOTH_CONNECT permission");
            return;
        }

        if (bleClient.getState() != RxBleClient.State.READY) {
            Debugger.i("ESCBLE", "Connect ignored because bluetooth is not ready.");
            if (stateListener != null) {
                handler.post(() -> stateListener.onBluetoothNotReady());
            }
            return;
        }

        // Recorded before disconnect so the bond receiver can retry with it; disconnect also
        // clears the stored preferred button.
        connectedDevice = btDevice; // button device
        disconnect();

        BluetoothDevice dev = btDevice.getBluetoothDevice();

        // isEncrypted is a hidden API, so it is called by reflection
        boolean isEncrypted;
        try {
            // The result is only logged; it does not affect which path is taken.
            isEncrypted = (Boolean) dev.getClass().getMethod("isEncrypted").invoke(dev);
        } catch (Exception e) {
            Debugger.e("BDH", e.getMessage(), e);
            isEncrypted = false;
        }
        boolean isConnected = this.bondHelper.isConnected(dev);
        int state = dev.getBondState();

        Debugger.i("ESCBLE", "isEncrypted=" + isEncrypted + ", isConnected=" + isConnected + ", Bond=" + state);
        // Devices whose names contain these markers must be bonded before connecting; all other
        // devices are connected without a bond.
        if (btDevice.getName() != null && (btDevice.getName().contains("ASB") || btDevice.getName().contains("APTT"))) {
            int result = dev.getBondState();
            // Bonding is asynchronous: the receiver calls connect again once the bond state
            // reaches bonded, and the timer reports failure after 30 s.
            if (result == BluetoothDevice.BOND_NONE) {
                Debugger.i("ESCBLE", "Not bonded");
                // create bond
                btDevice.getBluetoothDevice().createBond();
                IntentFilter bondStateIntent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                this.bondReceiver = new BondStateReceiver();
                this.context.registerReceiver(this.bondReceiver, bondStateIntent);
                service.debugDirProvider.setTimer(bondTimeoutListener, 30000L);
            } else {
                // A device still in the bonding state falls through both branches, and nothing
                // happens until the bond receiver fires.
                if (result == BluetoothDevice.BOND_BONDED) {
                    Debugger.i("ESCBLE", "Bonded");
                    if (service.debugDirProvider.hasTimer(bondTimeoutListener)) {
                        service.debugDirProvider.cancelTimer(bondTimeoutListener);
                    }
                    establishConnection(btDevice);
                }
            }
        } else {
            // For the other devices an existing bond is removed first, then the connection is made
            // unbonded.
            if (btDevice.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED){
                // Remove an existing bond before connecting again
                Debugger.i("ESCBLE", "bond exists, removing before establishing connection");
                bondHelper.removeBond(btDevice.getBluetoothDevice());
            }
            establishConnection(btDevice);
        }
    }

    /**
     * Tears down everything tied to the current connection but keeps connectedDevice. Without
     * connect permission it returns at once and nothing is disposed.
     */
    public final void disconnect() {
        if (!PermissionUtils.hasBluetoothConnectPermission(context)) {
            Debugger.w("ESCBLE", "Skip disconnect: no BLUETOOTH_CONNECT permission");
            return;
        }

        Debugger.i("ESCBLE", "disconnect");

        // commit writes the removal synchronously, so getPreferredButton returns an empty string
        // as soon as this returns.
        if (settings.prefs != null) {
            Debugger.i("ESCBLE", "removePreferred");
            settings.prefs.edit().remove("bleButton").commit();
        }

        if (isScanning()) {
            Debugger.i("ESCBLE", "disconnect stop scan");
            scan(false);
        }

        // Called even when no receiver is registered; the resulting exception is caught and logged
        // by unregisterBondReceiver.
        unregisterBondReceiver();
        if (service.debugDirProvider.hasTimer(bondTimeoutListener)) {
            service.debugDirProvider.cancelTimer(bondTimeoutListener);
        }

        // The bond is removed only while the previous device is still connected; otherwise the
        // reference is just dropped.
        if (previousDevice != null && bondHelper.isConnected(previousDevice.getBluetoothDevice())) {
            boolean result = bondHelper.removeBond(previousDevice.getBluetoothDevice());
            Debugger.i("ESCBLE", "removeBond = " + result);
        } else {
            previousDevice = null;
        }

        // Disposed in order: connection, state observer, notifications, service discovery; each is
        // nulled so a repeated disconnect is a no-op for it.
        if (connectionDisposable != null) {
            Debugger.i("ESCBLE", "disconnect: dispose of connection");
            connectionDisposable.dispose();
            connectionDisposable = null;
        }

        if (connectionStateDisposable != null) {
            Debugger.i("ESCBLE", "disconnect: dispose of connection state observer");

            connectionStateDisposable.dispose();
            connectionStateDisposable = null;
        }

        if (notificationDisposable != null) {
            Debugger.i("ESCBLE", "disconnect: dispose of ptt notification observer");
            notificationDisposable.dispose();
            notificationDisposable = null;
        }

        if (serviceDiscoveryDisposable != null) {
            Debugger.i("ESCBLE", "disconnect: service discovery disposable observer");
            serviceDiscoveryDisposable.dispose();
            serviceDiscoveryDisposable = null;
        }
    }

    /** Returns the currently bonded devices, or null without permission or on error. */
    public final Set<RxBleDevice> getBondedDevices() {
        if (!PermissionUtils.hasBluetoothConnectPermission(context)) {
            Debugger.w("ESCBLE", "Skip getBondedDevices: no BLUETOOTH_CONNECT permission");
            return null;
        }
        // Bluetooth stacks that cannot list bonded devices throw here; callers must handle the
        // null result.
        try {
            return bleClient.getBondedDevices();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty string means no preferred button, whether prefs are missing or the key was removed
     * by disconnect.
     */
    public final String getPreferredButton() {
        SharedPreferences prefs = settings.prefs;
        return prefs != null ? prefs.getString("bleButton", "") : "";
    }

    public final void unregisterBondReceiver() {
        Debugger.i("ESCBLE", "unregisterBondReceiver");
        // Unregistering a receiver that is not registered, or a null one, throws; swallowing that
        // makes this callable from any path.
        try {
            this.context.unregisterReceiver(bondReceiver);
        } catch (Exception e) {
            Debugger.i("ESCBLE", e.getMessage());
        }
    }

    /**
     * Starts a scan only when enable is true, no scan is running and the client is READY; every
     * other call stops the running scan and cancels its timer, including scan(true) while already
     * scanning. Not-ready is reported to the listener even for a stop request.
     */
    public final void scan(boolean enable, long timeoutInMillis) {
        Debugger.i("ESCBLE", "scan " + enable + ", timeout=" + timeoutInMillis + " " + bleClient.getState().name());
        if (bleClient.getState() != RxBleClient.State.READY) {
            Debugger.w("ESCBLE", "scan cannot start because bluetooth is not ready.");
            if (stateListener != null) {
                handler.post(() -> stateListener.onBluetoothNotReady());
            }
        }
        if (enable && !isScanning() && bleClient.getState() == RxBleClient.State.READY) {
            if (bleClient.isScanRuntimePermissionGranted()) {
                // clear scan cache
                seenAddresses.clear();
                setState(ScanState.Scan);
                // Both doFinally and doOnComplete reset the state so the Idle transition is
                // applied however the scan ends.
                scanDisposable = bleClient.scanBleDevices(scanSettings, scanFilters)
                    .doFinally(() -> {
                        scanDisposable = null;
                        setState(ScanState.Idle);
                    })
                    .doOnComplete(() -> {
                        scanDisposable = null;
                        setState(ScanState.Idle);
                    })
                    .subscribe(new BleEventConsumer(this, 1),
                            e -> reportError(e, ESChatBleManagerError.Type.Scan));
                // If the scan ended during subscribe, doFinally nulled the field before this
                // assignment restored the disposed handle; clearing it here keeps isScanning
                // accurate.
                if (scanDisposable.isDisposed()) {
                    scanDisposable = null;
                }
                // Example: scan(true, 10000) arms the timer, which calls scan(false) after 10 s; a
                // timeout of 0 scans until stopped.
                if (timeoutInMillis > 0L) {
                    service.debugDirProvider.setTimer(scanTimeoutListener, timeoutInMillis);
                }
            } else {
                // Without scan permission nothing starts and the state stays unchanged; the
                // missing permissions are only logged.
                String[] permissions = bleClient.getRecommendedScanRuntimePermissions();
                Debugger.w("ESCBLE", "scan: Missing permissions " + Arrays.toString(permissions));
            }
        } else {
            if (scanDisposable != null) {
                scanDisposable.dispose();
            }
            if (service.debugDirProvider.hasTimer(scanTimeoutListener)) {
                service.debugDirProvider.cancelTimer(scanTimeoutListener);
            }
        }
    }

    /**
     * The scan subscription handle is the only record of scanning; state is derived from it, not
     * the other way round.
     */
    public final boolean isScanning() {
        return scanDisposable != null;
    }

    /**
     * Starts a scan with no timeout, or stops the current one.
     */
    public final void scan(boolean enable) {
        scan(enable, 0L);
    }

    /**
     * Cleared each time a scan starts, so a device can be reported again in every new scan.
     */
    public final HashSet<String> seenAddresses = new HashSet<String>();

    /**
     * Set on each successful connection and cleared by disconnect only when that device is no
     * longer connected.
     */
    public RxBleDevice previousDevice = null;
    /**
     * Registered only for the bond started by connect. It ignores every transition except bonding
     * to bonded, then unregisters itself and calls connect again, which now takes the bonded path.
     */
    public final class BondStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (action != null && action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final int current = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.ERROR);
                final int last = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", BluetoothDevice.ERROR);
                Debugger.i("ESCBLE", "bonded " + last + " " + current);

                // moved from bonding to bonded: connect again
                if (current == 12 && last == 11) {
                    unregisterBondReceiver();
                    Debugger.i("ESCBLE", "retryConnect");
                    RxBleDevice device = connectedDevice;
                    if (device != null) {
                        connect(device);
                    }
                }
            }
        }
    }
}
