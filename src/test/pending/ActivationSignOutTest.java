package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AppCompatActivity;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.service.CoreServiceManager;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.pttserver.PttServer;

/**
 * The activation screen of the started program: a code the server knows activates the core and
 * registers it, the tabs show, and signing out returns to activation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class ActivationSignOutTest {
    private PttServer server;
    private int alice;
    private ActivityController<? extends Activity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        alice = server.addUser("alice", "Alice", "A", "CODEA1");
        server.start();
        // The host's part: the active network offers internet access.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        controller = StartAppTest.launch(server.provisionUrl());
        activity = (AppCompatActivity) controller.get();
    }

    @After
    public void tearDown() {
        CoreServiceManager core = ESChatServiceConnection.coreManager.service.coreManager;
        controller.pause().stop().destroy();
        ESChatServiceConnection.INSTANCE.onServiceDisconnected(null);
        core.destroyCore(false);
        server.stop();
    }

    private ActivationFragment enter(String code) {
        ActivationFragment screen = (ActivationFragment) container(activity);
        screen.getBinding().inputField.setText(code);
        screen.getBinding().provisionButton.performClick();
        return screen;
    }

    /** Then signing out (the sign-out dialog's yes) brings the activation screen back. */
    @Test
    public void knownCodeRegistersShowsTabsThenSignOut() throws Exception {
        enter("CODEA1");
        await(() -> server.registeredUsers().contains(alice));
        await(() -> container(activity) instanceof TabFragment);

        ((PttActivity) activity).signOut(false);
        await(() -> container(activity) instanceof ActivationFragment);
    }
}
