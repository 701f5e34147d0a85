package app.core3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.milalia.eptt.android.service.RunningCore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import registration.RegistrationProcess;

/**
 * Job 4: the registered core's re-register timer expires through the alarm its AlarmTimerManager
 * set: the broadcast reaches the manifest's AlarmReceiver, and the core registers again (the
 * server's ack sets the timer anew). The manager's clock is the host's, which the test moves on
 * as a sleeping device's is; its executor keeps real time, so only the alarm can expire the timer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.core3.AlarmTimerManager")
public class AlarmTimerManagerTest {

    @Test
    public void reRegisterTimerFiresThroughTheAlarm() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        try (RunningCore rc = new RunningCore()) {
            AlarmTimerManager timers = rc.core.debugDirProvider;
            RegistrationProcess rp = rc.core.coreSession.registrationProcessor;
            long due = timers.findEntry(rp.reRegTimer).expiresAt;
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            // held (re-entrantly on this thread) until the receiver has run: the core's own
            // setTimer calls, which also expire overdue timers, wait
            synchronized (timers.expiryTimes) {
                ShadowSystemClock.advanceBy(Duration.ofMinutes(28));
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
                assertNotNull(alarm);
                alarm.operation.send();
                ShadowLooper.idleMainLooper();
                assertNull(timers.findEntry(rp.reRegTimer));
            }
            RunningCore.await(() -> {
                AlarmTimerManager.TimerEntry e = timers.findEntry(rp.reRegTimer);
                return e != null && e.expiresAt > due;
            });
        }
    }
}
