/*
 * Runnable that pushes one playback progress step onto a BasePlayBackFragment: it sets the elapsed
 * text, the remaining-time text and the loading indicator's progress in the fragment's binding,
 * then asks the list adapter to redraw the given talk burst's row. All values are captured at
 * construction, so each instance applies a fixed snapshot.
 */
package app.observers;

import androidx.recyclerview.widget.RecyclerView;

import com.milalia.eptt.android.di.base.BasePlayBackFragment;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

public final class ProgressUpdateTask implements Runnable {
    public final BasePlayBackFragment fragment;
    public final String elapsedText;
    public final String timeRemaining;
    public final int progress;
    public final RecordedTalkBurst talkBurst;

    @Override
    public final void run() {
        BasePlayBackFragment fragment = this.fragment;
        String elapsedText = this.elapsedText;
        String timeRemaining = this.timeRemaining;
        int progress = this.progress;
        RecordedTalkBurst talkBurst = this.talkBurst;
        app.util.CommonUtils.checkNotNullParam(fragment, "this$0");
        // Only fragment and timeRemaining are checked for null; elapsedText goes to setText
        // unchecked and talkBurst may be null.
        app.util.CommonUtils.checkNotNullParam(timeRemaining, "$timeRemaining");
        fragment.getBinding().emptyTitleText.setText(elapsedText);
        fragment.getBinding().emptySubtitleText.setText(timeRemaining);
        fragment.getBinding().loadingIndicator.setProgress(progress);
        // With no talk burst only the three views change; with one, an unset viewAdapter ends in
        // an exception rather than a skipped refresh.
        if(talkBurst != null) {
            RecyclerView.Adapter adapter = fragment.viewAdapter;
            if(adapter != null) {
                adapter.notifyItemChanged(talkBurst.index);
            } else {
                app.util.CommonUtils.throwUninitialized("viewAdapter");
                throw null;
            }
        }
    }

    public ProgressUpdateTask(BasePlayBackFragment fragment, String elapsedText, String timeRemaining, int progress, RecordedTalkBurst talkBurst) {
        this.fragment = fragment;
        this.elapsedText = elapsedText;
        this.timeRemaining = timeRemaining;
        this.progress = progress;
        this.talkBurst = talkBurst;
    }
}
