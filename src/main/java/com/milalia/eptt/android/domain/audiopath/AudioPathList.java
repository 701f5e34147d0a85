/*
 * A typed, named list of AudioPaths kept in a CopyOnWriteArrayList. toString, equals and hashCode
 * are all built from type, name and paths. The constructor applies a defaults bitmask before its
 * null checks. The no-argument constructor passes 7, which yields UNINITIALIZED, R.string.na and
 * an empty list.
 */
package com.milalia.eptt.android.domain.audiopath;


import androidx.annotation.Keep;

import app.util.CommonUtils;

import com.syscom.eptt.android.R;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioPathList {
    public final Type type;
    public final int name;
    /**
     * Not final, so the whole list can be replaced. Iterating a CopyOnWriteArrayList sees a
     * snapshot, and each write copies the backing array.
     */
    public CopyOnWriteArrayList<AudioPath> paths;

    // Bits of defaults select the default type (1), name (2) and an empty path list (4).
    public AudioPathList(Type type, int name, int defaults) {
        // A set bit overrides whatever argument was passed. For example, defaults 1 ignores the
        // given type and uses UNINITIALIZED.
        if ((defaults & 1) != 0) {
            type = Type.UNINITIALIZED;
        }
        if ((defaults & 2) != 0) {
            name = R.string.na;
        }
        CopyOnWriteArrayList<AudioPath> paths;
        if ((defaults & 4) != 0) {
            paths = new CopyOnWriteArrayList<>();
        } else {
            // When bit 4 is clear, paths stays null here and reaches the paths check below
            // unchanged.
            paths = null;
        }
        CommonUtils.checkNotNullParam(type, "type");
        CommonUtils.checkNotNullParam(paths, "paths");

        this.type = type;
        this.name = name;
        this.paths = paths;
    }

    public AudioPathList() {
        this(null, 0, 7);
    }

    @Override
    public final String toString() {
        return new StringBuilder("AudioPathList(type=").append(this.type).append(", name=").append(this.name)
                .append(", paths=").append(this.paths).append(')').toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioPathList)) {
            return false;
        }
        AudioPathList other = (AudioPathList) o;
        if (type != other.type) {
            return false;
        }
        if (name != other.name) {
            return false;
        }
        if (!CommonUtils.areEqual(paths, other.paths)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so equal lists hash equally: (type hash × 31 +
        // name) × 31 + paths hash.
        int result = (type.hashCode() * 31 + name) * 31;
        return paths.hashCode() + result;
    }

    @Keep
    public enum Type {
        ACTIVE,
        AVAILABLE,
        UNINITIALIZED
    }
}
