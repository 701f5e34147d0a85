/*
 * Handles one PTT press on whatever thread runs it. It first offers the press to every registered
 * CoreListener, and if none takes it and the floor wasn't already requested, it starts a default
 * call itself. In channel mode that call goes to the selectedTxGroup from preferences, unless a
 * connected call already has that group; otherwise it goes to the service's default callee as a
 * group or contact call. Last, when no call was active at press time and allowRetry is set, it
 * either marks the ready tone pending or plays it.
 */
package app.audio3;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.lists.ListHelper;

public final class PttPressTask implements Runnable {
    public final ChannelManager session;
    public final boolean floorRequested;
    public final boolean allowRetry;

    public PttPressTask(ChannelManager session, boolean floorRequested, boolean allowRetry) {
        this.session = session;
        this.floorRequested = floorRequested;
        this.allowRetry = allowRetry;
    }

    @Override
    public final void run() {
        ChannelManager session = this.session;
        boolean floorRequested = this.floorRequested;
        boolean allowRetry = this.allowRetry;

        boolean consumed = false;

        CoreServiceManager coreService = session.service;
        ESChatCallManager callManager = coreService.callManager;

        // In channel mode (FK_SHOW_CHANNELS, which isEmergencyFeatureEnabled reads) a press with no
        // listener taking it starts a call on the selected TX channel.
        boolean inGroup1 = callManager.isEmergencyFeatureEnabled();
        // Sampled once before listeners run or a call starts, so later steps use the press-time
        // value even if this press starts a call.
        boolean inCall = callManager.hasActiveCalls();
        if (inGroup1 || !callManager.isEmergencyFeatureEnabled()) {
            ListenerSet<CoreListener> listeners = session.listeners;
            CoreListener[] listenersArray;
            // The listener set is copied under its lock so the callbacks below run outside it.
            synchronized (listeners) {
                listenersArray = listeners.toList().toArray(new CoreListener[0]);
            }
            Debugger.i("MO", "Send PTT press to " + listenersArray.length + " listeners");
            // Listeners are skipped when there are none, or when the platform has a flip and
            // serviceMode isn't 1.
            if ((listenersArray.length > 0) && (!PlatformTunablesHelper.tunables().hasFlip ||
                    coreService.serviceMode == 1)) {
                Debugger.i("MO", "Send PTT press to " + listenersArray.length + " listeners, floorRequested=" + floorRequested);
                // Every listener is asked, even after one has confirmed; any confirmation marks
                // the press consumed.
                for (CoreListener listener : listenersArray) {
                    Debugger.i("MO", "Send PTT press to " + listener);
                    boolean confirmed = listener.onConfirm(floorRequested);
                    if (confirmed) {
                        Debugger.i("MO", "PTT press handled");
                        consumed = true;
                    }
                }
            }

            if (!consumed && !floorRequested) {
                Debugger.i("MO", "App did not handle PTT press and floor not requested by SDK, inChannelMode=" +
                        inGroup1 + ", inCall=" + inCall);
                // Outside channel mode with a call already active, no new call starts; a held
                // first active call only gets the busy tone.
                if (!inGroup1 && inCall) {
                    CallInfo calls[] = callManager.getActiveCalls();
                    if ((calls != null) && (calls.length > 0) && calls[0].isHeld()) {
                        coreService.audioPlayer.playBusyBonk();
                    }
                } else if (!PlatformTunablesHelper.tunables().isHeadless &&
                        (callManager.getConfiguration() != null) &&
                        callManager.getConfiguration().blockPttStartWhenInBackground.use) {
                    // On a non-headless platform with blockPttStartWhenInBackground in use, the
                    // press is dropped with only a log and consumed stays false.
                    Debugger.i("ESCCallMan", "blockPttStartWhenInBackground is enabled");
                } else if (inGroup1) {
                    // Gives -1 when no TX group was saved; the gid > 0 check below then skips the
                    // lookup, so no call starts.
                    int selectedGroupId = callManager.service.stateManager.prefs.getInt("selectedTxGroup", -1);
                    boolean already = false;
                    // Scans under the activeCalls lock for a connected call already on that gid;
                    // finding one means no second call is requested and consumed stays false.
                    synchronized (callManager.activeCalls) {
                        for (CallInfo call : callManager.activeCalls) {
                            if (call.isConnected() && (call.getGroupId() == selectedGroupId)) {
                                already = true;
                                break;
                            }
                        }
                    }
                    if (already) {
                        Debugger.i("ESCCallMan", "startDefaultCall: channel: gid=" + selectedGroupId + " is already in call");
                    } else {
                        GroupList groups = callManager.service.groups;
                        GroupList.Entry group2 = null;
                        if (selectedGroupId > 0 && groups != null) {
                            group2 = groups.getEntryByGid(selectedGroupId);
                        }
                        Debugger.s("ESCCallMan", "startDefaultCall: channel: " + (group2 == null ? "null" : group2.getFullyQualifiedName()));
                        // Only a group found by gid starts a call and marks the press consumed.
                        if (group2 != null) {
                            callManager.eventDispatcher.requestGroupCall(group2, false);
                            consumed = true;
                        }
                    }
                } else {
                    List.Entry default2 = callManager.service.getDefaultCallee();
                    Debugger.s("ESCCallMan", "startDefaultCall: classic: " + (default2 == null ? "null" : default2.getFullyQualifiedName()));
                    if (default2 != null) {
                        // consumed is set as soon as a default callee exists, even when it is
                        // neither a group nor a contact entry and no call is requested.
                        consumed = true;
                        if (default2 instanceof GroupList.Entry) {
                            callManager.eventDispatcher.requestGroupCall((GroupList.Entry) default2, false);
                        } else {
                            if (default2 instanceof ContactList.Entry) {
                                int id = default2.id;
                                String username = ((ContactList.Entry) default2).username;
                                // The contact is looked up by id and username; a radio contact
                                // requests type 1 and any other contact requests type 0.
                                boolean isRadio = ListHelper.isRadio(ListHelper.getContact(callManager.service.contacts, id, username));
                                callManager.requestGroupCall(isRadio ? 1 : 0, default2);
                            }
                        }
                    }
                }
            }

            // Applies only when no call was active at press time. A consumed press sets
            // readyTonePending instead of playing the ready tone; otherwise the tone plays
            // now.
            if (!inCall && allowRetry) {
                Debugger.i("MO", new StringBuilder("setReadyToneOrPlayNow? ").append(consumed ? "Set" : "Now").toString());
                if (consumed) {
                    Debugger.i("ESCCallMan", "setPlayReadyTone");
                    callManager.readyTonePending = true;
                } else {
                    coreService.audioPlayer.playReadyTone();
                }
            }
        }
    }
}
