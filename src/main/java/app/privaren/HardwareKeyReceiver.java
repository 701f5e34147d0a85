/*
 * Abstract broadcast receiver whose subclasses supply the IntentFilter to register with; it holds
 * one KeyListener, null until setListener is called.
 */
package app.privaren;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class HardwareKeyReceiver extends BroadcastReceiver {
    public interface KeyListener {
        void onHold();

        void onPress();

        void onRelease();
    }

    public KeyListener listener = null;

    public abstract IntentFilter getIntentFilter();

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }
}
