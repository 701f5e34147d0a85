package app.intent;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.ESChatService;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.pttserver.PttServer;

/**
 * Job A.3: an activation link (host "activate", the code as its path) starting the phone UI
 * activates that code: the core registers with the stand-in server and the tabs show; the intent
 * is consumed, so a later resume does not repeat it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class ActivateLinkTest {
    @Test
    public void activationLinkActivatesItsCode() throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PttServer server = new PttServer(0, 0, 0, Files.createTempDirectory("support"));
        int alice = server.addUser("alice", "Alice", "A", "CODEA1");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eptt://activate/CODEA1")).setClass(app, LauncherActivity.class);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, link).setup();
        LauncherActivity activity = controller.get();
        try {
            // the host's part, as StartAppTest.launch does it
            Intent started = shadowOf(app).getNextStartedService();
            ESChatService service = Robolectric.buildService(ESChatService.class, started).create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ESChatService.class), service.onBind(started));
            ESChatServiceConnection.bindToService(activity);
            await(() -> server.registeredUsers().contains(alice));
            await(() -> container(activity) instanceof TabFragment);
            assertNull(activity.getIntent());
        } finally {
            controller.pause().stop().destroy();
            ESChatServiceConnection.coreManager.service.coreManager.destroyCore(false);
            server.stop();
        }
    }
}
