/*
 * Compares exactly as ChannelNumberAscComparator does: each argument is cast to ESChatChannel and
 * their entry.channelNumber values go to AppUtils.compareNullable.
 */
package app.ui2;

import com.milalia.eptt.android.model.ESChatChannel;

import app.layout.AppUtils;

import java.util.Comparator;

public final class ChannelNumberComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T channel, T channel2) {
        return AppUtils.compareNullable(((ESChatChannel) channel).entry.channelNumber, ((ESChatChannel) channel2).entry.channelNumber);
    }
}
