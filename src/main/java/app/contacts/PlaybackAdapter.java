/*
 * Lists recorded talk bursts, each row showing the speaker's username or a fallback string, the
 * burst's wall-clock time and a duration. The row whose burst index matches playbackState.burst is
 * drawn activated, with remaining time, a progress bar and elapsed time all taken from the state's
 * endOffset. Every other row shows only its total length and hides the progress views. Rows of
 * bursts flagged with an error get a fixed background color, while others get back the background
 * captured when their holder was made, and clicks go to a ClickHandler built with the burst and
 * this adapter.
 */
package app.contacts;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.MediaControlsBinding;
import app.call3.CoreFacade;
import app.call3.TalkBurstState;
import app.util.CommonUtils;

import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;
import com.syscom.eptt.android.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.collections.EmptyList;

public final class PlaybackAdapter extends RecyclerView.Adapter {
    public final CoreFacade commonUseCase;
    /**
     * Starts as an empty list; getItemCount and onBindViewHolder read it directly by position, so
     * a newly assigned list needs a notify from whoever assigns it.
     */
    public List<? extends RecordedTalkBurst> bursts;
    public SimpleDateFormat shortTimeFormat;
    public SimpleDateFormat longTimeFormat;
    public PlaybackAdapter.PlaybackItemListener listener;
    public TalkBurstState playbackState;

    public PlaybackAdapter(CoreFacade commonUseCase) {
        super();
        this.commonUseCase = commonUseCase;
        this.bursts = EmptyList.INSTANCE;
        // Durations are formatted as a date of that many milliseconds, so UTC keeps the zone
        // offset out of the minutes and seconds; e.g. 150 frames become 3000 ms and show as 0:03.
        // A length of an hour or more shows only the minutes past the hour.
        this.shortTimeFormat = new SimpleDateFormat("m:ss", Locale.getDefault());
        this.shortTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Uses the default time zone, since it shows when a burst happened rather than a length.
        this.longTimeFormat = new SimpleDateFormat("h:mm:ss a", Locale.getDefault());
        this.playbackState = new TalkBurstState();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PlaybackViewHolder holder2 = (PlaybackViewHolder)holder;
        RecordedTalkBurst burst = this.bursts.get(position);

        MediaControlsBinding pb = holder2.binding;
        PlaybackAdapter adapter = PlaybackAdapter.this;

        String getBurst= burst.username;
        // A null and an empty username are treated alike and end up as the unknown string.
        boolean s = getBurst == null || getBurst.length() == 0;

        String verbosifiedBurst;
        if (!s) {
            verbosifiedBurst = getBurst;
        } else {
            verbosifiedBurst = null;
        }

        pb.elapsedText.setText(verbosifiedBurst != null ? verbosifiedBurst :
                pb.controlsLayout.getContext().getString(R.string.unknown));
        // A missing timestamp clears the label instead of keeping text from a recycled row.
        pb.secondLabel.setText(burst.timestamp == null ? null : adapter.longTimeFormat.format(burst.timestamp));
        boolean equal = false;
        RecordedTalkBurst currentBurst = adapter.playbackState.burst;
        // Bursts are matched by index, not by object, so a reloaded list with new objects still
        // marks the one being played.
        if (currentBurst != null && currentBurst.index == burst.index) {
            equal = true;
        }

        // frame counts are turned into milliseconds (20 per frame) before formatting
        if (equal) {
            if (pb.controlsLayout.isActivated() == false) {
                pb.controlsLayout.setActivated(true);
            }

            // Remaining time with the negative-sign string as prefix; e.g. 500 total frames and an
            // endOffset of 200 leave 300 frames, 6000 ms, shown as 0:06.
            pb.firstLabel.setText(CommonUtils.formatString(
                    pb.firstLabel.getContext() != null ?
                    pb.firstLabel.getContext().getString(R.string.negative_sign) : null,
                    adapter.shortTimeFormat.format((burst.totalFrames - adapter.playbackState.endOffset) * 20)));

            ProgressBar progressBar = pb.burstProgressBar;
            CommonUtils.setVisibilityFromCode(progressBar, 0);

            // Max and progress are both in frames, so no millisecond conversion is needed here.
            progressBar.setMax(burst.totalFrames);
            progressBar.setProgress(adapter.playbackState.endOffset);

            TextView timeElapsedTv = pb.timeElapsedTv;
            CommonUtils.setVisibilityFromCode(timeElapsedTv, 0);
            timeElapsedTv.setText(adapter.shortTimeFormat.format(adapter.playbackState.endOffset * 20));
        } else {
            if (pb.controlsLayout.isActivated() == true) {
                pb.controlsLayout.setActivated(false);
            }
            pb.firstLabel.setText(adapter.shortTimeFormat.format(burst.totalFrames * 20));

            TextView timeElapsedTv2 = pb.timeElapsedTv;
            CommonUtils.setVisibilityFromCode(timeElapsedTv2, 4); /* View.INVISIBLE */

            ProgressBar progBar = pb.burstProgressBar;
            CommonUtils.setVisibilityFromCode(progBar, 4);
        }

        if (burst.error == true) {
            pb.controlsLayout.setBackgroundColor(-65536);
        } else {
            // Holders are recycled, so without restoring the saved background a row could keep the
            // error color of a burst it showed earlier.
            pb.controlsLayout.setBackground(holder2.defaultBackground);
        }
        pb.controlsLayout.setOnClickListener(new ClickHandler(burst, adapter, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToParent is false because RecyclerView adds the row itself.
        MediaControlsBinding axb =
                DataBindingUtil.inflate(inflater, R.layout.play_back_item, parent, false);

        return new PlaybackViewHolder(axb);
    }

    @Override
    public final int getItemCount() {
        return this.bursts.size();
    }

    public interface PlaybackItemListener {
        public abstract void onBurstClicked(RecordedTalkBurst talkBurst);
    }

    public final class PlaybackViewHolder extends RecyclerView.ViewHolder {

        public final MediaControlsBinding binding;
        /**
         * Read in the constructor, before any bind changes the background.
         */
        private final Drawable defaultBackground;

        public PlaybackViewHolder(MediaControlsBinding binding) {
            super(binding.controlsLayout);

            this.binding = binding;
            this.defaultBackground = binding.controlsLayout.getBackground();
        }

        public static final int DEFAULT_STATE = 0;
    }
}
