package com.milalia.eptt.android.dpad.navigation.toolbar

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.service.CoreServiceManager
import com.milalia.eptt.core.common.FeatureKey
import com.syscom.eptt.android.R

/**
 * The service state switches of the D-pad drawer: do not disturb (checked means available), duty
 * mode and location sharing. Each is shown when its feature key is on, and reads and writes the
 * running service's states; while the service is unbound a switch reads unchecked and does nothing.
 */
enum class ESChatServiceStateMenuItem(@IdRes val itemId: Int, val featureKey: Int, val labels: Labels) {
    Dnd(R.id.nav_dnd, FeatureKey.FK_ALLOW_DND, Labels(R.string.available, R.string.dnd)) {
        override fun isChecked() = manager()?.let { it.stateManager.serviceStates.dnd != 1 } ?: false

        override fun setChecked(checked: Boolean) {
            manager()?.let {
                it.stateManager.serviceStates.dnd = if (checked) 0 else 1
                it.stateManager.saveServiceStates()
                it.updateCoreServiceStates(true)
            }
        }
    },
    DutyMode(R.id.nav_duty_mode, FeatureKey.FK_FORCE_DUTY_MODE, Labels(R.string.on_duty, R.string.off_duty)) {
        override fun isChecked() = manager()?.let { it.stateManager.serviceStates.dutyMode == 1 } ?: false

        override fun setChecked(checked: Boolean) {
            manager()?.stateManager?.setDutyMode(if (checked) 1 else 0)
        }
    },
    Location(R.id.nav_location, FeatureKey.FK_ALLOW_LOCATION_DISABLE, Labels(R.string.location_enabled, R.string.location_disabled)) {
        override fun isChecked() = manager()?.let { it.stateManager.userLocation != 0 } ?: false

        override fun setChecked(checked: Boolean) {
            manager()?.let {
                it.stateManager.userLocation = if (checked) 1 else 0
                it.updateCoreServiceStates(true)
            }
        }
    };

    class Labels(@StringRes val onLabel: Int, @StringRes val offLabel: Int)

    abstract fun isChecked(): Boolean

    abstract fun setChecked(checked: Boolean)

    protected fun manager(): CoreServiceManager? =
        if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager else null
}
