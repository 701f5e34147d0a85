/*
 * Returns the same wrapped fragment on each invoke, acting as its producer function.
 */
package com.milalia.eptt.android.settings

import androidx.fragment.app.Fragment

class SettingsFragmentViewModelsDefaultOwner(private val owner: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = owner
}
