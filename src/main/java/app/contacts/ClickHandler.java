/*
 * One click listener for two adapters, with the meaning of target and owner chosen by kind. Kind 0
 * treats target as an AttachmentAdapter and owner as its view holder, and removes that row. Any
 * other kind treats target as a RecordedTalkBurst and owner as a PlaybackAdapter; it logs the
 * burst and passes it on to the adapter's listener. Passing objects of other types for the kind
 * throws ClassCastException.
 */
package app.contacts;

import android.view.View;

import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object owner;

    public ClickHandler(Object target, Object owner, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // kind 0 removes an attachment; any other kind reports a clicked talk burst
        switch (kind) {
            case 0:
                AttachmentAdapter parent = (AttachmentAdapter) target;
                AttachmentAdapter.AttachmentViewHolder holder = (AttachmentAdapter.AttachmentViewHolder) owner;
                // The position is read at click time, so earlier removals are taken into account;
                // removeAt ignores an out-of-range value.
                parent.removeAt(holder.getAdapterPosition());
                break;

            default:
                final RecordedTalkBurst talkBurst = (RecordedTalkBurst) target;
                PlaybackAdapter adapter = (PlaybackAdapter) owner;

                Debugger.status("PBA", "onBurstClicked burstUserName=" + talkBurst.username + " index=" + talkBurst.index);
                PlaybackAdapter.PlaybackItemListener listener = adapter.listener;
                // With no listener set, the click is only logged.
                if (null != listener) {
                    listener.onBurstClicked(talkBurst);
                }
        }
    }
}
