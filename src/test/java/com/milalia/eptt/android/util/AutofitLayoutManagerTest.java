/*
 * Checks that AutofitLayoutManager derives its span count from the list's width less its padding,
 * using the image picker's column dimension. The list is measured and laid out at an exact width
 * with no items, so the width alone decides the count.
 */
package com.milalia.eptt.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image picker's grid: as many columns of the configured width as the list's width holds. */
@RunWith(RobolectricTestRunner.class)
public class AutofitLayoutManagerTest {

    @Test
    public void columnsFollowTheListWidth() {
        Context context = RuntimeEnvironment.getApplication();
        // The column width in pixels, read from the same resource the manager is given, so the
        // test's arithmetic matches the manager's.
        int column = context.getResources().getDimensionPixelSize(R.dimen.imagePickerColumnSize);
        AutofitLayoutManager manager = new AutofitLayoutManager(context, R.dimen.imagePickerColumnSize);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(manager);
        // An adapter with zero items: the count cannot depend on items, only on the laid-out
        // width.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(context)) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 0; }
        });
        // Half a column of padding on each side totals exactly one column.
        list.setPadding(column / 2, 0, column / 2, 0);

        // Both sizes are EXACTLY, so the list ends up exactly five columns wide and 400 high,
        // whatever it would ask for.
        list.measure(View.MeasureSpec.makeMeasureSpec(column * 5, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Layout is what runs the layout manager, so the span count is settled by this call.
        list.layout(0, 0, column * 5, 400);

        // Five column widths less one column of padding leave room for four.
        assertEquals(4, manager.getSpanCount());
    }
}
