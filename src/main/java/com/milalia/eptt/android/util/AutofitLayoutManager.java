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
    public final void k0(RecyclerView.s_2 recycler, RecyclerView.w_2 state) {
        // Spans are recomputed only once after each width change, and never with a zero width.
        if (this.columnWidthChanged && this.columnWidth > 0) {
            int totalSpace;
            int padding;
            if (this.r == 1) {
                totalSpace = this.p - this.N();
                padding = this.M();
            } else {
                totalSpace = this.q - this.O();
                padding = this.L();
            }

            // Rounds down to whole columns but keeps at least one; e.g. (1000 - 40) / 144 gives 6.
            int spanCount = Math.max(1, (totalSpace - padding) / this.columnWidth);
            this.C1(spanCount);
            this.columnWidthChanged = false;
        }

        super.k0(recycler, state);
    }

    /**
     * columnWidth is a dimension resource id; a resolved size of zero or less falls back to the
     * default.
     */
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
        // Unit 1 is dip, so this is 48dp; at density 3.0 it becomes 144 px.
        DEFAULT_COLUMN_WIDTH = (int)TypedValue.applyDimension(1, 48.0F, Resources.getSystem().getDisplayMetrics());
    }
}
