/*
 * Plain record of a button action and its time. The no-argument constructor marks the time as
 * unset with -1.
 */
package app.privaren;

public final class ButtonEvent {
    public long timestamp;
    public String action;
    public String label;

    public ButtonEvent() {
        this.timestamp = -1L;
        this.label = null;
        this.action = null;
    }

    public ButtonEvent(long timestamp, String action) {
        this.timestamp = timestamp;
        this.label = null;
        this.action = action;
    }
}
