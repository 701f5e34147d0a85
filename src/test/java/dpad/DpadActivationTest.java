/*
 * Runs D-pad activation end to end against a local PttServer stub. The app gets the server's
 * provisioning address and the D-pad UI, is launched, and its started service is built and bound
 * by hand. The test waits for the activation screen, enters alice's code and clicks provision,
 * then waits for the server to register alice and for the contact list to show.
 */
package dpad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.fragment.app.Fragment;


import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.dpad.DpadPttActivity;
import com.milalia.eptt.android.dpad.activation.DpadActivationFragment;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.RunningCore;
import com.syscom.eptt.android.R;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.pttserver.PttServer;

/**
 * The D-pad form of activation: the D-pad start of a device not yet activated shows the
 * D-pad activation screen; the code the server knows registers and the contacts screen follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class DpadActivationTest {
    private PttServer server;
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // The core manager is fetched through the static connection before anything is torn down,
        // so it is still held when destroyCore runs after the disconnect.
        CoreServiceManager core = ESChatServiceConnection.coreManager.service.coreManager;
        controller.pause().stop().destroy();
        ESChatServiceConnection.INSTANCE.onServiceDisconnected(null);
        core.destroyCore(false);
        server.stop();
    }

    @Test
    public void knownCodeOnTheDpadActivationScreenRegisters() throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        // Robolectric then runs AsyncTask work at once on the calling thread instead of a pool, so
        // background steps happen in order with the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        // addUser returns alice's id, which the registration check at the end looks for; "CODEA1"
        // is the code typed into the screen.
        int alice = server.addUser("alice", "Alice", "A", "CODEA1");
        server.start();
        Application application = RuntimeEnvironment.getApplication();
        // commit writes the preference before returning, so the address is in place when the app
        // starts.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("provisionUrl", server.provisionUrl()).commit();
        Bundle meta = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
        meta.putString("ui", "dpad");
        meta.putString("uiMainClass", "dpad.DpadPttLauncherActivity");
        // The host's part: the active network offers internet access.
        ConnectivityManager cm = application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        controller = DpadStartTest.launch(application);
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        // The host's part: run the service the app started and hand its binder to the binding.
        Intent started = shadowOf(application).getNextStartedService();
        // The intent the activity passed to startService builds and starts the service, and its
        // binder is registered for the ESChatService component before bindToService connects.
        ESChatService service = Robolectric.buildService(ESChatService.class, started).create().startCommand(0, 1).get();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, ESChatService.class), service.onBind(started));
        ESChatServiceConnection.bindToService(activity);
        RunningCore.await(() -> activity.navigation.getCurrentScreen() == ESChatScreen.Activation);

        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.dpadNavHost);
        // The screen is the nav host's primary navigation fragment; waiting until it is a
        // DpadActivationFragment avoids casting an earlier fragment.
        RunningCore.await(() -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof DpadActivationFragment);
        DpadActivationFragment screen = (DpadActivationFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        screen.getBinding().inputField.setText("CODEA1");
        screen.getBinding().provisionButton.performClick();
        // Registration is checked on the server first, then the navigation to the contact list
        // that follows it in the app.
        RunningCore.await(() -> server.registeredUsers().contains(alice));
        RunningCore.await(() -> activity.navigation.getCurrentScreen() == ESChatScreen.ContactList);
        assertTrue(ESChatServiceConnection.bound);
    }
}
