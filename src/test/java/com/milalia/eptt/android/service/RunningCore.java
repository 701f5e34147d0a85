package com.milalia.eptt.android.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import app.audio3.ServiceBinder;
import app.call.CallInstance;
import app.voice.VoiceRecordStore;

import com.milalia.eptt.android.ESChatServiceConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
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
        this(null);
    }

    /** accounts runs once the server has its users and group, before it starts (the administrator's set-up). */
    public RunningCore(java.util.function.Consumer<RunningCore> accounts) throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        // the signing key the app's key-store task makes before the service starts; the task may
        // have run before the key store above was there (a device has it from the start)
        app.security.KeyStoreHelper.init(RuntimeEnvironment.getApplication());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        supportDir = Files.createTempDirectory("support");
        server = new PttServer(0, 0, 0, supportDir);
        alice = server.addUser("alice", "Alice", "A", "CODEA1");
        bob = server.addUser("bob", "Bob", "B", "CODEB2");
        group = server.addGroup("dispatch", alice, bob);
        if (accounts != null) accounts.accept(this);
        server.start();
        // The device's microphone and speaker take real time (16 kHz, 16-bit mono).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                pause(size / 16);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pause(data.length / 32));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
        // as ESChatService.onStartCommand does before the core starts
        CoreServiceManager.applyDebugTag(app);
        core = new CoreServiceManager();
        core.context = app;
        ESChatService service = org.robolectric.Robolectric.buildService(ESChatService.class).get();
        service.coreManager = core;
        core.service = service;
        // as onCreate does (not run here): the broadcasts of call and floor changes
        service.serviceHelper = new app.audio3.Broadcaster(service, core);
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

    /** The clients startClient started; close destroys them. */
    private final List<CoreServiceManager> clients = new ArrayList<>();

    /**
     * A second client (bob's own device: its own files) started with the given code and registered.
     * A test that calls between clients also needs {@link PackageManagerShadow} in its @Config.
     */
    public CoreServiceManager startClient(String code) throws Exception {
        File dir = Files.createTempDirectory("device").toFile();
        CoreServiceManager c = new CoreServiceManager();
        c.context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() {
                return dir;
            }

            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                return new FileInputStream(new File(dir, name));
            }

            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                return new FileOutputStream(new File(dir, name));
            }

            @Override
            public boolean deleteFile(String name) {
                return new File(dir, name).delete();
            }
        };
        c.service = org.robolectric.Robolectric.buildService(ESChatService.class).get();
        c.service.coreManager = c;
        c.service.serviceHelper = new app.audio3.Broadcaster(c.service, c);
        c.initialize();
        c.startCore(code);
        clients.add(c);
        await(() -> c.getSessionState() == 4);
        return c;
    }

    /** The host's package manager lacks the suspension extras the core reads on an incoming call. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class PackageManagerShadow extends ShadowApplicationPackageManager {
        @Implementation
        protected Bundle getSuspendedPackageAppExtras() {
            return null;
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** As {@link #await}, with the (paused) clock running along, so delayed messages fire. */
    public static void awaitClockRunning(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 600 && !(met = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(met);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // the condition is asked once a round: a state that held once may pass on (re-registering)
        boolean met = false;
        for (int i = 0; i < 600 && !(met = done.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(met);
    }

    /** What the core's recorder has written of its first active call's open talk burst (0 without one). */
    public static int recorded(CoreServiceManager core) {
        java.util.Vector<CallInstance> calls = core.coreSession.callManager.actives;
        CallInstance call = calls.isEmpty() ? null : calls.get(0);
        if (call == null || !(call.voiceRecorder instanceof VoiceRecordStore) || call.recordingUuid == null) return 0;
        VoiceRecordStore store = (VoiceRecordStore) call.voiceRecorder;
        synchronized (store) {
            VoiceRecordStore.BurstFile burst = store.openFiles.get(call.recordingUuid.toString());
            return burst == null ? 0 : burst.size;
        }
    }

    /** A field of the server's record of a user (the stand-in keeps it package-private). */
    public Object serverUserField(int userId, String name) {
        try {
            return serverUserFieldOf(userId, name).get(serverUserOf(userId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
        for (CoreServiceManager c : clients) {
            c.destroyCore(false);
        }
        ESChatServiceConnection.INSTANCE.onServiceDisconnected(null);
        // the process ends with its app: the next test's app registers its own bound callbacks
        ESChatServiceConnection.callbacks = new ESChatServiceConnection.CallbackSet(new java.util.HashSet<>());
        core.destroyCore(false);
        server.stop();
    }
}
