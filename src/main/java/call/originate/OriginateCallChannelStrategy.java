/*
 * Call strategy that places calls on the tx channel currently selected in the channel list.
 * canStartCall and isPttPressable gate PTT on a tx channel being set, its entry allowing
 * initiation and, for starting, spare call capacity. startCall delegates to the base
 * originateTxCall. originateCallToSelectedEntries branches on the tx entry id to place a default
 * call or a group call. channelCanInitiate feeds both checks.
 */
package call.originate;

import androidx.annotation.NonNull;

import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Optional;

public final class OriginateCallChannelStrategy extends BaseCallController {

    @Override
    public boolean canStartCall() {
        // All four must hold: a tx channel is set, the call count is below MAX_CONCURRENT_CALLS
        // (a count equal to the maximum does not pass), the tx channel has no active call, and its
        // entry may initiate. A null tx channel counts as not active.
        final boolean status = getChannelListUseCase().hasTxChannel()
                && getCallManager().getCallCount() < ChannelListUseCase.maxConcurrentCalls
                && !Optional.ofNullable(getChannelListUseCase().getTxChannel())
                .map(ESChatChannel::isCallActive)
                .orElse(false)
                && channelCanInitiate();
        // Logs each input behind the decision, but the getters are called again here, so a value
        // that changed since the check above can be logged differently from the one that produced
        // status.
        Debugger.s("OCCH",
                "canStartCall " + status
                        + " isTxSet=" + getChannelListUseCase().hasTxChannel()
                        + ",numberOfActiveCalls=" + getCallManager().getCallCount()
                        + ",MAX_CALLS=" + ChannelListUseCase.maxConcurrentCalls
                        + ",txChannel=" + getChannelListUseCase().getTxChannel()
                        + ",txChannelIsActive=" + Optional.ofNullable(getChannelListUseCase().getTxChannel()).map(ESChatChannel::isCallActive).orElse(null)
                        + ",txChannelIsNotActive=" + !Optional.ofNullable(getChannelListUseCase().getTxChannel()).map(ESChatChannel::isCallActive).orElse(false)
                        + ",txChannelCanInitiate=" + channelCanInitiate()
        );
        return status;
    }

    @Override
    public boolean startCall() {
        return originateTxCall();
    }

    @Override
    public boolean isPttPressable() {
        // Pressable when a tx channel that may initiate is set, even if its call is active or
        // capacity is reached; otherwise the base rule decides.
        return (getChannelListUseCase().hasTxChannel() && channelCanInitiate())
                || super.isPttPressable();
    }

    @Override
    public boolean originateCallToSelectedEntries() {
        final ESChatChannel txChannel = getChannelListUseCase().getTxChannel();
        Debugger.s("OCCH", "originateCallToSelectedEntries "
                + (txChannel == null
                        ? null
                        : txChannel.getDisplayName()
        ));
        var formerTxChannel = getChannelListUseCase().getTxChannel();
        // No tx channel means nothing to originate, so false is returned.
        if(formerTxChannel == null) return false;
        // entry id -3 originates the default call, -2 never originates a call
        switch (formerTxChannel.entry.id){
            case -3:
                if (!formerTxChannel.isCallActive()) {
                    getCallManager().originateDefaultCall();
                    return true;
                }
                break;
            case -2:
                break;
            default:
                // Any other id places a group call on the channel's entry unless its call is
                // already active, in which case false is returned.
                if (!formerTxChannel.isCallActive()) {
                    getCallManager().originateGroupCall(formerTxChannel.entry, "call selected channel");
                    return true;
                }
        }
        return false;
    }

    /**
     * True only when the tx channel and its entry are both non-null and the entry's canInitiate
     * flag is set; any missing piece yields false.
     */
    public boolean channelCanInitiate() {
        return Optional.ofNullable(getChannelListUseCase().getTxChannel())
                .filter(channel -> channel.entry != null)
                .map(channel -> channel.entry.canInitiate)
                .orElse(false);
    }

    @NonNull
    @Override
    public String toString() {
        return "OCCH";
    }
}
