/*
 * Builds the context menu for an image in a message holder. When Android requests the menu, it
 * fills it through the holder's menu handler and then passes the image to the holder's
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
public final class ImageContextMenuListener implements View.OnCreateContextMenuListener {
    public final MessageListViewHolder adapter;
    public final String imageUrl;

    public ImageContextMenuListener(MessageListViewHolder adapter, String image) {
        super();
        this.adapter = adapter;
        this.imageUrl = image;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        MessageListViewHolder adapter = this.adapter;
        String imageUrl = this.imageUrl;
        // Fails fast if the holder or image captured at construction is null, before the menu is
        // touched.
        CommonUtils.checkNotNullParam(adapter, "this$0");
        CommonUtils.checkNotNullParam(imageUrl, "$image");
        // A null menu skips both steps, so the callback runs only after a menu was populated.
        if (contextMenu != null) {
            adapter.menuHandler.populateContextMenu(contextMenu);
            adapter.onImageClick.invoke(imageUrl);
        }
    }
}
