/*
 * Call strategy that targets the single group held in selectedGroup. Starting is allowed when
 * remote audio is off and that group may initiate, or when the base rule allows it; startCall
 * originates a group call to it unless one is already in progress.
 */
package call.originate;

import androidx.annotation.NonNull;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Optional;

import app.layout.AppUtils;

public final class OriginateCallGroupStrategy extends BaseCallController {
    public GroupList.Entry selectedGroup;

    @Override
    public boolean canStartCall() {
        return (!getCallManager().isRemoteAudioOn() &&
                Optional.ofNullable(selectedGroup)
                        .map(group -> group.canInitiate)
                        .orElse(false)
        )
        || super.canStartCall();
    }

    @Override
    public boolean isPttPressable() {
        // Unlike canStartCall, remote audio being on makes PTT pressable by itself, and the
        // fallback is the base canStartCall rather than the base isPttPressable.
        return getCallManager().isRemoteAudioOn()
                || Optional.ofNullable(selectedGroup)
                        .map(group -> group.canInitiate)
                        .orElse(false)
                || super.canStartCall();
    }

    @Override
    public boolean originateCallToSelectedEntries() {
        final var selected = Optional.ofNullable(selectedGroup);
        // With no group selected, or a call to that group already in progress, false is returned
        // and nothing is originated.
        if (selected.isPresent() && !getCallManager().isInCall(selected.get())) {
            Debugger.s("OCG", "originateCallToSelectedEntries " + selected.map(c -> c.name).orElse(null));
            getCallManager().originateGroupCall(selected.get(), "call selected group");
            return true;
        }
        return false;
    }

    @Override
    public boolean startCall() {
        return originateCallToSelectedEntries();
    }

    @NonNull
    @Override
    public String toString() {
        return "OCG";
    }

}
