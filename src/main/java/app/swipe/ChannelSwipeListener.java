/*
 * Receives the channel that ChannelSwipeCallback accepted a left swipe on, before navigation
 * happens.
 */
package app.swipe;

import com.milalia.eptt.android.model.ESChatChannel;

public interface ChannelSwipeListener {
    void onChannelSwiped(ESChatChannel channel);
}
