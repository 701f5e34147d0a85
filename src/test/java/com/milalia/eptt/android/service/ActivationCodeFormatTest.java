package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.preference.PreferenceManager;

import app.audio3.CoreListener;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.pttserver.PttServer;

/**
 * Job 7: an activation code that is not of the code alphabet (letters, digits, '.') is refused by
 * CoreServiceManager.startCore with error 45 before anything is asked of the server (which would
 * answer an unknown code with 39) or stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeFormatTest {
    @Test
    public void malformedCodeIsRefusedWithoutAskingTheServer() throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PttServer server = new PttServer(0, 0, 0, Files.createTempDirectory("support"));
        server.addUser("alice", "Alice", "A", "CODEA1");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
        CoreServiceManager core = new CoreServiceManager();
        core.context = app;
        core.service = Robolectric.buildService(ESChatService.class).get();
        core.service.coreManager = core;
        core.service.serviceHelper = new app.audio3.Broadcaster(core.service, core);
        core.initialize();
        List<Integer> errors = new CopyOnWriteArrayList<>();
        core.moManager.listeners.add(new CoreListener() {
            @Override
            public void onErrorDetail(int code, String details) {
                errors.add(code);
            }
        });
        try {
            core.startCore("CODE-A1");
            RunningCore.await(() -> !errors.isEmpty());
            assertEquals(List.of(45), errors);
            assertEquals(0, core.getSessionState());
            assertNull(core.stateManager.prefs.getString("activationCode", null));
        } finally {
            core.destroyCore(false);
            server.stop();
        }
    }
}
