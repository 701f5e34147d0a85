/*
 * Gives access to the recent-calls list held by the core's recents manager. The manager is reached
 * through the static ESChatServiceConnection chain `coreManager?.service?.coreManager`. Most
 * methods first check `bound`, then walk that chain, and fall back to null, an empty list or doing
 * nothing when any link is missing. Reads and deletes go straight to the manager. `refresh` only
 * drops its cache so that later reads reload. The missed-call alert flag is the one value that
 * comes from the CoreFacade configuration instead.
 */
package com.milalia.eptt.android.domain

import app.call3.ContactStateStore
import app.call3.CoreFacade
import app.callevent.RecentCallItem
import app.dispatch.DispatcherProvider
import app.privaren.AbstractCallEntry
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.withContext

class RecentListUseCaseImpl(
    val commonUseCase: CoreFacade,
    val dispatcher: DispatcherProvider,
) : ContactStateStore {

    /**
     * Synchronizing on the manager object orders this null write against other blocks that hold
     * the same monitor.
     */
    override fun refresh() {
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { core ->
                // Drops the cached entries; the next read goes to the database again.
                core.recentsManager?.let { synchronized(it) { it.cache = null } }
            }
        }
    }

    /**
     * Runs on the IO dispatcher. Returns an empty list when unbound, with no core or recents
     * manager, or when its entries are null.
     */
    override suspend fun getRecentCalls(): List<RecentCallItem> = withContext(dispatcher.ioDispatcher()) {
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { core ->
                core.recentsManager?.let { recentsManager ->
                recentsManager.entries?.map {
                        // Every entry gets the same fixed second and third arguments, -1 and 0;
                        // nothing from the entry feeds them.
                        RecentCallItem(it, -1, 0)
                    } ?: emptyList()
                }
            } ?: emptyList()
        } else emptyList()
    }

    override fun deleteAllRecentCalls() {
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { core ->
                Debugger.i("RLUSC", "deleteAllRecentCalls")
                core.recentsManager?.clear()
            }
        }
    }

    /**
     * Null can mean the service is unbound, a link in the chain is missing, or the manager itself
     * returned null.
     */
    override fun getRecentCall(recentCallId: Long): AbstractCallEntry? {
        return if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { core ->
                core.recentsManager?.getRecentCall(recentCallId)
            }
        } else null
    }

    override fun deleteRecentCall(recentCallId: Long) {
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { core ->
                Debugger.i("RLUSC", "deleteRecentCallById " + recentCallId)
            core.recentsManager?.deleteRecentCall(recentCallId)
        } }
    }

    /**
     * This is not gated on binding. It returns false when the configuration, its
     * missedCallEndlessAlert block or that block's use flag is null.
     */
    override fun isMissedCallEndlessAlertEnabled(): Boolean =
        commonUseCase?.getConfiguration()?.missedCallEndlessAlert?.use ?: false

    /**
     * Only callEntry.timestamp is passed on, so the entry's other fields play no part in the
     * match.
     */
    override fun findRecentCall(
        callEntry: AbstractCallEntry
    ): AbstractCallEntry? =
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { core ->
                core.recentsManager?.findByTimestamp(callEntry.timestamp)
            }
        } else null

}
