/*
 * Builds a channel's context menu from the shared channel-list menu definition and routes taps on
 * it. addChannelMenuItems adds only the visible items. onMenuItemClicked sends the acknowledge,
 * message, map and in-call choices to the optional ChannelMenuListener. The delete and remove
 * choices open confirmation dialogs through DialogUseCase. The listener choices do nothing while
 * no listener is set, but the dialogs open regardless.
 */
package app.menus;

import android.view.ContextMenu;
import android.view.MenuItem;

import app.call3.CoreFacade;
import app.contextmenu.ESChatContextMenu;
import app.util.CommonUtils;

import com.milalia.eptt.android.contextmenus.ChannelListContextMenuKt;
import com.milalia.eptt.android.domain.DialogUseCase;
import com.milalia.eptt.android.model.ESChatChannel;
import com.syscom.eptt.android.R;

public final class ChannelListContextMenu {
    public final CoreFacade common;
    public final DialogUseCase dialogUseCase;
    /**
     * Optional and set after construction. While it is null, the acknowledge, message, map and
     * in-call items have no effect.
     */
    public ChannelMenuListener listener;

    public interface ChannelMenuListener {
        void onAcknowledgeEmergency(ESChatChannel eSChatChannel);

        void onNavigateToInCall(ESChatChannel eSChatChannel);

        void onSendChannelMessage(ESChatChannel eSChatChannel);

        void onShowOnMap(ESChatChannel eSChatChannel);
    }

    public ChannelListContextMenu(CoreFacade common, DialogUseCase dialogUseCase) {
        CommonUtils.checkNotNullParam(common, "common");
        CommonUtils.checkNotNullParam(dialogUseCase, "dialogUseCase");
        this.common = common;
        this.dialogUseCase = dialogUseCase;
    }

    /**
     * Each visible item goes into group 2 with order 0, so items keep the sequence of the
     * definition; hidden items are left out entirely. isListTypePrivateCalls is passed through to
     * the definition unchanged.
     */
    public final void addChannelMenuItems(ContextMenu menu, ESChatChannel channel, boolean isListTypePrivateCalls) {
        CommonUtils.checkNotNullParam(menu, "menu");
        CommonUtils.checkNotNullParam(channel, "channel");
        for (ESChatContextMenu item : ChannelListContextMenuKt.getChannelListContextMenu().invoke(this.common, channel, Boolean.valueOf(isListTypePrivateCalls)).menus) {
            if (item.visible) {
                menu.add(2, item.itemId, 0, item.title);
            }
        }
    }

    /**
     * Ids are compared in an if chain, and an id matching none of the six has no effect. Example:
     * a tap on delete_channel opens the delete confirmation for this channel even when no listener
     * is set.
     */
    public final void onMenuItemClicked(MenuItem menuItem, ESChatChannel channel) {
        CommonUtils.checkNotNullParam(menuItem, "menuItem");
        CommonUtils.checkNotNullParam(channel, "channel");
        int itemId = menuItem.getItemId();
        if (itemId == R.id.acknowledge_emergency) {
            ChannelMenuListener menuListener = this.listener;
            if (menuListener != null) {
                menuListener.onAcknowledgeEmergency(channel);
                return;
            }
            return;
        }
        if (itemId == R.id.send_channel_message) {
            ChannelMenuListener menuListener = this.listener;
            if (menuListener != null) {
                menuListener.onSendChannelMessage(channel);
                return;
            }
            return;
        }
        if (itemId == R.id.show_on_map) {
            ChannelMenuListener menuListener = this.listener;
            if (menuListener != null) {
                menuListener.onShowOnMap(channel);
                return;
            }
            return;
        }
        if (itemId == R.id.delete_channel) {
            this.dialogUseCase.showConfirmChannelDeleteDialog(channel);
        } else {
            if (itemId == R.id.remove_channel) {
                this.dialogUseCase.showConfirmChannelRemovalDialog(channel);
                return;
            }
            if (itemId == R.id.nav_to_in_call) {
                ChannelMenuListener menuListener = this.listener;
                if (menuListener != null) {
                    menuListener.onNavigateToInCall(channel);
                }
            }
        }
    }
}
