/*
 * Sends PTT call and message notices to an external display through a device PTT manager that is
 * loaded by class name and called only through reflection. The constructor resolves the class and
 * builds one manager instance. The show, wake and cancel helpers then look up a named method on
 * that class and invoke it on the instance. Two notice types are used: 1 for the PTT call, which
 * updatePttCall rewrites on each floor change, and 2 for new messages, which notifyNewMessage
 * removes after 10 seconds. The fields inCall, emergency and emergencyInitiator are shared state.
 * While inCall is set, shouldWakeUpDisplay decides whether anything reaches the display at all.
 */
package app.notification;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FloorState;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@TargetApi(26)
public final class ExtDisplayNotifier implements NotificationSink {

    /**
     * Supplies strings and the configuration. shouldWakeUpDisplay copes with a null service, but
     * the notify methods read strings from it directly.
     */
    public ESChatService service;

    public Class pttManagerClass = null;
    public Constructor<?> pttManagerConstructor = null;
    public Object pttManager = null;
    /**
     * Title shown whenever no speaker name applies: when the floor is granted, when it is idle, or
     * when it is taken with no name.
     */
    public String callTitle;
    /**
     * Set to true by updatePttCall. While true, messages are dropped, show and wake calls pass
     * only if shouldWakeUpDisplay approves, and EndCallCancelTask leaves type 1 in place.
     */
    public boolean inCall = false;
    /**
     * Copied from every updatePttCall, together with emergencyInitiator. Together they pick the
     * sound profile that shouldWakeUpDisplay reads.
     */
    public boolean emergency = false;
    public boolean emergencyInitiator = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * delayed message cancel runs on that thread.
     */
    public Handler handler = new Handler();

    public ExtDisplayNotifier(ESChatService service) {
        this.service = service;
        // The device PTT manager is only reachable by reflection
        try {
            pttManagerClass = Class.forName("com.sonim.pttapi.PTTManager");
            pttManagerConstructor = pttManagerClass.getConstructor(new Class[]{Context.class});
            // The service is passed as the Context argument of the manager's constructor. When any
            // step here fails, the stack trace is printed and the fields not yet set stay null.
            pttManager = pttManagerConstructor.newInstance(new Object[]{service});
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type selects the display slot: this class uses 1 for the call and 2 for messages. data
     * carries the title and other string keys.
     */
    public final void showNotification(int type, Bundle data) {
        // Outside a call the notice is always attempted. Inside a call it goes out only when the
        // wake-up policy allows it.
        if(inCall && !shouldWakeUpDisplay()) {
            return;
        }
        try {
            // The method is looked up again on every call. getDeclaredMethod only sees methods
            // declared on the loaded class itself, and setAccessible lets a non-public one be
            // invoked.
            Method showExtDispMessage = pttManagerClass.getDeclaredMethod("showExtDispMessage", Integer.TYPE, Bundle.class);
            showExtDispMessage.setAccessible(true);
            showExtDispMessage.invoke(pttManager, type, data);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            ex.printStackTrace();
        }
    }

    public final void wakeUpDisplay(final boolean wakeUp) {
        if(inCall && !shouldWakeUpDisplay()) {
            return;
        }
        try {
            Debugger.i("SFS", "doWakeUpDisplay on=" + wakeUp);
            Method keepExtDisplayOn = pttManagerClass.getDeclaredMethod("keepExtDisplayOn", Boolean.TYPE);
            keepExtDisplayOn.setAccessible(true);
            keepExtDisplayOn.invoke(pttManager, wakeUp);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static, with the notifier passed in, so EndCallCancelTask and the delayed message runnable
     * can call it. It is not gated by inCall, so removal works in the middle of a call.
     */
    public static void cancelNotification(final ExtDisplayNotifier notifier, final int type) {
        try {
            Debugger.i("SFS", "cancelNotification id=" + type);
            Method removeExtDispMessage = notifier.pttManagerClass.getDeclaredMethod("removeExtDispMessage", Integer.TYPE);
            removeExtDispMessage.setAccessible(true);
            removeExtDispMessage.invoke(notifier.pttManager, type);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void notifyNewMessage(CharSequence msg) {
        Debugger.i("SFS", "New message: incall=" + inCall + ", msg=" + msg);
        // Messages that arrive during a call are dropped, not queued.
        if(!inCall) {
            Bundle data = new Bundle();
            data.putString("title", service.getString(R.string.app_name));
            data.putString("sender", msg.toString());
            // The keep-on request wraps only the show call. It is cleared again right after the
            // notice is posted.
            wakeUpDisplay(true);
            showNotification(2, data);
            wakeUpDisplay(false);
            // Each message schedules its own removal of slot 2 after 10000 ms, on the handler's
            // thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Debugger.i("SFS", "Cancel new message notification");
                    cancelNotification(ExtDisplayNotifier.this, 2);
                }
            }, 10000L);
        }
    }

    /**
     * In an emergency, the initiator or receiver profile's wakeLock.use decides, and a missing
     * config or profile gives false. Otherwise both the headset profile's wakeLock.use and
     * foregroundAppOnIncomingCall.use must be set. For example, with no emergency, headset wake
     * lock on and foreground-on-call off, the result is false.
     */
    public final boolean shouldWakeUpDisplay() {
        Configuration cfg = (service != null) ? service.getConfiguration() : null;
        Configuration.SoundProfile profile;
        boolean shouldWakeUp;
        if(emergency) {
            if(cfg != null) {
                profile = emergencyInitiator ? cfg.emergencyInitiatorSoundProfile : cfg.emergencyReceiverSoundProfile;
            } else {
                profile = null;
            }
            shouldWakeUp =  (profile != null) ? profile.wakeLock.use : false;
        } else {
            if(cfg != null &&
                    cfg.headsetSoundProfile.wakeLock.use && cfg.foregroundAppOnIncomingCall.use) {
                shouldWakeUp = true;
            } else {
                shouldWakeUp = false;
            }
        }

        Debugger.i("SFS", "shouldWakeUpDisplay: " + shouldWakeUp);
        return shouldWakeUp;
    }

    @Override
    public void updatePttCall(int callState, String speakerName, boolean emergency, boolean emergencyInitiator) {
        Debugger.i("SFS", "Update PTT call");
        // The flags are stored before any display call because showNotification and wakeUpDisplay
        // go through shouldWakeUpDisplay, which reads them.
        inCall = true;
        this.emergency = emergency;
        this.emergencyInitiator = emergencyInitiator;

        Bundle data = new Bundle();
        // A taken floor with a speaker name shows that name as talking, and without one shows
        // callTitle as receiving. A granted floor shows transmitting, and any other shows idle.
        switch(callState) {
            case FloorState.TAKEN:
                if(speakerName != null) {
                    data.putString("title", speakerName);
                    data.putString("type", service.getString(com.syscom.eptt.android.R.string.talking));
                } else {
                    data.putString("title", callTitle);
                    data.putString("type", service.getString(com.syscom.eptt.android.R.string.receiving));
                }
                break;
            case FloorState.GRANTED:
                data.putString("title", callTitle);
                data.putString("type", service.getString(com.syscom.eptt.android.R.string.transmitting));
                break;
            default:
                data.putString("title", callTitle);
                data.putString("type", service.getString(com.syscom.eptt.android.R.string.call_idle));
                break;
        }
        // With inCall now true, both calls pass only when the policy allows waking. For example,
        // an emergency receiver whose profile has wakeLock.use false sends nothing to the manager,
        // and wakeUpDisplay(false) returns early too.
        showNotification(1, data);
        wakeUpDisplay(shouldWakeUpDisplay());
    }
}
