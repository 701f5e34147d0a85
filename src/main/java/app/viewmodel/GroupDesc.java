/*
 * Immutable value pairing a group's name with its type string; equality, hash and text form all
 * use both fields.
 */
package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class GroupDesc {
	@NonNull
	public final String groupName;
	@NonNull
	public final String groupType;

	public GroupDesc(@NonNull String name, @NonNull String grpType) {

		this.groupName = name;
		this.groupType = grpType;
	}

	@NonNull
    @Override
	public final String toString() {
		StringBuilder builder = (new StringBuilder()).append("GroupDesc(name=").append(this.groupName).append(", grpType=");
		return builder.append(this.groupType).append(')').toString();
	}

	@Override
	public final int hashCode() {
		// Hash is 31 * name hash + type hash, so equal objects get equal hashes and swapping name
		// and type usually gives a different hash.
		int result = this.groupName.hashCode();
		result = result * 31 + this.groupType.hashCode();
		return result;
	}

	@Override
	public final boolean equals(@Nullable Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof GroupDesc)) {
			return false;
		} else {
			GroupDesc that = (GroupDesc) other;
			if (!java.util.Objects.equals(this.groupName, that.groupName)) {
				return false;
			} else if (!java.util.Objects.equals(this.groupType, that.groupType)) {
				return false;
			} else {
				return true;
			}
		}
	}
}
