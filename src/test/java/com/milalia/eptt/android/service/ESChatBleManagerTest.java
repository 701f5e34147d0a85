package com.milalia.eptt.android.service;

import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import device.pryme.PrymePttDevice;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * G.32: a press reported by a connected LE button (a Pryme button's notification, handed over by
 * RxAndroidBle after service discovery) requests the floor of the selected call. The BLE device is
 * host hardware: the test enters where the library hands the discovered services and the
 * connection to ESChatBleManager.registerButton.
 */
@RunWith(RobolectricTestRunner.class)
public class ESChatBleManagerTest {
    private RunningCore rc;

    @After
    public void tearDown() {
        if (rc != null) rc.close();
    }

    @Test
    public void buttonPressRequestsTheFloor() throws Exception {
        rc = new RunningCore();
        RunningCore.await(() -> rc.core.groups != null && rc.core.groups.getEntryByGid(rc.group) != null);
        rc.core.callManager.requestGroupCall(0, rc.core.groups.getEntryByGid(rc.group));
        RunningCore.await(() -> rc.core.callManager.hasActiveCalls());

        BluetoothGattService service = new BluetoothGattService(PrymePttDevice.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(PrymePttDevice.pttUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        PublishSubject<byte[]> reports = PublishSubject.create();
        RxBleConnection connection = (RxBleConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RxBleConnection.class},
                (proxy, method, args) -> method.getName().equals("setupNotification") ? Observable.just(reports) : null);
        rc.core.bleManager.registerButton(connection, new RxBleDeviceServices(Collections.singletonList(service)));

        PttButtonStateMachine ptt = rc.core.pttStateMachine;
        assertFalse(ptt.active || ptt.longReleaseDelay);
        reports.onNext(new byte[] {0x01});
        RunningCore.await(() -> ptt.active || ptt.longReleaseDelay);
    }
}
