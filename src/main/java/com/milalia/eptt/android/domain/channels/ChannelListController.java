/*
 * Bridges PTT button presses from the event listener to call origination on the selected channels.
 * start() adds this controller to the listener's result list, prepares the ChannelListUseCase (a
 * config job plus a service-bound callback) and starts selector event collection. After that, each
 * event reaches onResult, which starts a transmit call only when the strategy can start one and
 * allowedInBackground() agrees.
 */
package com.milalia.eptt.android.domain.channels;

import call.originate.OriginateCallChannelStrategy;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent;
import com.milalia.eptt.core.common.Configuration;

import app.call3.CoreFacade;

import app.layout.AppUtils;

import kotlin.Unit;

/**
 * Registers itself with ESChatEventListener and, on a PTT button press event,
 * attempts to start a call for the selected channels.
 */
public final class ChannelListController implements ESChatEventListener.EventResultListener {
    /**
     * Registration comes first, so onResult can receive events while the use case is still waiting
     * for the service.
     */
    public final void start() {
        AppUtils.logInfo("CHLCUC", "registerListeners");
        eschatEventListener.getResultListeners().add(this);
        ChannelListUseCase useCase = channelListUseCase;
        int hashCode = useCase.hashCode();
        AppUtils.logInfo("CHLUC", "setup " + hashCode + " " + useCase.getInitialized());
        // The config-collection job and the bound callback are added only while the use case
        // reports it is not initialized.
        if (!useCase.getInitialized()) {
            useCase.getJobs().add(useCase.collectConfigEvents());
            // The callback is keyed by the use case's hash code, with 0 as the second argument. It
            // returns Unit because it is a Kotlin function type.
            ESChatServiceConnection.addBoundCallback(hashCode, 0, () -> {
                useCase.onServiceConnected();
                return Unit.INSTANCE;
            });
        }
        // Runs when the service is already bound, whatever the initialization state, so a use case
        // set up earlier is still told about the connection.
        if (ESChatServiceConnection.bound) {
            useCase.onServiceConnected();
        }
        uiChannelSelectorObserver.collectEvents(true);
    }

    /**
     * Only PttButtonPressEvent is acted on, and any other event returns false. A press returns
     * originateTxCall()'s result, or false when no call was attempted, so a blocked press counts
     * as unhandled.
     */
    @Override
    public final boolean onResult(final ESChatEvent event) {
        boolean handled = false;
        if (event instanceof ESChatEvent.PttButtonPressEvent) {
            boolean result = false;
            if (originateCallChannels.canStartCall() && allowedInBackground()) {
                result = originateCallChannels.originateTxCall();
            }
            // The logged flags are evaluated again after the call attempt, so they show the state
            // after originateTxCall(). The value labeled background is common.active.
            String message = "pttButtonPress floorRequested=" + ((ESChatEvent.PttButtonPressEvent) event).floorRequested + ",result=" + result
                    + ",shouldStartCall=" + (originateCallChannels.canStartCall() && allowedInBackground())
                    + ",canStartCall=" + originateCallChannels.canStartCall()
                    + ",background=" + common.active
                    + ",allowedBg=" + allowedInBackground()
                    + ",pttBlockBg=";
            // Reads the same flag as allowedInBackground() and stays false when the configuration
            // or the parameter is null. It completes the trailing pttBlockBg= of the message.
            boolean pttBlockBg = false;
            Configuration configuration = common.getConfiguration();
            if (configuration != null) {
                Configuration.BooleanParameter blockPttStartWhenInBackground = configuration.blockPttStartWhenInBackground;
                if (blockPttStartWhenInBackground != null) {
                    pttBlockBg = blockPttStartWhenInBackground.use;
                }
            }
            AppUtils.logInfo("CHLCUC", message + pttBlockBg);
            handled = result;
        }
        return handled;
    }

    /**
     * Returns true only while common.active is set and blockPttStartWhenInBackground is
     * missing or has use set to false. Returns false whenever common.active is false.
     */
    public final boolean allowedInBackground() {
        if (!common.active) {
            return false;
        }
        boolean blocked = false;
        Configuration configuration = common.getConfiguration();
        if (configuration != null && configuration.blockPttStartWhenInBackground != null) {
            blocked = configuration.blockPttStartWhenInBackground.use;
        }
        return !blocked;
    }

    public ChannelListController(ESChatEventListener eschatEventListener,
                                 CoreFacade common,
                                 OriginateCallChannelStrategy originateCallChannels,
                                 ChannelListUseCase channelListUseCase,
                                 UiChannelSelectorObserver uiChannelSelectorObserver
    ) {
        super();
        this.eschatEventListener = eschatEventListener;
        this.common = common;
        this.originateCallChannels = originateCallChannels;
        this.channelListUseCase = channelListUseCase;
        this.uiChannelSelectorObserver = uiChannelSelectorObserver;
    }

    public final UiChannelSelectorObserver uiChannelSelectorObserver;

    public final ESChatEventListener eschatEventListener;
    public final CoreFacade common;
    public final OriginateCallChannelStrategy originateCallChannels;
    public final ChannelListUseCase channelListUseCase;
}
