/*
 * Wraps one value, possibly null, and toString renders it as Empty[value].
 */
package app.notify;

public final class EmptyNotification {
    public final Object value;

    public EmptyNotification(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Empty[")
                .append(value)
                .append(']')
                .toString();
    }
}
