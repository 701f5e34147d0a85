/*
 * Tells DiffUtil how two lists of chat channels differ. Rows pair by the id of their entry, and a
 * paired row stays unchanged only when the group, its call and dwell-timer state, its flags and
 * every displayed icon and status agree. The CoreFacade passed in decides whether two entries are
 * the same group. Only the old list and the facade go through checkNotNullParam; the new list is
 * stored as given.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.call3.CoreFacade;
import app.util.CommonUtils;

import com.milalia.eptt.android.model.ESChatChannel;

import java.util.List;

public final class ChatChannelDiffCallback extends DiffUtil.Callback {
    public final CoreFacade comparator;
    public final List<ESChatChannel> newChannels;
    public final List<ESChatChannel> oldChannels;

    public ChatChannelDiffCallback(List<ESChatChannel> oldChannelList,
                                   List<ESChatChannel> newChannelList, CoreFacade cuc) {
        CommonUtils.checkNotNullParam(oldChannelList, "oldChannelList");
        CommonUtils.checkNotNullParam(cuc, "cuc");
        this.oldChannels = oldChannelList;
        this.newChannels = newChannelList;
        this.comparator = cuc;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Pairing looks only at entry.id, so a channel whose state or display changed is still the
        // same row and goes on to the content check.
        return (oldChannels.get(oldItemPosition).entry.id == newChannels.get(newItemPosition).entry.id);
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        ESChatChannel oldChan = oldChannels.get(oldItemPosition);
        ESChatChannel newChan = newChannels.get(newItemPosition);
        // The facade check runs first and ends the chain on a group mismatch. The call is compared
        // as an object and also by its position and emergency state, so a changed position inside
        // the same call still counts as a change. The dwell timer is compared the same way, by
        // object and then by its state.
        return comparator.isSameGroup(oldChan.entry, newChan.entry) &&
                oldChan.isCallActive() == newChan.isCallActive() &&
                (CommonUtils.equalsNullable(oldChan.call, newChan.call)) &&
                (CommonUtils.equalsNullable(oldChan.call == null ? null : oldChan.call.getPosition(),
                        newChan.call == null ? null : newChan.call.getPosition())) &&
                (CommonUtils.equalsNullable(oldChan.call == null ? null : oldChan.call.isEmergencyActive(),
                        newChan.call == null ? null : newChan.call.isEmergencyActive())) &&
                oldChan.hasEmergency() == newChan.hasEmergency() &&
                oldChan.rx == newChan.rx && oldChan.tx == newChan.tx &&
                (CommonUtils.equalsNullable(oldChan.dwellTimer, newChan.dwellTimer)) &&
                (oldChan.dwellTimer == null ? null : oldChan.dwellTimer.getState()) == (newChan.dwellTimer == null ? null : newChan.dwellTimer.getState()) &&
                oldChan.listening == newChan.listening &&
                oldChan.mailEnabled == newChan.mailEnabled &&
                oldChan.highlighted == newChan.highlighted &&
                oldChan.singleChannel == newChan.singleChannel &&
                oldChan.monitored == newChan.monitored &&
                oldChan.getStatusColor() == newChan.getStatusColor() &&
                oldChan.getStatusText() == newChan.getStatusText() &&
                oldChan.getTypeIcon() == newChan.getTypeIcon() &&
                oldChan.getMailIcon() == newChan.getMailIcon() &&
                oldChan.getTxIcon() == newChan.getTxIcon() &&
                oldChan.getRxIcon() == newChan.getRxIcon() &&
                oldChan.getIndicatorIcon() == newChan.getIndicatorIcon() &&
                oldChan.canStartCall() == newChan.canStartCall() &&
                oldChan.emergencyFlag == newChan.emergencyFlag &&
                oldChan.mailFlag == newChan.mailFlag &&
                oldChan.queued == newChan.queued;
    }

    @Override
    public final int getOldListSize() {
        return oldChannels.size();
    }

    @Override
    public final int getNewListSize() {
        return newChannels.size();
    }
}
