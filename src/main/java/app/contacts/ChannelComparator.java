/*
 * Orders items, which must be ESChatChannel instances whatever T is, by their entry's channel
 * number using AppUtils.compareNullable.
 */
package app.contacts;

import app.layout.AppUtils;

import com.milalia.eptt.android.model.ESChatChannel;

import java.util.Comparator;

public final class ChannelComparator<T> implements Comparator<T> {
    @Override
    public int compare(T a, T b) {
        return AppUtils.compareNullable(((ESChatChannel) a).entry.channelNumber, ((ESChatChannel) b).entry.channelNumber);
    }
}
