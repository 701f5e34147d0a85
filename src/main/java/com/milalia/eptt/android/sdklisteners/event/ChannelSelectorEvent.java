/*
 * Defines the events a channel selector reports: a change in its attached state, a channel number
 * flagged as invalid, and a selected group. They are subclasses of one abstract type whose private
 * constructor keeps the set closed to this file. Each subclass stores its data in public final
 * fields and passes a fixed label to the base. Each also defines value equality with a matching
 * hash and a toString that starts with that label.
 */
package com.milalia.eptt.android.sdklisteners.event;

import androidx.annotation.Keep;

import com.milalia.eptt.core.common.GroupList;

import java.util.Objects;

@Keep
public abstract class ChannelSelectorEvent {

    private final String name;

    private ChannelSelectorEvent(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final static class AttachStateChangeEvent extends ChannelSelectorEvent {
        public final boolean isAttached;

        public final String toString() {
            return "ChannelSelectorAttachStateChange(isAttached=" + this.isAttached + ")";
        }

        public AttachStateChangeEvent(boolean isAttached) {
            super("ChannelSelectorAttachStateChange");
            this.isAttached = isAttached;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof AttachStateChangeEvent)) {
                return false;
            }

            final AttachStateChangeEvent that = (AttachStateChangeEvent) other;
            return this.isAttached == that.isAttached;
        }

        public final int hashCode() {
            // The hash is 1 when attached and 0 when detached, which lines up with equals
            // comparing only this flag.
            return this.isAttached ? 1 : 0;
        }
    }

    public final static class InvalidChannelEvent extends ChannelSelectorEvent {
        public final int channel;

        public final String toString() {
            return "InvalidChannelSelection(channel=" + this.channel + ")";
        }

        public InvalidChannelEvent(int channel) {
            super("InvalidChannelSelection");
            this.channel = channel;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof InvalidChannelEvent)) {
                return false;
            }

            final InvalidChannelEvent that = (InvalidChannelEvent) other;
            return this.channel == that.channel;
        }

        public final int hashCode() {
            // The channel number is its own hash, so channel 5 hashes to 5 and equal channels
            // always collide as they should.
            return this.channel;
        }
    }

    public final static class SelectGroupEvent extends ChannelSelectorEvent {
        public final GroupList.Entry group;
        public final boolean change;

        public final String toString() {
            return "ChannelSelected(group=" + this.group + ", change=" + this.change + ")";
        }

        public SelectGroupEvent(GroupList.Entry group, boolean change) {
            super("ChannelSelected");
            this.group = group;
            this.change = change;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SelectGroupEvent)) {
                return false;
            }

            final SelectGroupEvent that = (SelectGroupEvent) other;
            return Objects.equals(this.group, that.group)
                    && this.change == that.change;
        }

        public final int hashCode() {
            // group is hashed directly, so it must be non-null here even though equals tolerates
            // null. Example: a group hashing to 5 with change true gives 5 * 31 + 1 = 156.
            int hash = this.group.hashCode();
            hash = hash * 31 + (this.change ? 1 : 0);
            return hash;
        }
    }
}
