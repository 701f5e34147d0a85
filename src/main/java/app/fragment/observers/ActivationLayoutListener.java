/*
 * Global layout listener bound to an activation fragment; on each layout pass it only hands the
 * stored fragment to CommonUtils.checkNotNullParam.
 */
package app.fragment.observers;

import android.view.ViewTreeObserver;

import com.milalia.eptt.android.fragment.ActivationFragment;

import app.util.CommonUtils;

public final class ActivationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ActivationFragment fragment;

    @Override
    public final void onGlobalLayout() {
        CommonUtils.checkNotNullParam(this.fragment, "this$0");
    }

    public ActivationLayoutListener(final ActivationFragment fragment) {
        this.fragment = fragment;
    }
}
