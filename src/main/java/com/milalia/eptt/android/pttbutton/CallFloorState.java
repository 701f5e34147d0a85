/*
 * Models the push-to-talk floor as a closed family of states. Unknown, Unavailable and Released
 * carry no data and are used through their INSTANCE singletons. Idle and InitiatedEmergency carry
 * the selection type and whether a call is active, and FloorTaken carries two flags. These
 * data-carrying classes override equals, hashCode and toString, so two separately built states
 * with equal fields compare equal and hash alike.
 */
package com.milalia.eptt.android.pttbutton;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

import app.util.CommonUtils;

@Keep
public abstract class CallFloorState {

    /**
     * The constructor is private, so only the classes nested here can extend it and no other code
     * can add a state.
     */
    private CallFloorState() {}

    public static final class Unknown extends CallFloorState {
        /**
         * Unknown has no fields and keeps Object's identity equality, so compare it against
         * INSTANCE.
         */
        public static final Unknown INSTANCE = new Unknown();
    }

    public static final class Idle extends CallFloorState {
        @NotNull
        public final EntrySelectionType type;

        public final boolean inCall;


        public Idle(@NotNull final EntrySelectionType type, final boolean inCall) {
            // Rejects a null type at construction, which also keeps hashCode from failing on
            // type.hashCode().
            CommonUtils.checkNotNullParam(type, "type");

            this.type = type;
            this.inCall = inCall;
        }

        @NotNull
        @Override
        public final String toString() {
            return "Idle(type=" + type + ", inCall=" + inCall + ")";
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Idle)) {
                return false;
            } else {
                Idle other = (Idle) obj;
                // Enum constants are singletons, so a reference comparison checks the type by
                // value.
                if (type != other.type) {
                    return false;
                } else {
                    return inCall == other.inCall;
                }
            }
        }

        @Override
        public final int hashCode() {
            // Combines the two fields as 31 times the type hash plus 1 or 0, which agrees with
            // equals; the enum hash can differ between runs, so it should not be stored.
            int result = type.hashCode();
            return 31 * result + (inCall ? 1 : 0);
        }
    }

    /**
     * This side started an emergency call (classic mode); compares by value like Idle.
     */
    public static final class InitiatedEmergency extends CallFloorState {
        @NotNull
        public final EntrySelectionType type;

        public final boolean inCall;

        public InitiatedEmergency(@NotNull final EntrySelectionType type, final boolean inCall) {
            CommonUtils.checkNotNullParam(type, "type");
            this.type = type;
            this.inCall = inCall;
        }

        @NotNull
        @Override
        public final String toString() {
            return "InitiatedEmergency(type=" + type + ", inCall=" + inCall + ")";
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof InitiatedEmergency)) {
                return false;
            } else {
                InitiatedEmergency other = (InitiatedEmergency) obj;
                // Follows the same field-by-field rule as Idle, but an Idle and an
                // InitiatedEmergency with equal fields are still unequal, because each instanceof
                // check requires its own class.
                return type == other.type && inCall == other.inCall;
            }
        }

        @Override
        public final int hashCode() {
            return 31 * type.hashCode() + (inCall ? 1 : 0);
        }
    }

    public static final class Unavailable extends CallFloorState {
        public static final Unavailable INSTANCE = new Unavailable();
    }

    public static final class Released extends CallFloorState {
        public static final Released INSTANCE = new Released();
    }

    public static final class FloorTaken extends CallFloorState {

        /**
         * Both flags take part in equals and hashCode, and toString prints them in the order they
         * are declared.
         */
        public final boolean release;
        public final boolean pressable;

        @NotNull
        @Override
        public final String toString() {
            return "FloorTaken(release=" + release + ", pressable=" + pressable + ")";
        }

        public FloorTaken(final boolean release, final boolean pressable) {
            this.release = release;
            this.pressable = pressable;
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof FloorTaken)) {
                return false;
            } else {
                FloorTaken other = (FloorTaken) obj;
                if (release != other.release) {
                    return false;
                } else {
                    return pressable == other.pressable;
                }
            }
        }

        @Override
        public final int hashCode() {
            // For example, release=true with pressable=false gives 31*1+0 = 31, true with true
            // gives 32, false with true gives 1 and false with false gives 0, so all four
            // combinations hash differently.
            int result = release ? 1 : 0;
            return 31 * result + (pressable ? 1 : 0);
        }
    }
}
