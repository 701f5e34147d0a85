package com.milalia.eptt.android.util.view;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.s_2;

public final class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(final Context context) {
        super(1, false);
    }

    @Override
    public final void K0(
            final RecyclerView recyclerView, final RecyclerView.w_2 state, final int position) {
        // A new scroller is built for each request, aimed at the given position.
        final RecyclerView.v_2 scroller = new AnchoredSmoothScroller(recyclerView.getContext());
        scroller.a = position;
        L0(scroller);
    }

    @Override
    public final boolean M0() {
        return false;
    }

    /**
     * Its j always returns -1, and its a defers to the enclosing manager for the same target
     * position.
     */
    public final class AnchoredSmoothScroller extends s_2 {
        public AnchoredSmoothScroller(final Context context) {
            super(context);
        }

        @Override
        public final int j() {
            return -1;
        }

        @Override
        public final PointF a(final int targetPosition) {
            return LinearLayoutManagerWithSmoothScroller.this.a(targetPosition);
        }
    }
}
