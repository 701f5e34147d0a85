package com.milalia.eptt.android.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.lifecycle.ViewModelProvider;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.domain.MessageUseCaseImpl;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.android.service.RunningCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.call3.DatabaseContextPositionStore;
import app.dispatch.DefaultDispatcherProvider;
import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.dynamite.ContactNameFormatter;
import app.intent.IntentMessageData;
import app.intent.IntentProcessor;
import app.privaren.KeyEventMetaData;
import app.util.CommonUtils;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * C.17, C.18, C.21 against the stand-in server: alice's core runs (RunningCore), and the messaging
 * screens' view models, from the app's object graph, send (shown in bob's client's conversation),
 * mark read and delete; a new
 * message's notification and a share intent reach the intent processor's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final PttApp app = (PttApp) RuntimeEnvironment.getApplication();
    private final DefaultDispatcherProvider dispatcher = new DefaultDispatcherProvider();
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    private final DatabaseContextPositionStore positions = new DatabaseContextPositionStore();
    private RunningCore rc;
    private MessageUseCaseImpl messaging;

    @Before
    public void start() throws Exception {
        rc = new RunningCore();
        // the contacts are listed and the first message-list sync is done (an empty list resets the store)
        RunningCore.await(() -> rc.core.messageManager != null && rc.core.messageManager.firstRx
                && rc.core.coreSession.listCache.contacts != null && rc.core.coreSession.listCache.contacts.getEntry("bob") != null);
        messaging = new MessageUseCaseImpl(dispatcher, app.getCommon(), positions, scope);
    }

    /** The view model factory of the app's object graph (AppComponent). */
    private ViewModelProvider.Factory graph() {
        return new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(), app).viewModelFactoryProvider.get();
    }

    @After
    public void stop() {
        rc.close();
    }

    @Test
    public void composedTextShowsInTheRecipientsConversation() throws Exception {
        CoreServiceManager bob = rc.startClient("CODEB2");
        MessageComposeViewModel compose = graph().create(MessageComposeViewModel.class);
        compose.initAdhocMessageThread(new ArrayList<>(Arrays.asList(rc.core.coreSession.listCache.contacts.getEntry("bob"))));
        compose.processMessageEvent("hello bob", null);
        RunningCore.await(() -> latestConversation(bob).equals(Arrays.asList("alice: hello bob")));
    }

    /** The client's latest conversation as its message list reads it, "sender: text" per message. */
    private static List<String> latestConversation(CoreServiceManager client) {
        List<String> shown = new ArrayList<>();
        if (client.messageManager == null) return shown;
        try (Cursor latest = client.messageManager.store.store.queryLatestPerContext()) {
            if (!latest.moveToFirst()) return shown;
            long cid = latest.getLong(latest.getColumnIndexOrThrow("cid"));
            for (KeyEventMetaData m : client.messageManager.getMessagesByContext(cid, 0, 10, false)) shown.add(m.sender.username + ": " + m.summary);
        }
        return shown;
    }

    @Test
    public void receivedMessageIsMarkedReadThenDeleted() throws Exception {
        rc.server.sendText(rc.bob, rc.alice, "hi alice");
        RunningCore.await(() -> messaging.getUnreadCount() == 1);
        MessageListViewModel list = graph().create(MessageListViewModel.class);
        list.markAllAsRead();
        RunningCore.await(() -> messaging.getUnreadCount() == 0 && rc.server.receivedTexts(rc.alice).equals(Arrays.asList("hi alice:2")));
        list.deleteAllMessageThreads();
        RunningCore.await(() -> rc.server.receivedTexts(rc.alice).equals(Arrays.asList("hi alice:3")) && messaging.getSize() == 0);
    }

    @Test
    public void notificationAndShareIntentOpenMessaging() throws Exception {
        // ESChatService.onCreate (not run by RunningCore) loads its notifier from this meta-data
        ESChatService service = rc.core.service;
        service.serviceNotification = (ESChatServiceNotification) Class.forName(
                ContactNameFormatter.getMetaDataString(app, "serviceNotification")).getConstructor().newInstance();
        service.serviceNotification.setCoreService(service);
        int mid = rc.server.sendText(rc.bob, rc.alice, "see this");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        RunningCore.await(() -> shadowOf(notifications).getNotification(2) != null && shadowOf(notifications).getNotification(2).actions != null);
        Notification.Action[] actions = shadowOf(notifications).getNotification(2).actions;
        Intent view = shadowOf(actions[actions.length - 1].actionIntent).getSavedIntent();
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
        processor.processIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared"));
        assertEquals(Arrays.asList((long) mid, "shared"), opened);
    }
}
