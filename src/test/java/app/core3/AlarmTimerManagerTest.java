package app.core3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import app.core.TimerTypes;

import com.milalia.eptt.android.service.AlarmReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The alarm the timer manager sets is delivered to AlarmReceiver, which expires the due timers. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTimerManagerTest {

    @Test
    public void alarmReachesReceiverAndExpiresDueTimer() throws Exception {
        stubs.host.AndroidKeyStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Context app = RuntimeEnvironment.getApplication();
        AlarmTimerManager timers = new AlarmTimerManager(app, AlarmReceiver.class);
        List<TimerTypes.TimerTask2> expired = new ArrayList<>();
        timers.observer = expired::add;
        AlarmReceiver.setUtil(timers);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);

        // a timer that is due, with no executor future: only the alarm path can expire it
        TimerTypes.TimerTask2 due = new TimerTypes.TimerTask2() {
            @Override
            public void expired() {
            }
        };
        long past = timers.now() - 1000;
        synchronized (timers.expiryTimes) {
            timers.expiryTimes.put(past, timers.new TimerEntry(due, past));
        }
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(due), expired);
        timers.stopAllTimers();
        AlarmReceiver.setUtil(null);
    }
}
