/*
 * Thin adapter that sends posting, cancelling and pending checks for AbstractEventBase tasks to
 * the AlarmTimerManager held in the service's debugDirProvider field.
 */
package app.audio3;

import app.core3.AlarmTimerManager;
import com.milalia.eptt.android.service.CoreServiceManager;

public final class ScheduledExecutorWrapper {
    public final AlarmTimerManager scheduler;

    public ScheduledExecutorWrapper(CoreServiceManager coreService) {
        scheduler = coreService.debugDirProvider;
    }

    public final void cancel(AbstractEventBase task) {
        scheduler.cancelTimer(task);
    }

    public final boolean hasPending(AbstractEventBase task) {
        return scheduler.hasTimer(task);
    }

    /**
     * The delay goes to setTimer unchanged, with no unit conversion here.
     */
    public final void postDelayed(AbstractEventBase task, long delay) {
        scheduler.setTimer(task, delay);
    }
}
