package uiutil

import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.os.VibrationEffect

object UiUtils {
    /**
     * Acknowledges a user action with one of the device's predefined vibration effects
     * (VibrationEffect.EFFECT_*, e.g. 2 = EFFECT_TICK). Devices below Android 10 have no predefined
     * effects and give no feedback.
     */
    @JvmStatic
    fun performFeedback(context: Context, effectId: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(effectId))
        }
    }
}
