/*
 * Maps list-management outcomes into UI events on the shared AddContactToGroupViewModel. A failed
 * ListResultEvent posts a Select event holding a failure string resource from CommonUtils. A
 * successful one posts Dismiss and then asks the view model to refresh its group members. A
 * ListErrorEvent posts Select with the raw error code, and other event kinds are ignored.
 * ListManagerResultObserver supplies the events by collecting the listener's flow.
 */
package com.milalia.eptt.android.viewmodel

import app.util.CommonUtils
import com.milalia.eptt.android.sdklisteners.event.ListManagerEvent
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.ListManagementResult
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector
import com.milalia.eptt.android.viewmodel.AddContactToGroupViewModel.UiEvent

class ListManagerResultCollector<T>(
    private val viewModel: AddContactToGroupViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every emitted value must be a ListManagerEvent; any other type makes this cast throw
        // ClassCastException.
        val event = value as ListManagerEvent
        with(viewModel) {
            when (event) {
                is ListManagerEvent.ListResultEvent -> {
                    // Any code but SUCCESS becomes a failure string resource posted as a Select
                    // event.
                    if (event.result != ListManagementResult.SUCCESS) {
                        Debugger.i(
                            "ACGPVM",
                            "LM result failure " + ListManagementResult.getName(event.result) +
                                " (" + event.result + ')'
                        )
                        uiEvents.postValue(CommonUtils.getFailStringRes(event.result).let {
                            UiEvent.Select(it)
                        })
                    } else {
                        Debugger.i("ACGPVM", "LM result success")
                        uiEvents.postValue(UiEvent.Dismiss.INSTANCE)
                        // The refresh is requested only after Dismiss has been posted.
                        refreshGroupMembers()
                    }
                }

                is ListManagerEvent.ListErrorEvent -> {
                    // The error code is posted as a Select event, which the screen shows.
                    Debugger.i(
                        "ACGPVM",
                        "LM error e=" + ErrorCode.getName(event.error) +
                            " (" + event.error + ") x=" + event.extra
                    )
                    // Here Select holds the error code itself rather than a string resource, so
                    // readers of Select receive both kinds of value.
                    uiEvents.postValue(UiEvent.Select(event.error))
                }

                else -> Unit
            }
        }
    }
}
