package app.fragment.observers;

import app.util.CommonUtils;
import app.orientation.ViewController;

import com.milalia.eptt.android.fragment.TabFragment;

import java.util.Objects;

/**
 * Deferred tab switch. It sets the pager to position, with or without smooth scrolling, then
 * shows the default state through the orientation manager. position is passed on unchecked.
 */
public final class TabFragmentRunnable implements Runnable {
    public final TabFragment fragment;
    public final int position;
    public final boolean smoothScroll;

    public TabFragmentRunnable(TabFragment fragment, int position, boolean smoothScroll) {
        this.fragment = fragment;
        this.position = position;
        this.smoothScroll = smoothScroll;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TabFragment fragment = this.fragment;
        int i = this.position;
        boolean smoothScroll = this.smoothScroll;
        Objects.requireNonNull(TabFragment.Companion);
        CommonUtils.checkNotNullParam(fragment, "this$0");
        fragment.getViewPager2().setCurrentItem(i, smoothScroll);
        ViewController.ViewControllerDefaultImpls.showStateDefault(fragment.getOrientationManager(), null, false, false, 6, null);
    }
}
