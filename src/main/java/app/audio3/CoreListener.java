package app.audio3;

import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.List;

/**
 * Receives core service events. Every callback does nothing by default.
 */
public abstract class CoreListener {

    /** The connected state last reported to onStateChanged. */
    public boolean serverConnected;

    public void onStart() {}

    public void onStateChanged(boolean connected) {}

    public void onErrorDetail(int code, String details) {}

    public void onServiceAttached(CoreBinder binder) {}

    public void onReady() {}

    /**
     * The core held back raising the UI after repeated processing delays; a listener added later
     * gets this once.
     */
    public void ready() {}

    public void onLogin() {}

    public void onLogout() {}

    public void onDisconnected() {}

    public void onTimeout(int type) {}

    public void onStopped() {}

    /**
     * A listener that does not override this declines by returning false.
     */
    public boolean onConfirm(boolean isEmergency) {
        return false;
    }

    /**
     * Defaults to false, so without an override nothing is retried.
     */
    public boolean shouldRetry() { return false; }

    public void onCode(int code) {}

    public void onProgress(int progress) {}

    public void onConfigChanged(Configuration config) {}

    public void onLimit(int limit) {}

    public void onPair(String alias, String group) {}

    public void onRefresh() {}

    public void onListReceived(List list) {}

    /**
     * These hand over the controller or manager object. Overriding them is optional like every
     * other callback.
     */
    public void onListController(ListController controller) {}

    public void onPacket(MessageManager manager) {}

    /** The debug report of an email support request has been handed to the core. */
    public void onEmailSupportCompleted() {}
}
