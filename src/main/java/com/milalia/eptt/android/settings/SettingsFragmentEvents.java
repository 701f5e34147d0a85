/*
 * Carries Event values over one shared flow with no replay and no buffer, so an emit with no
 * active collector is lost, and otherwise it suspends until the collectors have taken it.
 */
package com.milalia.eptt.android.settings;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class SettingsFragmentEvents {

    public final MutableSharedFlow<Event> events;

    public SettingsFragmentEvents() {
        events = SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
    }


    public static enum Event {
        GroupSettingNavigation;
    }

}
