package com.milalia.eptt.android.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import app.audio3.ServiceBinder;

import com.milalia.eptt.android.ESChatServiceConnection;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.pttserver.PttServer;

/**
 * Test harness: the stand-in server with users alice and bob in group "dispatch", and alice's
 * core started and registered with it, bound the way ESChatServiceConnection binds it.
 */
public final class RunningCore implements AutoCloseable {
    public final PttServer server;
    public final Path supportDir;
    public final int alice;
    public final int bob;
    public final int group;
    public final CoreServiceManager core;

    public RunningCore() throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        supportDir = Files.createTempDirectory("support");
        server = new PttServer(0, 0, 0, supportDir);
        alice = server.addUser("alice", "Alice", "A", "CODEA1");
        bob = server.addUser("bob", "Bob", "B", "CODEB2");
        group = server.addGroup("dispatch", alice, bob);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
        // as ESChatService.onStartCommand does before the core starts
        CoreServiceManager.applyDebugTag(app);
        core = new CoreServiceManager();
        core.context = app;
        ESChatService service = org.robolectric.Robolectric.buildService(ESChatService.class).get();
        service.coreManager = core;
        core.service = service;
        core.initialize();
        core.startCore("CODEA1");
        await(() -> core.getSessionState() == 4 && server.registeredUsers().contains(alice));
        // onCreate is not run here (the core is built by hand above); its last event marks the
        // service ready.
        service.serviceReady = true;
        // Bound as the app binds: the connection waits for the service to be ready, then runs
        // the app's bound callbacks (which register its SDK listeners).
        ESChatServiceConnection.INSTANCE.onServiceConnected(null, new ServiceBinder(service));
        await(() -> ESChatServiceConnection.bound);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A field of the server's record of a user (the stand-in keeps it package-private). */
    public Object serverUserField(int userId, String name) throws Exception {
        return serverUserFieldOf(userId, name).get(serverUserOf(userId));
    }

    /** Sets a field of the server's record of a user. */
    public void setServerUserField(int userId, String name, Object value) throws Exception {
        serverUserFieldOf(userId, name).set(serverUserOf(userId), value);
    }

    private Field serverUserFieldOf(int userId, String name) throws Exception {
        Field f = serverUserOf(userId).getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Object serverUserOf(int userId) throws Exception {
        Field dirField = PttServer.class.getDeclaredField("directory");
        dirField.setAccessible(true);
        Object directory = dirField.get(server);
        Field usersField = directory.getClass().getDeclaredField("users");
        usersField.setAccessible(true);
        return ((Map<?, ?>) usersField.get(directory)).get(userId);
    }

    @Override
    public void close() {
        ESChatServiceConnection.INSTANCE.onServiceDisconnected(null);
        core.destroyCore(false);
        server.stop();
    }
}
