package app.ui2;

import app.util.CommonUtils;

/**
 * Immutable value for the signed-in user's id and name. Two instances are equal when the ids match
 * and the names match through CommonUtils.equalsNullable, which allows null names.
 */
public final class SelfUser {

    public final int selfUserId;
    public final String selfUserName;

    public SelfUser(int selfUserId, String selfUserName) {
        this.selfUserId = selfUserId;
        this.selfUserName = selfUserName;
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SelfUser)) return false;
        SelfUser that = (SelfUser) other;
        if (selfUserId != that.selfUserId) return false;
        if (!CommonUtils.equalsNullable(selfUserName, that.selfUserName)) return false;
        return true;
    }

    @Override public final int hashCode() {
        // A null name adds 0. For example, id 3 with a null name hashes to 93, and id 0 hashes to
        // the name's own hash.
        return (selfUserId * 31) + (selfUserName == null ? 0 : selfUserName.hashCode());
    }

    @Override public final String toString() {
        return "SelfUser(selfUserId=" + selfUserId + ", selfUserName=" + selfUserName + ')';
    }
}
