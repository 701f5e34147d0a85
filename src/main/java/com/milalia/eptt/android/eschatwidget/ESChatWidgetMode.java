/*
 * Enumerates the widget modes and each mode's fixed display rules. These cover minimizing,
 * expanding, expanding by click, the view state that hides the mode, showing on active calls and
 * the fragment class, given by name, that fills it. Title, subtitle and title color have setters,
 * and they are the only mutable parts.
 */
package com.milalia.eptt.android.eschatwidget;

import androidx.annotation.Keep;

import com.milalia.eptt.android.viewState.ViewState;
import com.syscom.eptt.android.R;

@Keep
public enum ESChatWidgetMode {
    /**
     * A defaultTitle of -1 marks a mode with no title string resource; only AudioPath has one.
     */
    None(
            "", "",
            R.color.green,
            -1,
            false, false, false, null, null,
            null,
            false
    ),
    AudioPath(
            "", "",
            R.color.green,
            R.string.audio_path_title,
            false, true, false, null, null,
            "com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment",
            false
    ),
    /**
     * MultiCalls is the only mode that is minimizable, expands on click and shows the minimize
     * icon. MultiCalls and SingleCall are hidden in CallDetailViewState.
     */
    MultiCalls(
            "", "",
            R.color.green,
            -1,
            true, true, true,
            ViewState.CallDetailViewState.INSTANCE, true,
            "com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment",
            true
    ),
    SingleCall(
            "", "",
            R.color.green,
            -1,
            false, false, false,
            ViewState.CallDetailViewState.INSTANCE, true,
            null,
            false
    );

    ESChatWidgetMode(String title, String subtitle, int titleColor, int defaultTitle,
                     boolean minimizable,
                     boolean expandable,
                     boolean clickableToExpand,
                     ViewState hideInViewState,
                     Boolean showOnActiveCalls,
                     String fragment,
                     boolean showMinIcon

    ) {
        this.title = title;
        this.subtitle = subtitle;
        this.titleColor = titleColor;
        this.defaultTitle = defaultTitle;
        this.minimizable = minimizable;
        this.expandable = expandable;
        this.clickableToExpand = clickableToExpand;
        this.hideInViewState = hideInViewState;
        this.showOnActiveCalls = showOnActiveCalls;
        this.fragment = fragment;
        this.showMinIcon = showMinIcon;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Enum constants are single shared instances, so setTitle, setSubtitle and setTitleColor
     * change the value that every holder of that mode sees.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final int getTitleColor() {
        return this.titleColor;
    }

    public final void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public final int getDefaultTitle() {
        return this.defaultTitle;
    }

    public final boolean getMinimizable() {
        return this.minimizable;
    }

    public final boolean getExpandable() {
        return this.expandable;
    }

    public final boolean getClickableToExpand() {
        return this.clickableToExpand;
    }

    public final ViewState getHideInViewState() {
        return this.hideInViewState;
    }

    /**
     * Nullable Boolean: null for None and AudioPath and true for the two call modes, so callers
     * must handle null.
     */
    public final Boolean getShowOnActiveCalls() {
        return this.showOnActiveCalls;
    }

    /**
     * Fully qualified fragment class name, or null for None and SingleCall, which name no
     * fragment.
     */
    public final String getFragment() {
        return this.fragment;
    }

    public final boolean getShowMinIcon() {
        return this.showMinIcon;
    }

    private String title;
    private String subtitle;
    private int titleColor;
    private final int defaultTitle;
    private final boolean minimizable;
    private final boolean expandable;
    private final boolean clickableToExpand;
    private final ViewState hideInViewState;

    private final Boolean showOnActiveCalls;

    private final String fragment;
    private final boolean showMinIcon;
}
