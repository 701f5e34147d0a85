package app.widget;

import com.milalia.eptt.android.eschatwidget.ESChatWidget;
import com.milalia.eptt.jcommon.Debugger;

import androidx.transition.Transition;

/**
 * Only the transition-end callback acts; the other callbacks are empty.
 */
public final class WidgetTransitionListener implements Transition.TransitionListener {

    public final ESChatWidget widget;

    public WidgetTransitionListener(final ESChatWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    /** Transition end: moves the widget back to the user's position. */
    @Override
    public void onTransitionEnd(Transition transition) {
        Debugger.i("EWT", app.util.CommonUtils.formatString("min transition end: move to ", widget.getUserPos()));
        // Over 500 ms, moves the widget to userPos, with first used as x and second as y.
        widget.animate()
                .x(((Number) widget.getUserPos().getFirst()).floatValue())
                .y(((Number) widget.getUserPos().getSecond()).floatValue())
                .setDuration(500L)
                .start();
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
