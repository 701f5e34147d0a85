/*
 * Touch handler for the draggable divider between two panes. It highlights the divider while it is
 * pressed, and moves the split by calling SplitLayoutController.splitAt with the finger's raw
 * screen x. The last acted-on x is kept in the controller's lastX field, which is shared with the
 * controller and not held here. Every event returns true, so the divider consumes the whole
 * gesture.
 */
package app.orientation;

import android.view.MotionEvent;
import android.view.View;

import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

public final class DividerTouchListener implements View.OnTouchListener {
    public final SplitLayoutController splitLayout;
    public final TabFragment tabFragment;

    public DividerTouchListener(SplitLayoutController splitLayout, TabFragment tabFragment) {
        this.splitLayout = splitLayout;
        this.tabFragment = tabFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Debugger.i("LM", "onTouch lastX=" + this.splitLayout.lastX + " rawX=" + motionEvent.getRawX() + " e=" + motionEvent);
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the starting position, so the first move is measured from where the
                // finger landed.
                this.splitLayout.lastX = motionEvent.getRawX();
                view.setBackgroundColor(this.tabFragment.getResources().getColor(R.color.red_pressed_color, null));
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only resize after a move of more than 50 pixels
                if (!(motionEvent.getRawX() > this.splitLayout.lastX && motionEvent.getRawX() - this.splitLayout.lastX > 50.0f)) {
                    if (!(motionEvent.getRawX() < this.splitLayout.lastX && this.splitLayout.lastX - motionEvent.getRawX() > 50.0f)) {
                        return true;
                    }
                }
                this.splitLayout.lastX = motionEvent.getRawX();
                this.splitLayout.splitAt(this.tabFragment, motionEvent.getRawX());
                return true;
            case MotionEvent.ACTION_UP:
                this.splitLayout.lastX = motionEvent.getRawX();
                view.setBackgroundColor(this.tabFragment.getResources().getColor(R.color.white, null));
                // Release applies the final position even when the last moves were under the
                // threshold.
                this.splitLayout.splitAt(this.tabFragment, motionEvent.getRawX());
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel restores the colour but leaves the split where the last accepted move put
                // it.
                this.splitLayout.lastX = motionEvent.getRawX();
                view.setBackgroundColor(this.tabFragment.getResources().getColor(R.color.white, null));
                return true;
            default:
                return true;
        }
    }
}
