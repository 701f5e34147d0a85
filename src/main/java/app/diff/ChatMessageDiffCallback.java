/*
 * Tells DiffUtil how two lists of chat messages differ: rows pair by mid, and a paired message is
 * redrawn when its opened, received or total value, its summary, its image or its text changes.
 */
package app.diff;

import androidx.recyclerview.widget.DiffUtil;

import app.messaging.ChatMessage;
import app.util.CommonUtils;

import java.util.List;

public final class ChatMessageDiffCallback extends DiffUtil.Callback {

    public final List<ChatMessage> oldList;
    public final List<ChatMessage> newList;

    public ChatMessageDiffCallback(List<ChatMessage> oldMessList, List<ChatMessage> newMessList) {
        CommonUtils.checkNotNullParam(oldMessList, "oldMessList");
        CommonUtils.checkNotNullParam(newMessList, "newMessList");
        this.oldList = oldMessList;
        this.newList = newMessList;
    }

    @Override
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        ChatMessage oldMess = oldList.get(oldPosition);
        ChatMessage newMess = newList.get(newPosition);
        // Only mid decides the pairing, so a message whose text changed keeps its row and is
        // rebound rather than removed and inserted.
        return (oldMess.mid == newMess.mid);
    }

    @Override
    public final boolean areContentsTheSame(int oldPosition, int newPosition) {

        ChatMessage oldMess = this.oldList.get(oldPosition);
        ChatMessage newMess = this.newList.get(newPosition);

        // mid is checked again here although pairing already matched it, so the result still holds
        // if this is called for a pair that was never matched.
        return oldMess.mid == newMess.mid &&
                oldMess.opened == newMess.opened &&
                oldMess.received == newMess.received &&
                oldMess.total == newMess.total &&
                CommonUtils.equalsNullable(oldMess.summary, newMess.summary) &&
                CommonUtils.equalsNullable(oldMess.image, newMess.image) &&
                CommonUtils.equalsNullable(oldMess.text, newMess.text);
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
