package com.milalia.eptt.android.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 3: BOOT_COMPLETED reaches the manifest's BootReceiver; it starts the service only once the
 * device holds an activated configuration and its signing key (ESChatService.canStartService).
 */
@RunWith(RobolectricTestRunner.class)
public class BootStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RunningCore run;

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    @Test
    public void bootStartsTheServiceOnlyOnceActivated() throws Exception {
        assertFalse(bootStartsService());

        run = new RunningCore();
        // the core saves the activation when it reaches the registered state (on its own thread)
        RunningCore.await(() -> new File(app.getFilesDir(), "config.enc").exists());
        assertTrue(bootStartsService());
    }

    /** Sends BOOT_COMPLETED; whether a boot start of the service (its stopped-packages flag) followed. */
    private boolean bootStartsService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        boolean boot = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            boot |= ESChatService.class.getName().equals(i.getComponent().getClassName())
                    && (i.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0;
        }
        return boot;
    }
}
