/*
 * Comparator that orders calls by arrival time from RxPriorityManager, earliest first. Calls with
 * a recorded time go ahead of calls without one, and each comparison is logged.
 */
package channels;

import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Comparator;

import app.audio3.CallInfo;

public final class TimeComparator implements Comparator<CallInfo> {
    public final ChannelListUseCase useCase;
    public final ChannelListUseCase.RxPriorityManager priorityManager;

    public TimeComparator(ChannelListUseCase.RxPriorityManager manager, ChannelListUseCase useCase) {
        this.priorityManager = manager;
        this.useCase = useCase;
    }

    @Override
    public int compare(final CallInfo c1, final CallInfo c2) {
        Long t1 = priorityManager.getArrivalTimes().get(c1.getCallId());
        int comp = 0;
        if (t1 != null) {
            Long t2 = priorityManager.getArrivalTimes().get(c2.getCallId());
            // Cases: t1=100 and t2=200 give -1; t1 present and t2 missing give -1; equal times
            // give 0 through the equals check.
            if (t2 == null || t1 < t2) {
                comp = -1;
            } else if (!t1.equals(t2)) {
                comp = 1;
            }
        } else if (priorityManager.getArrivalTimes().get(c2.getCallId()) != null) {
            comp = 1;
        }
        // The channel lookups and the repeated map reads below only feed the log line.
        ESChatChannel channel1 = useCase.findChannelForCall(c1);
        String firstPart = "Comparing by time: result=" + comp + " {"
                + (channel1 == null ? null : channel1.getDisplayName()) + "[call:i=" + c1.getCallId() + ",t="
                + priorityManager.getArrivalTimes().get(c1.getCallId()) + "],";
        ESChatChannel channel2 = useCase.findChannelForCall(c2);
        Debugger.s(priorityManager.getTag(),
                firstPart + (channel2 == null ? null : channel2.getDisplayName()) + "[call:i=" + c2.getCallId()
                        + ",t=" + priorityManager.getArrivalTimes().get(c2.getCallId()) + "]"
                        + '}');
        return comp;
    }
}
