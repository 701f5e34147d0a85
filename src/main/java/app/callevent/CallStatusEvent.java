package app.callevent;

import com.milalia.eptt.android.model.CallWidgetBackground;

/**
 * The call widget's status: the focused call's index, what is on the air (a talker name or the
 * CallInfo whose title is shown), how many calls are active, the background, and why it changed.
 */
public final class CallStatusEvent {
    public final int index;
    public final Object tx;
    public final int activeCount;
    public final CallWidgetBackground background;
    public final String reason;

    public CallStatusEvent(int index, Object tx, int activeCount, CallWidgetBackground background, String reason) {
        this.index = index;
        this.tx = tx;
        this.activeCount = activeCount;
        this.background = background;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "CallStatusEvent(index=" + index + ", activeCount=" + activeCount + ", background=" + background
                + ", reason=" + reason + ")";
    }
}
