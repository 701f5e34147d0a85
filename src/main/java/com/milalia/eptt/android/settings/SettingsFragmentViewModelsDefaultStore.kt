/*
 * Each invoke asks the owner producer again and returns that owner's viewModelStore.
 */
package com.milalia.eptt.android.settings

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class SettingsFragmentViewModelsDefaultStore(private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerProducer.invoke().viewModelStore
}
