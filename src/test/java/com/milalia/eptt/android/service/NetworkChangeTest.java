package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import thales.link.ThalesLinkStatus;

/**
 * Job 10: the host's connectivity broadcasts reach NetworkChangeReceiver -> NetworkStateManager:
 * the network going down marks the core offline; Wi-Fi coming up makes it register again on a new
 * signalling link, and the new network is checked for a satellite terminal (none here).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RunningCore run;

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    @Test
    public void networkDownThenWifiUpRegistersAgain() throws Exception {
        run = new RunningCore();
        Object firstSession = run.serverUserField(run.alice, "session");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ShadowLooper.idleMainLooper();
        assertFalse(run.core.networkMonitor.networkCallbacks.networkConnected);

        long asked = ThalesLinkStatus.stateTime;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RunningCore.await(() -> {
            Object now = run.serverUserField(run.alice, "session");
            return now != null && now != firstSession && run.server.registeredUsers().contains(run.alice)
                    && run.core.getSessionState() == 4;
        });
        // The new network was asked whether it is a satellite terminal's link (job 35): no
        // terminal answers here, so the link counts as down and satellite mode stays off. (A later
        // session state may flag the network as changed again, so the answer's time is awaited.)
        RunningCore.await(() -> ThalesLinkStatus.stateTime > asked);
        assertEquals(ThalesLinkStatus.DOWN, ThalesLinkStatus.getState());
    }
}
