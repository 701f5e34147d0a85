package app.widget;

import com.milalia.eptt.android.eschatwidget.ESChatWidget;
import com.milalia.eptt.jcommon.Debugger;

import x1.i;

/**
 * Only the transition-end callback e acts; the other callbacks are empty.
 */
public final class WidgetTransitionListener implements i.d_2 {

    public final ESChatWidget widget;

    public WidgetTransitionListener(final ESChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void a(i transition) {
    }

    /** Transition end: moves the widget back to the user's position. */
    @Override
    public void e(i transition) {
        Debugger.i("EWT", z1.a_2.B0("min transition end: move to ", widget.userPos));
        // Over 500 ms, moves the widget to userPos, with f used as x and g as y.
        widget.animate()
                .x(((Number) widget.userPos.f).floatValue())
                .y(((Number) widget.userPos.g).floatValue())
                .setDuration(500L)
                .start();
    }

    @Override
    public void b(i transition) {
    }

    @Override
    public void c(i transition) {
    }

    @Override
    public void d(i transition) {
    }
}
