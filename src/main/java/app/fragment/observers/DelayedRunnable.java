/*
 * A Runnable whose action depends on variant. Variant 0 moves the tab pager to the position the
 * pager model maps index 1 to, then dismisses the orientation manager. Variant 1 reports the BLE
 * manager's current scan state to its state listener, and variant 2 aborts a CallObserver. Any
 * other value refreshes system info after a network change, then posts a notification for each
 * core listener on the dispatcher's handler. All state is read when run executes, so a later post
 * reports the values current at that time.
 */
package app.fragment.observers;

import app.audio3.ActionRunnable;
import app.audio3.CallObserver;
import app.audio3.ChannelManager;
import app.audio3.CoreListener;
import app.audio3.ListenerSet;
import app.audio3.NetworkStateManager;
import app.orientation.ViewController;
import app.util.CommonUtils;

import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.ESChatBleManager;

import java.util.Objects;

public final class DelayedRunnable implements Runnable {
    public final int variant;
    public final Object target;

    public DelayedRunnable(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                TabFragment tabFragment = (TabFragment) this.target;
                Objects.requireNonNull(TabFragment.Companion);
                CommonUtils.checkNotNullParam(tabFragment, "this$0");
                // Smooth scrolling is off, so the pager jumps straight to the tab before dismiss
                // is called.
                tabFragment.getViewPager2().setCurrentItem(tabFragment.getVpm().getTabIndex(1), false);
                tabFragment.getOrientationManager().dismiss();
                return;
            case 1:
                ESChatBleManager bleManager = (ESChatBleManager) this.target;
                bleManager.stateListener.onScanStateChanged(bleManager.state);
                return;
            case 2:
                ((CallObserver) this.target).abort();
                return;
            default:
                ChannelManager dispatcher = (ChannelManager) this.target;
                NetworkStateManager networkStateManager = dispatcher.service.networkMonitor;
                // fetchSystemInfo runs only while networkChanged is set.
                if (networkStateManager.networkChanged) {
                    networkStateManager.fetchSystemInfo();
                }
                ListenerSet<CoreListener> listenerSet = dispatcher.listeners;
                // The empty array only supplies the element type; toArray allocates one of the
                // right size.
                CoreListener[] coreListenerArr = new CoreListener[0];
                CoreListener[] coreListenerArr2;
                // Copy the listeners under the lock, then notify outside it
                synchronized (listenerSet) {
                    coreListenerArr2 = listenerSet.toList().toArray(coreListenerArr);
                }
                for (CoreListener listener : coreListenerArr2) {
                    // Each listener gets its own ActionRunnable with variant 2, posted to the
                    // handler so the callbacks run on the handler's thread in list order.
                    dispatcher.handler.post(new ActionRunnable(listener, 2));
                }
                return;
        }
    }
}
