/*
 * Converts the failed send's result with CommonUtils.toErrorCode and shows it as the error state.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent
import app.util.CommonUtils

suspend fun MessageListViewModel.sendMessageFailed(event: MessageManagerEvent.SentMessageEvent) {
    val erroCode = CommonUtils.toErrorCode(event.result)
    showErrorState(erroCode)
}
