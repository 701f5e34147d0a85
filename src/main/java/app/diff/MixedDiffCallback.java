/*
 * Serves one of two list kinds to DiffUtil, picked by the mode given at construction: chat group
 * items, whose content check is left to CoreFacade.isSameGroup, or recorded talk bursts, compared
 * field by field. The lists are raw, and each method casts elements to the type for the current
 * mode. A list holding the other kind therefore throws ClassCastException on the first call that
 * reads an element. mode is final, so one instance never switches kind.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.callevent.ChatGroupItem;
import app.call3.CoreFacade;
import app.util.CommonUtils;

import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

import java.util.Arrays;
import java.util.List;

// Mode 0 compares group items, any other mode compares recorded talk bursts.
public final class MixedDiffCallback extends DiffUtil.Callback {
    public final int mode;
    public final CoreFacade comparator;
    public final List newList;
    public final List oldList;

    /**
     * Both branches run the same null checks and assignments, so mode 1 and every other mode build
     * the same state and differ only in later calls.
     */
    public MixedDiffCallback(List oldItemList, List newItemList, CoreFacade cuc, int mode) {
        this.mode = mode;
        if (mode != 1) {
            CommonUtils.checkNotNullParam(oldItemList, "oldList");
            CommonUtils.checkNotNullParam(newItemList, "newList");
            CommonUtils.checkNotNullParam(cuc, "cuc");
            this.oldList = oldItemList;
            this.newList = newItemList;
            this.comparator = cuc;
            return;
        }
        CommonUtils.checkNotNullParam(oldItemList, "oldList");
        CommonUtils.checkNotNullParam(newItemList, "newList");
        CommonUtils.checkNotNullParam(cuc, "cuc");
        this.oldList = oldItemList;
        this.newList = newItemList;
        this.comparator = cuc;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        switch (mode) {
            case 0:
                // Group rows pair by groupEntry.id alone.
                return (((ChatGroupItem) oldList.get(oldItemPosition)).groupEntry.id == ((ChatGroupItem) newList.get(newItemPosition)).groupEntry.id);
            default:
                // A talk burst is identified by its uuid together with its index. For example, two
                // bursts that share a uuid but have indexes 0 and 1 are separate rows.
                return CommonUtils.equalsNullable(((RecordedTalkBurst) oldList.get(oldItemPosition)).uuid,
                        ((RecordedTalkBurst) newList.get(newItemPosition)).uuid) &&
                        ((RecordedTalkBurst) oldList.get(oldItemPosition)).index ==
                                ((RecordedTalkBurst) newList.get(newItemPosition)).index;
        }
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        switch (mode) {
            case 0:
                ChatGroupItem oldGroup = (ChatGroupItem) oldList.get(oldItemPosition);
                ChatGroupItem newGroup = (ChatGroupItem) newList.get(newItemPosition);
                // Group content is whatever isSameGroup says, so no item field outside groupEntry
                // can trigger a rebind.
                return this.comparator.isSameGroup(oldGroup.groupEntry, newGroup.groupEntry);
            default:
                RecordedTalkBurst oldChan = (RecordedTalkBurst) oldList.get(oldItemPosition);
                RecordedTalkBurst newChan = (RecordedTalkBurst) newList.get(newItemPosition);
                // key and nonce are arrays, compared element by element with Arrays.equals. Fresh
                // arrays that hold the same values therefore do not count as a change.
                return CommonUtils.equalsNullable(oldChan.username, newChan.username) &&
                        oldChan.userId == newChan.userId &&
                        CommonUtils.equalsNullable(oldChan.firstName, newChan.firstName) &&
                        CommonUtils.equalsNullable(oldChan.lastName, newChan.lastName) &&
                        oldChan.totalFrames == newChan.totalFrames &&
                        CommonUtils.equalsNullable(oldChan.timestamp, newChan.timestamp) &&
                        oldChan.isOriginator == newChan.isOriginator &&
                        oldChan.error == newChan.error &&
                        CommonUtils.equalsNullable(oldChan.uuid, newChan.uuid) &&
                        oldChan.ts == newChan.ts &&
                        oldChan.globalSequenceStart == newChan.globalSequenceStart &&
                        Arrays.equals(oldChan.key, newChan.key) &&
                        Arrays.equals(oldChan.nonce, newChan.nonce) &&
                        oldChan.index == newChan.index &&
                        oldChan.callFrameStart == newChan.callFrameStart;
        }
    }

    @Override
    public final int getOldListSize() {
        // Both cases return the same size; the switch only mirrors the other methods.
        switch (mode) {
            case 0:
                return oldList.size();
            default:
                return oldList.size();
        }
    }

    @Override
    public final int getNewListSize() {
        switch (mode) {
            case 0:
                return newList.size();
            default:
                return newList.size();
        }
    }
}
