/*
 * Converts a raw error code with CommonUtils.toErrorCode, then shows it as the error state.
 */
package com.milalia.eptt.android.viewmodel

import app.util.CommonUtils

suspend fun MessageListViewModel.error(errorCode: Int) {
    val erroCode = CommonUtils.toErrorCode(errorCode)
    showErrorState(erroCode)
}
