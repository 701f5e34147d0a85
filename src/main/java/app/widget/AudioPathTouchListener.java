package app.widget;

import android.view.MotionEvent;
import android.view.View;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment;
import com.milalia.eptt.android.service.CoreServiceManager;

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
        // On ACTION_UP, cancel the swipe callback's timer and schedule it again for 1000 ms
        if ((motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP)) {
            fragment.removeSwipeExpiryListener();
            ESChatServiceConnection connection = ESChatServiceConnection.INSTANCE;
            // The timer is scheduled only when the connection is bound and both binder and timers
            // exist. Otherwise only the cancel runs.
            if (ESChatServiceConnection.bound) {
                ServiceBinder binder = ESChatServiceConnection.coreManager;
                if (binder != null) {
                    CoreServiceManager core = binder.service.coreManager;
                    if (core != null && core.timerScheduler != null) {
                        core.timerScheduler.postDelayed(fragment.getSwipeExpiryListener(), 1000L);
                    }
                }
            }
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }
}
