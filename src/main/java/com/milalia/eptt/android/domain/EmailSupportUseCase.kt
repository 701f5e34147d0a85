/*
 * Sends a support email through the service's support logger. The caller's body is preceded by app
 * type, input hardware flags and map debug state. emailSupport builds the message on the default
 * dispatcher and hands the call to a new thread. When no support logger can be reached, it sends
 * nothing and returns null.
 */
package com.milalia.eptt.android.domain

import app.audio3.DeferredServiceCall
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.googlemap.domain.MapUseCaseHolder
import com.milalia.eptt.android.service.EmailSupport
import com.milalia.eptt.android.tunables.UiTunables
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class EmailSupportUseCase(
    private val mapSupportUseCase: MapUseCaseHolder,
    private val uiTunables: UiTunables,
) {

    suspend fun emailSupport(
        subject: String,
        body: String? = null,
    ) = withContext(Dispatchers.Default) {
        // The subject is the logger's debug subject followed by the caller's subject.
        val call = getSupportService(this@EmailSupportUseCase)?.let { support ->
            DeferredServiceCall(support, getSupportService(this@EmailSupportUseCase)?.buildDebugSubject() + subject,
                buildString {
                    val appType = if (ESChatServiceConnection.bound) {
                        ESChatServiceConnection.coreManager?.service?.resources?.getAppTypeName()
                    } else null
                    append("appType: $appType\n")
                    append("hasTouchScreen: ${uiTunables.hasTouchscreen}\n")
                    append("hasDpad: ${uiTunables.hasDpad}\n\n")

                    val mapUseCase = mapSupportUseCase.mapUseCase
                    val debugInfo = ArrayList<ArrayList<String>>()
                    debugInfo.add(arrayListOf("map", "context=${mapUseCase.mapContext}, selfId=${mapUseCase.selfId}, listener=${mapUseCase.listener}"))
                    for (mapContext in MapContextEnum.values()) {
                        debugInfo.addAll(mapContext.getDebugInfo())
                    }

                    // Each row is joined with ": ", so the first row reads "map: context=...,
                    // selfId=..., listener=...".
                    debugInfo.forEach {
                        append(it.joinToString(": "))
                        append('\n')
                    }

                    append(body ?: "")
                }
            )
        }

        // The call runs on its own thread named EmailSupport, so this function does not wait for
        // the call to finish.
        call?.let { Thread(it, "EmailSupport").start() }
    }

    companion object {
        /**
         * Returns null while the service is not bound, or when the manager chain or its logger is
         * null.
         */
        fun getSupportService(esuc: EmailSupportUseCase): EmailSupport? =
            if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.supportLogger
            } else null
    }
}
