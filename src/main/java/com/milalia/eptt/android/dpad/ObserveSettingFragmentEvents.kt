/*
 * While the activity is at least CREATED, a GroupSettingNavigation event from the settings
 * fragment opens the group screen.
 */
package com.milalia.eptt.android.dpad

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.milalia.eptt.android.settings.SettingsFragmentEvents

internal suspend fun DpadPttActivity.observeSettingFragmentEvents() {
    repeatOnLifecycle(Lifecycle.State.CREATED) {
        settingsFragmentEvents.events.collect { event ->
            when (event) {
                SettingsFragmentEvents.Event.GroupSettingNavigation -> {
                    // Navigation is posted to the main handler and runs 100 ms after the event;
                    // the collector returns at once, and every other event type is ignored.
                    mainHandler.postDelayed(
                        { mainNavController.navigate(MainNavigationDirections.toGroup()) },
                        100L
                    )
                }
                else -> {}
            }
        }
    }
}
