/*
 * Drives the started program's activation screen against a local PttServer that holds one user,
 * alice, whose code is CODEA1. setUp starts that server, marks the active network as offering
 * internet access and launches the app at the server's provisioning URL. The test types codes
 * through enter, then waits on the server's registered users and on which fragment the activity's
 * container shows. tearDown destroys the activity, drops the service connection, destroys the
 * captured core manager and stops the server, in that order.
 */
package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.ErrorCode;
import com.syscom.eptt.android.R;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.pttserver.PttServer;

/**
 * The activation screen of the started program: activation codes against the
 * stand-in server, then sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class ActivationTest {
    private PttServer server;
    private int alice;
    private ActivityController<? extends Activity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new temporary directory gives the server empty storage on every run.
        server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        // The returned user id is what registeredUsers() is later checked against.
        alice = server.addUser("alice", "Alice", "A", "CODEA1");
        server.start();
        // The host's part: the active network offers internet access.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Launching at this server's provisioning URL sends the typed activation codes to it.
        controller = StartAppTest.launch(server.provisionUrl());
        activity = (AppCompatActivity) controller.get();
    }

    @After
    public void tearDown() {
        // Captured before the activity is destroyed and the connection dropped, then destroyed
        // through this reference afterwards.
        CoreServiceManager core = ESChatServiceConnection.coreManager.service.coreManager;
        controller.pause().stop().destroy();
        ESChatServiceConnection.INSTANCE.onServiceDisconnected(null);
        core.destroyCore(false);
        server.stop();
    }

    /**
     * Casts the container's fragment, so it must be called only while the activation screen shows;
     * the screen is returned so the caller can read its view model.
     */
    private ActivationFragment enter(String code) {
        ActivationFragment screen = (ActivationFragment) container(activity);
        screen.getBinding().inputField.setText(code);
        screen.getBinding().provisionButton.performClick();
        return screen;
    }

    /**
     * A code that is empty once trimmed is refused on screen: no signing-in, nothing registers.
     * The known code registers and the tabs show; the drawer's sign-out, confirmed, brings
     * activation back; a code the server doesn't know is then refused with its error and nothing
     * registers. (One test: the Application and its bound callbacks are made once per process.)
     */
    @Test
    public void knownCodeRegistersSignOutThenUnknownCodeRefused() throws Exception {
        enter("  ");
        // Runs posted main-thread work, so a signing-in dialog started by the click would already
        // be added when the next line looks for it.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SIGNING_IN"));
        assertTrue(container(activity) instanceof ActivationFragment);
        assertTrue(server.registeredUsers().isEmpty());

        enter("CODEA1");
        // Registration on the server is awaited before the tabs, since the tab screen follows the
        // registration.
        await(() -> server.registeredUsers().contains(alice));
        await(() -> container(activity) instanceof TabFragment);

        ((TabFragment) container(activity)).getTabBinder().navView.getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        // Lets the menu action's posted work add the sign-out dialog fragment before it is looked
        // up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment signOut = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SIGN_OUT");
        ((AlertDialog) signOut.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> container(activity) instanceof ActivationFragment);
        // Confirmed sign-out deregisters alice on the server as well as returning to activation.
        await(() -> !server.registeredUsers().contains(alice));

        ActivationFragment screen = enter("WRONG9");
        // The error LiveData is awaited until it holds a value, so the next line's getValue() is
        // not null.
        await(() -> screen.getViewModel().getErrors().getValue() != null);
        assertEquals(ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND, screen.getViewModel().getErrors().getValue().error);
        assertFalse(server.registeredUsers().contains(alice));
        assertTrue(container(activity) instanceof ActivationFragment);
    }
}
