/*
 * Runs the one deferred action that kind selects, after casting payload and extra to the types
 * that action needs; instances are built as (payload, extra, kind) and posted to a handler, as
 * case 7 does itself. Kind 0 shows a BLE manager error as a long toast, kind 1 swaps the widget's
 * fragment, kinds 2 and 3 pass BLE state and errors to the manager's listeners, and kinds 4, 5, 6
 * and 8 hand extra to one callback. Kind 7 stores a received list in the service, clears a default
 * callee the list no longer holds, and posts a kind 9 task to each listener.
 */
package app.injection;

import android.content.Context;
import android.os.PowerManager;

import android.widget.Toast;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.audio3.ActionRunnable;
import app.audio3.CallListenerAdapter;
import app.audio3.CallObserver;
import app.audio3.ChannelManager;
import app.audio3.ChannelSelector;
import app.audio3.CoreListener;
import app.audio3.MessageManager;
import app.audio3.TalkerActionRunnable;
import app.call2.DispatchTask;
import app.layout.AppUtils;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.eschatwidget.ESChatWidget;
import com.milalia.eptt.android.eschatwidget.ESChatWidgetMode;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.service.ESChatBleManagerError;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.VoiceQualityTxReport;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

// Runs one of several deferred actions; kind selects the action, payload and extra are its arguments.
public final class ClickActionTask implements Runnable {
    /**
     * Values 0 to 8 each pick a case in run; any other value, such as the 9 that case 7 posts,
     * takes the default branch. Payload and extra must match the types that case casts to, or run
     * throws ClassCastException.
     */
    public final int kind;
    public final Object payload;
    public final Object extra;

    /**
     * The arguments come in the order payload, extra, kind, which differs from the order the
     * fields are declared in.
     */
    public ClickActionTask(Object o, Object p, int k) {
        kind = k;
        payload = o;
        extra = p;
    }

    @Override
    public final void run() {

        // Only case 0 uses this; every path through its inner switch assigns it before the toast.
        String message;

        switch (kind) {
            case 0:
                // Case 0 expects an ESChatBleManagerError as payload and a PttActivity as extra.
                ESChatBleManagerError error = (ESChatBleManagerError)payload;
                PttActivity activity = (PttActivity)extra;

                RxBleDevice device = error.device;
                // The null check lets an error without a device reach the switch without throwing;
                // only the Connect, ConnectionState, Disconnect and EventNotifications strings
                // take name as an argument.
                String name = device != null ? device.getName() : "";

                ESChatBleManagerError.Type bleErrorType = error.type;
                // A null type and any type not listed below both show the same unknown string.
                if (bleErrorType == null) {
                    message = activity.getString(R.string.unknown);
                } else {
                    switch (bleErrorType) {

                        case Scan : {
                            message = activity.getString(R.string.ble_error_scan);
                            break;
                        }
                        case Bonding: {
                            message = activity.getString(R.string.ble_error_bonding);
                            break;
                        }
                        case Connect: {
                            message = activity.getString(R.string.ble_error_connect, name);
                            break;
                        }
                        case BleClientState: {
                            message = activity.getString(R.string.ble_error_client_state);
                            break;
                        }
                        case ConnectionState: {
                            message = activity.getString(R.string.ble_error_connect_state, name);
                            break;
                        }
                        case Disconnect: {
                            message = activity.getString(R.string.ble_error_disconnect, name);
                            break;
                        }
                        case EventNotifications: {
                            message = activity.getString(R.string.ble_error_notifications, name);
                            break;
                        }
                        default: {
                            message = activity.getString(R.string.unknown);
                        }
                    }
                }

                FragmentActivityExtKt.showToast(activity, message, Toast.LENGTH_LONG);
                break;

            case 1:

                ESChatWidgetMode mode = (ESChatWidgetMode)payload;
                ESChatWidget widget = (ESChatWidget)extra;

                // This log runs before the try, so a NullPointerException from a null mode is not
                // caught below.
                Debugger.i("EWT", "swapFragment mode=" + mode.name() + " f=" + mode.getFragment());
                try {

                    String fragmentName = mode.getFragment();
                    // A mode with no fragment name leaves the container unchanged and sets no
                    // pending flag.
                    if (fragmentName != null) {
                        PttActivity host = widget.hostingActivity;
                        if (host != null) {
                            FragmentManager fm = host.getSupportFragmentManager();

                            // When the state is saved nothing is replaced and the swap is only
                            // logged as skipped.
                            if (!fm.isStateSaved()) {
                                FragmentTransaction transaction = fm.beginTransaction();
                                FragmentFactory factory = fm.getFragmentFactory();
                                ClassLoader classLoader = host.getClassLoader();
                                // The fragment factory builds a new fragment from its class name
                                // with the host's class loader, and replace puts it in the widget
                                // container in place of what is there, with no tag.
                                transaction.replace(R.id.eschat_widget_fragment_container, factory.instantiate(classLoader, fragmentName), null);
                                // commit schedules the transaction on the fragment manager rather
                                // than running it at once.
                                transaction.commit();
                            } else {
                                Debugger.w("EWT", "swapFragment skipped");
                            }
                        } else {
                            // This throws UninitializedPropertyAccessException, which is not a
                            // NullPointerException, so the catch below does not handle it.
                            Intrinsics.throwUninitializedPropertyAccessException("hostingActivity");
                        }
                    }
                } catch (final NullPointerException unused) {
                    // Any NullPointerException in the swap sets pendingSwapFragment instead of
                    // propagating.
                    widget.setPendingSwapFragment(true);
                }
                break;

            case 2:
                ESChatBleManager bleManager = (ESChatBleManager)payload;
                RxBleClient.State clientState = (RxBleClient.State)extra;
                // Case 2 passes the BLE client state straight to the manager's state listener.
                bleManager.stateListener.onBleStateChanged(clientState);
                break;

            case 3:
                bleManager = (ESChatBleManager)payload;
                ESChatBleManagerError.Type errorType = (ESChatBleManagerError.Type)extra;
                // Case 3 wraps the bare error type in a new ESChatBleManagerError and hands it to
                // the manager's error listener.
                bleManager.errorListener.invoke(new ESChatBleManagerError(errorType));
                break;

            case 4:
                ChannelSelector.ChannelSelectorCallback selectorCallback = (ChannelSelector.ChannelSelectorCallback)payload;
                PowerManager.WakeLock wakeLock = (PowerManager.WakeLock)extra;
                // Case 4 gives the wake lock in extra to the selector callback to release.
                selectorCallback.releaseWakeLock(wakeLock);
                break;

            case 5:
                // PttReleaseTask hands each core listener the attached binder.
                ((CoreListener)payload).onServiceAttached((com.milalia.eptt.android.service.CoreBinder)extra);
                break;

            case 6:
                CallObserver callObserver = (CallObserver)payload;
                VoiceQualityTxReport report = (VoiceQualityTxReport)extra;
                // Case 6 passes the voice-quality transmit report to the call observer.
                callObserver.onVoiceQualityTx(report);
                break;

            case 7:
                ChannelManager dispatcher = (ChannelManager)payload;
                List list = (List)extra;

                // A null dispatcher fails here; a null list fails on the next read of list.type.
                Objects.requireNonNull(dispatcher);
                List cl = null;
                GroupMemberList gm;

                int type = list.type;

                // Type 0 is stored as contacts, type 1 as groups, and any other value is cast to
                // GroupMemberList, so a list of another class fails there with ClassCastException.
                if (type == 0) {
                    Debugger.i("MO", "Got Contact List");
                    ContactList contacts = ((ContactList)list.clone());
                    dispatcher.service.contacts = contacts;
                    cl = dispatcher.service.contacts;

                } else if (type == 1) {
                    Debugger.i("MO", "Got Group List");
                    dispatcher.service.groups = ((GroupList)list.clone());
                    // Called only once groups holds the new clone, so channel selection works on
                    // the list just received.
                    dispatcher.service.channelReceivers.selectInitialChannel();
                    cl = dispatcher.service.groups;

                    CoreListener[] groupListeners;
                    // Listeners are copied to an array under the lock, so the posts below run
                    // without holding it.
                    synchronized (dispatcher.listeners) {
                        groupListeners = dispatcher.listeners.toList().toArray(new CoreListener[0]);
                    }

                    for(CoreListener listener : groupListeners) {
                        dispatcher.handler.post(new ActionRunnable(listener, 1));
                    }

                } else {
                    dispatcher.service.groupMembers = ((GroupMemberList)list.clone());
                    gm = dispatcher.service.groupMembers;
                    cl = gm;

                    StringBuilder logLine = AppUtils.newStringBuilder("Got Group Presence List: ");
                    // The log line shows name(id) of the stored member list, or null.
                    if (gm != null) {
                        logLine.append(gm.name + "(" + gm.id + ")");
                    } else {
                        logLine.append("null");
                    }

                    Debugger.s("MO", logLine.toString());
                }

                Configuration configuration = dispatcher.service.getConfiguration();
                // The default callee is checked only when its configured type equals this list's
                // type.
                if (configuration != null && configuration.defaultCalleeType.use == list.type) {
                    int calleeId = configuration.defaultCalleeId.use;
                    // A calleeId of 0 or less counts as unset and is skipped. For example, with a
                    // group list received, type 1 configured and id 42, a list with no entry 42
                    // resets both values to 0 and saves.
                    if (calleeId > 0 && list.getEntryById(calleeId) == null) {
                        Debugger.w("MO", "Can't find default callee. Reset it");
                        configuration.defaultCalleeId.use = 0;
                        configuration.defaultCalleeType.use = 0;
                        // The reset is saved before listeners are told, then each listener gets
                        // two tasks posted to the handler.
                        dispatcher.service.configManager.saveConfig();

                        CoreListener[] listeners;
                        synchronized (dispatcher.listeners) {
                            listeners = dispatcher.listeners.toList().toArray(new CoreListener[0]);
                        }
                        for(CoreListener listener : listeners) {
                            dispatcher.handler.post(new DispatchTask(listener, configuration, 6));
                            dispatcher.handler.post(new TalkerActionRunnable(listener, 1));
                        }
                    }
                }

                // cl is the list just stored in the service; each listener later gets it on the
                // handler thread through a kind 9 task, which the default branch turns into
                // onListReceived.
                if (cl != null) {
                    CoreListener[] listeners;
                    synchronized (dispatcher.listeners) {
                        listeners = dispatcher.listeners.toList().toArray(new CoreListener[0]);
                    }

                    for (CoreListener listener : listeners) {
                        dispatcher.handler.post(new ClickActionTask(listener, cl, 9));
                    }

                } else {
                    Debugger.w("MO", "null list in listData");
                }

                break;

            case 8:
                CoreListener packetListener = (CoreListener)payload;
                MessageManager messageManager = (MessageManager)extra;
                // Case 8 hands the MessageManager in extra to the listener's onPacket.
                packetListener.onPacket(messageManager);
                break;

            default:
                // Kind 9 from case 7 lands here, as does any kind not listed above.
                CoreListener listListener = (CoreListener)payload;
                List list2 = (List)extra;
                listListener.onListReceived(list2);

                break;

        }
    }
}
