package com.milalia.eptt.android.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.MessageUseCaseImpl;
import com.milalia.eptt.android.images.SendImageHelperImpl;
import com.milalia.eptt.android.messaging.ImageUtil;
import com.milalia.eptt.android.messaging.MessageRepo;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.tunables.UiTunables;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.call3.DatabaseContextPositionStore;
import app.dispatch.DefaultDispatcherProvider;
import app.intent.IntentMessageData;
import app.intent.IntentProcessor;
import app.messaging.ContactResolverImpl;
import app.messaging.MessageManager;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import stubs.pttserver.PttServer;

/**
 * Messaging against the stand-in server: the service runs and is bound as the host would do it,
 * alice activates, and the messaging screens' view models (built from the program's classes)
 * send, mark read and delete; a new message's notification and a share intent reach the intent
 * processor's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final PttApp app = (PttApp) RuntimeEnvironment.getApplication();
    private PttServer server;
    private int alice;
    private int bob;
    private CoreServiceManager core;
    private final DefaultDispatcherProvider dispatcher = new DefaultDispatcherProvider();
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
    private final DatabaseContextPositionStore positions = new DatabaseContextPositionStore();
    private MessageUseCaseImpl messaging;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void startAndActivate() throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        alice = server.addUser("alice", "Alice", "A", "CODEA1");
        bob = server.addUser("bob", "Bob", "B", "CODEB2");
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("provisionUrl", server.provisionUrl()).commit();
        Intent intent = new Intent(app, ESChatService.class);
        // Created as the host creates it; its start command (the external intent API) is not this job's.
        ESChatService service = Robolectric.buildService(ESChatService.class, intent).create().get();
        ESChatServiceConnection.INSTANCE.onServiceConnected(new ComponentName(app, ESChatService.class), service.onBind(intent));
        await(() -> ESChatServiceConnection.bound);
        core = service.coreManager;
        core.startCore("CODEA1");
        await(() -> core.getSessionState() == 4 && server.registeredUsers().contains(alice));
        await(() -> core.coreSession.listCache.contacts != null && core.coreSession.listCache.contacts.getEntry("bob") != null);
        await(() -> core.messageManager != null);
        messaging = new MessageUseCaseImpl(dispatcher, app.getCommon(), positions, scope);
    }

    @After
    public void stop() {
        if (core != null) {
            core.destroyCore(false);
        }
        ESChatServiceConnection.INSTANCE.onServiceDisconnected(new ComponentName(app, ESChatService.class));
        server.stop();
    }

    @Test
    public void composedTextReachesTheRecipient() throws Exception {
        UiTunables tunables = new UiTunables(app);
        MessageRepo repo = new MessageRepo(new MessageManager(app.getMessageManagerManagerEventListener()), messaging, dispatcher, positions, tunables);
        MessageComposeViewModel compose = new MessageComposeViewModel(app.getCommon(), dispatcher, messaging,
                new ContactResolverImpl(new ContactListUseCase(app.getEschatEventListener())), positions, repo,
                new SendImageHelperImpl(app, dispatcher, new ImageUtil(scope, tunables)), scope, tunables);
        compose.initAdhocMessageThread(new ArrayList<>(Arrays.asList(core.coreSession.listCache.contacts.getEntry("bob"))));
        compose.processMessageEvent("hello bob", null);
        await(() -> server.receivedTexts(bob).equals(Arrays.asList("hello bob:0")));
    }

    @Test
    public void receivedMessageIsMarkedReadThenDeleted() throws Exception {
        server.sendText(bob, alice, "hi alice");
        await(() -> messaging.getUnreadCount() == 1);
        MessageListViewModel list = new MessageListViewModel(messaging, dispatcher, app.getEschatEventListener(),
                app.getMessageManagerManagerEventListener(), positions);
        list.markAllAsRead();
        await(() -> messaging.getUnreadCount() == 0 && server.receivedTexts(alice).equals(Arrays.asList("hi alice:2")));
        list.deleteAllMessageThreads();
        await(() -> server.receivedTexts(alice).equals(Arrays.asList("hi alice:3")) && messaging.getCount() == 0);
    }

    @Test
    public void notificationAndShareIntentOpenMessaging() throws Exception {
        int mid = server.sendText(bob, alice, "see this");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(2) != null && shadowOf(notifications).getNotification(2).actions != null);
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
