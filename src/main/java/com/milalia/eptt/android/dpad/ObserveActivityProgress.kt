/*
 * Shows the in-progress indicator only while the progress holder's state is an InProgressState,
 * and hides it otherwise.
 */
package com.milalia.eptt.android.dpad

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.collectLatest
import app.call3.ProgressStateHolder

internal suspend fun DpadPttActivity.observeActivityProgress() {
    // Collection starts once the activity is CREATED and is cancelled when it drops below that
    // state on destroy.
    repeatOnLifecycle(Lifecycle.State.CREATED) {
        progressStateHolder.state.collectLatest { progressState ->
            Debugger.v("DPTT", "in progress state ${progressState.name}")
            binding.inProgressIndicator.visibility =
                if (progressState is ProgressStateHolder.PlaybackState.InProgressState) View.VISIBLE else View.GONE
        }
    }
}
