/*
 * Models location-related outcomes as two event classes under an abstract base that, like
 * ESChatEvent, is built only through a public constructor taking an unused kotlin
 * DefaultConstructorMarker. LocationErrorEvent holds an error code with optional text, and
 * ResultsEvent holds a map from integer keys to NamedLocationInfo. Both compare and hash by their
 * fields.
 */
package com.milalia.eptt.android.sdklisteners.event;

import androidx.annotation.Keep;

import app.util.CommonUtils;

import com.milalia.eptt.core.common.NamedLocationInfo;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public abstract class LocationManagerEvent {

    private LocationManagerEvent() {
        super();
    }

    /**
     * Every subclass passes null, since the marker is never read.
     */
    public LocationManagerEvent(DefaultConstructorMarker marker) {
        this();
    }

    public static final class LocationErrorEvent extends LocationManagerEvent {
        public final int error;
        public final String extra;

        public LocationErrorEvent(int error, String extra) {
            super(null);
            this.error = error;
            this.extra = extra;
        }

        @Override
        public final String toString() {
            // Prints the same Error(...) text as ESChatEvent.ErrorEvent, so the two cannot be told
            // apart from the string alone.
            return new StringBuilder("Error(error=").append(this.error).append(", extra=").append((Object) this.extra).append(')').toString();
        }

        @Override
        public final int hashCode() {
            // Code 5 with null extra hashes to 5*31+0 = 155, and equal events always hash alike.
            int result = this.error;
            result = result * 31;
            String extraValue = this.extra;
            return result + (extraValue == null ? 0 : extraValue.hashCode());
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof LocationErrorEvent)) {
                return false;
            } else {
                LocationErrorEvent that = (LocationErrorEvent) other;
                // The && stops at a code mismatch, so extra is only compared null-safely when the
                // codes agree.
                return this.error == that.error && CommonUtils.equalsNullable(this.extra, that.extra);
            }
        }
    }

    public static final class ResultsEvent extends LocationManagerEvent {
        public final HashMap<Integer, NamedLocationInfo> locations;

        public ResultsEvent(HashMap<Integer, NamedLocationInfo> locations) {
            super(null);
            CommonUtils.checkNotNullParam(locations, "locations");
            // The caller's map is stored as given, not copied, so later changes to that map change
            // this event's toString, equals and hashCode.
            this.locations = locations;
        }

        @Override
        public final String toString() {
            return new StringBuilder("Results(locations=").append(this.locations).append(')').toString();
        }

        @Override
        public final int hashCode() {
            return this.locations.hashCode();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ResultsEvent)) {
                return false;
            } else {
                ResultsEvent that = (ResultsEvent) other;
                // Uses HashMap equality, so two events match when their maps hold the same
                // key-value pairs, whatever the insertion order.
                return CommonUtils.equalsNullable(this.locations, that.locations);
            }
        }
    }
}
