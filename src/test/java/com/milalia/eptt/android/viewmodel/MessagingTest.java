package com.milalia.eptt.android.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import androidx.fragment.app.FragmentManager;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.fragment.MessageComposeFragment;
import com.milalia.eptt.android.fragment.MessagesListFragment;
import com.milalia.eptt.android.fragment.MessagingScreensTest;
import com.milalia.eptt.android.fragment.TabScreensOpenTest;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.MessageReceiver;
import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.dynamite.ContactNameFormatter;
import app.launcher.LauncherActivity;
import app.intent.IntentMessageData;
import app.intent.IntentProcessor;

/**
 * Against the stand-in server: alice's core runs (RunningCore); a single new message's
 * notification (her own synced messages are not new) and a share intent, which the manifest routes
 * to the launcher activity, reach the intent processor's callbacks; on the running tab screens the
 * View action opens the sender's conversation, a share of several images the messages tab, and a
 * missed call's Message action the conversation with the caller. (Receiving and sending through the screens are in MessagingScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final PttApp app = (PttApp) RuntimeEnvironment.getApplication();
    private RunningCore rc;

    @Before
    public void start() throws Exception {
        rc = new RunningCore();
        // the contacts are listed and the first message-list sync is done (an empty list resets the store)
        RunningCore.await(() -> rc.core.messageManager != null && rc.core.messageManager.firstRx
                && rc.core.coreSession.listCache.contacts != null && rc.core.coreSession.listCache.contacts.getEntry("bob") != null);
        // ESChatService.onCreate (not run by RunningCore) loads its notifier from this meta-data
        ESChatService service = rc.core.service;
        service.serviceNotification = (ESChatServiceNotification) Class.forName(
                ContactNameFormatter.getMetaDataString(app, "serviceNotification")).getConstructor().newInstance();
        service.serviceNotification.setCoreService(service);
    }

    @After
    public void stop() {
        rc.close();
    }

    @Test
    public void notificationAndShareIntentOpenMessaging() throws Exception {
        // alice's own messages, synced with bob's, are not new to her: one new message, whose
        // notification carries the View action
        for (String text : new String[] {"one", "two", "three"}) {
            rc.server.sendText(rc.alice, rc.bob, text);
        }
        int mid = rc.server.sendText(rc.bob, rc.alice, "see this");
        Intent view = viewAction();
        List<Object> opened = new ArrayList<>();
        IntentProcessor processor = new IntentProcessor();
        processor.callbacks = new IntentProcessor.IntentCallbacks() {
            @Override public void startCall(IntentMessageData messageData) { }
            @Override public void requestIntentPermissions(String[] permissions, int requestCode) { }
            @Override public void showContacts() { }
            @Override public void showGroups() { }
            @Override public void showMap() { }
            @Override public void showMessages() { }
            @Override public void showRecents() { }
            @Override public void sendMessage(IntentMessageData messageData) { opened.add(messageData.text); }
            @Override public void viewMessage(long id) { opened.add(id); }
            @Override public void showFatalError(String message) { }
            @Override public void activate(String credentialsUri) { }
        };
        processor.processIntent(view);
        // another app's share reaches the launcher activity, which hands it to the processor
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared");
        assertEquals("app.launcher.LauncherActivity", app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        assertEquals("app.launcher.LauncherActivity", app.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg"), 0).activityInfo.name);
        processor.processIntent(share);
        assertEquals(Arrays.asList((long) mid, "shared"), opened);
    }

    /** On the running tab screens, the View action of bob's message opens his conversation. */
    @Test
    public void theViewActionOpensTheSendersConversation() throws Exception {
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        rc.server.sendText(rc.bob, rc.alice, "see this");
        controller.newIntent(viewAction());
        FragmentManager fm = controller.get().getSupportFragmentManager();
        RunningCore.await(() -> MessagingScreensTest.shown(fm, MessageComposeFragment.class) != null);
        MessageComposeFragment compose = MessagingScreensTest.shown(fm, MessageComposeFragment.class);
        RunningCore.await(() -> MessagingScreensTest.thread(compose).equals(Arrays.asList("see this")));
        controller.pause().stop().destroy();
    }

    /**
     * Another app's share of several images (the gallery's SEND_MULTIPLE, its streams a list)
     * reaches the running tab screens: the messages tab opens with the share hint.
     */
    @Test
    public void aShareOfSeveralImagesOpensTheMessagesTab() throws Exception {
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        ShadowToast.reset();
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        Uri.parse("content://media/external/images/media/1"), Uri.parse("content://media/external/images/media/2")))));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.share_message_instructions), ShadowToast.getTextOfLatestToast());
        RunningCore.await(() -> MessagingScreensTest.shown(controller.get().getSupportFragmentManager(), MessagesListFragment.class) != null);
        controller.pause().stop().destroy();
    }

    /**
     * The Message action of a missed call's notification (its SEND_MSG intent naming the caller)
     * opens the conversation with him.
     */
    @Test
    public void aMissedCallsMessageActionOpensTheConversation() throws Exception {
        ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
        controller.newIntent(new Intent("com.milalia.eptt.android.intent.action.SEND_MSG").putExtra("type", 0).putExtra("requestCode", 5)
                .putExtra("contacts", new ArrayList<>(Arrays.asList(new MessageReceiver(rc.bob, "bob")))));
        FragmentManager fm = controller.get().getSupportFragmentManager();
        RunningCore.await(() -> MessagingScreensTest.shown(fm, MessageComposeFragment.class) != null);
        MessageComposeFragment compose = MessagingScreensTest.shown(fm, MessageComposeFragment.class);
        RunningCore.await(() -> "bob".contentEquals(compose.composeBinding.toolbarTitle.getText()));
        controller.pause().stop().destroy();
    }

    /** The View action's intent of the new-message notification, once it is posted. */
    private Intent viewAction() throws InterruptedException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        RunningCore.await(() -> shadowOf(notifications).getNotification(2) != null && shadowOf(notifications).getNotification(2).actions != null);
        Notification.Action[] actions = shadowOf(notifications).getNotification(2).actions;
        return shadowOf(actions[actions.length - 1].actionIntent).getSavedIntent();
    }
}
