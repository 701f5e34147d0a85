package com.milalia.eptt.android.dpad

import android.view.View
import androidx.constraintlayout.widget.b_2
import com.syscom.eptt.android.R

/**
 * try to hide the toolbar
 */
internal object HideToolbarConstraints : (b_2) -> Unit {
    /**
     * Passes View.GONE for the app bar id and leaves other constraints unchanged.
     */
    override fun invoke(constraints: b_2) {
        constraints.m(R.id.dpadAppBarLayout, View.GONE)
    }
}
