/*
 * Keeps the list of options that a call screen should show. updateOptions rebuilds that list from
 * the call view options menu for a given call and keeps only the items flagged show. The message
 * indicator methods add or drop a messages item on the same list. Because updateOptions replaces
 * the list, an indicator added earlier is lost, so call showMessageIndicator after each update.
 */
package com.milalia.eptt.android.optionmenus;

import android.app.Activity;
import android.content.Context;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ui.menu.OptionsMenu;

import ui.menu.OptionsMenuItem;

import app.audio3.CallInfo;

import app.call3.CoreFacade;

import app.util.CommonUtils;

import com.syscom.eptt.android.R;

public final class CallOptionsMenu {

    /**
     * Call facade passed to the options menu builder on every update.
     */
    public final CoreFacade usc;

    /**
     * This field is public and updateOptions assigns it a new list, so a caller that holds an
     * earlier reference keeps the old contents.
     */
    public ArrayList<OptionsMenuItem> visibleOptions;

    public CallOptionsMenu(final Context context, final CoreFacade commonUsc) {
        CommonUtils.checkNotNullParam(context, "context");
        CommonUtils.checkNotNullParam(commonUsc, "commonUsc");

        usc = commonUsc;
        visibleOptions = new ArrayList<>();
    }

    public final void updateOptions(final CallInfo call, final boolean videoCall) {
        CommonUtils.checkNotNullParam(call, "call");

        // Fetches the builder function and applies it to this call, the stored facade and the
        // video flag.
        final OptionsMenu menus = CallViewOptionsMenuKt.getCall_view_options_menu().invoke(call, usc, videoCall);
        final List<OptionsMenuItem> menuItems = menus.menus;
        final Collection<OptionsMenuItem> destination = new ArrayList<>();
        // Drops items whose show flag is false; for example, items A (shown) and B (hidden) leave
        // visibleOptions as [A].
        for (final OptionsMenuItem element : menuItems) {
            if (element.show) {
                destination.add(element);
            }
        }

//        Return the visible options that we can use.
        visibleOptions = new ArrayList<>(destination);
    }

    /**
     * Adds the messages item, once, for unread messages of the call, and has the activity build
     * its options menu again.
     */
    public final void showMessageIndicator(final Context context) {
        final OptionsMenuItem item = new OptionsMenuItem(R.id.options_menu_messages, R.string.messages, true);
        if (!visibleOptions.contains(item)) {
            visibleOptions.add(item);
        }
        // Only an Activity can rebuild its options menu, so for any other context only the list
        // changes.
        if (context instanceof Activity) {
            ((Activity) context).invalidateOptionsMenu();
        }
    }

    /**
     * Builds an item with the same id, label and flag as showMessageIndicator, and the two must
     * stay in step for the removal to match; unlike adding, removal does not ask the activity to
     * redraw its menu.
     */
    public final void removeMessageIndicator() {
        visibleOptions.remove(new OptionsMenuItem(R.id.options_menu_messages, R.string.messages, true));
    }

}
