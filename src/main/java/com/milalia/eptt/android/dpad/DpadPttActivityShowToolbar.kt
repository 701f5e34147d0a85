/*
 * Marks the dpad app bar layout visible in a ConstraintSet; the change shows only once that set is
 * applied to a layout.
 */
package com.milalia.eptt.android.dpad

import androidx.constraintlayout.widget.ConstraintSet
import com.syscom.eptt.android.R

internal object DpadPttActivityShowToolbar : (ConstraintSet) -> Unit {
    override fun invoke(constraints: ConstraintSet) {
        constraints.setVisibility(R.id.dpadAppBarLayout, ConstraintSet.VISIBLE)
    }
}
