/*
 * Records who holds the floor in a call: the talker's name and user id, whether the floor is
 * taken, and whether it was taken by override. The no-argument constructor calls the six-argument
 * one, which discards its arguments and delegates to the four-argument constructor with fixed
 * defaults. As a result, every default-built instance has talkerUserId -1 and both flags false.
 */
package app.callevent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.util.CommonUtils;

/**
 * An event to pass talker name and userId in a call.
 */
public final class FloorTaken {
    /**
     * talker and talkerUserId can be reassigned after construction; taken and floorOverride
     * cannot.
     */
    public String talker;
    public int talkerUserId;
    public final boolean taken;
    public final boolean floorOverride;

    // Always uses the default values, whatever is passed in.
    public FloorTaken(String talker, int talkerUserId, boolean taken, boolean floorOverride, int mask, DefaultConstructorMarker marker) {
        this("", -1, false, false);
    }

    public FloorTaken() {
        this((String) null, 0, false, false, 15, (DefaultConstructorMarker) null);
    }

    @Override
    public final String toString() {
        StringBuilder x = new StringBuilder("FloorTaken(talker=");
        x.append(this.talker);
        x.append(", talkerUserId=");
        x.append(this.talkerUserId);
        x.append(", taken=");
        x.append(this.taken);
        x.append(", floorOverride=");
        return x.append(this.floorOverride).append(')').toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FloorTaken)) {
            return false;
        }
        FloorTaken otherObject = (FloorTaken) other;
        if (!CommonUtils.equalsNullable(this.talker, otherObject.talker)) {
            return false;
        }
        if (this.talkerUserId != otherObject.talkerUserId) {
            return false;
        }
        if (this.taken != otherObject.taken) {
            return false;
        }
        return (this.floorOverride == otherObject.floorOverride) ? true : false;
    }

    @Override
    public final int hashCode() {
        // talker is hashed directly. Then talkerUserId, taken and floorOverride are folded in with
        // multiplier 31, in the order equals checks them.
        int result = this.talker.hashCode() * 31;
        int takenHash = this.taken ? 1 : 0;
        int floorOverrideHash = this.floorOverride ? 1 : 0;
        return ((result + this.talkerUserId) * 31 + takenHash) * 31 + floorOverrideHash;
    }

    public FloorTaken(String talker, int talkerUserId, boolean taken, boolean floorOverride) {
        this.talker = talker;
        this.talkerUserId = talkerUserId;
        this.taken = taken;
        this.floorOverride = floorOverride;
    }

}
