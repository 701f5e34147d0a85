package com.milalia.eptt.android.settings;

import kotlinx.coroutines.flow.SharedFlowImpl;

import async.AppUtils;

public final class SettingsFragmentEvents {

    public final SharedFlowImpl<Event> events;

    public SettingsFragmentEvents() {
        // Throws ClassCastException unless createSharedFlow returns a SharedFlowImpl instance.
        events = (SharedFlowImpl) AppUtils.createSharedFlow(0, 7);
    }


    public static enum Event {
        GroupSettingNavigation;
    }

}
