/*
 * Supplies the activity's ViewModelStore on demand, reading the property at each call rather than
 * capturing it at construction.
 */
package com.milalia.eptt.android.dpad

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider2(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
