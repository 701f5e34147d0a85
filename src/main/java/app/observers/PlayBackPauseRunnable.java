/*
 * Applies one of two changes to a playback fragment when run. A kind of 0 sets the refresh button
 * image to the pause drawable. Any other value resets the playback UI, the same reset that
 * PlayBackActionRunnable performs for its non-zero values.
 */
package app.observers;

import com.milalia.eptt.android.di.base.BasePlayBackFragment;
import com.syscom.eptt.android.R;

import app.util.CommonUtils;

public final class PlayBackPauseRunnable implements Runnable {
    public final int kind;
    public final BasePlayBackFragment fragment;

    public PlayBackPauseRunnable(BasePlayBackFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            BasePlayBackFragment basePlayBackFragment3 = this.fragment;
            CommonUtils.checkNotNullParam(basePlayBackFragment3, "this$0");
            // getBinding must be able to return a binding when this runs, since refreshButton is
            // read from it.
            basePlayBackFragment3.getBinding().refreshButton.setImageResource(R.drawable.ic_playback_btn_pause);
            break;
        default:
            BasePlayBackFragment basePlayBackFragment = this.fragment;
            CommonUtils.checkNotNullParam(basePlayBackFragment, "this$0");
            basePlayBackFragment.resetPlaybackUi();
        }
    }
}
