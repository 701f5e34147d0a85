package com.milalia.eptt.android.dpad

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

internal suspend fun DpadPttActivity.observeConnected() {
    repeatOnLifecycle(Lifecycle.State.CREATED) {
        // Each true emission clears the activation view model fields and the activation data, then
        // checks permissions again with this activity; false emissions do nothing.
        eschatEventListener.connected.collectLatest { connected ->
            if (connected) {
                // reset the activation state and check permissions again once connected
                activationViewModel.isReady = false
                activationViewModel.activationCode = null
                activationViewModel.isRegistered = false
                initViewModel.setActivationData(null)
                permissionUseCase.checkPermissions(this@observeConnected)
            }
        }
    }
}
