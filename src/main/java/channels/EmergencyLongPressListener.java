/*
 * Touch listener for an emergency channel's button that runs a hold-to-cancel timer. On each event
 * it reads the hold time from configuration. It consumes the event only when the channel has an
 * emergency or its call is recording. A press or move starts the use case's emergency timer once,
 * and any other action cancels and clears that timer. isTimerRunning keeps repeated moves from
 * starting a second timer.
 */
package channels;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.CallInfo;

public final class EmergencyLongPressListener implements View.OnTouchListener {

    public final Configuration configuration;
    public final ESChatChannel emergencyChannel;
    public final ChannelListUseCase channelListUseCase;
    public boolean isTimerRunning = false;

    public EmergencyLongPressListener(ESChatChannel emergencyChannel,
                                      Configuration configuration,
                                      ChannelListUseCase channels) {
        this.emergencyChannel = emergencyChannel;
        this.configuration = configuration;
        channelListUseCase = channels;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Debugger.i("ERLPL",
                "EmergencyRxLongPressListener motion = "
                        + (event == null ? null : Integer.valueOf(event.getAction())));

        // Stays 0 when the configuration has no emergencyCall or no holdTimeCancel entry, which
        // still passes the interval >= 0 check below.
        int interval = 0;
        Configuration.EmergencyCall emerg = configuration.emergencyCall;
        if (emerg != null && emerg.holdTimeCancel != null) {
            interval = emerg.holdTimeCancel.use;
        }
        CallInfo call = emergencyChannel.call;
        boolean isRecCall = call != null && call.isRecordingCall();
        Debugger.i("ERLPL",
                (v != null) + " " + (event != null) + " " +
                        isTimerRunning + " " +
                        emergencyChannel.getDisplayName() + " " +
                        interval + " " +
                        emergencyChannel.hasEmergency() + " " +
                        isRecCall);

        // Several cases fall to the else branch: a negative interval, a null view or event, or a
        // channel with neither an emergency nor a recording call. That branch resets the flag and
        // returns false, so the view handles the event itself.
        if (v != null && event != null && interval >= 0 &&
                (emergencyChannel.hasEmergency() || isRecCall)) {

            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                // Example: DOWN starts the timer and sets the flag, the MOVE events that follow
                // find the flag set and do nothing, and UP or CANCEL takes the else branch below.
                if (!isTimerRunning) {
                    channelListUseCase.launchEmergencyButtonTimer(interval, true, emergencyChannel);
                    isTimerRunning = true;
                    Debugger.i("ERLPL",
                            "EmergencyRxLongPressListener START TIMER. Timer is Running = " + isTimerRunning);
                }
            } else {
                ChannelListUseCase.EmergencyRxButtonPressTimerTask task = channelListUseCase.getEmergencyRxTimer();
                if (task != null) {
                    channelListUseCase.cancelTimer(task);
                }
                channelListUseCase.setEmergencyRxTimer(null);
                isTimerRunning = false;
                Debugger.i("ERLPL",
                        "EmergencyRxLongPressListener CANCEL TIMER. Timer is Running = " + isTimerRunning);
            }
            return true;
        } else {
            isTimerRunning = false;
            return false;
        }
    }
}
