/*
 * Models the states and notifications of a session lifecycle as a fixed set of event objects with
 * final fields, all nested under one abstract base. Every nested class reaches the base through
 * its public constructor and passes null for the kotlin DefaultConstructorMarker, since the
 * no-argument base constructor is private. Field-free states such as Idle or Ready expose a shared
 * INSTANCE and keep Object identity equality. Events that carry data override toString, equals and
 * hashCode over their fields, in the style of Kotlin data classes. No state is shared between
 * events and no call order is required.
 */
package com.milalia.eptt.android.sdklisteners.event;

import androidx.annotation.Keep;

import app.audio3.ListController;
import app.audio3.MessageManager;
import app.util.CommonUtils;

import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public abstract class ESChatEvent {

    /**
     * Reached only through the marker constructor below.
     */
    private ESChatEvent() {}

    /**
     * The marker argument is never read; it only gives the base a public signature distinct from
     * the private one, which is why every subclass can pass null.
     */
    public ESChatEvent(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Idle extends ESChatEvent {
        /**
         * Shared value for this state; equals is not overridden, so a separately constructed Idle
         * is not equal to INSTANCE, and comparisons by equals or == only work when both sides use
         * INSTANCE.
         */
        public static final ESChatEvent.Idle INSTANCE = new ESChatEvent.Idle();

        public Idle() {
            super(null);
        }
    }

    public static final class Starting extends ESChatEvent {
        /**
         * Same pattern as Idle: identity equality, so compare against INSTANCE.
         */
        public static final ESChatEvent.Starting INSTANCE = new ESChatEvent.Starting();

        public Starting() {
            super(null);
        }
    }

    public static final class Connecting extends ESChatEvent {
        public static final ESChatEvent.Connecting INSTANCE = new ESChatEvent.Connecting();

        public Connecting() {
            super(null);
        }
    }

    public static final class Ready extends ESChatEvent {
        /**
         * Same pattern as Idle: identity equality, so compare against INSTANCE.
         */
        public static final ESChatEvent.Ready INSTANCE = new ESChatEvent.Ready();

        public Ready() {
            super(null);
        }
    }

    public static final class Cancelled extends ESChatEvent {
        public static final ESChatEvent.Cancelled INSTANCE = new ESChatEvent.Cancelled();

        public Cancelled() {
            super(null);
        }
    }

    public static final class Finished extends ESChatEvent {
        public static final ESChatEvent.Finished INSTANCE = new ESChatEvent.Finished();

        public Finished() {
            super(null);
        }
    }

    /**
     * Carries a numeric error code plus optional text; extra may be null, and equals and hashCode
     * both allow for that.
     */
    public static final class ErrorEvent extends ESChatEvent {
        public final int error;
        public final String extra;

        public ErrorEvent(
            int error,
            String extra
        ) {
            super(null);
            this.error = error;
            this.extra = extra;
        }

        @Override
        public final String toString() {
            // Prints as Error(...), not ErrorEvent; for example code 3 with no extra gives
            // Error(error=3, extra=null). LocationManagerEvent.LocationErrorEvent prints the same
            // text, so a log line alone does not show which family the event came from.
            return new StringBuilder("Error(error=").append(
                error).append(", extra=").append((Object) this.extra).append(')').toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.ErrorEvent)) {
                return false;
            } else {
                ESChatEvent.ErrorEvent that = (ESChatEvent.ErrorEvent) other;
                // Codes are compared first, so the string check runs only when they match; extra
                // is compared null-safely, so two events with the same code and null extra are
                // equal.
                return this.error != that.error ? false : CommonUtils.equalsNullable(this.extra, that.extra);
            }
        }

        @Override
        public final int hashCode() {
            // Uses the 31-multiplier combination so that equal events hash alike: code 2 with null
            // extra gives 2*31+0 = 62, and with extra "a" it gives 62+97 = 159.
            int result = this.error * 31;
            String extraValue = this.extra;
            return result + (extraValue == null ? 0 : extraValue.hashCode());
        }
    }

    public static final class Paused extends ESChatEvent {
        /**
         * Same pattern as Idle: identity equality, so compare against INSTANCE.
         */
        public static final ESChatEvent.Paused INSTANCE = new ESChatEvent.Paused();

        public Paused() {
            super(null);
        }
    }

    public static final class SetConfigEvent extends ESChatEvent {
        /**
         * May be null; equals and hashCode both accept that.
         */
        public final Configuration configuration;

        public SetConfigEvent(Configuration configuration) {
            super(null);
            this.configuration = configuration;
        }

        @Override
        public final String toString() {
            return new StringBuilder("SetConfig(configuration=").append(this.configuration).append(')').toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.SetConfigEvent)) {
                return false;
            } else {
                ESChatEvent.SetConfigEvent that = (ESChatEvent.SetConfigEvent) other;
                return CommonUtils.equalsNullable(this.configuration, that.configuration);
            }
        }

        @Override
        public final int hashCode() {
            Configuration value = this.configuration;
            // A null configuration hashes to 0, consistent with two null configurations counting
            // as equal in equals.
            return value == null ? 0 : value.hashCode();
        }
    }

    /**
     * Wraps one int state; it is never equal to a SessionStateEvent or
     * TransactionProcessorStateChangeEvent with the same number, because each equals checks its
     * own class.
     */
    public static final class VoiceCallStateEvent extends ESChatEvent {
        public final int state;

        public VoiceCallStateEvent(int state) {
            super(null);
            this.state = state;
        }

        @Override
        public final String toString() {
            return new StringBuilder("VoiceCallState(state=").append(this.state).append(')').toString();
        }

        @Override
        public final int hashCode() {
            // The state code itself is the hash, so equal states always give equal hashes.
            return this.state;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.VoiceCallStateEvent)) {
                return false;
            } else {
                ESChatEvent.VoiceCallStateEvent that = (ESChatEvent.VoiceCallStateEvent) other;
                return this.state == that.state;
            }
        }
    }

    /**
     * Holds a url and a method string together; both take part in equals and hashCode.
     */
    public static final class UserAuthenticationRequiredEvent extends ESChatEvent {
        public final String url;
        public final String method;

        public UserAuthenticationRequiredEvent(String url, String method) {
            super(null);
            this.url = url;
            this.method = method;
        }

        @Override
        public final String toString() {
            return new StringBuilder("UserAuthenticationRequired(url=")
                    .append(this.url).append(", method=").append(this.method).append(')').toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.UserAuthenticationRequiredEvent)) {
                return false;
            } else {
                ESChatEvent.UserAuthenticationRequiredEvent that = (ESChatEvent.UserAuthenticationRequiredEvent) other;
                // Both fields must match, each compared null-safely; a url mismatch returns false
                // without looking at method.
                if (CommonUtils.equalsNullable(this.url, that.url)) {
                    return CommonUtils.equalsNullable(this.method, that.method);
                }
                return false;
            }
        }

        @Override
        public final int hashCode() {
            // Combines the url hash times 31 with the method hash; for example url "a" and method
            // "b" give 97*31+98 = 3105.
            int result = this.url.hashCode();
            int scaled = result * 31;
            result = this.method.hashCode();
            return scaled + result;
        }
    }

    /**
     * Reports one feature code; equality and hash depend on that int alone.
     */
    public static final class FeatureSupportedEvent extends ESChatEvent {
        public final int feature;

        public FeatureSupportedEvent(int feature) {
            super(null);
            this.feature = feature;
        }

        @Override
        public final String toString() {
            return new StringBuilder("FeatureSupported(feature=").append(this.feature).append(')').toString();
        }

        @Override
        public final int hashCode() {
            // The feature code is the hash, matching the int comparison in equals.
            return this.feature;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.FeatureSupportedEvent)) {
                return false;
            } else {
                ESChatEvent.FeatureSupportedEvent that = (ESChatEvent.FeatureSupportedEvent) other;
                return this.feature == that.feature;
            }
        }
    }

    /**
     * Same shape as VoiceCallStateEvent: a single int state compared by value and used directly as
     * the hash.
     */
    public static final class SessionStateEvent extends ESChatEvent {
        public final int state;

        public SessionStateEvent(int state) {
            super(null);
            this.state = state;
        }

        @Override
        public final String toString() {
            return new StringBuilder("SessionState(state=").append(this.state).append(')').toString();
        }

        @Override
        public final int hashCode() {
            return this.state;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.SessionStateEvent)) {
                return false;
            } else {
                ESChatEvent.SessionStateEvent that = (ESChatEvent.SessionStateEvent) other;
                return this.state == that.state;
            }
        }
    }

    public static final class ConnectedToServerEvent extends ESChatEvent {
        /**
         * Whether the server connection is up; the only field, so equals and hashCode depend on it
         * alone.
         */
        public final boolean connected;

        public ConnectedToServerEvent(boolean connected) {
            super(null);
            this.connected = connected;
        }

        @Override
        public final String toString() {
            return new StringBuilder("ConnectedToServer(connected=").append(this.connected).append(')').toString();
        }

        @Override
        public final int hashCode() {
            // Yields 1 when connected and 0 otherwise; the following line leaves that value
            // unchanged.
            int value = this.connected ? 1 : 0;
            return value != 0 ? 1 : value;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.ConnectedToServerEvent)) {
                return false;
            } else {
                ESChatEvent.ConnectedToServerEvent that = (ESChatEvent.ConnectedToServerEvent) other;
                return this.connected == that.connected;
            }
        }
    }

    /**
     * Behaves like the other single-int events even though equals is declared before hashCode
     * here.
     */
    public static final class TransactionProcessorStateChangeEvent extends ESChatEvent {
        public final int state;

        public TransactionProcessorStateChangeEvent(int state) {
            super(null);
            this.state = state;
        }

        @Override
        public final String toString() {
            return new StringBuilder("TransactionProcessorStateChange(state=").append(this.state).append(')').toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.TransactionProcessorStateChangeEvent)) {
                return false;
            } else {
                ESChatEvent.TransactionProcessorStateChangeEvent that = (ESChatEvent.TransactionProcessorStateChangeEvent) other;
                return this.state == that.state;
            }
        }

        @Override
        public final int hashCode() {
            return this.state;
        }
    }

    /**
     * Wraps a List from the core package; toString, equals and hashCode all defer to that object.
     */
    public static final class ListDataEvent extends ESChatEvent {
        public final List list;

        public ListDataEvent(List list) {
            super(null);
            // The list is checked under the parameter name "list" before it is stored, and
            // hashCode later calls list.hashCode() with no null test of its own.
            CommonUtils.checkNotNullParam(list, "list");
            this.list = list;
        }

        @Override
        public final String toString() {
            return new StringBuilder("ListData(list=").append(this.list).append(')').toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.ListDataEvent)) {
                return false;
            } else {
                ESChatEvent.ListDataEvent that = (ESChatEvent.ListDataEvent) other;
                // Equality defers to the list's own equals, so two events holding distinct but
                // equal lists compare equal.
                return CommonUtils.equalsNullable(this.list, that.list);
            }
        }

        @Override
        public final int hashCode() {
            return this.list.hashCode();
        }
    }

    public static final class ListManagerAvailableEvent extends ESChatEvent {
        /**
         * Holds a ListController; toString and equals defer to that object.
         */
        public final ListController listManager;

        public ListManagerAvailableEvent(ListController listManager) {
            super(null);
            // Checked under the short name "lm", which also labels the field in toString.
            CommonUtils.checkNotNullParam(listManager, "lm");
            this.listManager = listManager;
        }

        @Override
        public final String toString() {
            return new StringBuilder("ListManagerAvailable(lm=").append(
                this.listManager).append(')').toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.ListManagerAvailableEvent)) {
                return false;
            } else {
                ESChatEvent.ListManagerAvailableEvent that = (ESChatEvent.ListManagerAvailableEvent) other;
                // Equality defers to the controller's own equals, which may be plain identity.
                return CommonUtils.equalsNullable(this.listManager, that.listManager);
            }
        }

        @Override
        public final int hashCode() {
            return this.listManager.hashCode();
        }
    }

    public static final class MessageManagerAvailableEvent extends ESChatEvent {
        /**
         * Holds a MessageManager; equality and hash defer to that object.
         */
        public final MessageManager messageManager;

        public MessageManagerAvailableEvent(MessageManager messageManager) {
            super(null);
            // Checked under the short name "mm", the same label toString prints.
            CommonUtils.checkNotNullParam(messageManager, "mm");
            this.messageManager = messageManager;
        }

        @Override
        public final String toString() {
            return new StringBuilder("MessageManagerAvailable(mm=").append(
                this.messageManager).append(')').toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.MessageManagerAvailableEvent)) {
                return false;
            } else {
                ESChatEvent.MessageManagerAvailableEvent that = (ESChatEvent.MessageManagerAvailableEvent) other;
                return CommonUtils.equalsNullable(this.messageManager, that.messageManager);
            }
        }

        @Override
        public final int hashCode() {
            return this.messageManager.hashCode();
        }
    }

    public static final class LocationManagerAvailableEvent extends ESChatEvent {
        /**
         * The field's type is CoreBinder; equality and hash defer to that object.
         */
        public final CoreBinder locationManager;

        public LocationManagerAvailableEvent(CoreBinder locationManager) {
            super(null);
            // Checked under the name "lm", the same label ListManagerAvailableEvent uses.
            CommonUtils.checkNotNullParam(locationManager, "lm");
            this.locationManager = locationManager;
        }

        @Override
        public final String toString() {
            // Prints lm= just like ListManagerAvailableEvent, so in logs only the leading class
            // label tells the two apart.
            return new StringBuilder("LocationManagerAvailable(lm=").append(
                this.locationManager).append(')').toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.LocationManagerAvailableEvent)) {
                return false;
            } else {
                ESChatEvent.LocationManagerAvailableEvent that = (ESChatEvent.LocationManagerAvailableEvent) other;
                return CommonUtils.equalsNullable(this.locationManager, that.locationManager);
            }
        }

        @Override
        public final int hashCode() {
            return this.locationManager.hashCode();
        }
    }

    public static final class PttButtonPressEvent extends ESChatEvent {
        /**
         * Whether a floor request accompanied the button press; the only field used by equals and
         * hashCode.
         */
        public final boolean floorRequested;

        public PttButtonPressEvent(boolean floorRequested) {
            super(null);
            this.floorRequested = floorRequested;
        }

        @Override
        public final String toString() {
            return new StringBuilder("PttButtonPress(floorRequested=").append(this.floorRequested).append(')').toString();
        }

        @Override
        public final int hashCode() {
            // Yields 1 when the floor was requested and 0 otherwise; the following line leaves
            // that value unchanged.
            int value = this.floorRequested ? 1 : 0;
            return value != 0 ? 1 : value;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ESChatEvent.PttButtonPressEvent)) {
                return false;
            } else {
                ESChatEvent.PttButtonPressEvent that = (ESChatEvent.PttButtonPressEvent) other;
                return this.floorRequested == that.floorRequested;
            }
        }
    }
}
