/*
 * Registers, unregisters and looks up five kinds of listener on the core manager of the bound chat
 * service. Every method walks the same chain: the static bound flag on ESChatServiceConnection,
 * its static binder, that binder's service, and the service's core manager. If the flag is off,
 * the binder is null or the core manager is null, the method changes nothing and returns null, or
 * false for isRegistered. Once the core manager is reached, and for message and list listeners
 * their sub-manager too, add and remove return UnitObject.INSTANCE whether or not the listener set
 * changed. Adding a core or emergency listener also hands it state that was reached before it
 * arrived.
 */
package app.call3;

import app.audio3.CallListenerAdapter;
import app.audio3.ChannelManager;
import app.audio3.CoreListener;
import app.audio3.GroupEventListener;
import app.audio3.ListController;
import app.audio3.ListListener;
import app.audio3.ListManagementCallbacks;
import app.audio3.MessageEventDispatcher;
import app.audio3.MessageListener;
import app.audio3.MessageManager;
import app.audio3.ServiceBinder;
import app.injection.ClickActionTask;
import app.kotlin.UnitObject;
import app.listmanagement.ListManagerController;
import app.observers.DispatchRunnable;
import app.util.CommonUtils;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.jcommon.Debugger;

/**
 * Holds no fields. Every call reads the connection's static flag and binder afresh, so the same
 * listener can give different results as the service binds and unbinds.
 */
public final class ListenerManager {
    /**
     * Tells whether the listener is in the set that matches its type, using the same membership
     * test that the matching add and remove methods use. It yields false when the chain to the
     * core manager is broken, when the listener is none of the five types, or when the list or
     * message sub-manager is null. rv is never changed, so that fallback is always false.
     */
    public final boolean isRegistered(final Object listener) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(listener, "listener");
        boolean rv = false;
        Boolean isListenerRegistered = null;

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    // The type tests run in a fixed order and only the first match is checked. An
                    // object that is both a CoreListener and a MessageListener is looked up only
                    // among the core listeners.
                    if (listener instanceof CoreListener) {
                        final CoreListener l = (CoreListener) listener;
                        // handleStateMessage serves as the membership test for core listeners:
                        // addCallListener adds only when it is false, and removeCallListener
                        // removes only when it is true.
                        isListenerRegistered = Boolean.valueOf(csm.handleStateMessage(l));
                    } else if (listener instanceof CallListenerAdapter) {
                        isListenerRegistered = Boolean.valueOf(csm.callManager.hasListener((CallListenerAdapter) listener));
                    } else if (listener instanceof GroupEventListener) {
                        isListenerRegistered = Boolean.valueOf(csm.channelReceivers.hasListener((GroupEventListener) listener));
                    } else if (listener instanceof ListListener) {
                        ListController listController = csm.callSession;
                        // For list listeners, registerListener's result is taken as presence,
                        // matching how addListManagerListener and removeListManagerListener use
                        // it. A missing list controller counts as not registered.
                        isListenerRegistered = Boolean.valueOf(listController != null ? listController.registerListener((ListListener) listener) : false);
                    } else if (listener instanceof MessageListener) {
                        final MessageManager messageManager = csm.messageManager;
                        isListenerRegistered = Boolean.valueOf(messageManager != null ? messageManager.hasListener((MessageListener) listener) : false);
                    }
                }
            }
        }

        return isListenerRegistered != null ? isListenerRegistered.booleanValue() : rv;
    }

    /**
     * Returns UnitObject.INSTANCE once the core manager is reached, even when the listener was already
     * present and nothing changed. Returns null when not connected, when there is no binder, or
     * when there is no core manager.
     */
    public final UnitObject addCallListener(final CoreListener coreListener) {
        // When the listener is new, it is added to the core's moManager and then caught up on
        // state already reached. A listener that is already present gets no catch-up and no ready
        // calls.
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(coreListener, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    if (!csm.handleStateMessage(coreListener)) {
                        ChannelManager moManager = csm.moManager;
                        Debugger.v("MO", "addListener: " + coreListener);
                        try {
                            // An exception from the add is dropped. The catch-up posts and ready
                            // checks below still run for this listener even if it never made it
                            // into the list.
                            moManager.listeners.add(coreListener);
                        } catch (Exception e) {
                            // ignored
                        }
                        // A listener added after the core's messaging came up, after it attached
                        // its location service, or after its list controller was made, is told of
                        // each now on the same handler: PttReleaseTask (kinds 0 and 1) and
                        // ListenerDispatchTask (kind 0) told only the listeners present then.
                        final MessageManager messaging = csm.messageManager;
                        if (messaging != null) {
                            // The messaging manager is read once, here. The posted lambda delivers
                            // that same instance later on moManager's handler, after this method
                            // has returned, and not on the caller's thread.
                            moManager.handler.post(() -> coreListener.onPacket(messaging));
                        }
                        CoreBinder attached = csm.connectionManager;
                        if (attached != null) {
                            // Posted to the same handler after the messaging task, so the handler
                            // gets them in this order: messaging, then the attached binder, then
                            // the list controller.
                            moManager.handler.post(new ClickActionTask(coreListener, attached, 5));
                        }
                        ListController lists = csm.callSession;
                        if (lists != null) {
                            moManager.handler.post(new DispatchRunnable(coreListener, lists, 10));
                        }
                        // The flag is used up by the first listener added while it is set. That
                        // listener gets ready() at once, on the caller's thread and before any of
                        // the posted tasks run. Clearing the flag means later listeners do not get
                        // ready() here.
                        if (moManager.initialized) {
                            moManager.initialized = false;
                            coreListener.ready();
                        }
                        // The first registered listener is told right away if the core is already ready
                        if (csm.moManager.listeners.toList().size() == 1) {
                            ESChatService service = csm.service;
                            boolean checkService = service != null;
                            boolean serviceReady = service != null && service.isReady();
                            Debugger.w("ESCMan", "checkReady checkService=" + checkService + " ready=" + csm.ready
                                    + " serviceReady=" + serviceReady);
                            // Example: the first listener, csm.ready true and no service.
                            // checkService is false, so onReady fires. With a service that reports
                            // isReady() false, the condition fails and onReady is not called here.
                            if (csm.ready && (!checkService || serviceReady)) {
                                coreListener.onReady();
                            }
                        }
                    }
                    return UnitObject.INSTANCE;
                }
            }
        }
        return null;
    }

    public final UnitObject removeCallListener(final CoreListener coreListener) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(coreListener, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    // Removing an absent listener changes nothing and still returns UnitObject.INSTANCE.
                    if (csm.handleStateMessage(coreListener)) {
                        ChannelManager moManager = csm.moManager;
                        Debugger.i("MO", "removeListener: " + coreListener);
                        // This is the same list that addCallListener adds to. Once the listener is
                        // removed, the ready check in addCallListener counts one fewer listener.
                        moManager.listeners.remove(coreListener);
                    }
                    return UnitObject.INSTANCE;
                }
            }
        }

        return null;
    }

    public final UnitObject addSessionListener(final GroupEventListener groupEventListener) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(groupEventListener, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    // The hasListener guard stops this method from adding the same listener a
                    // second time. A repeated add still returns UnitObject.INSTANCE.
                    if (!csm.channelReceivers.hasListener(groupEventListener)) {
                        csm.channelReceivers.listeners.add(groupEventListener);
                    }
                    return UnitObject.INSTANCE;
                }
            }
        }

        return null;
    }

    public final UnitObject removeSessionListener(final GroupEventListener groupEventListener) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(groupEventListener, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    // Removing an absent listener is skipped and still counts as success.
                    if (csm.channelReceivers.hasListener(groupEventListener)) {
                        csm.channelReceivers.listeners.remove(groupEventListener);
                    }
                    return UnitObject.INSTANCE;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the session and call methods, this returns null whenever the core has no message
     * manager, even while the service is bound.
     */
    public final UnitObject addMessageListener(final MessageListener messageListener) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(messageListener, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            UnitObject unitObject = null;
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    final MessageManager messageManager = csm.messageManager;
                    if (messageManager != null) {
                        // The listener goes into the dispatcher's list, and that is the list
                        // hasListener is consulted about. Adding a listener that is already
                        // present is skipped but still reports success.
                        if (!messageManager.hasListener(messageListener)) {
                            MessageEventDispatcher dispatcher = messageManager.dispatcher;
                            Debugger.v("MMO", "addListener: " + messageListener);
                            dispatcher.listeners.add(messageListener);
                        }
                        unitObject = UnitObject.INSTANCE;
                    }
                }
            }
            return unitObject;
        }
        return null;
    }

    public final UnitObject removeMessageListener(final MessageListener messageListener) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(messageListener, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            // unitObject stays null unless a message manager exists. A bound service without a
            // binder, core manager or message manager therefore returns null from inside the bound
            // branch.
            UnitObject unitObject = null;
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    final MessageManager messageManager = csm.messageManager;
                    if (messageManager != null) {
                        if (messageManager.hasListener(messageListener)) {
                            MessageEventDispatcher dispatcher = messageManager.dispatcher;
                            Debugger.i("MMO", "removeListener: " + messageListener);
                            dispatcher.listeners.remove(messageListener);
                        }
                        // This log line is written even when the listener was absent and nothing
                        // was removed.
                        Debugger.i("LUCASE", "unregisterMessageListener : " + "un-reg message listener");
                        unitObject = UnitObject.INSTANCE;
                    }
                }
            }
            return unitObject;
        }
        return null;
    }

    /**
     * Returns null when the core has no list controller, the same as when the service is not
     * bound.
     */
    public final UnitObject addListManagerListener(final ListListener listListener) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(listListener, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    ListController listController = csm.callSession;
                    if (listController != null) {
                        Debugger.i("LUCASE", "registerListManagerListener has=" + listController.registerListener(listListener) + " listener=" + listListener);
                        // registerListener is called once for the log line above and once more
                        // here. Only this second result decides whether the listener is added.
                        if (!listController.registerListener(listListener)) {
                            ListManagementCallbacks callbacks = listController.errorReporter;
                            Debugger.v("LMO", "addListener: " + listListener);
                            // An add result of 1 triggers bindErrorReporter. Any other result adds
                            // the listener without rebinding the reporter.
                            if (callbacks.listeners.add(listListener) == 1) {
                                listController.bindErrorReporter();
                            }
                        }
                        return UnitObject.INSTANCE;
                    }
                }
            }
        }
        return null;
    }

    public final UnitObject removeListManagerListener(final ListListener listListener) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(listListener, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    ListController listController = csm.callSession;
                    if (listController != null) {
                        Debugger.i("LUCASE", "unregisterListManagerListener has=" + listController.registerListener(listListener) + " listener=" + listListener);
                        // The list manager's listener is reset only when the listener was reported
                        // present and the errorReporter list actually removed it. A failed removal
                        // leaves the list manager as it was.
                        if (listController.registerListener(listListener)
                                && listController.errorReporter.listeners.remove(listListener)) {
                            // The list manager is reached through the controller's own service and
                            // coreSession, not through csm.
                            ListManagerController listManagerController2 = listController.service.coreSession.listManager;
                            if (listManagerController2 != null) {
                                // A missing list manager leaves nothing to reset.
                                listManagerController2.listener = listManagerController2.nullListener;
                            }
                        }
                        return UnitObject.INSTANCE;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns UnitObject.INSTANCE when the core manager is reached, whether or not the adapter was
     * registered. Returns null otherwise.
     */
    public final UnitObject removeEmergencyListener(final CallListenerAdapter callListenerAdapter) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(callListenerAdapter, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            UnitObject unitObject = null;
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    // hasListener is the membership test for the callMessenger observers, which is
                    // the list that addEmergencyListener adds to.
                    if (csm.callManager.hasListener(callListenerAdapter)) {
                        csm.callManager.callMessenger.observers.remove(callListenerAdapter);
                    }
                    return UnitObject.INSTANCE;
                } else {
                    // This assignment leaves unitObject null, so a missing core manager returns
                    // null.
                    unitObject = null;
                }
            }
            return unitObject;
        }
        return null;
    }

    /**
     * A newly added adapter is sent each pending emergency event, and each flag is cleared as it
     * is delivered. Re-adding an adapter that is already present sends nothing and leaves the
     * flags set.
     */
    public final UnitObject addEmergencyListener(final CallListenerAdapter callListenerAdapter) {
        CoreServiceManager csm;
        CommonUtils.checkNotNullParam(callListenerAdapter, "listener");

        ESChatServiceConnection esConnector = ESChatServiceConnection.INSTANCE;
        if (ESChatServiceConnection.bound) {
            UnitObject unitObject = null;
            ServiceBinder mBinder = ESChatServiceConnection.coreManager;
            if (mBinder != null) {
                ESChatService chatService = mBinder.service;
                csm = chatService.coreManager;

                if (csm != null) {
                    if (!csm.callManager.hasListener(callListenerAdapter)) {
                        CallStateHandler callStateHandler2 = csm.callManager.callMessenger;
                        callStateHandler2.observers.add(callListenerAdapter);

                        // Replay emergency events that arrived while no listener was registered
                        if (callStateHandler2.adhocActive) {
                            Debugger.i("CMO", "process amrEmergencyRecordStartPending");
                            // Each flag is cleared before its callback. If a callback throws, that
                            // event is not sent again, but the flags after it stay set for the
                            // next new adapter.
                            callStateHandler2.adhocActive = false;
                            callListenerAdapter.onReset();
                        }
                        if (callStateHandler2.emergencyActive) {
                            Debugger.i("CMO", "process amrEmergencyRecordCompletePending");
                            callStateHandler2.emergencyActive = false;
                            // Example: with emergencyActive and floorGranted both true, the
                            // adapter gets onMemberSelected and then onMemberRemoved, each
                            // carrying callManager.emergencyCall. Both flags end up false, so the
                            // next adapter added gets neither.
                            callListenerAdapter.onMemberSelected(callStateHandler2.callManager.emergencyCall);
                        }
                        if (callStateHandler2.callEnded) {
                            Debugger.i("CMO", "process amrEmergencyDeliveryStartPending");
                            callStateHandler2.callEnded = false;
                            callListenerAdapter.onMemberUpdated(callStateHandler2.callManager.emergencyCall);
                        }
                        if (callStateHandler2.floorGranted) {
                            Debugger.i("CMO", "process amrEmergencyBurstCompletePending");
                            callStateHandler2.floorGranted = false;
                            callListenerAdapter.onMemberRemoved(callStateHandler2.callManager.emergencyCall);
                        }
                        if (callStateHandler2.groupCallActive) {
                            Debugger.i("CMO", "process amrEmergencyCancelPending");
                            callStateHandler2.groupCallActive = false;
                            // The callbacks always run in this fixed order, whatever order the
                            // events arrived in.
                            callListenerAdapter.onMemberAdded(callStateHandler2.callManager.emergencyCall);
                        }
                    }
                    return UnitObject.INSTANCE;
                } else {
                    unitObject = null;
                }
            }
            return unitObject;
        }
        return null;
    }

}
