/*
 * Keeps the service's default callee in step with the SDK configuration and tells registered
 * listeners when it changes. A coroutine started at construction collects configuration events and
 * passes each one to onSdkConfigurationChanged. That method resolves the configured id to a
 * contact or group and hands it to setDefaultCallee. If the entry cannot be applied while channels
 * cannot be shown, pendingCheck is set, so a later checkDefaultCallee call re-reads the current
 * configuration and tries again. Reads and writes go through the bound service's core manager, so
 * the getters return null while the service is not bound.
 */
package com.milalia.eptt.android.domain

import app.call3.CoreFacade
import app.call3.GroupListController
import util.CallbackRegistry
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.List
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class DefaultCalleeUseCase(
    private val common: CoreFacade,
    private val contacts: ContactListUseCase,
    private val groups: GroupListController,
    private val eschatEventListener: ESChatEventListener,
) : CoroutineScope {

    /**
     * The getter builds a new SupervisorJob on every read, so each launch from this scope gets its
     * own parent job on the IO dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob()

    /**
     * Set when a configured entry cannot be applied and canShowChannels is false, so that
     * checkDefaultCallee retries it later.
     */
    private var pendingCheck: Boolean = false
    /**
     * Holds the event collector; onStarted checks it so that it launches a collector only while
     * none has been stored.
     */
    private var initJob: Job? = null

    interface DefaultCalleeListener {
        /**
         * Receives the new entry, or null when the callee is cleared, and only when the id or kind
         * actually changes.
         */
        fun onDefaultCalleeChanged(entry: List.Entry?)
    }

    val listeners = CallbackRegistry<DefaultCalleeListener>()

    init { onStarted() }

    private fun onStarted() {
        if (initJob == null) {
            initJob = launch {
                Debugger.i("EVL", "collect DCUC onStarted")
                eschatEventListener.events.collect {
                    when(it) {
                        is ESChatEvent.SetConfigEvent -> {
                            onSdkConfigurationChanged(it.configuration)
                        }
                        else -> { /* not handled here */ }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless an earlier apply left pendingCheck set; the flag is cleared before the
     * retry, and the retry may set it again if the entry is still missing.
     */
    fun checkDefaultCallee() {
        if (pendingCheck) {
            pendingCheck = false
            Debugger.i("DCUC", "checkDefaultCallee")
            onSdkConfigurationChanged(common.getConfiguration())
        }
    }

    /**
     * Returns null when the service is not bound or any link in the manager chain is null, so null
     * does not always mean no default callee is configured.
     */
    fun getDefaultCallee(): List.Entry? {
        var result: List.Entry? = null
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { mgr ->
                result = mgr.getDefaultCallee()
                Debugger.s("DCUC", "get defaultCallee.id=${result?.id ?: -1}")
            }
        }
        return result
    }

    /**
     * A null configuration changes nothing. An id that is null or not above zero clears the
     * callee, and a type other than 0 or 1 is ignored. For example, id=5 and type=1 with no group
     * 5 while canShowChannels is false sets pendingCheck to true.
     */
    fun onSdkConfigurationChanged(configuration: Configuration?) {
        Debugger.s("DCUC", "onSdkConfigurationChanged configuration=${configuration != null} defaultCalleeId=${configuration?.defaultCalleeId} defaultCalleeType=${configuration?.defaultCalleeType}")
        configuration?.run {
            val id = defaultCalleeId?.use
            if (id != null && id > 0) {
                // 0 = contact, 1 = group
                when (defaultCalleeType.use) {
                    0 -> {
                        Debugger.s("DCUC", "onSdkConfigurationChanged set contact id=$id contact=${contacts.getEntryByUid(id)}")
                        val contact = contacts.getEntryByUid(id)
                        // This is null both when the contact is missing and when setDefaultCallee
                        // could not reach the service; either case leaves pendingCheck true only
                        // while channels cannot be shown.
                        if (contact?.let { setDefaultCallee(it) } == null) {
                            pendingCheck = !common.canShowChannels()
                        }
                    }
                    1 -> {
                        val group = groups.getGroupByGid(id)
                        if (group?.let { setDefaultCallee(it) } == null) {
                            pendingCheck = !common.canShowChannels()
                        }
                    }
                }
            } else {
                Debugger.i("DCUC", "onSdkConfigurationChanged set null id=$id")
                setDefaultCallee(null)
            }
        }
    }

    // Returns null when the service is not available.
    fun setDefaultCallee(entry: List.Entry?): Unit? {
        var result: Unit? = null
        if (ESChatServiceConnection.bound) {
            result = ESChatServiceConnection.coreManager?.service?.coreManager?.let { mgr ->
                val existing = mgr.getDefaultCallee()
                Debugger.s("DCUC", "set defaultCallee id: ${existing?.id ?: -1} -> ${entry?.id ?: -1}")
                // Matching is by id and kind, so applying the same entry again does not notify listeners.
                // The favorite step below still runs.
                if (existing?.id != entry?.id || (existing is ContactList.Entry) != (entry is ContactList.Entry)) {
                    val setOrClear = if (entry != null) "Set" else "Clear"
                    val contact = (entry is ContactList.Entry)
                    Debugger.i("DCUC", "$setOrClear defaultCallee: isContact=$contact,id=${entry?.id}")
                    mgr.setDefaultCallee(entry)
                    Debugger.s("DCUC", "send default callee indication set to ${entry?.getFullyQualifiedName()} ${listeners.callbacks.size}")
                    listeners.notify { onDefaultCalleeChanged(entry) }
                }

                // When canShowChannels is true, groups are never flagged but contacts are. When it
                // is false, flagging happens only while no channel selector is available.
                if (entry is GroupList.Entry && common.canShowChannels()) {
                    // no-op
                } else if (common.canShowChannels() || !mgr.channelReceivers.isChannelSelectionAvailable()) {
                    entry?.run {
                        when (entry) {
                            is ContactList.Entry -> {
                                if (!entry.favorite) {
                                    Debugger.s("DCUC", "setFavorite contact name=${entry.username}")
                                    mgr.callSession?.setContactFlag(entry, true)
                                }
                            }
                            is GroupList.Entry -> {
                                if (!entry.favorite && !common.canShowChannels()) {
                                    Debugger.s("DCUC", "setFavorite group name=${entry.name}")
                                    mgr.callSession?.setGroupFlag(entry, true)
                                }
                            }
                        }
                    }
                }
                // Reaching here returns Unit, which tells callers that the service was available.
                Unit
            }
        }
        return result
    }

    /**
     * The safe cast yields null when the current callee is a group or when none can be read.
     */
    fun getDefaultContact(): ContactList.Entry? {
        val callee = getDefaultCallee()
        return callee as? ContactList.Entry
    }

    @Suppress("unused")
    fun getDefaultGroup(): GroupList.Entry? {
        val callee = getDefaultCallee()
        return callee as? GroupList.Entry
    }

    /**
     * Also false while the service is not bound, because getDefaultCallee then returns null.
     */
    fun hasDefaultCallee(): Boolean {
        return getDefaultCallee() != null
    }

}
