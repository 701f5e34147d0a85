package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.ListManagerEvent
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.ListManagementResult
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector
import app.util.CommonUtils
import app.viewmodel.GroupDesc
import app.viewmodel.UiState

class ListManagerEventCollector(private val model: GroupMembersViewModel) : FlowCollector<ListManagerEvent> {
  override suspend fun emit(value: ListManagerEvent) {
    when (val event = value) {
      is ListManagerEvent.ListResultEvent -> {
        val result = event.result
        // Any result but SUCCESS is turned into a string resource and posted as an error.
        if (result != ListManagementResult.SUCCESS) {
          Debugger.i("GRPMVM", "LM result " + ListManagementResult.getName(result) + " (" + result + ')')
          val errorId = CommonUtils.getFailStringRes(result)
          model.postError(errorId)
        } else {
          Debugger.i("GRPMVM", "LM result success")

          model.listResult.postValue(UiState.Empty.INSTANCE)
          // The pre-decrement lowers the count by one, then shows it, so
          // a count of 5 shows "(4)" and leaves 4.
          model.groupHeader.postValue(GroupDesc("${(model.groupName)} (${--model.memberCount})", model.groupPresence))
          // Asks for the current group again, or does nothing if there is no current group.
          model.requestGroupPresence()
        }
      }
      is ListManagerEvent.ListErrorEvent -> {
        val error = event.error
        Debugger.i("GRPMVM", "LM error e=" + ErrorCode.getName(error) + " (" + error + ") x=" + (event.extra))
        val errorId = CommonUtils.getFailStringRes(error)
        model.postError(errorId)
      }
      else -> Unit
    }
  }
}
