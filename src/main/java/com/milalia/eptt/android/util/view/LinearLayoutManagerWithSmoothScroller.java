/*
 * Vertical linear layout manager whose smoothScrollToPosition builds a new inner scroller on every
 * call, gives it the target and starts it. That scroller asks this manager for the scroll
 * direction, so both use the same layout geometry. Predictive item animations are turned off.
 */
package com.milalia.eptt.android.util.view;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public final class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(final Context context) {
        // Orientation 1 is vertical, and false keeps the items in normal, non-reversed order.
        super(context, 1, false);
    }

    @Override
    public final void smoothScrollToPosition(
            final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        // Built from the RecyclerView's own context on each call and given the requested adapter
        // position.
        final RecyclerView.SmoothScroller scroller = new AnchoredSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public final boolean supportsPredictiveItemAnimations() {
        // Returning false tells RecyclerView not to run predictive animations when items change.
        return false;
    }

    /**
     * Its vertical snap preference is always -1 (snap to start), and its scroll vector defers to the enclosing manager for the same target
     * position.
     */
    public final class AnchoredSmoothScroller extends LinearSmoothScroller {
        public AnchoredSmoothScroller(final Context context) {
            super(context);
        }

        @Override
        public final int getVerticalSnapPreference() {
            return -1;
        }

        @Override
        public final PointF computeScrollVectorForPosition(final int targetPosition) {
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
