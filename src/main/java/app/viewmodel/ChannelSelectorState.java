/*
 * Three selector states share this abstract base: an invalid channel number, a selected group
 * entry, and whether the selector is attached. Each is a small value class whose equals, hashCode
 * and toString depend only on its single field, so two states of the same kind with the same
 * payload compare equal.
 */
package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milalia.eptt.core.common.GroupList;

public abstract class ChannelSelectorState {

	public static final class InvalidSelection extends ChannelSelectorState {

		public final int channel;

		@NonNull
		@Override
		public final String toString() {
			return "InvalidSelection(channel=" + this.channel + ')';
		}

		@Override
		public final int hashCode() {
			// The channel number is its own hash, so channel 7 hashes to 7.
			return this.channel;
		}

		@Override
		public final boolean equals(@Nullable Object other) {
			if (this == other) {
				return true;
			} else if (!(other instanceof ChannelSelectorState.InvalidSelection)) {
				return false;
			} else {
				ChannelSelectorState.InvalidSelection it = (ChannelSelectorState.InvalidSelection) other;
				return this.channel == it.channel;
			}
		}

		public InvalidSelection(int channel) {

			this.channel = channel;
		}
	}

	public final static class ChannelSelected extends ChannelSelectorState {

		public final GroupList.Entry group;

		@NonNull
		@Override
		public final String toString() {
			return "ChannelSelected(group=" + this.group + ')';
		}

		@Override
		public final int hashCode() {
			// Delegates to the group entry; the constructor expects a non-null entry, and a null
			// one would make this call throw.
			return this.group.hashCode();
		}

		@Override
		public final boolean equals(@Nullable Object o) {
			if (this == o) {
				return true;
			} else if (!(o instanceof ChannelSelectorState.ChannelSelected)) {
				return false;
			} else {
				ChannelSelectorState.ChannelSelected it = (ChannelSelectorState.ChannelSelected) o;
				return java.util.Objects.equals(this.group, it.group);
			}
		}

		public ChannelSelected(@NonNull GroupList.Entry group) {
			super();
			this.group = group;
		}
	}

	public final static class AttachedState extends ChannelSelectorState {

		public final boolean isAttached;

		@NonNull
		@Override
		public final String toString() {
			// Prints as SelectorAttachedState, not AttachedState, so searches in logs need that
			// name.
			StringBuilder builder = (new StringBuilder()).append("SelectorAttachedState(isAttached=");
			return builder.append(this.isAttached).append(')').toString();
		}

		@Override
		public final int hashCode() {
			// true hashes to 1 and false to 0; the next line keeps those same values.
			int value = this.isAttached ? 1 : 0;
			return value != 0 ? 1 : value;
		}

		@Override
		public final boolean equals(@Nullable Object o) {
			if (this != o) {
				if (o instanceof ChannelSelectorState.AttachedState) {
					ChannelSelectorState.AttachedState that = (ChannelSelectorState.AttachedState) o;
					if (this.isAttached == that.isAttached) {
						return true;
					}
				}

				return false;
			} else {
				return true;
			}
		}

		public AttachedState(boolean isAttached) {

			this.isAttached = isAttached;
		}
	}
}
