/*
 * Call strategy permitting a new call only while remote audio is off; PTT is pressable when remote
 * audio is on or a default callee exists.
 */
package call.originate;

import androidx.annotation.NonNull;

public final class OriginateCallChannelMemberStrategy extends BaseCallController {

    @Override
    public boolean canStartCall() {
        return !getCallManager().isRemoteAudioOn();
    }

    @Override
    public boolean isPttPressable() {
        return getCallManager().isRemoteAudioOn()
                || getDefaultCallee().hasDefaultCallee()
                ;
    }

    @NonNull
    @Override
    public String toString() {
        return "OCCM";
    }

}
