package app.widget;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.o_2;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment;
import com.milalia.eptt.android.service.TimerHolder;

import app.audio3.ServiceBinder;

/**
 * Touch listener for the audio path widget. It always returns false, so the view still receives
 * the event.
 */
public final class AudioPathTouchListener implements View.OnTouchListener {
    public final AudioPathWidgetFragment fragment;

    public AudioPathTouchListener(AudioPathWidgetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int NO_FLAGS = AudioPathWidgetFragment.NO_FLAGS;
        AudioPathWidgetFragment fragment = this.fragment;
        // On ACTION_UP, notify the swipe callback and schedule its timer for 1000 ms
        if ((motionEvent != null && motionEvent.getAction() == 1)) {
            o_2.g_2 callback = fragment.swipeCallback;
            callback.j();
            ESChatServiceConnection connection = ESChatServiceConnection.INSTANCE;
            // The timer is scheduled only when the connection is bound and both binder and timers
            // exist. Otherwise only j() runs.
            if (ESChatServiceConnection.bound) {
                ServiceBinder binder = ESChatServiceConnection.coreManager;
                if (binder != null) {
                    TimerHolder timers = binder.service.timers;
                    if (timers != null) {
                        timers.scheduler.schedule(callback.f, 1000L);
                    }
                }
            }
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }
}
