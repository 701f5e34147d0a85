package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.messaging.ContactEntry;
import app.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Diff callback for message contact entries, where rows match by mid.
 */
public final class MessageDiffCallback extends DiffUtil.Callback {

    public final List<ContactEntry> oldList;
    public final List<ContactEntry> newList;

    public MessageDiffCallback(List<ContactEntry> oldMessList, List<ContactEntry> newMessList) {
        CommonUtils.checkNotNullParam(oldMessList, "oldMessList");
        CommonUtils.checkNotNullParam(newMessList, "newMessList");
        this.oldList = oldMessList;
        this.newList = newMessList;
    }

    @Override
    public final boolean areItemsTheSame(int old, int newItem) {
        ContactEntry oldMess = oldList.get(old);
        ContactEntry newMess = newList.get(newItem);
        return (oldMess.mid == newMess.mid);
    }

    @Override
    public final boolean areContentsTheSame(int old, int newItem) {

        ContactEntry oldMess = this.oldList.get(old);
        ContactEntry newMess = this.newList.get(newItem);

        // The receivers array is compared element by element, so a new array with the same receivers is not a
        // change. Any field not listed here never triggers a rebind.
        return oldMess.mid == newMess.mid &&
                oldMess.type == newMess.type &&
                oldMess.status == newMess.status &&
                oldMess.timestamp == newMess.timestamp &&
                CommonUtils.equalsNullable(oldMess.summary, newMess.summary) &&
                CommonUtils.equalsNullable(oldMess.text, newMess.text) &&
                Arrays.equals(oldMess.receivers, newMess.receivers);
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
