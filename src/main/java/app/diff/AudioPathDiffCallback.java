/*
 * Tells RecyclerView's DiffUtil how two snapshots of audio paths differ. Rows are paired by
 * display name, and a paired row is left as is only when its device availability, in-use and
 * removable flags, max rank and device name all agree. DiffUtil asks for both sizes, calls
 * areItemsTheSame on position pairs, and calls areContentsTheSame only for pairs it has already
 * judged to be the same item. The fields hold the caller's list objects themselves, so the sizes
 * and elements read are those the lists have at the time DiffUtil calls in.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.util.CommonUtils;

import com.milalia.eptt.android.domain.audiopath.AudioPath;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioPathDiffCallback extends DiffUtil.Callback {
    public final CopyOnWriteArrayList<AudioPath> oldList;
    public final CopyOnWriteArrayList<AudioPath> newList;

    public AudioPathDiffCallback(CopyOnWriteArrayList<AudioPath> oldList,
            CopyOnWriteArrayList<AudioPath> newList) {
        CommonUtils.checkNotNullParam(oldList, "oldList");
        CommonUtils.checkNotNullParam(newList, "newList");
        this.oldList = oldList;
        this.newList = newList;
    }

    // Positions outside a list map to -1, which never counts as the same item.
    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // A null element yields a null name, not -1, so it passes the two -1 checks. Those last
        // two clauses reject any pair where either side fell outside its list, e.g.
        // oldItemPosition 5 on a 3-item old list gives -1 and the result is false even if the
        // other side also gives -1.
        return CommonUtils.equalsNullable(
                (oldList.size() > oldItemPosition) ?
                    ((oldList.get(oldItemPosition) == null) ?
                        null : oldList.get(oldItemPosition).displayName) : -1,
                (newList.size() > newItemPosition) ?
                    ((newList.get(newItemPosition) == null) ?
                        null : newList.get(newItemPosition).displayName) : -1)
                && (!CommonUtils.equalsNullable(
                        (oldList.size() > oldItemPosition) ?
                            ((oldList.get(oldItemPosition) == null) ?
                                null : oldList.get(oldItemPosition).displayName) : -1, -1))
                && (!CommonUtils.equalsNullable(
                        (newList.size() > newItemPosition) ?
                            ((newList.get(newItemPosition) == null) ?
                                null : newList.get(newItemPosition).displayName)
                            : -1, -1));
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A position past the end gives a null path, and a null path or a null audioDevice turns
        // each device field into null, so none of the five comparisons below dereferences a
        // missing object.
        AudioPath oldPath =
                oldList.size() > oldItemPosition ? oldList.get(oldItemPosition) : null;
        AudioPath newPath =
                newList.size() > newItemPosition ? newList.get(newItemPosition) : null;

        // The chain stops at the first field that differs. maxRank is read from the path itself,
        // while the other four values come from its audioDevice.
        return (CommonUtils.equalsNullable((oldPath == null || oldPath.audioDevice == null) ?
                    null : oldPath.audioDevice.available,
                (newPath == null || newPath.audioDevice == null) ?
                    null : newPath.audioDevice.available))
                && (CommonUtils.equalsNullable((oldPath == null || oldPath.audioDevice == null) ?
                    null : oldPath.audioDevice.inUse, (newPath == null
                        || newPath.audioDevice == null) ?
                        null : newPath.audioDevice.inUse))
                && (CommonUtils.equalsNullable((oldPath == null || oldPath.audioDevice == null) ?
                    null : oldPath.audioDevice.isRemoveable,
                (newPath == null || newPath.audioDevice == null) ?
                    null : newPath.audioDevice.isRemoveable))
                && CommonUtils.equalsNullable(oldPath == null ? null : oldPath.maxRank,
                newPath == null ? null : newPath.maxRank)
                && (CommonUtils.equalsNullable((oldPath == null || oldPath.audioDevice == null) ?
                    null : oldPath.audioDevice.name, (newPath == null
                        || newPath.audioDevice == null) ?
                        null : newPath.audioDevice.name));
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
