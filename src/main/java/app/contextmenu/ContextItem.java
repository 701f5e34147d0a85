package app.contextmenu;

import androidx.annotation.Nullable;

import app.util.CommonUtils;

/**
 * Wrapper pairing the data a context menu was opened for with its adapter position.
 *
 * @param <T> type of the wrapped data
 */
public final class ContextItem<T> {
    @Nullable
    public final T data;
    public final int adapterPos;

    public ContextItem(@Nullable T data, int adapterPos) {
        this.data = data;
        this.adapterPos = adapterPos;
    }

    /**
     * Equal only when both the data and the adapter position match, so the same data at two
     * positions counts as two items.
     */
    @Override
    public boolean equals(Object e) {
        if (this == e) {
            return true;
        }
        if (!(e instanceof ContextItem)) {
            return false;
        }

        ContextItem contextItem = (ContextItem) e;
        if (!CommonUtils.equalsNullable(data, contextItem.data)) {
            return false;
        }
        return this.adapterPos == contextItem.adapterPos;
    }


    @Override
    public int hashCode() {
        // Null data hashes as 0, so null data at position 3 gives 3, matching equals.
        return (data == null ? 0 : data.hashCode()) * 31 + adapterPos;
    }

    @Override
    public String toString() {
        return "ContextItem(data=" + data + ", adapterPos=" + adapterPos + ')';
    }
}
