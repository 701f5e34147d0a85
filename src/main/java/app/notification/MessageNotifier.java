/*
 * Posts the service's message notification, replacing or cancelling it under notification id 2
 * whenever the message counts change. setCoreService must run first, because it stores the service
 * and creates the status, message and missed-call channels. messageNotify builds the text from the
 * new and unopened counts. For a single new message it may add PTT and View actions. It then picks
 * a big-text or inbox style through MessageStyleFactory, posts the notification and lights the
 * screen. Intents and styles come from the factories that notifyUi exposes; the remaining
 * callbacks do nothing.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;

import androidx.core.app.NotificationCompat;

import com.milalia.eptt.android.common.ui.ServiceNotificationReal;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageParticipant;
import com.milalia.eptt.core.common.MessageReceiver;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.dynamite.ContactNameFormatter;

public final class MessageNotifier implements ESChatServiceNotification {
    public ServiceNotificationReal notifyUi;
    public ESChatService service;

    public MessageNotifier(ServiceNotificationReal notifyUi) {
        this.notifyUi = notifyUi;
    }

    @Override
    public void setCoreService(ESChatService service) {
        this.service = service;

        // Only the messages and calls channels are high importance and show badges.
        // "channel.messages" is the id the builder below posts to.
        NotificationChannels.createChannel(this.service,
                "channel.status",
                this.service.getString(R.string.statusChannelName),
                this.service.getString(R.string.statusChannelDescription),
                NotificationManager.IMPORTANCE_LOW,
                false);

        NotificationChannels.createChannel(this.service,
                "channel.messages",
                this.service.getString(R.string.newMessageChannelName),
                this.service.getString(R.string.newMessageChannelDescription),
                NotificationManager.IMPORTANCE_HIGH,
                true);

        NotificationChannels.createChannel(this.service,
                "channel.calls",
                this.service.getString(R.string.missedCallChannelName),
                this.service.getString(R.string.missedCallChannelDescription),
                NotificationManager.IMPORTANCE_HIGH,
                true);
    }

    @Override
    @TargetApi(26)
    public void messageNotify(int newMessages, int unopenedMessages, MessageMetaData[] pendingNotifyMsgs) {
        Configuration config = service.getConfiguration();
        Debugger.s("26EN", "messageNotify new=" + newMessages + ", unopened=" + unopenedMessages + ", SDK: " + Build.VERSION.SDK_INT);
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            Debugger.e("26EN", "Could not get notification manager");
            return;
        }

        // Both counts at zero means nothing is left to report, so the existing notification is
        // removed rather than posted empty.
        if (newMessages == 0 && unopenedMessages == 0) {
            notificationManager.cancel(2);
            return;
        }

        Intent msgIntent = new Intent(service, ContactNameFormatter.getActivityClass(service));
        msgIntent.putExtra("com.milalia.eptt.android.intent.extra.MESSAGES", true);

        // Request code 2 with FLAG_CANCEL_CURRENT replaces the content intent from the previous
        // call, and ONE_SHOT lets a tap open the message list once.
        PendingIntent contentIntent = PendingIntent.getActivity(service,
                2,
                msgIntent,
                PendingIntent.FLAG_ONE_SHOT |
                PendingIntent.FLAG_CANCEL_CURRENT |
                PendingIntent.FLAG_IMMUTABLE);

        // The badge count is the unopened count, capped at 9999; new messages do not add to it.
        int badgePos = Math.min(unopenedMessages, 9999);
        String unOpened = unopenedMessages > 0 ? unopenedMessages + " " + service.getString(R.string.unopened_msgs) + " " + unreadText(unopenedMessages) : "";
        String newMsgText = newMessages > 0 ? newMessages + " " + unreadText(newMessages) : "";
        // Example: new=2 and unopened=3 give "2 <new_msgs>, 3 <unopened_msgs> <new_msgs>". new=0
        // and unopened=1 give "1 <unopened_msgs> <new_msg>" with no leading comma.
        String contentText = newMsgText + (newMsgText.length() > 0 ? ", " : "") + unOpened;

        NotificationCompat.Builder b = new NotificationCompat.Builder(service, "channel.messages");

        b.setCategory("msg");
        // Visibility 1 is VISIBILITY_PUBLIC, so the full content shows on the lock screen.
        b.setVisibility(1);

        // Actions are built only for exactly one new message whose first pending entry is present.
        // Other counts get text and style only.
        if (newMessages == 1 && pendingNotifyMsgs != null && pendingNotifyMsgs.length > 0 && pendingNotifyMsgs[0] != null) {
            MessageMetaData message = pendingNotifyMsgs[0];
            MessageParticipant sender = message.sender;
            MessageReceiver sendRec = sender != null
                    ? new MessageReceiver(sender.uid, sender.username)
                    : null;
            MessageReceiver groupRec = new MessageReceiver(message.gid, message.group);
            long mid = message.mid;
            MessageReceiver[] contactRec = new MessageReceiver[] { sendRec };
            boolean knownSender;
            if (sender != null) {
                CoreServiceManager core = service.coreManager;
                int uid = sender.uid;
                String username = sender.username;
                boolean exists;
                List contacts;
                // Look the sender up by id when there is one, else by user name
                if (uid > 0 && (contacts = core.contacts) != null) {
                    exists = contacts.getEntryById(uid) != null;
                } else if (username == null) {
                    exists = false;
                } else {
                    ContactList namedContacts = core.contacts;
                    exists = namedContacts != null && namedContacts.getEntry(username) != null;
                }
                if (!exists) {
                    Debugger.w("ESCMan", "contactExists: Fail: " + uid + ", " + username + ", " + core.contacts);
                }
                knownSender = exists;
            } else {
                knownSender = false;
            }
            // The group check runs even without a sender, but its result is used only when the
            // sender has a user name.
            boolean knownGroup = service.coreManager.groupExists(message.gid, message.group);

            Debugger.s("26EN",
                    "messageNotify action: " +
                    (sender != null ? sender.username : service.getString(R.string.unknown)) +
                    ", " + message.group + ", " + mid + " (" + knownSender + "," + knownGroup + ")");
            // Without a sender name or a non-negative mid, no action is added.
            if (sender != null && sender.username != null && mid >= 0) {
                // When both are known, the group icon is used and startCallPendingIntent builds a
                // group call. Request code 104 keeps this intent apart from the View (101) and
                // content (2) intents.
                if (knownSender || knownGroup) {
                    b.addAction(knownGroup
                            ? R.drawable.notification_action_group
                            : R.drawable.notification_action_contact,
                        service.getString(R.string.ptt),
                        notifyUi.getIntentFactory().startCallPendingIntent(
                            knownSender ? contactRec : null,
                            knownGroup ? groupRec : null,
                            2,
                            104));
                }

                String viewLabel = service.getString(R.string.view);
                CallIntentFactory intentFactory = notifyUi.getIntentFactory();
                Debugger.i("EIF", "getNotifyActionViewMessage: " + mid);
                PendingIntent viewIntent;
                if (mid >= 0) {
                    // The View intent is built here against the factory's service and carries mid
                    // so the activity can open that message. FLAG_CANCEL_CURRENT leaves only the
                    // latest View action valid.
                    Intent vi = new Intent(intentFactory.service, ContactNameFormatter.getActivityClass(intentFactory.service));
                    vi.setAction("com.milalia.eptt.android.intent.action.VIEW_MSG");
                    vi.putExtra("com.milalia.eptt.android.intent.extra.VIEW_MSG", true);
                    vi.putExtra("mid", mid);
                    viewIntent = PendingIntent.getActivity(intentFactory.service, 101, vi,
                            PendingIntent.FLAG_ONE_SHOT |
                            PendingIntent.FLAG_CANCEL_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);
                } else {
                    viewIntent = null;
                }
                b.addAction(R.drawable.notification_action_msg,
                    viewLabel,
                    viewIntent);
            }

        } else if (newMessages > 1 && pendingNotifyMsgs != null && pendingNotifyMsgs.length > 0) {
            MessageMetaData message = pendingNotifyMsgs[0];
        }

        b.setContentText(contentText);
        b.setContentTitle(config != null ? config.username : "");
        b.setSmallIcon(R.drawable.new_msg);

        MessageStyleFactory styleFactory = notifyUi.getMsgNotifyStyleFactory();
        int msgCount = pendingNotifyMsgs != null ? pendingNotifyMsgs.length : 0;

        Debugger.s("MNSF", "getNotifyStyle: " + newMessages + ", " + unopenedMessages + ", " + msgCount);

        NotificationCompat.Style style;
        // A single pending message gets the big-text layout with its full summary. Zero or several
        // use the inbox layout.
        if (msgCount == 1) {
            NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
            style = big;
            Debugger.s("MNSF", "getNotifyBigTextStyle: " + newMessages + ", " + unopenedMessages);

            if (pendingNotifyMsgs != null && pendingNotifyMsgs.length > 0 && pendingNotifyMsgs[0] != null) {
                big.bigText(styleFactory.buildSummary(pendingNotifyMsgs[0]));
            }

            ESChatService styleService = styleFactory.service;
            if (styleService != null) {
                big.setSummaryText(styleService.getConfiguration() != null
                    ? styleFactory.service.getConfiguration().username
                    : null);
            }
        } else {
            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            style = inbox;
            int actualMsgCount = pendingNotifyMsgs != null
                ? pendingNotifyMsgs.length
                : 0;
            // At most 8 summaries are listed as inbox lines. Null entries in that range are
            // skipped, not replaced.
            int shownCount = Math.min(actualMsgCount, 8);

            Debugger.s("MNSF", "getNotifyInboxStyle: " + newMessages + ", " + unopenedMessages + ", " + shownCount + ", " + actualMsgCount);

            if (pendingNotifyMsgs != null) {
                for (int i = 0; i < shownCount; i++) {
                    MessageMetaData msg = pendingNotifyMsgs[i];
                    if (msg != null) {
                        Spannable spannable = styleFactory.buildSummary(msg);
                        inbox.addLine(spannable);
                    }
                }
            }

            // When the list is full, shownCount drops from 8 to 7. So with newMessages 10, the
            // summary reads "<user> +3 <more>".
            if (shownCount >= 8) {
                shownCount--;
            }
            ESChatService styleService = styleFactory.service;
            if (styleService != null) {
                String user = styleService.getConfiguration() != null ? styleFactory.service.getConfiguration().username : null;
                // With no pending messages shownCount is 0, so newMessages 3 gives "<user> +3
                // <more>". When newMessages does not exceed shownCount, only the user name is
                // shown.
                inbox.setSummaryText(
                    newMessages > shownCount
                    ? user + " +" + (newMessages - shownCount) + " " + styleFactory.service.getString(R.string.more)
                    : user);
            }
        }

        b.setStyle(style);
        b.setContentIntent(contentIntent);
        // Priority 2 is PRIORITY_MAX. On Android 8 and later, the channel importance governs
        // instead.
        b.setPriority(2);

        long now = System.currentTimeMillis();
        b.setWhen(now);

        Notification notif = b.build();

        // Sound, vibration and light defaults apply only when there are new messages, so an update
        // with only unopened messages is posted quietly.
        if (newMessages > 0) {
            notif.defaults = Notification.DEFAULT_ALL;
        }

        // Auto-cancel removes the notification when it is tapped. The number set here is the
        // capped unopened count.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        notif.number = badgePos;
        // Same id 2 as the cancel above, so each call replaces the previous notification.
        notificationManager.notify(2, notif);

        notifyUi.lightUpScreen();
    }

    /**
     * Returns the plural label above one, the singular label for exactly one, and an empty string
     * for zero or less.
     */
    public String unreadText(int total) {
        return total > 1
                ? service.getString(R.string.new_msgs)
                : total == 1
                ? service.getString(R.string.new_msg)
                : "";
    }

    @Override
    public void sessionUpdate(int s) {
    }

    @Override
    public void missedCallNotify(CallHistEntry callHistEntry) {
    }

    @Override
    public void softwareInvalid() {
    }

    @Override
    public void startPttCall(int s, CallType callType, String s1, int onlyOne, String s2, boolean b, boolean b1) {
    }

    @Override
    public void updatePttCall(int s, int i, String s1, boolean b, boolean b1) {
    }

    @Override
    public void endPttCall(int s, int i) {
    }

    @Override
    public void statusUpdate(Status status, int state) {
    }

    @Override
    public void pttKeyPressed() {
    }

    @Override
    public void messageNotify(long mid, MessageMetaData[] thread) {
    }

    @Override
    public void initFrontScreen() {
    }

    @Override
    public void notifyEarpieceMode() {
    }

    @Override
    public void notifySpeakerMode() {
    }
}
