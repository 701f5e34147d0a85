package app.messaging.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.DpadReceivedMessageBaseBinding;
import app.format.TimeFormatter;
import app.function.Function1;
import app.kotlin.UnitObject;
import app.util.CommonUtils;

import com.milalia.eptt.android.dpad.messaging.DpadContextMenuPopulator;

/**
 * View holder for a message item in the recycler view adapter.
 */
public final class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Message binding whose root view backs this holder.
     */
    public final DpadReceivedMessageBaseBinding binding;

    /**
     * Formatter for message dates.
     */
    public final TimeFormatter dateFormatter;

    /**
     * Populates the context menu for an image.
     */
    public final DpadContextMenuPopulator menuHandler;

    /**
     * Invoked with the image when its context menu is created.
     */
    public final Function1<String, UnitObject> onImageClick;

    /**
     * View context.
     */
    public final Context context;

    /**
     * The binding's root view backs this holder. A null binding fails at binding.getRoot() before any
     * check runs. dateFormatter, cxt and dpadMenuHandler are checked for null, but onImageClick is
     * not.
     */
    public MessageViewHolder(DpadReceivedMessageBaseBinding binding, TimeFormatter dateFormatter,
                              Context cxt, DpadContextMenuPopulator dpadMenuHandler, Function1<? super String, UnitObject> onImageClick) {
        super(binding.getRoot());
        CommonUtils.checkNotNullParam(dateFormatter, "dateFormatter");
        CommonUtils.checkNotNullParam(cxt, "cxt");
        CommonUtils.checkNotNullParam(dpadMenuHandler, "dpadMenuHandler");
        this.binding = binding;
        this.dateFormatter = dateFormatter;
        this.context = cxt;
        this.menuHandler = dpadMenuHandler;
        // This cast only narrows the wildcard. A function that accepts any supertype of String
        // accepts every String, so calls through the field stay type correct.
        this.onImageClick = (Function1<String, UnitObject>) onImageClick;
    }

}
