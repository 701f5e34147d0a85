package app.widget;

import android.view.View;

import com.milalia.eptt.android.eschatwidget.ESChatWidget;

/**
 * Makes the widget visible and applies its expanded constraints.
 */
public final class WidgetShowTask implements Runnable {

    public final ESChatWidget widget;

    public WidgetShowTask(final ESChatWidget widget) {
        this.widget = widget;
    }

    /**
     * Sets the widget visible first, then applies the expanded constraints.
     */
    @Override
    public void run() {
        final ESChatWidget widget = this.widget;
        widget.setVisibility(View.VISIBLE);
        widget.setExpandedConstraints();
    }
}
