/*
 * Comparator that orders calls by the score RxPriorityManager gives them, highest first, and logs
 * each comparison with the channel names found for both calls.
 */
package channels;

import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Comparator;

import app.audio3.CallInfo;

public final class PriorityComparator implements Comparator<CallInfo> {
    public final ChannelListUseCase useCase;
    public final ChannelListUseCase.RxPriorityManager priorityManager;

    public PriorityComparator(ChannelListUseCase.RxPriorityManager manager, ChannelListUseCase useCase) {
        this.priorityManager = manager;
        this.useCase = useCase;
    }

    @Override
    public int compare(CallInfo c1, CallInfo c2) {
        // We want higher score to come first
        int comp = Integer.compare(priorityManager.getScore(c2), priorityManager.getScore(c1));
        // The channel lookups serve only the log line and do not affect the result.
        ESChatChannel channel1 = useCase.findChannelForCall(c1);
        String firstPart = "Comparing by score " + (channel1 == null ? null : channel1.getDisplayName())
                + " s=" + priorityManager.getScore(c1) + ",";
        ESChatChannel channel2 = useCase.findChannelForCall(c2);
        Debugger.s(priorityManager.getTag(),
                firstPart + (channel2 == null ? null : channel2.getDisplayName()) + " s="
                        + priorityManager.getScore(c2) + ", " + comp);
        return comp;
    }
}
