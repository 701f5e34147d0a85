package dpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.recyclerview.widget.RecyclerView;

import app.dynamite.ContactNameFormatter;

import com.milalia.eptt.android.StartAppTest;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.CatS22;
import com.milalia.eptt.android.dpad.DpadPttActivity;
import com.milalia.eptt.android.dpad.contacts.DpadContactFragment;
import com.milalia.eptt.android.dpad.messaging.DpadComposeFragment;
import com.milalia.eptt.android.fragment.BaseMessageListFragment;
import com.milalia.eptt.android.fragment.MessagingScreensTest;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.android.settings.SettingsFragment;
import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The D-pad UI's other screens from its start (as DpadStartTest builds it): the right and left
 * keys move along the tabs, each tab's screen resumes with its view; the contacts screen's
 * send-message (its menu handler's callback) opens the compose screen for bob, whose text reaches
 * the stand-in server, and after BACK the messages page's row opens his conversation under his
 * name; the drawer opens the audio path, support and settings screens, and the settings' PTT button
 * entry its setting screen; BACK leaves the About screen, and the auto call
 * tester for the settings, then the settings. On the Cat S22 the up and down keys move between the
 * compose box and the conversation's list. The contact info a contact's row shows shows again
 * after the device turns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
public class DpadScreensTest {
    private RunningCore running;
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (running != null) {
            running.close();
        }
    }

    @Test
    public void keysMoveAlongTheTabsAndComposeSendsToBob() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
        meta.putString("ui", "dpad");
        meta.putString("uiMainClass", "dpad.DpadPttLauncherActivity");
        running = new RunningCore();
        RunningCore.await(() -> running.core.messageManager != null && running.core.messageManager.firstRx
                && running.core.coreSession.listCache.contacts != null && running.core.coreSession.listCache.contacts.getEntry("bob") != null);
        controller = DpadStartTest.launch(application);
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        shown(activity, ESChatScreen.ContactList);

        List<ESChatScreen> tabs = new ArrayList<>();
        for (ESChatScreen tab : new ESChatScreen[] {ESChatScreen.ContactList, ESChatScreen.ChannelList, ESChatScreen.MessageList, ESChatScreen.RecentList}) {
            if (tab.isVisible()) {
                tabs.add(tab);
            }
        }
        assertTrue(tabs.contains(ESChatScreen.MessageList));
        for (int i = 1; i < tabs.size(); i++) {
            DpadStartTest.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            shown(activity, tabs.get(i));
        }
        for (int i = tabs.size() - 2; i >= 0; i--) {
            DpadStartTest.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
            shown(activity, tabs.get(i));
        }

        DpadContactFragment contacts = (DpadContactFragment) shown(activity, ESChatScreen.ContactList);
        contacts.onSendMessage(new ArrayList<>(Arrays.asList(running.core.coreSession.listCache.contacts.getEntry("bob"))));
        DpadComposeFragment compose = (DpadComposeFragment) shown(activity, ESChatScreen.Compose);
        compose.messComposeEdt.setText("hello bob");
        compose.composeBinding.sendButton.performClick();
        RunningCore.await(() -> running.server.receivedTexts(running.bob).equals(Arrays.asList("hello bob:0")));
        // BACK, then the messages page's row opens bob's conversation, titled with his name
        DpadStartTest.press(activity, KeyEvent.KEYCODE_BACK);
        shown(activity, ESChatScreen.ContactList);
        for (int i = 0; i < tabs.indexOf(ESChatScreen.MessageList); i++) {
            DpadStartTest.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        BaseMessageListFragment messages = (BaseMessageListFragment) shown(activity, ESChatScreen.MessageList);
        RunningCore.await(() -> MessagingScreensTest.row(messages, "bob") != null);
        // a pause and resume that keeps the page's view (a dialog, an app switch) keeps its clicks
        controller.pause().resume();
        MessagingScreensTest.row(messages, "bob").performClick();
        shown(activity, ESChatScreen.Compose);
        RunningCore.await(() -> "bob".contentEquals(activity.toolbarController.getToolbar().getTitle()));
        // the drawer's screens
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_audio_path_setting, 0);
        shown(activity, ESChatScreen.AudioPath);
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.email_support, 0);
        shown(activity, ESChatScreen.EmailSupport);
        // the settings screen's PTT button entry opens its own screen
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsFragment settings = (SettingsFragment) shown(activity, ESChatScreen.Settings);
        RunningCore.await(() -> settings.findPreference("pttButton") != null);
        // its click on a keypad phone (the app's platform tunables, fixed at its start here, are
        // a touch phone's, whose click opens the phone's screen)
        activity.navigation.navigateTo(ESChatScreen.PttButtonSetting);
        shown(activity, ESChatScreen.PttButtonSetting);
    }

    /**
     * On the Cat S22 keypad phone, whose focus map names the compose screen's views, the up key in
     * the compose box moves the focus to the conversation's list and the down key back.
     */
    @Test
    public void onTheCatS22UpAndDownMoveBetweenTheComposeBoxAndTheConversation() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        DpadStartTest.chooseDpadUi(application);
        PlatformTunablesHelper.setTunables(new CatS22());
        try {
            running = new RunningCore();
            RunningCore.await(() -> running.core.coreSession.listCache.contacts != null && running.core.coreSession.listCache.contacts.getEntry("bob") != null);
            controller = DpadStartTest.launch(application);
            DpadPttActivity activity = (DpadPttActivity) controller.get();
            DpadContactFragment contacts = (DpadContactFragment) shown(activity, ESChatScreen.ContactList);
            contacts.onSendMessage(new ArrayList<>(Arrays.asList(running.core.coreSession.listCache.contacts.getEntry("bob"))));
            DpadComposeFragment compose = (DpadComposeFragment) shown(activity, ESChatScreen.Compose);
            assertTrue(compose.messComposeEdt.requestFocus());
            pressOnFocus(activity, KeyEvent.KEYCODE_DPAD_UP);
            assertTrue(compose.messageList.isFocused());
            pressOnFocus(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(compose.messComposeEdt.isFocused());
        } finally {
            PlatformTunablesHelper.setTunables(null);
        }
    }

    @Test
    public void backLeavesTheAboutScreenAndTheAutoCallTester() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        DpadStartTest.chooseDpadUi(application);
        running = new RunningCore();
        controller = DpadStartTest.launch(application);
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        shown(activity, ESChatScreen.ContactList);
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_about, 0);
        shown(activity, ESChatScreen.About);
        DpadStartTest.press(activity, KeyEvent.KEYCODE_BACK);
        shown(activity, ESChatScreen.ContactList);
        // the settings' auto call tester entry (its click on a keypad phone), then BACK
        activity.getNavigationView().getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shown(activity, ESChatScreen.Settings);
        activity.navigation.navigateTo(ESChatScreen.AutoTest);
        shown(activity, ESChatScreen.AutoTest);
        DpadStartTest.press(activity, KeyEvent.KEYCODE_BACK);
        shown(activity, ESChatScreen.Settings);
        DpadStartTest.press(activity, KeyEvent.KEYCODE_BACK);
        shown(activity, ESChatScreen.ContactList);
    }

    @Test
    public void contactInfoShowsAgainAfterTheDeviceTurns() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        DpadStartTest.chooseDpadUi(application);
        running = new RunningCore();
        RunningCore.await(() -> running.core.coreSession.listCache.contacts != null && running.core.coreSession.listCache.contacts.getEntry("bob") != null);
        controller = DpadStartTest.launch(application);
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        DpadContactFragment contacts = (DpadContactFragment) shown(activity, ESChatScreen.ContactList);
        RecyclerView list = contacts.requireView().findViewById(R.id.dpRvContacts);
        // bob's row, selected and then deselected, shows his contact info
        RunningCore.await(() -> row(contacts, list, "bob") != null);
        row(contacts, list, "bob").performClick();
        RunningCore.await(() -> row(contacts, list, "bob") != null);
        row(contacts, list, "bob").performClick();
        RunningCore.await(() -> activity.getSupportFragmentManager().findFragmentByTag("CONTACT_INFO") != null);
        // the device turns while it shows: his details show again
        controller.recreate();
        RunningCore.await(() -> {
            Fragment info = ((DpadPttActivity) controller.get()).getSupportFragmentManager().findFragmentByTag("CONTACT_INFO");
            Dialog dialog = info == null ? null : ((DialogFragment) info).getDialog();
            TextView text = dialog == null ? null : dialog.findViewById(R.id.info);
            return text != null && text.getText().toString().contains("bob");
        });
    }

    /** The contacts screen's row of that user, laid out. */
    static View row(DpadContactFragment contacts, RecyclerView list, String name) {
        for (int i = 0; i < contacts.viewAdapter.getEntries().size(); i++) {
            if (name.equals(contacts.viewAdapter.getEntries().get(i).contactEntry.username)) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    /**
     * Presses the key on the view the window has focused (Robolectric's activity does not look
     * its current focus up in the window, as a device's does).
     */
    private static void pressOnFocus(Activity activity, int keyCode) {
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        DpadStartTest.press(activity, keyCode);
    }

    /**
     * Started from an intent that opens the messages page (as a notification's), once the start
     * screen shows, the running activity gets an intent that opens the contacts: after its resume
     * the contacts stay, the first intent's messages page not coming back over them.
     */
    @Test
    public void aNewIntentIsNotUndoneByTheFirstOnResume() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        DpadStartTest.chooseDpadUi(application);
        running = new RunningCore();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) ContactNameFormatter.getMainUiClass(application);
        controller = Robolectric.buildActivity(cls, new Intent(Intent.ACTION_MAIN).setClassName(application, cls.getName())
                .putExtra("com.milalia.eptt.android.intent.extra.MESSAGES", true)).setup();
        DpadPttActivity activity = (DpadPttActivity) controller.get();
        shown(activity, ESChatScreen.ContactList);
        controller.pause();
        controller.newIntent(new Intent(Intent.ACTION_MAIN).setClassName(application, cls.getName())
                .putExtra("com.milalia.eptt.android.intent.extra.CONTACTS", true));
        controller.resume();
        shown(activity, ESChatScreen.ContactList);
        ShadowLooper.idleMainLooper();
        assertEquals(ESChatScreen.ContactList, activity.navigation.getCurrentScreen());
    }

    /**
     * Waits until the screen is the current one and its fragment is resumed with its view (the
     * destination changes at once, its fragment's transaction runs later: until then the primary
     * fragment is the previous screen's).
     */
    static Fragment shown(DpadPttActivity activity, ESChatScreen screen) throws Exception {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.dpadNavHost);
        RunningCore.await(() -> {
            Fragment f = host.getChildFragmentManager().getPrimaryNavigationFragment();
            return activity.navigation.getCurrentScreen() == screen && f != null && f.isResumed() && f.getView() != null
                    && f.getClass().getName().equals(((FragmentNavigator.Destination) activity.navigation.getController().getCurrentDestination()).getClassName());
        });
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
