package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.milalia.eptt.android.service.CoreServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;

import stubs.pttserver.PttServer;

/**
 * PENDING (tcalls, 13:18): both clients register, the call reaches both, A's PTT press is granted
 * the floor (FloorGrant, floorGrantInd) and B gets FloorTakenName, but the floorHeld await on A's
 * active call still fails (see the report); the voice step (B's callProc.rxReport.packetCount > 0)
 * waits for the grant tone: VoiceAudioController leaves recorderStartPending set and nothing
 * starts the recorder once app.audio.AudioPlayer has played the tone.
 *
 * Two clients register with the stand-in server; one calls a group and presses PTT, the floor is
 * granted to it and the other member receives the call with the talker holding the floor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupCallTest.PackageManagerShadow.class)
public class GroupCallTest {
    /** The host's package manager lacks the suspension extras the core reads on an incoming call. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class PackageManagerShadow extends ShadowApplicationPackageManager {
        @Implementation
        protected Bundle getSuspendedPackageAppExtras() {
            return null;
        }
    }

    private PttServer server;
    private int alice;
    private CoreServiceManager a;
    private CoreServiceManager b;

    @Before
    public void setUp() throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        alice = server.addUser("alice", "Alice", "A", "CODEA1");
        int bob = server.addUser("bob", "Bob", "B", "CODEB2");
        server.addGroup("dispatch", alice, bob);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
        // As ESChatService.onCreate does before it starts the core.
        CoreServiceManager.applyDebugTag(app);
    }

    @After
    public void tearDown() {
        if (a != null) {
            a.destroyCore(false);
        }
        if (b != null) {
            b.destroyCore(false);
        }
        server.stop();
    }

    /** The second client's own files (configuration, keys), as on its own device. */
    private static final class SeparateFiles extends ContextWrapper {
        private final File dir;

        SeparateFiles(File dir) {
            super(RuntimeEnvironment.getApplication());
            this.dir = dir;
        }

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
    }

    private static CoreServiceManager startCore(String code) {
        return startCore(code, RuntimeEnvironment.getApplication());
    }

    private static CoreServiceManager startCore(String code, Context context) {
        CoreServiceManager c = new CoreServiceManager();
        c.context = context;
        c.initialize();
        c.startCore(code);
        return c;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static CallInstance call(CoreServiceManager c) {
        return c.coreSession.callManager.actives.isEmpty() ? null : c.coreSession.callManager.actives.get(0);
    }

    @Test
    public void groupCallGivesTheFloorToTheTalker() throws Exception {
        a = startCore("CODEA1");
        await(() -> a.getSessionState() == 4 && a.coreSession.listCache.groups != null);
        b = startCore("CODEB2", new SeparateFiles(Files.createTempDirectory("bob").toFile()));
        await(() -> b.getSessionState() == 4);

        a.callManager.requestGroupCall(0, a.coreSession.listCache.groups.getEntry(0));
        await(() -> a.callManager.hasActiveCalls());
        a.updatePttState(true);
        await(() -> call(a) != null && call(a).callData != null && call(a).callData.floorHeld);
        await(() -> call(b) != null && call(b).currentTalkerUid == alice);
        assertEquals(1, b.callManager.getActiveCalls().length);
    }
}
