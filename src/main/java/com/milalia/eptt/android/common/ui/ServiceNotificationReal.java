/*
 * Routes call, floor, status, message, missed-call and software-update events from the service to
 * Android notifications and, depending on the platform tunables, to an external front screen
 * driven through reflection, an LED controller and toasts. setCoreService must run first: it
 * stores the service and builds the intent and style factories, the single status notification
 * builder, the message notifier and the optional LED controller and toaster. Most methods log and
 * return when the service is still null, and the front-screen and LED paths run only when those
 * helpers were created. statusUpdate reuses one status builder each time and hands the built
 * notification to the service.
 */
package com.milalia.eptt.android.common.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.BluebirdRP350;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod4G;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN58;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN59;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.FloorState;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageReceiver;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.lists.ListHelper;
import com.syscom.eptt.android.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.audio3.ScheduledExecutorWrapper;

import app.notification.CallIntentFactory;
import app.notification.NotificationSink;
import app.notification.LedController;
import app.notification.LedColors;
import app.notification.MessageStyleFactory;
import app.notification.ExtDisplayNotifier;
import app.notification.EndCallCancelTask;
import app.notification.ContextResources;
import app.notification.MessageNotifier;

import app.dynamite.ContactNameFormatter;

public class ServiceNotificationReal implements ESChatServiceNotification {
    /**
     * Prefix that softwareInvalid joins with the package name to open the app's store page.
     */
    public static final String ANDROID_MARKET_URL_BASE = "market://details?id=";
    public static String TAG = "SNR";
    /**
     * Timeout passed to WakeLock.acquire in lightUpScreen, so the lock releases itself after 10
     * seconds without an explicit release.
     */
    public static final int NOTIFY_WAKE_LOCK_DURATION = 10000;  // [ms] A non-expiring wake lock is evil

    /**
     * Set by setCoreService; while it is null, most methods log a warning and return.
     */
    public ESChatService service;
    /**
     * Holds the MessageNotifier created in setCoreService; both messageNotify overloads delegate
     * to it.
     */
    public ESChatServiceNotification notification;
    /** Messaging styles for notifications */
    private MessageStyleFactory msgNotifyStyleFactory;
    /** Intent factory for "top-level" actions */
    private CallIntentFactory intentFactory;
    /**
     * Set only by initSonimFrontScreen on a SonimXP3 whose reflection handles all resolved; every
     * use casts it to ExtDisplayNotifier.
     */
    private NotificationSink sonimFrontScreen;
    /**
     * Created only on BluebirdRP350, so the speaker and earpiece toasts appear only there.
     */
    private ContextResources speakerModeToaster;
    /**
     * Created only on headless platforms or TalkpodN58/N59; every LED call checks it for null.
     */
    private LedController led;
    /**
     * setCoreService creates exactly one of these two builders: the platform builder on Talkpod4G,
     * this compat builder otherwise.
     */
    private NotificationCompat.Builder statusNotificationBuilderCompat;
    private Notification.Builder statusNotificationBuilder;

    /**
     * These three hold the icon, message and duty mode from the last statusUpdate; they stay -1
     * until its first call and are logged as old->new.
     */
    public int notificationIcon = -1;
    public int notificationMessage = -1;
    public int notificationDutyMode = -1;
    public boolean isInCall;

    /**
     * Shows a call-ended card on the front screen, removes it after 5 seconds, then puts the LED
     * back to its session state.
     */
    @Override
    public void endPttCall(int index, int reason) {
        if (sonimFrontScreen != null) {
            ExtDisplayNotifier frontScreen = (ExtDisplayNotifier) sonimFrontScreen;
            Debugger.i("SFS", "End PTT call reason=" + reason);
            Bundle bundle = new Bundle();
            // callTitle is set by startPttCall; without a started call the alert string stands in
            // as the title.
            if (frontScreen.callTitle == null) {
                frontScreen.callTitle = frontScreen.service.getResources().getString(R.string.alert);
            }
            bundle.putString("title", frontScreen.callTitle);
            int type;
            // Reason codes are grouped onto a first message line, and any unlisted code gets
            // call_ended. For example, reason 6 gives busy_line1 here and busy_line2 below, while
            // reason 2 gives only call_ended.
            switch (reason) {
                case 6:
                case 11:
                    type = R.string.busy_line1;
                    break;
                case 10:
                case 14:
                    type = R.string.dnd_silent_short;
                    break;
                case 0:
                case 12:
                case 13:
                case 17:
                    type = R.string.call_dropped;
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 20:
                case 22:
                    type = R.string.contacts_unavailable_line1;
                    break;
                case 23:
                    type = R.string.cerListenOnly;
                    break;
                default:
                    type = R.string.call_ended;
                    break;
            }
            bundle.putString("type", frontScreen.service.getString(type));
            int talker;
            // Only the busy and unavailable groups, plus reason 23, get a second line; every other
            // reason leaves talker at -1, so no "talker" key is added to the bundle.
            switch (reason) {
                case 6:
                case 11:
                    talker = R.string.busy_line2;
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 20:
                case 22:
                case 23:
                    talker = R.string.contacts_unavailable_line2;
                    break;
                default:
                    talker = -1;
                    break;
            }
            if (talker > -1) {
                bundle.putString("talker", frontScreen.service.getString(talker));
            }
            frontScreen.inCall = false;
            frontScreen.showNotification(1, bundle);
            frontScreen.wakeUpDisplay(false);
            // The cancel task runs on the front screen's own handler 5000 ms after the card is
            // shown.
            frontScreen.handler.postDelayed(new EndCallCancelTask(frontScreen), 5000L);
        }
        if (led != null) {
            // Re-applies the stored session state, replacing the floor pattern that updatePttCall
            // set during the call.
            led.setSessionState(led.currentState);
        }
    }

    /**
     * Returns "" when there is no service or the floor state is not IDLE, GRANTED or TAKEN.
     * TAKEN with a talker gives "<talker> <talking>".
     */
    public String getPttCallStatusTitle(int index, int floorStatus, String talker) {
        String title = "";
        if (service == null) {
            Debugger.w(TAG, "Skip getPttCallStatusTitle index=" + index
                + ", floorState=" + floorStatus + ", talker=" + talker);
            return title;
        }
        // A floor state other than IDLE, GRANTED or TAKEN falls through and returns the empty
        // title. getText returns a CharSequence, so String.valueOf turns it into a String.
        switch (floorStatus) {
            case FloorState.IDLE:
                title = String.valueOf(service.getText(R.string.call_idle));
                break;
            case FloorState.GRANTED:
                title = String.valueOf(service.getText(R.string.transmitting));
                break;
            case FloorState.TAKEN:
                if (talker != null) {
                    title = talker + " " + this.service.getText(R.string.talking);
                } else {
                    title = String.valueOf(service.getText(R.string.receiving));
                }
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    public void initFrontScreen() {
        // Delegates to initSonimFrontScreen, which decides whether a front screen is used at all.
        initSonimFrontScreen();
    }

    public void initSonimFrontScreen() {
        // check for Sonim Front Screen present
        try {
            // Any exception is logged instead of propagated, so a failed setup leaves the other
            // methods running without a front screen.
            PlatformTunables tunables = PlatformTunablesHelper.tunables();
            if (tunables instanceof SonimXP3) {
                ExtDisplayNotifier frontScreen = new ExtDisplayNotifier(service);
                sonimFrontScreen = frontScreen;
                // ExtDisplayNotifier resolves the hidden PTT manager through reflection; if its
                // class, constructor or instance is missing, the field is cleared so every later
                // front-screen branch is skipped.
                if (!(frontScreen.pttManagerClass != null && frontScreen.pttManagerConstructor != null
                        && frontScreen.pttManager != null)) {
                    // did not work
                    sonimFrontScreen = null;
                }
            }
        } catch (Exception e) {
            Debugger.w(TAG, "Failed Sonim Front Screen: ", e);
        }
        Debugger.i(TAG, "Use Sonim Front Screen: " + sonimFrontScreen);
    }

    public void lightUpScreen() {
        if (service == null) {
            Debugger.w(TAG, "Skip lightUpScreen");
            return;
        }
        PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        // With no PowerManager the screen is treated as on, so no lock is taken.
        boolean interactive = (power==null) || power.isScreenOn();
        Debugger.i(TAG, "lightUpScreen: " + interactive);
        if (power!=null && !interactive) {
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
            // keeps it on briefly after the timed lock expires.
            int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
            PowerManager.WakeLock lock = power.newWakeLock(flags, ":EpttNotificationLock");
            //noinspection MissingPermission
            lock.acquire(NOTIFY_WAKE_LOCK_DURATION);
        }
    }

    @Override
    public void messageNotify(int newMessageCount, int unopenedMessages, MessageMetaData[] newMessages) {
        if (service == null) {
            Debugger.w(TAG, "Skip messageNotify newMessageCount=" + newMessageCount + ", unopenedMessages=" + unopenedMessages);
            return;
        }
        // The regular notification is handled first; the front screen only gets a short count
        // text. New messages take precedence over unopened ones, and when both counts are 0
        // nothing is shown. For example, 3 new gives "3  " plus new_msgs (two spaces), and 0 new
        // with 1 unopened gives "1 " plus new_msg.
        notification.messageNotify(newMessageCount, unopenedMessages, newMessages);
        if (sonimFrontScreen != null) {
            String mesg;
            if (newMessageCount > 0) {
                mesg = newMessageCount + "  " + service.getString((newMessageCount > 1)? R.string.new_msgs : R.string.new_msg);
                ((ExtDisplayNotifier) sonimFrontScreen).notifyNewMessage(mesg);
            }
            else if (unopenedMessages > 0) {
                mesg = unopenedMessages + " " + service.getString((unopenedMessages > 1)? R.string.new_msgs : R.string.new_msg);
                ((ExtDisplayNotifier) sonimFrontScreen).notifyNewMessage(mesg);
            }
        }
    }

    @Override
    public void missedCallNotify(final CallHistEntry e) {
        // The notification manager is looked up only when a service exists, so one null check
        // covers both.
        final NotificationManager notificationManager = (service != null)
                ? (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE) : null;
        if (service == null || notificationManager == null) {
            Debugger.w(TAG, "Skip missedCallNotify");
            return;
        }
        Configuration configuration = service.getConfiguration();
        Debugger.i(TAG, "missedCallNotify mo=" + e.mobileOriginated
            + ", missed=" + e.missed
            + ", hasOriginator=" + ((e.originator == null)? "No" :"Yes"));
        // Only incoming, missed calls with a known originator produce a notification; everything
        // else only logs.
        if (!e.mobileOriginated && e.missed && e.originator != null) {
            // The parsed name is used only for call types other than 0 and 1.
            final ListHelper.EntryInfo info = ListHelper.parseName(e.originator.username, 0);
            Debugger.s(TAG, "missedCallNotify, from: " + e.originator.username);

            String msgTitle = service.getString(R.string.missed) + " " + service.getString(R.string.app_name) + " " + service.getString(R.string.call);
            String msgText = service.getString(R.string.missed_call_from) + " ";
            int callType = e.callType;
            // Call type 1 uses the group name, and a null one throws NullPointerException with
            // message "e.groupName"; call type 0 formats the originator's username and first and
            // last names.
            if (callType == 0 || callType == 1) {
                if (callType == 1) {
                    String groupName = e.groupName;
                    Objects.requireNonNull(groupName, "e.groupName");
                    msgText += groupName;
                } else if (e.originator != null) {
                    msgText += ContactNameFormatter.displayNames.format(e.originator.username, e.originator.firstName, e.originator.lastName);
                } else {
                    List<CallHistEntry.Participant> participants = e.participants;
                    if (participants != null && participants.get(0) != null) {
                        msgText += ContactNameFormatter.displayNames.format(e.participants.get(0).username, e.participants.get(0).firstName, e.participants.get(0).lastName);
                    } else {
                        msgText += "";
                    }
                }
            } else {
                // For other call types, the text uses the name parsed from the originator's
                // username.
                msgText += info.name;
            }
            NotificationCompat.Builder missedCallBuilder = new NotificationCompat.Builder(service, "channel.calls");

            // Tapping the notification opens the main activity with the RECENTS extra set to true.
            final Intent missedCallIntent = new Intent(service, ContactNameFormatter.getMainActivityClass(service));
            missedCallIntent.putExtra("com.milalia.eptt.android.intent.extra.RECENTS", true);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so only
            // the latest missed call's intent stays valid, and FLAG_ONE_SHOT lets it fire once.
            PendingIntent misssCallPendingIntent = PendingIntent.getActivity(service,
                    0,
                    missedCallIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // FK_MESSAGING gates the message action; without a configuration there is no message
            // action.
            final boolean msgEnabled = configuration != null && configuration.featureKeys[FeatureKey.FK_MESSAGING];

            missedCallBuilder.setCategory(Notification.CATEGORY_CALL);
            missedCallBuilder.setVisibility(1);

            // When there is no configuration, the local user becomes null/-1, so the isSameUser
            // check below compares against no user.
            String originator = (configuration != null)? configuration.username: null;
            int originatorId  = (configuration != null)? configuration.userId: -1;
            // The call-back and message actions are added only when the originator is not the
            // local user, so a missed call from oneself gets no actions.
            if (e.originator != null && !ListHelper.isSameUser(e.originator, originatorId, originator)) {
                MessageReceiver[] receiver = new MessageReceiver[] {
                        new MessageReceiver(e.originator.userId, e.originator.username)
                };
                // The PTT action asks the intent factory for a start-call pending intent addressed
                // to the single receiver.
                missedCallBuilder.addAction(
                    R.drawable.notification_action_contact,
                    service.getString(R.string.ptt),
                    intentFactory.startCallPendingIntent(receiver, null, 5, 201)
                );
                if (msgEnabled) {
                    String actionTitle = service.getString(R.string.message);
                    // The message action opens the main activity with the SEND_MSG action and the
                    // receiver wrapped in an ArrayList extra, under request code 200.
                    Intent sendMsgIntent = new Intent(intentFactory.service, ContactNameFormatter.getMainActivityClass(intentFactory.service));
                    sendMsgIntent.setAction("com.milalia.eptt.android.intent.action.SEND_MSG");
                    sendMsgIntent.putExtra("type", 0);
                    sendMsgIntent.putExtra("contacts", new ArrayList<>(Arrays.asList(receiver)));
                    sendMsgIntent.putExtra("requestCode", 5);
                    missedCallBuilder.addAction(
                        R.drawable.notification_action_msg,
                        actionTitle,
                        PendingIntent.getActivity(intentFactory.service, 200, sendMsgIntent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    );
                }
            }

            missedCallBuilder.setContentTitle(msgTitle);
            missedCallBuilder.setContentText(msgText);
            missedCallBuilder.setSmallIcon(R.drawable.missed_call);
            missedCallBuilder.setPriority(Notification.PRIORITY_MAX);
            missedCallBuilder.setWhen(System.currentTimeMillis());
            missedCallBuilder.setContentIntent(misssCallPendingIntent);
            Notification notification = missedCallBuilder.build();
            // DEFAULT_ALL adds the default sound, vibration and lights, and FLAG_AUTO_CANCEL
            // removes the notification when it is tapped.
            notification.defaults |= Notification.DEFAULT_ALL;
            notification.flags |= Notification.FLAG_AUTO_CANCEL; // auto cancel when selected
            // Because the id is fixed at 5, a newer missed call replaces the previous notification
            // instead of stacking.
            notificationManager.notify(5, notification);
        }
    }

    @Override
    public void notifyEarpieceMode() {
        // Toasts only where a toaster exists; a missing context or resources logs an error and
        // shows nothing.
        if (speakerModeToaster != null) {
            Context context = speakerModeToaster.context;
            if (context != null) {
                Resources resources = speakerModeToaster.resources;
                if (resources != null) {
                    Toast.makeText(context, resources.getString(R.string.earpiece), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Debugger.e("SMN", "null context");
        }
    }

    @Override
    public void notifySpeakerMode() {
        // Same path as notifyEarpieceMode, with the speaker string.
        if (speakerModeToaster != null) {
            Context context = speakerModeToaster.context;
            if (context != null) {
                Resources resources = speakerModeToaster.resources;
                if (resources != null) {
                    Toast.makeText(context, resources.getString(R.string.speaker), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Debugger.e("SMN", "null context");
        }
    }

    @Override
    public void pttKeyPressed() {
        LedController l = led;
        // Only on Talkpod with an LED: posts the network-offline expiry task 6 seconds ahead when
        // a scheduler exists, then shows the PTT pattern.
        if (l != null && PlatformTunablesHelper.tunables() instanceof Talkpod) {
            ScheduledExecutorWrapper scheduler = l.scheduler;
            if (scheduler != null) {
                scheduler.postDelayed(l.networkOfflineExpiryTask, 6000L);
            }
            l.notifyLed(l.colors.pttLed, "Ptt key pressed");
        }
    }

    @Override
    public void sessionUpdate(int sessionState) {
        if (led != null) {
            // Forwards the session state straight to the LED controller.
            led.setSessionState(sessionState);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void setCoreService(final ESChatService service) {
        this.service = service;

        msgNotifyStyleFactory = new MessageStyleFactory(service);
        intentFactory = new CallIntentFactory(service);

        PlatformTunables tunables = PlatformTunablesHelper.tunables();

        // The status builder is created before the LED controller because the LED is given that
        // same builder.
        if (tunables instanceof Talkpod4G) {
            statusNotificationBuilder = new Notification.Builder(service, "channel.status");
        } else {
            statusNotificationBuilderCompat = new NotificationCompat.Builder(service, "channel.status");
        }

        Debugger.i(TAG, "setCoreService: " + android.os.Build.VERSION.SDK_INT);
        // The notifier is given this object and then the service, so it can reach the factories
        // through the getters below.
        notification = new MessageNotifier(this);
        notification.setCoreService(service);

        if (tunables instanceof BluebirdRP350) {
            speakerModeToaster = new ContextResources(service);
        }

        // The LED controller is built only on headless platforms or TalkpodN58/N59, and it
        // receives whichever status builder this platform uses.
        if (tunables.isHeadless || tunables instanceof TalkpodN58 || tunables instanceof TalkpodN59) {
            LedColors ledColors = new LedColors();
            if (tunables instanceof Talkpod4G) {
                led = new LedController(service, ledColors, statusNotificationBuilder);
            } else {
                led = new LedController(service, ledColors, statusNotificationBuilderCompat);
            }
        }
    }

    @Override
    public void softwareInvalid() {
        // Posts notification id 3 that opens the store page for this package; a missing
        // NotificationManager skips it silently.
        if (service == null) {
            Debugger.w(TAG, "Skip softwareInvalid");
            return;
        }
        Debugger.i(TAG, "softwareInvalid, package: " + service.getPackageName());

        final NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // sw_update_notify is a format string that takes the app name as its argument.
            String contentTitle = String.format(service.getString(R.string.sw_update_notify), service.getString(R.string.app_name));

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ANDROID_MARKET_URL_BASE + service.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent,  PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "channel.status");

            builder.setContentTitle(contentTitle);
            builder.setContentText(service.getText(R.string.sofwate_update_notify));
            builder.setSmallIcon(R.drawable.software_update);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            notification.defaults |= Notification.DEFAULT_ALL;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(3, notification);
        }
    }

    @Override
    public void startPttCall(int index, CallType callType, String groupName, int floorStateType, String talker, boolean multiTalk, boolean hasCommander) {
        if (sonimFrontScreen != null) {
            ExtDisplayNotifier frontScreen = (ExtDisplayNotifier) sonimFrontScreen;
            Debugger.i("SFS", "Start PTT call: " + groupName);
            // Group calls show the parsed group name, private calls show private_call, and any
            // other type shows adhoc_call; endPttCall reuses this title.
            frontScreen.callTitle = (callType == CallType.GROUP)
                    ? ListHelper.parseName(groupName, 0).name
                    : frontScreen.service.getResources().getString(
                            (callType == CallType.PRIVATE) ? R.string.private_call : R.string.adhoc_call);
            frontScreen.updatePttCall(floorStateType, talker, multiTalk, hasCommander);
        }
        if (led != null) {
            // Cancels pending LED tasks when a call starts.
            led.cancelScheduledTasks();
        }
    }

    @Override
    public void statusUpdate(Status status, int dutyStatus) {
        if (service == null) {
            Debugger.w(TAG, "Skip statusUpdate status=" + status + ", dutyMode=" + dutyStatus);
            return;
        }

        // The configuration may be null, and then the username prefix is left out of the text.
        Configuration configuration = service.getConfiguration();

        // Accomplish the change of icon and message id
        int icon = R.drawable.status_normal;
        int message = R.string.normal;
        if (status == Status.ERROR) {
            Debugger.i(TAG, "set error status icon");
            icon = R.drawable.status_error;
            message = R.string.offline;
        } else if (status == Status.DND) {
            Debugger.i(TAG, "set dnd status icon");
            icon = R.drawable.status_dnd;
            message = R.string.dnd_short;
        }

        String modeStr = service.getString(message);

        // Duty status 0 appends the off-duty label. For example, username "u1" in DND with duty 0
        // gives "u1 - " plus dnd_short plus " (" plus offduty plus ")".
        if (dutyStatus == 0) {
            modeStr += " (" + service.getString(R.string.offduty) + ")";
        }
        String text = ((configuration != null)? configuration.username + " - ": "") + modeStr;

        Debugger.s(TAG, "NotificationChange: icon " + notificationIcon + "->" + icon + ", message " + notificationMessage + "->" + message
                + ", dutyMode " + notificationDutyMode + "->" + dutyStatus + ", " + text);
        notificationIcon = icon;
        notificationMessage = message;
        notificationDutyMode = dutyStatus;

        PlatformTunables tunables = PlatformTunablesHelper.tunables();

        String contentTitle = this.service.getString(R.string.app_name);
        Intent notificationIntent = new Intent(this.service, ContactNameFormatter.getMainActivityClass(this.service));
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and updates it on each
        // status change.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (tunables instanceof Talkpod4G) {
            statusNotificationBuilder
                    .setSmallIcon(icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);
        } else {
            statusNotificationBuilderCompat.setSmallIcon(icon);
            statusNotificationBuilderCompat.setWhen(System.currentTimeMillis());
            statusNotificationBuilderCompat.setContentIntent(pendingIntent);
        }

        // Up to Marshmallow, the title is the app name and the status is the content text; on
        // later versions the status text itself becomes the title.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            statusNotificationBuilderCompat.setContentTitle(contentTitle);
            statusNotificationBuilderCompat.setContentText(text);
        } else {
            if (tunables instanceof Talkpod4G) {
                statusNotificationBuilder.setContentTitle(text);
            } else {
                statusNotificationBuilderCompat.setContentTitle(text);
            }
        }

        if (led != null) {
            LedController l = led;
            int[] ledPattern = null;
            String name = "";

            CoreServiceManager coreMgr = l.service.coreManager;
            ESChatCallManager callMgr = (coreMgr == null)? null : coreMgr.callManager;
            // The LED shows status only when no call is active, so call and floor patterns are
            // left alone. An ordinal of 1 or one above 2 sets no pattern, and nothing is sent.
            if (callMgr == null || !callMgr.hasActiveCalls()) {
                switch (status.ordinal()) {
                    case 0:
                        name = "Online";
                        ledPattern = l.colors.deregisteringLed;
                        break;
                    case 1:
                        break;
                    case 2:
                        name = "Offline";
                        // Offline shows the stopped pattern while the core still runs, and the off
                        // pattern otherwise.
                        ledPattern = (coreMgr != null && coreMgr.isCoreRunning())
                                ? l.colors.stoppedLed
                                : l.colors.offLed;
                        break;
                    default:
                        break;
                }
                if (ledPattern != null) {
                    l.notifyLed(ledPattern, name);
                }
            }
        }

        // The notification is rebuilt from the shared builder on every status change and handed to
        // the service to show.
        Notification tmp = (tunables instanceof Talkpod4G) ?
                statusNotificationBuilder.getNotification() : statusNotificationBuilderCompat.build();
        service.updateServiceNotification(tmp);

        if (sonimFrontScreen != null) {
            ExtDisplayNotifier frontScreen = (ExtDisplayNotifier) sonimFrontScreen;
            // Maps the status icon to its front-screen variant, falling back to normal.
            int icon2 = R.drawable.sfs_status_normal;
            if (icon == R.drawable.status_dnd) {
                icon2 = R.drawable.sfs_status_dnd;
            } else if (icon == R.drawable.status_error) {
                icon2 = R.drawable.sfs_status_error;
            }
            Debugger.i("SFS", "update status icon: " + icon2);
            Drawable drawable = ContextCompat.getDrawable(frontScreen.service, icon2);
            // A reflection failure only prints the stack trace, so the front-screen icon stays as
            // it was.
            try {
                // the front screen API is hidden, so it is called via reflection
                Method showStatus = frontScreen.pttManagerClass.getDeclaredMethod("showExtDispAppStatus", Drawable.class);
                showStatus.setAccessible(true);
                showStatus.invoke(frontScreen.pttManager, drawable);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void updatePttCall(int deprecated, int newestFloorState, String talker, boolean emergency, boolean hasCommander) {
        // The index argument is only logged; the floor state drives both the front screen and the
        // LED.
        Debugger.i(TAG, "updatePttCall index=" + deprecated + ", fs=" + FloorState.getName(newestFloorState));
        if (sonimFrontScreen != null) {
            ((ExtDisplayNotifier) sonimFrontScreen).updatePttCall(newestFloorState, talker, emergency, hasCommander);
        }
        if (led != null) {
            int floorState = newestFloorState;
            LedController l = led;
            // A taken and a granted floor each have their own pattern. Any other state
            // shows the idle pattern, or the emergency one while an emergency call is active.
            switch (floorState) {
                case FloorState.TAKEN:
                    l.notifyLed(l.colors.registeringLed, "Floor taken");
                    break;
                case FloorState.GRANTED:
                    l.notifyLed(l.colors.idleLed, "Floor granted");
                    break;
                default: {
                    CoreServiceManager coreMgr = l.service.coreManager;
                    ESChatCallManager callMgr = (coreMgr == null) ? null : coreMgr.callManager;
                    if (callMgr != null && callMgr.isEmergencyActive()) {
                        l.notifyLed(l.colors.configLed, "Floor idle in emergency");
                    } else {
                        l.notifyLed(l.colors.provisionLed, "Floor idle");
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void messageNotify(long deprecated, MessageMetaData[] newMessages) {
        // Delegates to the message notifier without touching the front screen.
        this.notification.messageNotify(deprecated, newMessages);
    }

    /**
     * Returns null until setCoreService has created the factory.
     */
    public CallIntentFactory getIntentFactory() {
        return intentFactory;
    }

    /**
     * Returns null until setCoreService has created the factory.
     */
    public MessageStyleFactory getMsgNotifyStyleFactory() {
        return msgNotifyStyleFactory;
    }
}
