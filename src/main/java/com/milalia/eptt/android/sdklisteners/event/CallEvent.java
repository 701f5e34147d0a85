/*
 * Defines a closed family of value objects that describe what happens on a call: floor grants,
 * releases, takes and idles, drops, state changes, voice quality reports, locations, emergencies
 * and the call's end. Listeners can all receive them as one CallEvent type. The base class holds a
 * fixed label and the CallInfo the event concerns, and its private constructor means only the
 * nested classes here can extend it. All but Connected and Originated also keep the call in their
 * own public field and define value equality. They pair it with a hash that folds the same fields
 * with a multiplier of 31, and with a toString that starts with the label.
 */
package com.milalia.eptt.android.sdklisteners.event;

import androidx.annotation.Keep;

import app.audio3.CallInfo;

import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.common.VoiceQualityRxReport;
import com.milalia.eptt.core.common.VoiceQualityTxReport;

import java.util.Objects;

/**
 * Keep tells the Android shrinker not to remove or rename this class, so code that reaches it only
 * indirectly still finds it.
 */
@Keep
public abstract class CallEvent {

    /**
     * The label each subclass passes up. For every subclass that overrides toString, the toString
     * output starts with this same text.
     */
    private final String name;
    private final CallInfo call;

    /**
     * Being private, this constructor can only be called from the nested classes in this file, so
     * no outside code can add new kinds of call event.
     */
    private CallEvent(final String name, final CallInfo call) {
        this.name = name;
        this.call = call;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the base copy of the call. In the subclasses that declare their own public call
     * field, that field is set from the same constructor argument, so both hold the same
     * reference.
     */
    public final CallInfo getCall() {
        return call;
    }

    public final static class Update extends CallEvent {
        /**
         * This public field hides the private base field of the same name. equals, hashCode and
         * toString read this one, while getCall reads the base one.
         */
        public final CallInfo call;

        public final String toString() {
            // String.valueOf turns a null call into the text null, so toString does not throw even
            // when equals would still work.
            return "Update(c=".concat(String.valueOf(this.call)).concat(")");
        }

        public Update(final CallInfo c) {
            super("Update", c);
            this.call = c;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Update)) {
                return false;
            }

            final Update that = (Update) other;
            return (Objects.equals(this.call, that.call));
        }

        public final int hashCode() {
            // call must be non-null here because its hashCode is called directly. Equal events
            // share the same call, so they hash alike.
            return this.call.hashCode();
        }
    }

    public final static class FloorGrantEvent extends CallEvent {
        public final CallInfo call;
        public final int participantListIndex;

        public final String toString() {
            return "FloorGrant(c=" + this.call + ", participantListIndex=" + this.participantListIndex + ")";
        }

        public FloorGrantEvent(final CallInfo c, final int participantListIndex) {
            super("FloorGrant", c);
            this.call = c;
            this.participantListIndex = participantListIndex;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FloorGrantEvent)) {
                return false;
            }

            final FloorGrantEvent that = (FloorGrantEvent) other;
            return Objects.equals(this.call, that.call) && this.participantListIndex == that.participantListIndex;
        }

        public final int hashCode() {
            // Example: a call hashing to 7 with participantListIndex 2 gives 7 * 31 + 2 = 219.
            return this.call.hashCode() * 31 + this.participantListIndex;
        }
    }

    /**
     * Both getName and toString report this event under the label FloorDeny. Any code that matches
     * on the label has to use that text, not the class name.
     */
    public final static class FloorReleasedEvent extends CallEvent {
        public final CallInfo call;

        public final String toString() {
            return "FloorDeny(c=".concat(String.valueOf(this.call)).concat(")");
        }

        public FloorReleasedEvent(final CallInfo c) {
            super("FloorDeny", c);
            this.call = c;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FloorReleasedEvent)) {
                return false;
            }

            final FloorReleasedEvent that = (FloorReleasedEvent) other;
            return Objects.equals(this.call, that.call);
        }

        public final int hashCode() {
            return this.call.hashCode();
        }
    }

    public final static class FloorTakenEvent extends CallEvent {
        public final CallInfo call;
        public final Participant participant;
        public final boolean overridePossible;
        public final boolean isSelectedRx;
        public final boolean isSelectedTx;

        public final String toString() {
            return "FloorTaken(c=" + this.call + ", participant=" + this.participant + ", overridePossible=" + this.overridePossible + ", isSelectedRx="
                    + this.isSelectedRx + ", isSelectedTx=" + this.isSelectedTx + ")";
        }

        /**
         * This getter and the two below return the public fields participant, isSelectedRx and
         * isSelectedTx under other names, so either form reads the same value.
         */
        public final Participant getTalker() {
            return this.participant;
        }

        public final boolean getSelectedForRx() {
            return this.isSelectedRx;
        }

        public final boolean getSelectedForTx() {
            return this.isSelectedTx;
        }

        public FloorTakenEvent(final CallInfo c, final Participant participant, final boolean overridePossible, final boolean isSelectedRx,
                               final boolean isSelectedTx) {
            super("FloorTaken", c);
            this.call = c;
            this.participant = participant;
            this.overridePossible = overridePossible;
            this.isSelectedRx = isSelectedRx;
            this.isSelectedTx = isSelectedTx;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FloorTakenEvent)) {
                return false;
            }

            final FloorTakenEvent that = (FloorTakenEvent) other;
            // Objects.equals lets a null call or participant compare equal to another null.
            // hashCode below, however, needs both to be non-null.
            return Objects.equals(this.call, that.call) && Objects.equals(this.participant, that.participant)
                    && this.overridePossible == that.overridePossible
                    && this.isSelectedRx == that.isSelectedRx && this.isSelectedTx == that.isSelectedTx;
        }

        public final int hashCode() {
            int hash = this.call.hashCode();
            // Example: call hash 1, participant hash 2, overridePossible true, isSelectedRx false,
            // isSelectedTx true. First (1*31+2)*31+1 = 1024, then (1024*31+0)*31+1 = 984065.
            hash = (hash * 31 + this.participant.hashCode()) * 31 + (this.overridePossible ? 1 : 0);
            hash = (hash * 31 + (this.isSelectedRx ? 1 : 0)) * 31 + (this.isSelectedTx ? 1 : 0);
            return hash;
        }
    }

    public final static class FloorIdleEvent extends CallEvent {
        public final CallInfo call;

        public final String toString() {
            return "FloorIdle(c=".concat(String.valueOf(this.call)).concat(")");
        }

        public FloorIdleEvent(final CallInfo c) {
            super("FloorIdle", c);
            this.call = c;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FloorIdleEvent)) {
                return false;
            }

            final FloorIdleEvent that = (FloorIdleEvent) other;
            return Objects.equals(this.call, that.call);
        }

        public final int hashCode() {
            return this.call.hashCode();
        }
    }

    /**
     * Both getName and toString report this event under the label FloorRevoke, so label-based
     * matching must use that text.
     */
    public final static class CallDroppedEvent extends CallEvent {
        public final CallInfo call;

        public final String toString() {
            return "FloorRevoke(c=".concat(String.valueOf(this.call)).concat(")");
        }

        public CallDroppedEvent(final CallInfo c) {
            super("FloorRevoke", c);
            this.call = c;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CallDroppedEvent)) {
                return false;
            }

            final CallDroppedEvent that = (CallDroppedEvent) other;
            return Objects.equals(this.call, that.call);
        }

        public final int hashCode() {
            return this.call.hashCode();
        }
    }

    public final static class CallEndedEvent extends CallEvent {
        public final CallInfo call;
        public final boolean byMe;
        public final int reason;
        /**
         * callType is not final, yet equals and hashCode include it. If it changes while the event
         * sits in a hashed collection, the event can no longer be found there.
         */
        public int callType;
        /** Whether the app asked for the call, as it was while the call was up. */
        public boolean mobileOriginated;
        /** The call's participants as they were when the event was stored for later delivery. */
        public Participant[] targetSnapshot;

        public final String toString() {
            return "Ended(c=" + this.call + ", byMe=" + this.byMe + ", reason=" + this.reason + ", callType=" + this.callType + ")";
        }

        public CallEndedEvent(final CallInfo c, final boolean byMe, final int reason, final int callType) {
            super("Ended", c);
            this.call = c;
            this.byMe = byMe;
            this.reason = reason;
            this.callType = callType;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CallEndedEvent)) {
                return false;
            }

            final CallEndedEvent that = (CallEndedEvent) other;
            // mobileOriginated and targetSnapshot are left out, so two ended events that differ
            // only in those fields are equal.
            return Objects.equals(this.call, that.call) && this.byMe == that.byMe
                    && this.reason == that.reason && this.callType == that.callType;
        }

        public final int hashCode() {
            int hash = this.call.hashCode();
            // Example: call hash 1, byMe true, reason 3, callType 2. (1*31+1)*31+3 = 995, then
            // 995*31+2 = 30847.
            hash = (hash * 31 + (this.byMe ? 1 : 0)) * 31 + this.reason;
            hash = hash * 31 + this.callType;
            return hash;
        }
    }

    public final static class StateChange extends CallEvent {
        public final CallInfo call;
        /**
         * The raw state number, compared and hashed as an int with no mapping applied.
         */
        public final int state;

        public final String toString() {
            return "StateChange(c=" + this.call + ", state=" + this.state + ")";
        }

        public StateChange(final CallInfo c, final int state) {
            super("StateChange", c);
            this.call = c;
            this.state = state;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof StateChange)) {
                return false;
            }

            final StateChange that = (StateChange) other;
            return Objects.equals(this.call, that.call)
                    && this.state == that.state;
        }

        public final int hashCode() {
            int hash = this.call.hashCode();
            hash = hash * 31 + this.state;
            return hash;
        }
    }

    public final static class VoiceQualityReportRx extends CallEvent {
        public final CallInfo call;
        public final VoiceQualityRxReport report;

        public final String toString() {
            return "VoiceQualityReportRx(c=" + this.call + ", report=" + this.report + ")";
        }

        public VoiceQualityReportRx(final CallInfo c, final VoiceQualityRxReport report) {
            super("VoiceQualityReportRx", c);
            this.call = c;
            this.report = report;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof VoiceQualityReportRx)) {
                return false;
            }

            final VoiceQualityReportRx that = (VoiceQualityReportRx) other;
            return Objects.equals(this.call, that.call)
                    && Objects.equals(this.report, that.report);
        }

        public final int hashCode() {
            int hash = this.call.hashCode();
            VoiceQualityRxReport rxReport = this.report;
            // A null report adds 0, which matches equals, where two null reports compare equal.
            // call is still dereferenced directly above.
            hash = hash * 31 + (rxReport != null ? rxReport.hashCode() : 0);
            return hash;
        }
    }

    public final static class VoiceQualityReportTx extends CallEvent {
        public final CallInfo call;
        public final VoiceQualityTxReport report;

        public final String toString() {
            return "VoiceQualityReportTx(c=" + this.call + ", report=" + this.report + ")";
        }

        public VoiceQualityReportTx(final CallInfo c, final VoiceQualityTxReport report) {
            super("VoiceQualityReportTx", c);
            this.call = c;
            this.report = report;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof VoiceQualityReportTx)) {
                return false;
            }

            final VoiceQualityReportTx that = (VoiceQualityReportTx) other;
            return Objects.equals(this.call, that.call)
                    && Objects.equals(this.report, that.report);
        }

        public final int hashCode() {
            int hash = this.call.hashCode();
            VoiceQualityTxReport txReport = this.report;
            hash = hash * 31 + (txReport != null ? txReport.hashCode() : 0);
            return hash;
        }
    }

    /**
     * Its label and toString prefix are Location, without the trailing 2 in the class name.
     */
    public final static class Location2 extends CallEvent {
        public final CallInfo call;
        public final int participantUid;
        public final LocationInfo locationInfo;

        public final String toString() {
            return "Location(c=" + this.call + ", participantUid=" + this.participantUid + ", locationInfo=" + this.locationInfo + ")";
        }

        public Location2(final CallInfo c, final int participantUid, final LocationInfo locationInfo) {
            super("Location", c);
            this.call = c;
            this.participantUid = participantUid;
            this.locationInfo = locationInfo;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Location2)) {
                return false;
            }

            final Location2 that = (Location2) other;
            return Objects.equals(this.call, that.call)
                    && this.participantUid == that.participantUid
                    && Objects.equals(this.locationInfo, that.locationInfo);
        }

        public final int hashCode() {
            int hash = this.call.hashCode();
            // Unlike the report events, locationInfo is hashed without a null check, so it must be
            // non-null whenever the event is hashed.
            hash = (hash * 31 + this.participantUid) * 31 + this.locationInfo.hashCode();
            return hash;
        }
    }

    /**
     * This event and the three emergency events after it share one shape. Each carries only the
     * call, so two events of the same class are equal exactly when their calls are equal.
     */
    public final static class EmergencyError extends CallEvent {
        public final CallInfo call;

        public final String toString() {
            return "EmergencyError(c=".concat(String.valueOf(this.call)).concat(")");
        }

        public EmergencyError(final CallInfo c) {
            super("EmergencyError", c);
            this.call = c;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof EmergencyError)) {
                return false;
            }

            final EmergencyError that = (EmergencyError) other;
            return Objects.equals(this.call, that.call);
        }

        public final int hashCode() {
            return this.call.hashCode();
        }
    }

    public final static class EmergencyCancel extends CallEvent {
        public final CallInfo call;

        public final String toString() {
            return "EmergencyCancel(c=".concat(String.valueOf(this.call)).concat(")");
        }

        public EmergencyCancel(final CallInfo c) {
            super("EmergencyCancel", c);
            this.call = c;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof EmergencyCancel)) {
                return false;
            }

            final EmergencyCancel that = (EmergencyCancel) other;
            return Objects.equals(this.call, that.call);
        }

        public final int hashCode() {
            return this.call.hashCode();
        }
    }

    public final static class EmergencyEscalate extends CallEvent {
        public final CallInfo call;

        public final String toString() {
            return "EmergencyEscalate(c=".concat(String.valueOf(this.call)).concat(")");
        }

        public EmergencyEscalate(final CallInfo c) {
            super("EmergencyEscalate", c);
            this.call = c;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof EmergencyEscalate)) {
                return false;
            }

            final EmergencyEscalate that = (EmergencyEscalate) other;
            return Objects.equals(this.call, that.call);
        }

        public final int hashCode() {
            return this.call.hashCode();
        }
    }

    public final static class EmergencyCall extends CallEvent {
        public final CallInfo call;

        public final String toString() {
            return "EmergencyCall(c=".concat(String.valueOf(this.call)).concat(")");
        }

        public EmergencyCall(final CallInfo c) {
            super("EmergencyCall", c);
            this.call = c;
        }

        public final boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof EmergencyCall)) {
                return false;
            }

            final EmergencyCall that = (EmergencyCall) other;
            return Objects.equals(this.call, that.call);
        }

        public final int hashCode() {
            return this.call.hashCode();
        }
    }


    /** The call reached its connected state (CallViewModel sets the floor state of an initiated emergency). */
    public final static class Connected extends CallEvent {
        /**
         * There is no equals, hashCode or toString override, so two Connected events for the same
         * call are equal only if they are the same object.
         */
        public Connected(final CallInfo c) {
            super("Connected", c);
        }
    }

    /** This side originated the call (handled as Connected). */
    public final static class Originated extends CallEvent {
        /**
         * Like Connected, this falls back to identity equality and Object's toString, carrying
         * only the label and the call.
         */
        public Originated(final CallInfo c) {
            super("Originated", c);
        }
    }
}
