package app.adapter.holder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.DateSeparatorBinding;
import app.format.TimeFormatter;
import app.util.CommonUtils;

import app.function.l_2;

/**
 * Holder for a date separator row. It only stores the formatter, context and String callback; no
 * binding logic lives here.
 */
public final class DateSeparatorViewHolder extends RecyclerView.ViewHolder {
    public final DateSeparatorBinding binding;
    public final TimeFormatter dateFormatter;
    public final Context context;
    public final l_2<String, fc.c_2> onClick;

    public static final int viewType = 0;

    /**
     * binding and onClick are not null-checked.
     */
    public DateSeparatorViewHolder(DateSeparatorBinding binding, TimeFormatter dateFormatter, Context cxt, l_2<? super String, fc.c_2> onClick) {
        super(binding.d);
        CommonUtils.checkNotNullParam(dateFormatter, "dateFormatter");
        CommonUtils.checkNotNullParam(cxt, "cxt");
        this.binding = binding;
        this.dateFormatter = dateFormatter;
        this.context = cxt;
        // Unchecked cast from the wildcard type so the field can be called with a String.
        this.onClick = (l_2<String, fc.c_2>) onClick;
    }


}
