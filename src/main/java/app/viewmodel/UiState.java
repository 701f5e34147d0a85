/*
 * Models UI states as subclasses of an abstract base. Three are defined here: a boolean flag, an
 * error carrying a resource id, and a stateless Empty singleton.
 */
package app.viewmodel;

public abstract class UiState {

    /**
     * BoolState does not override equals or hashCode, so two instances with the same flag compare
     * unequal.
     */
    public static final class BoolState extends UiState {
        public final boolean enabled;
        public BoolState(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static final class ErrorState extends UiState {
        public final int errorResId;
        public ErrorState(int errorResId) {
            this.errorResId = errorResId;
        }

        @Override
        public final String toString() {
            return "ErrorState(errorResId=" + this.errorResId + ')';
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ErrorState)) {
                return false;
            }
            ErrorState other = (ErrorState) o;
            return this.errorResId == other.errorResId;
        }

        @Override
        public final int hashCode() {
            // The resource id itself serves as the hash, which is consistent with equals comparing
            // only that id.
            return this.errorResId;
        }
    }

    public static final class Empty extends UiState {
        public static final Empty INSTANCE = new Empty();
    }

}
