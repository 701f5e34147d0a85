/*
 * Two Fragment extensions, each launching a coroutine in the fragment's lifecycle scope that
 * collects the toolbar controller's drawerOpen flow; the returned Job can cancel that collection.
 */
package com.milalia.eptt.android.dpad

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import kotlinx.coroutines.launch

/**
 * Each false value, meaning the drawer closed, moves focus to the recycler view; a null view turns
 * this into a no-op.
 */
fun Fragment.requestFocusAfterDrawerClose(toolbarController: ESChatToolbarController, recyclerView: RecyclerView?) = lifecycleScope.launch {
    toolbarController.drawerOpen.collect(DrawerCloseFocusCollector(view = recyclerView))
}

/**
 * Hands every drawerOpen value, true or false, to the callback so the caller decides how to react.
 */
fun Fragment.requestFocusAfterDrawerClose(toolbarController: ESChatToolbarController, callback: (Boolean) -> Unit) = lifecycleScope.launch {
    toolbarController.drawerOpen.collect(DrawerCloseCallbackCollector(callback = callback))
}
