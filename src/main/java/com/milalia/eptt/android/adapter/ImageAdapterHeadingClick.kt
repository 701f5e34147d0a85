/*
 * Zero-argument callback that sends a heading click to the adapter's onImageClick using the shared
 * Heading instance.
 */
package com.milalia.eptt.android.adapter

import app.contacts.ContactRow

class ImageAdapterHeadingClick(
    private val adapter: ImageAdapter
) : () -> Unit {
    override fun invoke() = with(adapter) {
        onImageClick(ContactRow.Heading.INSTANCE)
    }
}
