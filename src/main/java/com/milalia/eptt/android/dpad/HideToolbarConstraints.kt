/*
 * Marks the dpad app bar GONE in the given ConstraintSet; nothing on screen changes until that set
 * is applied.
 */
package com.milalia.eptt.android.dpad

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.syscom.eptt.android.R

/**
 * try to hide the toolbar
 */
internal object HideToolbarConstraints : (ConstraintSet) -> Unit {
    override fun invoke(constraints: ConstraintSet) {
        constraints.setVisibility(R.id.dpadAppBarLayout, View.GONE)
    }
}
