/*
 * Pairs the active and available audio path lists into one value object, so a single value can
 * carry both lists at once; equality and hashing follow the contents of the two lists.
 */
package app.viewmodel;

import androidx.annotation.NonNull;

import com.milalia.eptt.android.domain.audiopath.AudioPath;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioPaths {
	/**
	 * Stores the given list references as they are, so later changes to either list show through
	 * this object and also change its hash code.
	 */
	public AudioPaths(@NonNull final CopyOnWriteArrayList<AudioPath> activePaths, @NonNull final CopyOnWriteArrayList<AudioPath> availablePaths) {
		this.activePaths = activePaths;
		this.availablePaths = availablePaths;
	}

	/**
	 * Two fresh empty lists, so an instance built this way equals any other AudioPaths whose two
	 * lists are both empty.
	 */
	public AudioPaths() {
		this(new CopyOnWriteArrayList<AudioPath>(), new CopyOnWriteArrayList<AudioPath>());
	}

	@NonNull
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder().append("AudioPaths(activePaths=").append(this.activePaths).append(", ");
		return builder.append("availablePaths=").append(this.availablePaths).append(')').toString();
	}

	@Override
	public final int hashCode() {
		// Combines the two list hashes as 31 * active + available, in the same order that equals
		// compares the lists.
		int result = activePaths.hashCode();
		result = result * 31 + availablePaths.hashCode();
		return result;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof AudioPaths)) {
			return false;
		} else {
			AudioPaths that = (AudioPaths) other;
			if (!java.util.Objects.equals(this.activePaths, that.activePaths)) {
				return false;
			} else {
				return java.util.Objects.equals(this.availablePaths, that.availablePaths);
			}
		}
	}

	public final CopyOnWriteArrayList<AudioPath> activePaths;
	public final CopyOnWriteArrayList<AudioPath> availablePaths;
}
