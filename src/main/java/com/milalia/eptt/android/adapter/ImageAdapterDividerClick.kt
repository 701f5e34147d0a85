/*
 * Zero-argument callback that sends a divider click to the adapter's onImageClick using the shared
 * Divider instance.
 */
package com.milalia.eptt.android.adapter

import app.contacts.ContactRow

class ImageAdapterDividerClick(
    private val adapter: ImageAdapter
) : () -> Unit {
    override fun invoke() = with(adapter) {
        onImageClick(ContactRow.Divider.INSTANCE)
    }
}
