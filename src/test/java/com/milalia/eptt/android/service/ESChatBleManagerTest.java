/*
 * Drives two paths of the BLE button manager. The first test starts a group call, builds a GATT
 * service with the button device's service UUID and a notifying PTT characteristic, and hands it
 * to registerButton with a proxy connection whose notification stream the test controls. Pushing
 * one report must then set the PTT state machine active or in long-release delay. The second test
 * goes Settings, PTT button, BT LE, starts a scan and feeds an advertisement to every scan
 * callback the shadow scanner holds. The setup screen must then list exactly that device. tearDown
 * destroys the activity before closing the core.
 */
package com.milalia.eptt.android.service;

import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import device.pryme.PrymePttDevice;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A press reported by a connected LE button (a Pryme button's notification, handed over by
 * RxAndroidBle after service discovery) requests the floor of the selected call. The BLE device is
 * host hardware: the test enters where the library hands the discovered services and the
 * connection to ESChatBleManager.registerButton. A scan started on the PTT button setup screen
 * (Settings, PTT button, BT LE) lists the button the adapter reports (Robolectric's LE scanner
 * holds RxAndroidBle's scan callback, where the test hands in the advertisement).
 */
@RunWith(RobolectricTestRunner.class)
public class ESChatBleManagerTest {
    /**
     * Created by each test; null when a test fails first.
     */
    private RunningCore rc;
    /**
     * Set only by the scan test, so the teardown skips it otherwise.
     */
    private ActivityController<LauncherActivity> controller;

    @After
    public void tearDown() {
        // The activity is destroyed before the core it talks to is closed.
        if (controller != null) controller.pause().stop().destroy();
        if (rc != null) rc.close();
    }

    @Test
    public void buttonPressRequestsTheFloor() throws Exception {
        rc = new RunningCore();
        // The group entry must be cached before the call can be requested for it.
        RunningCore.await(() -> rc.core.groups != null && rc.core.groups.getEntryByGid(rc.group) != null);
        rc.core.callManager.requestGroupCall(0, rc.core.groups.getEntryByGid(rc.group));
        // An active call must exist before the press, so that the press has a call to request the
        // floor in.
        RunningCore.await(() -> rc.core.callManager.hasActiveCalls());

        BluetoothGattService service = new BluetoothGattService(PrymePttDevice.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(PrymePttDevice.pttUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        PublishSubject<byte[]> reports = PublishSubject.create();
        // A dynamic proxy answers setupNotification with a one-item Observable emitting the
        // subject, which is the nested shape RxAndroidBle uses for notifications; every other
        // method returns null.
        RxBleConnection connection = (RxBleConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RxBleConnection.class},
                (proxy, method, args) -> method.getName().equals("setupNotification") ? Observable.just(reports) : null);
        // The discovered services wrap the single service, as the library would hand them over
        // after discovery.
        rc.core.bleManager.registerButton(connection, new RxBleDeviceServices(Collections.singletonList(service)));

        PttButtonStateMachine ptt = rc.core.pttStateMachine;
        // Neither flag may be set before the report, or the later wait would prove nothing.
        assertFalse(ptt.active || ptt.longReleaseDelay);
        // A one-byte report pushed through the subject reaches whatever the manager subscribed to
        // the notification.
        reports.onNext(new byte[] {0x01});
        RunningCore.await(() -> ptt.active || ptt.longReleaseDelay);
    }

    @Test
    public void aScanShowsItsResultOnTheSetupScreen() throws Exception {
        // The scan, connect and location permissions are all granted before the core and screens
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is enabled so that a scan can start.
        shadowOf(adapter).setEnabled(true);
        rc = new RunningCore();
        controller = TabScreensOpenTest.showTabs();
        TabFragment tabs = (TabFragment) container(controller.get());
        tabs.onNavigationItemSelected(tabs.tabBinder.navView.getMenu().findItem(com.syscom.eptt.android.R.id.nav_settings));
        // Settings is a PreferenceFragmentCompat; the wait also needs its "pttButton" preference
        // to be created.
        RunningCore.await(() -> container(controller.get()) instanceof androidx.preference.PreferenceFragmentCompat
                && ((androidx.preference.PreferenceFragmentCompat) container(controller.get())).findPreference("pttButton") != null);
        ((androidx.preference.PreferenceFragmentCompat) container(controller.get())).findPreference("pttButton").performClick();
        RunningCore.await(() -> container(controller.get()) instanceof PTTButtonSettingFragment && container(controller.get()).isResumed());
        PTTButtonSettingFragment setup = (PTTButtonSettingFragment) container(controller.get());
        // The BT LE choice is selected before the toolbar's scan action.
        setup.binding.rbHeadsetBtLe.performClick();
        setup.binding.btToolbar.getMenu().performIdentifierAction(com.syscom.eptt.android.R.id.start_scan_action, 0);
        // A registered scan callback shows that the scan really started with the shadow LE
        // scanner.
        RunningCore.await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // a Pryme button's advertisement: flags, then its 16-bit service UUID ffe0
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, (Object) new byte[] {2, 1, 6, 3, 3, (byte) 0xe0, (byte) 0xff});
        // The device address matches the one the screen must list, with an RSSI of -50 and the
        // current time.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -50, System.nanoTime());
        // Iterating a copy lets callbacks register or unregister during the loop without
        // disturbing it.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // The device must appear in the adapter's devices array, and the list must show exactly
        // one item.
        RunningCore.await(() -> Arrays.stream(setup.viewAdapter.devices).anyMatch(d -> d.macAddress.equals("00:11:22:33:44:55"))
                && setup.binding.rvBleScanList.getAdapter().getItemCount() == 1);
        // the scan-state callback changed the screen's menu on the main thread; the core's looper lives on
        assertTrue(rc.core.looper.getThread().isAlive());
    }
}
