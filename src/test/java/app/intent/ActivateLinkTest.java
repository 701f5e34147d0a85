package app.intent;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.core.common.ErrorCode;
import com.syscom.eptt.android.R;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.pttserver.PttServer;

/**
 * An activation link (host "activate", the code as its path) starting the phone UI
 * activates that code: the core registers with the stand-in server and the tabs show; the intent
 * is consumed, so a later resume does not repeat it. Links delivered to the running app (as
 * Android hands them to the singleTask launcher: onNewIntent, then onResume): another user's code
 * while registered asks to reactivate and, confirmed, registers that user; on the activation
 * screen a wrong code shows its error and a right one activates.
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
        int bob = server.addUser("bob", "Bob", "B", "CODEB2");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
        // a link from a browser or mail: the manifest leads it to the launcher
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("eptt://activate/CODEA1")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LauncherActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, LauncherActivity.class);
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

            // a link without a code changes nothing
            controller.pause();
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("eptt://activate")));
            controller.resume();
            ShadowLooper.idleMainLooper();
            assertTrue(container(activity) instanceof TabFragment);
            assertTrue(server.registeredUsers().contains(alice));

            // a reactivation link while activated: confirmed, bob's code replaces alice's
            deliver(controller, "CODEB2");
            await(() -> activity.getSupportFragmentManager().findFragmentByTag("REACTIVATE_DIALOG") != null);
            DialogFragment reactivate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("REACTIVATE_DIALOG");
            ((AlertDialog) reactivate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> server.registeredUsers().contains(bob) && !server.registeredUsers().contains(alice));
            await(() -> container(activity) instanceof TabFragment);

            ((TabFragment) container(activity)).getTabBinder().navView.getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
            ShadowLooper.idleMainLooper();
            DialogFragment signOut = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SIGN_OUT");
            ((AlertDialog) signOut.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> container(activity) instanceof ActivationFragment && server.registeredUsers().isEmpty());

            // links to the activation screen: a wrong code shows its error, the right one activates
            deliver(controller, "WRONG9");
            await(() -> activity.dialogFactory.hasDialog("ERROR"));
            assertEquals(ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND, activity.getActivationViewModel().getErrors().getValue().error);
            deliver(controller, "CODEA1");
            await(() -> server.registeredUsers().contains(alice));
            await(() -> container(activity) instanceof TabFragment);
        } finally {
            controller.pause().stop().destroy();
            ESChatServiceConnection.coreManager.service.coreManager.destroyCore(false);
            server.stop();
        }
    }

    /** An activation link to the running launcher, as Android delivers it. */
    private static void deliver(ActivityController<LauncherActivity> controller, String code) {
        controller.pause();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("eptt://activate/" + code)));
        controller.resume();
    }
}
