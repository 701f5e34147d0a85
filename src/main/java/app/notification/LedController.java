/*
 * Drives the notification light from session-state changes by setting lights on the service's
 * foreground notification builder and reposting it. setSessionState first cancels any timer left
 * from the previous state. It then picks an LedColors pattern from the new state, the previous
 * state and whether calls are active, and hands it to notifyLed. It records the state last, so the
 * next call can compare against it. The SIGNING_OUT pattern is followed a second later by
 * OffExpiryTask, which runs on the core timer and is tracked in pendingTasks so a later state
 * change can cancel it.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;

import app.audio3.AbstractEventBase;
import app.audio3.ScheduledExecutorWrapper;
import app.compat.NotificationStatus;

public final class LedController {

    public ESChatService service;
    public NotificationStatus notificationStatus;
    public Notification.Builder notificationBuilder;
    public NotificationCompat.Builder compatNotificationBuilder;
    public LedColors colors;

    public ScheduledExecutorWrapper scheduler;
    /**
     * Holds the timer tasks posted for the current state, as a raw list of AbstractEventBase that
     * every state change clears.
     */
    public ArrayList pendingTasks;

    /**
     * Notification id used when neither builder is set. It is fixed at construction from the
     * platform tunables and is otherwise -1.
     */
    public final int talkpodLedId =
            PlatformTunablesHelper.tunables() instanceof Talkpod
                    ? 19790529
                    : -1;

    /**
     * Previous session state, -1 until the first setSessionState call. Several cases compare
     * against it before it is overwritten.
     */
    public int currentState = -1;

    public OffExpiryTask offExpiryTask;
    public NetworkOfflineExpiryTask networkOfflineExpiryTask;

    public LedController(ESChatService service, LedColors colors, Notification.Builder notificationBuilder) {
        offExpiryTask = new OffExpiryTask();
        // Both constructors clear both builders and run init, which needs service set first, and
        // only then store the one builder given. So at most one builder is non-null, and notifyLed
        // uses whichever one that is.
        this.notificationBuilder = null;
        this.compatNotificationBuilder = null;
        networkOfflineExpiryTask = new NetworkOfflineExpiryTask();
        this.service = service;
        this.colors = colors;
        init(service);
        this.notificationBuilder = notificationBuilder;
    }

    /**
     * With no scheduler nothing is cancelled, but the list is still cleared. pendingTasks must
     * already exist, which init ensures in both constructors.
     */
    public synchronized void cancelScheduledTasks() {
        if (scheduler != null) {
            for (Object pendingTask : pendingTasks) {
                scheduler.cancel((AbstractEventBase) pendingTask);
            }

        }
        pendingTasks.clear();
    }

    /**
     * Names only pure green, red and blue; anything else is shown as hex. For example, 0xffffff00
     * gives "0xffffff00" and 0 gives "0x0".
     */
    public String colorName(int ledArgb) {
        if (ledArgb == 0xff00ff00)
            return "Green";
        if (ledArgb == 0xffff0000)
            return "Red";
        return ledArgb == 0xff0000ff
                ? "Blue"
                : "0x" + Integer.toHexString(ledArgb);
    }

    public void init(ESChatService service) {
        notificationStatus = new NotificationStatus(service);
        // The scheduler is null when the service has no core manager yet, and then no delayed task
        // can run.
        scheduler = service.coreManager != null
                ? service.coreManager.timerScheduler
                : null;
        pendingTasks = new ArrayList();
        // The "led" channel is low importance and shows no badge. createChannel keeps an existing
        // channel as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannel(service,
                "led",
                "LED",
                "PTT Session state LEDs",
                NotificationManager.IMPORTANCE_LOW,
                false);
        }
    }

    /**
     * ledValues holds the ARGB colour, the on milliseconds and the off milliseconds, in that
     * order, and needs at least three entries. A null array is ignored. The framework builder is
     * tried before the compat builder.
     */
    public void notifyLed(int ledValues[], String name) {
        if (ledValues == null) {
            return;
        }
        if (notificationBuilder != null) {

            Debugger.i("LED",
                "attachLed=" + name +
                    ", " + Integer.toHexString(ledValues[0]) +
                    ", " + ledValues[1] +
                    ", " + ledValues[2]);

            try {
                notificationBuilder.setLights(
                    ledValues[0],
                    ledValues[1],
                    ledValues[2]);
            } catch (NullPointerException e) {
                Debugger.e("LED", "Unable to attach LED");
                e.printStackTrace();
            }

            // Reposting happens even when setLights failed, so the notification is refreshed with
            // whatever lights it last carried.
            service.updateServiceNotification(notificationBuilder.build());
        } else if (compatNotificationBuilder != null){
            Debugger.i("LED",
                    "attachLedCompat=" + name +
                        ", " + Integer.toHexString(ledValues[0]) +
                        ", " + ledValues[1] +
                        ", " + ledValues[2]);

            try {
                compatNotificationBuilder.setLights(ledValues[0], ledValues[1], ledValues[2]);
            } catch (NullPointerException e) {
                Debugger.e("LED", "Unable to attach LED");
                e.printStackTrace();
            }
            service.updateServiceNotification(compatNotificationBuilder.build());
        } else {
            int ledArgb = ledValues[0];
            int onMs = ledValues[1];
            int offMs = ledValues[2];

            if (!name.isEmpty()) {
                Debugger.i(
                    "LED",
                        "notifyLed: " +
                         colorName(ledArgb) +
                        " on: " + onMs +
                        " off: " + offMs +
                        " reason: " + name);
            }

            // With no builder, the light is cleared by cancelling the notification posted under
            // talkpodLedId with a null tag.
            notificationStatus.notificationManager.cancel(null, talkpodLedId);
            throw null;
        }
    }

    /**
     * Example: STOPPED followed by PROVISIONING shows missedCallLed, while PROVISIONING from any
     * other state leaves the light unchanged.
     */
    public synchronized void setSessionState(int state) {

        // Cancelling first keeps an outstanding SIGNING_OUT off timer from overwriting the pattern
        // chosen below.
        cancelScheduledTasks();

        CoreServiceManager core = service.coreManager;
        ESChatCallManager cm = core != null ? core.callManager : null;
        switch (state) {
            default:
                // Most states just redisplay the existing icon
                if (notificationBuilder != null) {
                    // The builder still carries the lights last set, so this only reposts the
                    // current pattern.
                    service.updateServiceNotification(notificationBuilder.build());
                } else if (compatNotificationBuilder != null) {
                    service.updateServiceNotification(compatNotificationBuilder.build());
                }
                break;
            // UNREGISTERED shows the offline colour like STOPPED unless calls are active.
            case SessionState.UNREGISTERED:
                // With calls active, UNREGISTERED changes nothing but is still recorded as
                // currentState, which makes a following state 11 or 13 skip the offline pattern.
                if (cm != null && cm.hasActiveCalls()) {
                    break;
                }
                // falls through
            case SessionState.STOPPED:
                notifyLed(
                        colors.offlineLed,
                        "Session state stopped");
                break;
            // The provisioning colour is shown only when coming from STOPPED.
            case SessionState.PROVISIONING:
                if (currentState == SessionState.STOPPED) {
                    notifyLed(
                        colors.missedCallLed,
                        "Session state provision");
                    break;
                }
                break;
            case 7:
            case 8:
            case 9:
                if (cm == null || !cm.hasActiveCalls()) {
                    notifyLed(
                            colors.pttLed,
                            "Session state config or list update");
                }
                break;
            case SessionState.REGISTERING:
                if (cm == null || !cm.hasActiveCalls()) {
                    notifyLed(
                            colors.registeredLed,
                            "Session state registering");
                }
                break;
            case SessionState.REGISTERED:
                if (cm == null || !cm.hasActiveCalls()) {
                    notifyLed(
                            colors.deregisteringLed,
                            "SessionIdle");
                }
                break;
            case SessionState.SIGNING_OUT:
                notifyLed(
                    colors.errorLed,
                    "Session state deregistering");
                // turn off after 1 second
                if (scheduler != null) {
                    scheduler.postDelayed(offExpiryTask, 1000L);
                }
                // The task is tracked even without a scheduler, so the next state change clears it
                // from the list.
                pendingTasks.add(offExpiryTask);
                break;
            case 11:
            case 13:
                if (cm == null || !cm.hasActiveCalls()) {
                    // Not repeated after UNREGISTERED, which already chose the offline colour
                    // unless calls were active.
                    if (currentState != SessionState.UNREGISTERED) {
                        notifyLed(
                            colors.offlineLed,
                            "Session state = NetworkOffline");
                    }
                }
                break;
        }
        // Recorded last, so every case above sees the state being left rather than the one being
        // entered.
        currentState = state;
    }

    /**
     * Once the SIGNING_OUT delay ends, switches the light to colors.currentLed, which LedColors
     * initialises to the same array as offLed.
     */
    public final class OffExpiryTask extends AbstractEventBase {
        @Override
        public void expired() {
            notifyLed(
                    colors.currentLed,
                    "Off");
        }
    }

    /**
     * On expiry with no active calls, reapplies the current state through setSessionState, which
     * also cancels other pending tasks. With active calls it leaves the light alone.
     */
    public final class NetworkOfflineExpiryTask extends AbstractEventBase {
        @Override
        public void expired() {
            CoreServiceManager c = service.coreManager;
            ESChatCallManager cm = c != null? c.callManager : null;
            if ((cm == null) || !cm.hasActiveCalls())
                setSessionState(currentState);
        }
    }

    /**
     * Same sequence as the other constructor, but it stores the compat builder, so notifyLed takes
     * its second branch.
     */
    public LedController(ESChatService service, LedColors colors, NotificationCompat.Builder compatNotificationBuilder) {
        offExpiryTask = new OffExpiryTask();
        this.notificationBuilder = null;
        this.compatNotificationBuilder = null;
        networkOfflineExpiryTask = new NetworkOfflineExpiryTask();
        this.service = service;
        this.colors = colors;
        init(service);
        this.compatNotificationBuilder = compatNotificationBuilder;
    }
}
