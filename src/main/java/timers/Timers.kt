package timers

import app.audio3.AbstractEventBase
import com.milalia.eptt.android.ESChatServiceConnection

/** Whether the task is waiting on the core service's timer; false while the service is unbound. */
fun isTimerRunning(task: AbstractEventBase): Boolean =
    ESChatServiceConnection.bound &&
        ESChatServiceConnection.coreManager?.service?.coreManager?.timerScheduler?.hasPending(task) == true
