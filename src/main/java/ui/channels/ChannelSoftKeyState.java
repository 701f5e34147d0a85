/*
 * Immutable pair of soft-key flags, showAllChannels and showActiveChannels, with value-based
 * equals, hashCode and toString. Instances are never changed in place: copy$default builds a new
 * state, taking each flag either from the caller or from an existing state.
 */
package ui.channels;

import java.util.Objects;

public final class ChannelSoftKeyState {
    public final boolean showAllChannels;
    public final boolean showActiveChannels;


    public ChannelSoftKeyState(boolean showAllChannels, boolean showActiveChannels) {

        this.showAllChannels = showAllChannels;
        this.showActiveChannels = showActiveChannels;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ChannelSoftKeyState(showAllChannels=").append(this.showAllChannels)
                .append(", showActiveChannels=").append(this.showActiveChannels).append(')');
        return sb.toString();
    }

    /**
     * Bit 1 of i keeps the source's showAllChannels and bit 2 keeps its showActiveChannels,
     * replacing the passed z or z2. For example, i = 2 with z = true gives (true,
     * source.showActiveChannels). A null source fails with NullPointerException.
     */
    public static ChannelSoftKeyState copy$default(ChannelSoftKeyState channelSoftKeyState, boolean z, boolean z2, int i) {
        if ((i & 1) != 0) {
            z = channelSoftKeyState.showAllChannels;
        }
        if ((i & 2) != 0) {
            z2 = channelSoftKeyState.showActiveChannels;
        }
                Objects.requireNonNull(channelSoftKeyState);
        return new ChannelSoftKeyState(z, z2);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal only to another ChannelSoftKeyState with both flags matching. Any other type, or
        // null, is unequal.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelSoftKeyState)) {
            return false;
        }
        ChannelSoftKeyState that = (ChannelSoftKeyState) obj;

        if (this.showAllChannels != that.showAllChannels) {
            return false;
        }
        if (this.showActiveChannels != that.showActiveChannels) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the flags as (showAllChannels ? 1 : 0) * 31 + (showActiveChannels ? 1 : 0). For
        // example, (true, false) gives 31 and (true, true) gives 32.
        int result;
        int hashCode2 = this.showAllChannels ? 1 : 0;
        if (hashCode2 != 0) {
            hashCode2 = 1;
        }
        int result2 = hashCode2 * 31;
        int i = this.showActiveChannels ? 1 : 0;
        if (i != 0) {
            result = 1;
        } else {
            result = i;
        }
        return result2 + result;
    }
}
