/*
 * Map state for the CURRENT_SELECTED_TX_CALL context. It remembers the last CallInfo from
 * onCallUpdated and forgets it when the channel or channel state changes, clearing the call pins
 * as it does. Unlike the base class, it forwards talker, pin-refresh and single-pin updates to the
 * view model, and posts single pins to participantUpdate. Because the base onListDataChanged
 * returns early for this context, list changes never reach the view model from here.
 */
package app.map;

import app.audio3.CallInfo;

import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.domain.MapPin;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.jcommon.Debugger;

import java.util.HashMap;

public final class TxCallMapState extends BaseMapState {
    public final MapViewModel viewModel;

    public TxCallMapState(MapViewModel vm, HashMap<MapContextEnum, MapState> stateMap) {
        super(MapContextEnum.CURRENT_SELECTED_TX_CALL, vm, stateMap);

        viewModel = vm;

        logTag = "TMS";
    }

    @Override
    public final MapViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public final void onTalkerUpdated(MapPin mapPin, boolean isLocal) {
        viewModel.onTalkerUpdated(mapPin, isLocal);
    }

    @Override
    public final void onPinsRefreshed() {
        viewModel.onPinsRefreshed();
    }

    /**
     * Set by onCallUpdated and reset to null by onChannelChanged and onChannelStateChanged;
     * getCurrentCall returns it.
     */
    public CallInfo currentCall;

    @Override
    public final CallInfo getCurrentCall() {
        return this.currentCall;
    }

    /**
     * The call is stored before super runs, so it is already in place when the base class clears
     * the pins and forwards the call.
     */
    @Override
    public final void onCallUpdated(final CallInfo call) {
        currentCall = call;

        super.onCallUpdated(call);
    }

    /**
     * currentCall is dropped and the pins cleared here, and super.onChannelChanged clears the pins
     * again before forwarding.
     */
    @Override
    public final void onChannelChanged(boolean hasActiveCall, int channelId) {
        Debugger.i(logTag, "clearCallOnEnded call=" + currentCall);
        currentCall = null;

        clearCall();

        super.onChannelChanged(hasActiveCall, channelId);
    }

    @Override
    public final void onSdkStateChanged(boolean unused) {
        // Nothing to do for the call context
    }

    /**
     * Same order as onChannelChanged: log the old call, drop it, clear the pins, then let the base
     * class clear again and forward.
     */
    @Override
    public final void onChannelStateChanged(boolean talkerActive, int channel, Boolean hasLocation) {
        Debugger.i(logTag, "clearCallOnEnded call=" + currentCall);
        currentCall = null;

        clearCall();
        super.onChannelStateChanged(talkerActive, channel, hasLocation);
    }

    /**
     * Posts the pin for observers instead of only logging it as the base class does.
     */
    @Override
    public final void onPinUpdated(final MapPin mapPin) {
        viewModel.participantUpdate.postValue(mapPin);
    }
}
