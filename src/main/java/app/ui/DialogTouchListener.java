package app.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Forwards touches that fall outside the content view to the dialog. The content's position is
 * offset by the top-left corner of the given rect.
 */
public final class DialogTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int touchSlop;
    public final int left;
    public final int top;

    public DialogTouchListener(Dialog dialog, Rect bounds) {
        this.dialog = dialog;
        left = bounds.left;
        top = bounds.top;
        // Density-scaled slop, used to place the synthetic down event past the window edge.
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    /**
     * Forward touch events that are outside the bounds element to the dialog.
     *
     * @param v event origin.
     * @param event input event.
     *
     * @return {@code true} if the event was consumed, otherwise {@code false}.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        View element = v.findViewById(android.R.id.content);
        // Content bounds in the touched view's coordinates. For example, bounds.left 10, content
        // left 5 and width 100 give x from 15 to 115.
        RectF bounds = new RectF(
                left + element.getLeft(),
                top + element.getTop(),
                left + element.getLeft() + element.getWidth(),
                top + element.getTop() + element.getHeight()
        );
        if (bounds.contains(event.getX(), event.getY())) {
            // Don't intervene if within content.
            return false;
        } else {
            // Copy object, don't modify original.
            MotionEvent copy = MotionEvent.obtain(event);
            // A released touch is reported as outside the content.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                copy.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Before API 28, resend the event as a down event placed just outside the window's edge.
                copy.setAction(MotionEvent.ACTION_DOWN);
                // Both coordinates lie one pixel beyond the slop margin. For example, a slop of 8
                // puts the event at (-9, -9).
                copy.setLocation(-touchSlop - 1, -touchSlop - 1);
            }
            // Runs for every outside event, including down and move, not just releases.
            v.performClick();
            // Forward event.
            return dialog.onTouchEvent(copy);
        }
    }
}
