/*
 * Sends every list-management event from the view model's listener to ListManagerResultCollector,
 * suspending while collecting.
 */
package com.milalia.eptt.android.viewmodel

class ListManagerResultObserver(private val viewModel: AddContactToGroupViewModel) {
    suspend fun observe() {
        viewModel.listManagerEventListener.events.collect(ListManagerResultCollector(viewModel))
    }
}
