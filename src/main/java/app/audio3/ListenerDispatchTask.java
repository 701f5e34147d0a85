/*
 * Runnable that runs one of two listener notifications on behalf of a ChannelManager, chosen by
 * mode. Mode 0 makes sure the service has a ListController once a session with a list manager
 * exists, binds its error reporter and posts a DispatchRunnable for it to each listener. Any other
 * mode logs the channel, DnD and call state and may end all calls, then posts onLogout to each
 * listener. In both paths the listener set is copied under its own lock and the posts are made
 * outside the lock, on the manager's handler.
 */
package app.audio3;

import app.observers.DispatchRunnable;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.jcommon.Debugger;

public final class ListenerDispatchTask implements Runnable {

    public final int mode;
    public final ChannelManager manager;

    public ListenerDispatchTask(ChannelManager manager, int n) {
        this.mode = n;
        this.manager =manager;
    }

    @Override
    public final void run() {
        // The case order does not matter: mode 0 hits the empty case, leaves the switch and runs
        // the code below; every other mode runs the default block, which returns.
        switch (this.mode) {
            default: {
                ChannelManager dispatcher = this.manager;
                CoreServiceManager service = dispatcher.service;
                Configuration configuration = service.getConfiguration();
                Debugger.i("ESCMan", "channelMode=" + (configuration != null && configuration.featureKeys[FeatureKey.FK_SHOW_CHANNELS]));
                Debugger.i("ESCMan", "DnD=" + service.jobRunner.getDndMode());
                Debugger.i("ESCMan", "inCall=" + service.callManager.hasActiveCalls());
                // Calls are ended only when channels are shown, DnD mode is 1 and calls are
                // active; the listeners are notified in all cases.
                if (configuration != null && configuration.featureKeys[FeatureKey.FK_SHOW_CHANNELS] && service.jobRunner.getDndMode() == 1
                        && service.callManager.hasActiveCalls()) {
                    Debugger.i("ESCMan", "DnD is on and we are in PTT calls. Bye out");
                    service.callManager.endAllCalls(2, false);
                }
                ListenerSet<CoreListener> listenerSet = dispatcher.listeners;
                CoreListener[] snapshot = new CoreListener[0];
                synchronized (listenerSet) {
                    snapshot = listenerSet.toList().toArray(snapshot);
                }
                for (CoreListener coreListener : snapshot) {
                    dispatcher.handler.post(coreListener::onLogout);
                }
                return;
            }
            case 0: 
        }
        ChannelManager dispatcher = this.manager;
        CoreServiceManager service = dispatcher.service;
        // The controller is created at most once, and only when a session with a list manager
        // exists.
        if (service.coreSession != null && service.coreSession.listManager != null && service.callSession == null) {
            service.callSession = new ListController(service);
        }
        ListController controller = service.callSession;
        // Without a session there is nothing to dispatch, so listeners are not notified at all.
        if (controller == null) {
            return;
        }
        controller.bindErrorReporter();
        ListenerSet<CoreListener> listenerSet = dispatcher.listeners;
        CoreListener[] snapshot = new CoreListener[0];
        synchronized (listenerSet) {
            snapshot = listenerSet.toList().toArray(snapshot);
        }
        for (CoreListener coreListener : snapshot) {
            dispatcher.handler.post(new DispatchRunnable(coreListener, controller, 10));
        }
    }
}
