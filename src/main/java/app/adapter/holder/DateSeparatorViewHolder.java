/*
 * Holds a date-separator row's binding together with the formatter, context and click callback the
 * caller supplies; it has no bind method, so the caller fills the views itself.
 */
package app.adapter.holder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.DateSeparatorBinding;
import app.format.TimeFormatter;
import app.util.CommonUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DateSeparatorViewHolder extends RecyclerView.ViewHolder {
    public final DateSeparatorBinding binding;
    public final TimeFormatter dateFormatter;
    public final Context context;
    public final Function1<String, Unit> onClick;

    /**
     * Same value, 0, as SendSummaryViewHolder.viewType.
     */
    public static final int viewType = 0;

    public DateSeparatorViewHolder(DateSeparatorBinding binding, TimeFormatter dateFormatter, Context cxt, Function1<? super String, Unit> onClick) {
        super(binding.getRoot());
        // binding is not checked here, but a null binding already fails in the super call when
        // getRoot() is invoked on it.
        CommonUtils.checkNotNullParam(dateFormatter, "dateFormatter");
        CommonUtils.checkNotNullParam(cxt, "cxt");
        this.binding = binding;
        this.dateFormatter = dateFormatter;
        this.context = cxt;
        // The cast only narrows the generic type, so no check happens at run time.
        this.onClick = (Function1<String, Unit>) onClick;
    }


}
