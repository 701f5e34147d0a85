/*
 * Passes the subject and body to the view model's email support use case.
 */
package com.milalia.eptt.android.viewmodel

internal suspend fun emailSupportBlock(viewModel: EmailSupportViewModel, subject: String, body: String) {
    viewModel.emailSupportUseCase.emailSupport(subject, body)
}
