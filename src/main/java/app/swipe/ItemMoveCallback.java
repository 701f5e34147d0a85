/*
 * Drives drag-to-reorder in a list. All four drag directions are enabled and swiping is off. Each
 * onMove records the source and target adapter positions in public fields and asks moveListener
 * whether to accept the move.
 */
package app.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.milalia.eptt.jcommon.Debugger;

public final class ItemMoveCallback extends ItemTouchHelper.SimpleCallback {

    private static final String TAG = "USDCB";
    /**
     * Both fields start at NO_POSITION and keep the values from the last onMove, including invalid
     * ones, for callers to read.
     */
    public int oldPosition = RecyclerView.NO_POSITION;
    public int newPosition = RecyclerView.NO_POSITION;
    public ItemMoveListener moveListener;

    public ItemMoveCallback() {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        oldPosition = viewHolder.getAdapterPosition();
        newPosition = target.getAdapterPosition();
        boolean valid = oldPosition != RecyclerView.NO_POSITION && newPosition != RecyclerView.NO_POSITION;
        Debugger.v(TAG, "onMove oldPos=" + oldPosition + " newPos=" + newPosition);
        if (valid) {
            ItemMoveListener l = moveListener;
            // With no listener the move is rejected; otherwise the listener's answer tells
            // ItemTouchHelper whether the item moved.
            return l != null && l.onItemMove(oldPosition, newPosition);
        } else {
            Debugger.w(TAG, "onMove invalid target or destination oldPos=" + oldPosition + " newPos=" + newPosition + " return false");
            return false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // no swipe directions are enabled
    }
}
