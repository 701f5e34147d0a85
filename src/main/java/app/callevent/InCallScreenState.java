/*
 * Holds what the in-call screen shows: the call, a byMe flag, a reason code, the participants, the
 * call and floor UI states, the messaging and emergency flags, and the current floor holder. The
 * constructor takes a mask whose bits replace selected arguments with default values. All fields
 * are final. equals compares all nine fields, and hashCode folds them with multiplier 31 in the
 * same order.
 */
package app.callevent;

import app.audio3.CallInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.util.CommonUtils;
import com.milalia.eptt.android.model.UiCallFloorStates;
import com.milalia.eptt.android.model.UiCallState;
import com.milalia.eptt.core.common.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * State shown by the in-call screen.
 */
public final class InCallScreenState {
      public final CallInfo call;
      public final boolean byMe;
      public final int reason;
      public final List<Participant> parts;
      public final UiCallState uiCallState;
      public final boolean canRxMess;
      public final boolean emgActive;
      public final UiCallFloorStates callFloorStates;
      public final FloorTaken floorTaken;

    public InCallScreenState(CallInfo call, boolean byMe, int reason, List parts, UiCallState uiState, boolean canRxMess, boolean emgActive, UiCallFloorStates callFloorStates, FloorTaken floorTaken, int mask ) {
        // call always comes from the argument; no mask bit covers it, and bit 1 is never read.
        this.call = call;
        // Each bit selects one default: 2 sets byMe false, 4 sets reason 0, 8 gives a new empty
        // participant list, 16 gives UiCallState.Default, 32 sets canRxMess false, 64 sets
        // emgActive false, 128 gives UiCallFloorStates.IDLE, and 256 gives a default FloorTaken.
        // For example, mask 12 keeps byMe but gives reason 0 and an empty list.
        this.byMe = ((mask & 2) != 0) ? false : byMe;
        this.reason = ((mask & 4) != 0) ? 0 : reason;
        this.parts = ((mask & 8) != 0) ? new ArrayList<Participant>() : parts;
        this.uiCallState = ((mask & 16) != 0) ? UiCallState.Default : uiState;
        this.canRxMess = ((mask & 32) != 0) ? false : canRxMess;
        this.emgActive = ((mask & 64) != 0) ? false : emgActive;
        this.callFloorStates =  ((mask & 128) != 0) ? UiCallFloorStates.IDLE : callFloorStates;
        // The six-argument FloorTaken constructor ignores its arguments, so this default has
        // talkerUserId -1 and both flags false.
        this.floorTaken = ((mask & 256) != 0) ? new FloorTaken(null, 0, false, false, 15, (DefaultConstructorMarker)null) : floorTaken;
    }

    @Override
    public final String toString() {
        StringBuilder x = new StringBuilder("InCallScreenState(call=");
        x.append(this.call);
        x.append(", byMe=");
        x.append(this.byMe);
        x.append(", reason=");
        x.append(this.reason);
        x.append(", parts=");
        x.append(this.parts);
        x.append(", uiCallState=");
        x.append(this.uiCallState);
        x.append(", canRxMess=");
        x.append(this.canRxMess);
        x.append(", emgActive=");
        x.append(this.emgActive);
        x.append(", callFloorStates=");
        x.append(this.callFloorStates);
        x.append(", floorTaken=");
        x.append(this.floorTaken);
        x.append(')');
        return x.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof InCallScreenState) {
                InCallScreenState otherState = (InCallScreenState)other;
                // The enum fields are compared by identity. The call, the participant list and
                // floorTaken go through equalsNullable.
                if (!CommonUtils.equalsNullable(this.call, otherState.call) || this.byMe != otherState.byMe || this.reason != otherState.reason || !CommonUtils.equalsNullable(this.parts, otherState.parts) || this.uiCallState != otherState.uiCallState || this.canRxMess != otherState.canRxMess || this.emgActive != otherState.emgActive || this.callFloorStates != otherState.callFloorStates || !CommonUtils.equalsNullable(this.floorTaken, otherState.floorTaken)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.call.hashCode();
        int byMeHash = this.byMe ? 1 : 0;

        result = (result * 31 + byMeHash) * 31 + this.reason;
        List partsList = this.parts;
        // A null participant list contributes 0 here.
        result = (result * 31 + (partsList != null ? partsList.hashCode() : 0)) * 31 + this.uiCallState.hashCode();
        int canRxHash = this.canRxMess ? 1 : 0;

        result = (result * 31 + canRxHash) * 31;
        int emgHash = this.emgActive ? 1 : 0;

        return ((result + emgHash) * 31 + this.callFloorStates.hashCode()) * 31 + this.floorTaken.hashCode();
    }

}
