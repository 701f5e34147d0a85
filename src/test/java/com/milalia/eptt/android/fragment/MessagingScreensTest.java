package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.isShown;
import static com.milalia.eptt.android.fragment.TabScreensOpenTest.open;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.holder.SendSummaryViewHolder;
import app.binding.SentMessageBaseBinding;
import app.launcher.LauncherActivity;
import app.messaging.ChatMessage;
import app.privaren.KeyEventMetaData;

import call.originate.ContactSelectionCallTest;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.RunningCore;
import com.syscom.eptt.android.R;

import dpad.DpadChannelsTest;

import stubs.pttserver.PttServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * On the phone screens: a message from bob shows on the messages page, whose menu
 * marks it read and then deletes every conversation (the server hears each state); the contact
 * list's "send message" on bob opens the compose screen, which covers the tabs, is titled with bob's
 * name, shows bob's image-only message and whose text is sent and shows in bob's client's
 * conversation, after which the field's hint is back; each thread (bob's, then the new
 * one of the group, titled with its name) shows each message once, the sent one at once, and the
 * group's both of two texts; the messages page's row opens the group's conversation under its name.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingScreensTest {
    @Test
    public void theListMarksReadAndDeletesAndComposedTextReachesBob() throws Exception {
        try (RunningCore rc = new RunningCore()) {
            CoreServiceManager bob = rc.startClient("CODEB2");
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            TabFragment tabs = (TabFragment) container(controller.get());
            rc.server.sendText(rc.bob, rc.alice, "hi alice");
            MessagesListFragment messages = open(tabs, MessagesListFragment.class);
            // the messages page lists the conversation with bob's unread message
            await(() -> rc.core.messageManager != null && rc.core.messageManager.getUnopenedMessageCount() == 1 && messages.getMessageListViewModel().getMessageListLiveData().getValue() != null
                    && messages.getMessageListViewModel().getMessageListLiveData().getValue().stream().anyMatch(m -> "hi alice".equals(m.summary)));
            // delete all, cancelled, leaves "mark all read" in the menu while the message is unread
            await(() -> shadowOf(controller.get()).getOptionsMenu().findItem(R.id.mark_all_read).isVisible());
            shadowOf(controller.get()).clickMenuItem(R.id.delete_all_messages);
            await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("DELETE_ALL_MESSAGES") != null);
            DialogFragment cancelled = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("DELETE_ALL_MESSAGES");
            ((AlertDialog) cancelled.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("DELETE_ALL_MESSAGES") == null);
            controller.get().invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.mark_all_read).isVisible());
            shadowOf(controller.get()).clickMenuItem(R.id.mark_all_read);
            await(() -> rc.server.receivedTexts(rc.alice).equals(Arrays.asList("hi alice:2")));
            shadowOf(controller.get()).clickMenuItem(R.id.delete_all_messages);
            await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("DELETE_ALL_MESSAGES") != null);
            DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("DELETE_ALL_MESSAGES");
            ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> rc.server.receivedTexts(rc.alice).equals(Arrays.asList("hi alice:3"))
                    && messages.getMessageListViewModel().getMessageListLiveData().getValue().isEmpty());
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            rc.server.sendImage(rc.bob, rc.alice, Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP | Base64.URL_SAFE));
            await(() -> rc.core.messageManager.getUnopenedMessageCount() == 1);
            ContactListFragment contacts = open(tabs, ContactListFragment.class);
            RecyclerView list = contacts.binding.itemList;
            await(() -> list.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")) != null);
            DpadChannelsTest.contextMenuItem(list.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")).itemView, R.id.send_message);
            await(() -> shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class) != null);
            MessageComposeFragment compose = shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class);
            // it covers the tab screen, and its own toolbar names the conversation
            await(() -> compose.composeBinding.toolbarTitle.isShown() && "bob".contentEquals(compose.composeBinding.toolbarTitle.getText()));
            assertTrue(compose.requireView().getBackground() != null && compose.requireView().getBackground().getOpacity() == PixelFormat.OPAQUE);
            // bob's image with no text shows in the conversation (the core stores no summary for it)
            await(() -> compose.threadAdapter.getItemCount() == 1 && compose.messageList.findViewHolderForAdapterPosition(0) != null);
            compose.messComposeEdt.setText("hello bob");
            // the server answers the send once the screen shows it as sending, as over a network
            // (on this machine the answer could come before the message's temporary id is taken)
            synchronized (directory(rc)) {
                compose.composeBinding.sendButton.performClick();
                await(() -> thread(compose).equals(Arrays.asList("", "hello bob"))
                        && compose.getString(R.string.sending_hint).contentEquals(compose.messComposeEdt.getHint()));
            }
            await(() -> latestConversation(bob).contains("alice: hello bob"));
            // the thread shows each message once, the sent one at once; once sent, the hint is back
            await(() -> thread(compose).equals(Arrays.asList("", "hello bob"))
                    && compose.getString(R.string.compose_hint).contentEquals(compose.messComposeEdt.getHint()));
            // a new thread, the group's, titled with its name, shows its own message once as soon as
            // it is sent, and both of two texts sent in a row
            compose.navigateBack();
            await(() -> container(controller.get()) instanceof TabFragment && isShown(container(controller.get())));
            GroupListFragment groups = open((TabFragment) container(controller.get()), GroupListFragment.class);
            DpadChannelsTest.contextMenuItem(TabScreensOpenTest.groupRow(groups, "dispatch").itemView, R.id.send_group_message);
            await(() -> shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class) != null);
            MessageComposeFragment crew = shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class);
            await(() -> "dispatch".contentEquals(crew.composeBinding.toolbarTitle.getText()));
            send(rc, controller, "hello crew");
            // the next is sent once the server has answered this one
            await(() -> thread(crew).equals(Arrays.asList("hello crew"))
                    && crew.getString(R.string.compose_hint).contentEquals(crew.messComposeEdt.getHint()));
            send(rc, controller, "still there?");
            await(() -> thread(crew).equals(Arrays.asList("hello crew", "still there?")));
            // the messages page's row opens the group's conversation under the same title
            crew.navigateBack();
            await(() -> container(controller.get()) instanceof TabFragment && isShown(container(controller.get())));
            MessagesListFragment page = open((TabFragment) container(controller.get()), MessagesListFragment.class);
            await(() -> row(page, "dispatch") != null);
            row(page, "dispatch").performClick();
            await(() -> shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class) != null
                    && "dispatch".contentEquals(shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class).composeBinding.toolbarTitle.getText()));
            controller.pause().stop().destroy();
        }
    }

    /**
     * Alice's text to bob reads "Undelivered Unread" until bob's client fetches it, then
     * Delivered, then Read once he opens it; her text to a group with bob and erin counts them.
     */
    @Test
    public void aSentTextsStateFollowsItsRecipients() throws Exception {
        try (RunningCore rc = new RunningCore(r -> r.server.addGroup("crew", r.alice, r.bob, r.server.addUser("erin", "Erin", "E", "CODEE5")))) {
            CoreServiceManager bob = rc.startClient("CODEB2");
            CoreServiceManager erin = rc.startClient("CODEE5");
            ActivityController<LauncherActivity> controller = TabScreensOpenTest.showTabs();
            ContactListFragment contacts = open((TabFragment) container(controller.get()), ContactListFragment.class);
            RecyclerView list = contacts.binding.itemList;
            await(() -> list.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")) != null);
            DpadChannelsTest.contextMenuItem(list.findViewHolderForAdapterPosition(ContactSelectionCallTest.row(contacts, "bob")).itemView, R.id.send_message);
            MessageComposeFragment compose = send(rc, controller, "hello bob");
            // bob's client lists it, then fetches its text
            await(() -> states(compose).equals(Arrays.asList("Undelivered Unread")) && latestConversation(bob).equals(Arrays.asList("alice: hello bob")));
            conversation(bob, true);
            await(() -> states(compose).equals(Arrays.asList("Delivered Unread")));
            // he opens it, as his conversation screen marks it read
            for (long mid : conversation(bob, false)) bob.coreSession.messageManager.requestStatusMessage(mid, 1);
            await(() -> states(compose).equals(Arrays.asList("Delivered Read")));
            compose.navigateBack();
            await(() -> container(controller.get()) instanceof TabFragment && isShown(container(controller.get())));
            GroupListFragment groups = open((TabFragment) container(controller.get()), GroupListFragment.class);
            DpadChannelsTest.contextMenuItem(TabScreensOpenTest.groupRow(groups, "crew").itemView, R.id.send_group_message);
            MessageComposeFragment crew = send(rc, controller, "hello crew");
            await(() -> states(crew).equals(Arrays.asList("Delivered 0 of 2 Read 0 of 2"))
                    && latestConversation(bob).equals(Arrays.asList("alice: hello crew")) && latestConversation(erin).equals(Arrays.asList("alice: hello crew")));
            conversation(bob, true);
            await(() -> states(crew).equals(Arrays.asList("Delivered 1 of 2 Read 0 of 2")));
            for (long mid : conversation(erin, true)) erin.coreSession.messageManager.requestStatusMessage(mid, 1);
            await(() -> states(crew).equals(Arrays.asList("Delivered 2 of 2 Read 1 of 2")));
            controller.pause().stop().destroy();
        }
    }

    /** Sends the text from the compose screen the contact or group menu opened (answered once it shows as sending); returns the screen. */
    private static MessageComposeFragment send(RunningCore rc, ActivityController<LauncherActivity> controller, String text) throws Exception {
        await(() -> shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class) != null);
        MessageComposeFragment compose = shown(controller.get().getSupportFragmentManager(), MessageComposeFragment.class);
        compose.messComposeEdt.setText(text);
        synchronized (directory(rc)) {
            compose.composeBinding.sendButton.performClick();
            await(() -> thread(compose).contains(text) && compose.getString(R.string.sending_hint).contentEquals(compose.messComposeEdt.getHint()));
        }
        return compose;
    }

    /** The delivered and read states the thread's sent texts show, "delivered read" per message. */
    private static List<String> states(MessageComposeFragment compose) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < compose.threadAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = compose.messageList.findViewHolderForAdapterPosition(i);
            if (h instanceof SendSummaryViewHolder) {
                SentMessageBaseBinding b = ((SendSummaryViewHolder) h).binding;
                shown.add(b.txtDeliveredState.getText() + " " + b.txtRead.getText());
            }
        }
        return shown;
    }

    /** The mids of the client's latest conversation, whose texts it fetches from the server when fetch is set. */
    private static List<Long> conversation(CoreServiceManager client, boolean fetch) {
        List<Long> mids = new ArrayList<>();
        if (client.messageManager == null) return mids;
        try (Cursor latest = client.messageManager.store.store.queryLatestPerContext()) {
            if (!latest.moveToFirst()) return mids;
            long cid = latest.getLong(latest.getColumnIndexOrThrow("cid"));
            for (KeyEventMetaData m : client.messageManager.getMessagesByContext(cid, 0, 10, fetch)) mids.add(m.mid);
        }
        return mids;
    }

    /** The shown fragment of the class anywhere in the activity's fragment tree, or null. */
    public static <T extends Fragment> T shown(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && isShown(f)) return cls.cast(f);
            T child = f.isAdded() ? shown(f.getChildFragmentManager(), cls) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** The messages page's row titled with the name, once it is laid out, or null. */
    public static View row(BaseMessageListFragment messages, String name) {
        RecyclerView list = messages.messageBinding.messagesList;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rx = list.getChildAt(i).findViewById(R.id.txtMessRx), sent = list.getChildAt(i).findViewById(R.id.txtGroupOrAdhcoContact);
            if ((rx != null && name.contentEquals(rx.getText())) || (sent != null && name.contentEquals(sent.getText()))) return list.getChildAt(i);
        }
        return null;
    }

    /** The stand-in server's directory, whose lock its web services answer under. */
    private static Object directory(RunningCore rc) throws ReflectiveOperationException {
        Field dirField = PttServer.class.getDeclaredField("directory");
        dirField.setAccessible(true);
        return dirField.get(rc.server);
    }

    /** The summaries of the messages the open thread lists. */
    public static List<String> thread(MessageComposeFragment compose) {
        List<String> shown = new ArrayList<>();
        for (ChatMessage m : compose.threadAdapter.getMessages()) shown.add(String.valueOf(m.summary));
        return shown;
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
}
