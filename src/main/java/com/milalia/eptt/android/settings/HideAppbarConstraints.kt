/*
 * Constraint change that hides the settings app bar. It holds no state, so the constructor is
 * private and one shared instance is exposed through the companion.
 */
package com.milalia.eptt.android.settings

import androidx.constraintlayout.widget.ConstraintSet
import com.syscom.eptt.android.R

internal class HideAppbarConstraints private constructor() :
    (ConstraintSet) -> Unit {

    override operator fun invoke(constraints: ConstraintSet) {
        // Hide the settings app bar
        constraints.setVisibility(
            R.id.settings_appbar_layout,
            ConstraintSet.GONE
        )
    }

    companion object {
        internal val instance = HideAppbarConstraints()
    }
}
