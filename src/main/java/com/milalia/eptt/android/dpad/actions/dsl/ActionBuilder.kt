/*
 * Holds one action's settings as mutable fields; ids start at -1, and visibility defaults to
 * always true.
 */
package com.milalia.eptt.android.dpad.actions.dsl

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

class ActionBuilder {
    @IdRes
    var actionId: Int = -1

    @StringRes
    var labelRes: Int = -1

    @StringRes
    var summaryRes: Int? = null

    @DrawableRes
    var iconRes: Int = 0

    var order: Int = 0

    var visibility: () -> Boolean = { true }
}
