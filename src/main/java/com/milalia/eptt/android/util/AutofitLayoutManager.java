/*
 * Grid layout manager that sets its span count from a fixed column width. The constructor resolves
 * that width from a dimension resource, falls back to 48 dp when the resource gives zero or less,
 * and flags it as changed. The next layout pass then divides the usable space by the width and
 * clears the flag.
 */
package com.milalia.eptt.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class AutofitLayoutManager extends GridLayoutManager {
    public int columnWidth;
    public boolean columnWidthChanged;
    public static final int DEFAULT_COLUMN_WIDTH;

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (this.columnWidthChanged && this.columnWidth > 0) {
            int totalSpace;
            int padding;
            if (this.getOrientation() == 1) {
                totalSpace = this.getWidth() - this.getPaddingRight();
                padding = this.getPaddingLeft();
            } else {
                totalSpace = this.getHeight() - this.getPaddingTop();
                padding = this.getPaddingBottom();
            }

            // Rounds down to whole columns, with at least one: 1080 px of usable space and 144 px
            // columns gives 7, while 100 px of space gives max(1, 0) = 1.
            int spanCount = Math.max(1, (totalSpace - padding) / this.columnWidth);
            this.setSpanCount(spanCount);
            // Cleared so later layout passes keep the span count instead of recomputing it.
            this.columnWidthChanged = false;
        }

        super.onLayoutChildren(recycler, state);
    }

    public AutofitLayoutManager(Context context, int columnWidth) {
        super(context, 1, 1, false);
        int columnWidthPx = context.getResources().getDimensionPixelSize(columnWidth);
        if (columnWidthPx <= 0) {
            columnWidthPx = DEFAULT_COLUMN_WIDTH;
        }

        if (columnWidthPx > 0 && columnWidthPx != this.columnWidth) {
            this.columnWidth = columnWidthPx;
            this.columnWidthChanged = true;
        }
    }

    static {
        // Unit 1 is dp, so this is 48 dp converted to pixels for the system display metrics.
        DEFAULT_COLUMN_WIDTH = (int)TypedValue.applyDimension(1, 48.0F, Resources.getSystem().getDisplayMetrics());
    }
}
