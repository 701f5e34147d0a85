/*
 * Runs one of two actions on a playback fragment: arg0 of 0 scrolls to the current burst, and any
 * other value resets the playback UI. The fragment is fixed at construction and checked for null
 * only when the runnable runs.
 */
package app.observers;

import com.milalia.eptt.android.di.base.BasePlayBackFragment;

import app.util.CommonUtils;

public final class PlayBackActionRunnable implements Runnable {
    public final int arg0;
    public final BasePlayBackFragment fragment0;

    public PlayBackActionRunnable(BasePlayBackFragment fragment0, int arg0) {
        this.arg0 = arg0;
        this.fragment0 = fragment0;
    }

    @Override
    public final void run() {
        // Only 0 selects scrolling; every other value, negatives included, resets.
        switch (this.arg0) {
        case 0:
            BasePlayBackFragment basePlayBackFragment2 = this.fragment0;
            CommonUtils.checkNotNullParam(basePlayBackFragment2, "this$0");
            basePlayBackFragment2.scrollToCurrentBurst();
            break;
        default:
            BasePlayBackFragment basePlayBackFragment = this.fragment0;
            CommonUtils.checkNotNullParam(basePlayBackFragment, "this$0");
            basePlayBackFragment.resetPlaybackUi();
        }
    }
}
