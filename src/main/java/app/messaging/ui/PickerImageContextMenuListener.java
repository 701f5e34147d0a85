/*
 * Builds the context menu for an image in a message view holder. When Android requests the menu,
 * it fills it through the holder's menu handler and then passes the image to the holder's
 * onImageClick callback.
 */
package app.messaging.ui;

import android.view.ContextMenu;
import android.view.View;

import app.util.CommonUtils;

/**
 * View long click callback to present a context menu for an
 * attached image
 */
public final class PickerImageContextMenuListener implements View.OnCreateContextMenuListener {
    public final MessageViewHolder adapter;

    public final String imageUrl;

    public PickerImageContextMenuListener(MessageViewHolder adapter, String imageUrl) {
        this.adapter = adapter;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        MessageViewHolder adapter = this.adapter;
        String imageUrl = this.imageUrl;
        // Fails fast if the captured holder or image is null, before any menu work.
        CommonUtils.checkNotNullParam(adapter, "this$0");
        CommonUtils.checkNotNullParam(imageUrl, "$image");
        // A null menu skips both steps, so the callback runs only when a menu was filled.
        if (contextMenu != null) {
            adapter.menuHandler.populateContextMenu(contextMenu);
            adapter.onImageClick.invoke(imageUrl);
        }
    }
}
