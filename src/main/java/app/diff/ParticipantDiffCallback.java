/*
 * Tells DiffUtil how two lists of call participants differ. Rows pair by the participant's index,
 * and a paired participant is redrawn when its name, user id, first or last name, emergency flag,
 * state or listen-only flag changes. All three constructor arguments go through checkNotNullParam
 * before being stored.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.call3.CoreFacade;
import app.util.CommonUtils;

import com.milalia.eptt.core.common.Participant;

import java.util.List;

public final class ParticipantDiffCallback extends DiffUtil.Callback {
    public final CoreFacade comparator;
    public final List<Participant> newList;
    public final List<Participant> oldList;

    public ParticipantDiffCallback(List<Participant> oldList, List<Participant> newList, CoreFacade cuc) {
        CommonUtils.checkNotNullParam(oldList, "oldList");
        CommonUtils.checkNotNullParam(newList, "newList");
        CommonUtils.checkNotNullParam(cuc, "cuc");
        this.oldList = oldList;
        this.newList = newList;
        this.comparator = cuc;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Pairing is by index, not userId, so if a different user takes an index the row is kept
        // and rebound through the content check, which compares userId.
        return (oldList.get(oldItemPosition).index == newList.get(newItemPosition).index);
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Participant oldParticipant = this.oldList.get(oldItemPosition);
        Participant newParticipant = this.newList.get(newItemPosition);
        // index is rechecked here, and the chain ends at the first unequal field.
        return CommonUtils.equalsNullable(oldParticipant.name, newParticipant.name) &&
                oldParticipant.index == newParticipant.index &&
                oldParticipant.userId == newParticipant.userId &&
                CommonUtils.equalsNullable(oldParticipant.firstName, newParticipant.firstName) &&
                CommonUtils.equalsNullable(oldParticipant.lastName, newParticipant.lastName) &&
                oldParticipant.isEmergency == newParticipant.isEmergency &&
                oldParticipant.state == newParticipant.state &&
                oldParticipant.listenOnly == newParticipant.listenOnly;
    }

    @Override
    public final int getOldListSize() {
        return oldList.size();
    }

    @Override
    public final int getNewListSize() {
        return newList.size();
    }
}
