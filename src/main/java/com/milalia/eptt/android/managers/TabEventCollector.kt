/*
 * Routes ESChat events to a TabFragmentManager. An Idle event logs the duty and legacy modes read
 * from commonUseCase. It then calls onDrawerClosed on the manager's listener, or only warns if
 * none is set. A SetConfigEvent hands its configuration to applyConfiguration, and other events
 * are ignored.
 */
package com.milalia.eptt.android.managers

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector

class TabEventCollector<T : ESChatEvent>(private val manager: TabFragmentManager) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        when (val event = value) {
            is ESChatEvent.Idle -> {
                Debugger.i(
                    "TABFMNG",
                    "serviceStateUpdate dutyMode=${manager.commonUseCase.isDutyMode()} locationMode=${
                        manager.commonUseCase.isLegacyMode()
                    }"
                )
                if (manager.listener == null) {
                    Debugger.w("TABFMNG", "serviceStateEvent listener is null")
                } else {
                    manager.listener!!.onDrawerClosed()
                }
            }

            is ESChatEvent.SetConfigEvent -> {
                Debugger.i("TABFMNG", "onSdkConfigurationChanged")
                // A null configuration or a missing listener makes this return with no callback.
                manager.applyConfiguration(event.configuration)
            }

            else -> {}
        }
    }
}
