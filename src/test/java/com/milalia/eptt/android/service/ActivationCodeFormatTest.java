package com.milalia.eptt.android.service;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.viewmodel.ActivationViewModel;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.pttserver.PttServer;

/**
 * Job 7: an activation code that is not of the code alphabet (letters, digits, '.'; the
 * activation screen's input filter keeps such characters off the screen, a link or an external
 * start can still hand one on) is refused by the started app's core with error 45, shown to the
 * activation screen, before anything is asked of the server (which would answer an unknown code
 * with 39) or stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class ActivationCodeFormatTest {
    @Test
    public void malformedCodeIsRefusedWithoutAskingTheServer() throws Exception {
        PttServer server = new PttServer(0, 0, 0, Files.createTempDirectory("support"));
        server.addUser("alice", "Alice", "A", "CODEA1");
        server.start();
        ActivityController<? extends Activity> controller = StartAppTest.launch(server.provisionUrl());
        try {
            ActivationViewModel screen = ((ActivationFragment) container((AppCompatActivity) controller.get())).getViewModel();
            // the app's own core facade, as the activation view model calls it
            ((BaseActivity) controller.get()).commonUseCase.startCore("CODE-A1");
            await(() -> screen.getErrors().getValue() != null);
            assertEquals(45, screen.getErrors().getValue().error);
            CoreServiceManager core = ESChatServiceConnection.coreManager.service.coreManager;
            assertEquals(0, core.getSessionState());
            assertNull(core.stateManager.prefs.getString("activationCode", null));
            assertTrue(server.registeredUsers().isEmpty());
        } finally {
            controller.pause().stop().destroy();
            server.stop();
        }
    }
}
