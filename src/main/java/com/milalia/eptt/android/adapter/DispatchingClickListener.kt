/*
 * A single click listener serves several list adapters, a fragment and a view holder, and the
 * integer kind fixed at construction picks which branch runs. The owner and target arguments carry
 * the two objects that branch needs, so each branch casts them to its own types, and a listener
 * built with a kind that does not match its objects throws on the first click. Most branches
 * toggle list selection or forward the bound item to a listener registered on an adapter. Kind 5
 * instead starts or stops an auto-call test by copying timing settings into the bound core service
 * and posting tasks to its dispatcher queue.
 */
package com.milalia.eptt.android.adapter

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import app.ble.scan.BleDeviceAdapter
import app.callevent.ChatContactItem
import app.calltask.SelectGroupTask
import app.calltask.StartAutoCallTask
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.fragment.ActFragment
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.viewmodel.AutoCallViewModel
import com.milalia.eptt.core.common.AutoCallTesterConfig
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.contacts.ActionListener
import app.contacts.MessageListAdapter
import app.core.DebugLog
import app.adapter.holder.SendSummaryViewHolder
import app.messaging.ChatMessage
import app.messaging.ContactEntry

// Shared click listener; kind selects which bound view's click is handled.
class DispatchingClickListener(
    val owner: Any?,
    val target: Any?,
    val kind: Int
) : View.OnClickListener {
    /**
     * The clicked view argument is ignored, and every branch works only from owner and target.
     */
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // In kind 0 the owner is the row's view holder and the target is its adapter, and
                // a click toggles that row's selection.
                val holder = owner as ContactPresenceAdapter.ContactPresenceViewHolder
                val adapter = target as ContactPresenceAdapter
                val json = holder.binding.rootLayout
                // The activated flag flips before the position is checked, so the row's look
                // changes even when no entry can be resolved.
                json.isActivated = !json.isActivated
                val position = holder.bindingAdapterPosition
                var data: ChatContactItem? = null
                // Only a position inside the entry list yields an item; any other position leaves
                // data null and the selection set untouched.
                if (position >= 0 && position < adapter.entries.size) {
                    data = adapter.entries[position] as ChatContactItem
                }
                if (data != null) {
                    // Membership is toggled: a first click adds the item, and a second click on
                    // the same row removes it again.
                    if (adapter.selectedEntries.contains(data)) {
                        adapter.selectedEntries.remove(data)
                    } else {
                        adapter.selectedEntries.add(data)
                    }
                }
                // Listeners receive the whole current selection set, and they are called even when
                // no item was resolved.
                adapter.selectionListeners.notify { onSelectionChanged(adapter.selectedEntries) }
                // Refreshing the row makes the adapter rebind it with its new selection state.
                adapter.notifyItemChanged(position)
            }

            1 -> {
                // In kind 1 the owner is the adapter and the target is the clicked holder, and the
                // row's item is moved to the top of the list.
                AudioPathListAdapter.moveToTop(
                    owner as AudioPathListAdapter,
                    (target as AudioPathListAdapter.AudioPathListViewHolder).bindingAdapterPosition
                )
            }

            2 -> {
                val adapter = owner as ChannelListAdapter
                val channel = target as ESChatChannel
                // In kind 2 the channel bound to this row goes to the adapter's listeners as an Rx
                // button click.
                adapter.listeners.notify { onRxButtonClick(channel) }
            }

            3 -> {
                // In kind 3 the owner is the contact list adapter, despite the local name.
                val holder = owner as ContactListAdapter
                val data = target as ChatContactItem
                holder.actionNotifier.notify { onContactSelected(data.contactEntry) }
            }

            4 -> {
                val entry = owner as ContactEntry?
                val adapter = target as MessageListAdapter
                // In kind 4 nothing happens if the entry is null or the adapter has no callback
                // set.
                if (entry != null) {
                    val action: ActionListener? = adapter.callbacks
                    if (action != null) {
                        action.onEvent(entry)
                    }
                }
            }

            5 -> {
                val fragment = owner as ActFragment
                val view2 = target as AppCompatButton
                // In kind 5 an empty group map means no target group is defined, so a message is
                // shown and the button is forced unselected; the toggle at the end is skipped on
                // this path.
                if (fragment.groupIndexById.isEmpty()) {
                    fragment.showMessage(
                        fragment.resources.getString(R.string.act_define_target_group),
                        0
                    )
                    view2.isSelected = false
                } else {
                    val act = fragment.activity
                    // The focused view loses focus and the soft keyboard is hidden. The result is
                    // null only when the fragment has no activity, because with an activity the
                    // block still returns Unit when nothing has focus.
                    val result = act?.let { activity ->
                        activity.currentFocus?.let { focusedView ->
                            focusedView.clearFocus()
                            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(
                                focusedView.windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS
                            )
                        }
                        Unit
                    }

                    if (result == null) {
                        Debugger.w("BF", "hideKeyBoardClearFocus skip")
                    }

                    // A selected button means a test is running, so this click stops it and
                    // relabels the button to start.
                    if (view2.isSelected) {
                        AutoCallViewModel.disableAutoCall(fragment.viewModel)
                        view2.text = fragment.getString(R.string.act_start)
                    } else {
                        val viewModel = fragment.viewModel
                        val activeData = viewModel.activeModeData
                        // result2 stays null unless the start task is actually posted, and the
                        // check at the end uses it to detect a failed start.
                        var result2: Unit? = null
                        val selectedGroup = activeData.group
                        if (selectedGroup != null) {
                            // Five timing values are copied from the active mode data into a new
                            // config object.
                            val config = AutoCallTesterConfig().also {
                                it.startupDelay = activeData.startupDelay
                                it.burstsPerCall = activeData.burstsPerCall
                                it.interBurstDelay = activeData.interBurstDelay
                                it.interCallTimeout = activeData.interCallTimeout
                                it.recordTimeout = activeData.recordTimeout
                            }

                            // Each of the three service blocks checks the binding and the core
                            // manager again, and a step is skipped without notice if either is
                            // missing.
                            if (ESChatServiceConnection.bound) {
                                ESChatServiceConnection.coreManager?.let { binder ->
                                    binder.service.coreManager?.let { manager ->
                                        val autoCallTester = manager.callManager.eventDispatcher.timeoutManager
                                        // The values are written into the existing config object
                                        // held by the timeout manager; that object is not
                                        // replaced.
                                        autoCallTester.config.also {
                                            it.burstsPerCall = config.burstsPerCall
                                            it.interBurstDelay = config.interBurstDelay
                                            it.interCallTimeout = config.interCallTimeout
                                            it.recordTimeout = config.recordTimeout
                                            it.startupDelay = config.startupDelay
                                        }
                                        // The first log line prints the local value, and the later
                                        // lines read back what the tester config now holds.
                                        DebugLog.debug2(8, "ACT", " setConfig burstsPerCall=", config.burstsPerCall)
                                        DebugLog.debug2(8, "ACT", " setConfig interBurstDelay=",
                                            autoCallTester.config.interBurstDelay)
                                        DebugLog.debug2(8, "ACT", " setConfig interCallTimeout=",
                                            autoCallTester.config.interCallTimeout)
                                        DebugLog.debug2(8, "ACT", " setConfig recordTimeout=",
                                            autoCallTester.config.recordTimeout)
                                        DebugLog.debug2(8, "ACT", " setConfig startupDelay=",
                                            autoCallTester.config.startupDelay)
                                    }
                                }
                            }

                            if (ESChatServiceConnection.bound) {
                                ESChatServiceConnection.coreManager?.let { binder ->
                                    binder.service.coreManager?.let { manager ->
                                        val dispatcher = manager.callManager.eventDispatcher
                                        // Group selection is posted to the same task queue before
                                        // the start task.
                                        dispatcher.taskQueue.post(SelectGroupTask(dispatcher, selectedGroup))
                                    }
                                }
                            }

                            if (ESChatServiceConnection.bound) {
                                ESChatServiceConnection.coreManager?.let { binder ->
                                    binder.service.coreManager?.let { manager ->
                                        val callManager = manager.callManager
                                        // callNumber is stored as pendingGroupIndex, next
                                        // to the condition it goes with.
                                        callManager.autoCallTesterCondition = activeData.emailCondition
                                        callManager.pendingGroupIndex = activeData.callNumber
                                    }
                                }
                            }

                            // The logged settings come from the view model's autoCallConfig, which
                            // is not the config object built above.
                            val logResult = viewModel.autoCallConfig?.let { coreConfig ->
                                Debugger.i("ACTVM", "logTesterParams: startupDelay=" + coreConfig.startupDelay)
                                Debugger.i("ACTVM", "logTesterParams: burstsPerCall=" + coreConfig.burstsPerCall)
                                Debugger.i("ACTVM", "logTesterParams: interCallTimeout=" + coreConfig.interCallTimeout)
                                Debugger.i("ACTVM", "logTesterParams: recordTimeout=" + coreConfig.recordTimeout)
                                Debugger.i("ACTVM",
                                    "logTesterParams: interBurstDelay=${coreConfig.interBurstDelay}"
                                )
                                Debugger.i("ACTVM",
                                    "logTesterParams: emailCondition=${activeData.emailCondition}"
                                )
                                Debugger.i("ACTVM",
                                    "logTesterParams: emailAfterCallNum=${activeData.callNumber}"
                                )
                                Unit
                            }

                            // If that config is null, auto call is disabled, but the steps below
                            // still run.
                            if (logResult == null) {
                                Debugger.i("ACTVM", "logTesterParams: core config is null")
                                AutoCallViewModel.disableAutoCall(viewModel)
                            }

                            if (ESChatServiceConnection.bound) {
                                ESChatServiceConnection.coreManager?.let { binder ->
                                    binder.service.coreManager?.let { manager ->
                                        val callManager = manager.callManager
                                        // The core's call count is reset to 0 just before the
                                        // start task is enqueued.
                                        callManager.callCount = 0
                                        val dispatcher = callManager.eventDispatcher
                                        dispatcher.taskQueue.post(StartAutoCallTask(dispatcher))
                                        // Only this assignment marks the start as posted.
                                        result2 = Unit
                                    }
                                }
                            }
                        }

                        // The result stays null when no group is selected and also when the
                        // service is unbound or has no core manager, and this message is logged in
                        // either case.
                        if (result2 == null) {
                            Debugger.i("ACTVM", "startTest: no selected group")
                            AutoCallViewModel.disableAutoCall(viewModel)
                        }
                        // The button reads stop after this branch whether or not the start
                        // succeeded.
                        view2.text = fragment.getString(R.string.act_stop)
                    }

                    // The selected flag flips on both paths. An unselected button becomes selected
                    // and shows stop, and the next click disables auto call, shows start and
                    // clears the flag.
                    view2.isSelected = !view2.isSelected
                }
            }

            6 -> {
                // In kind 6 the owner is the clicked BLE device and the target is its adapter.
                val device = owner as BleDeviceAdapter.BleDevice
                val adapter = target as BleDeviceAdapter
                Debugger.i("BLEA", "${device.name} clicked")
                val listener2 = adapter.listener
                if (listener2 != null) {
                    // The listener is passed itself as well as the device, and nothing is sent
                    // when no listener is set.
                    listener2.onDeviceClick(listener2, device)
                }
            }
            else -> {
                // Every other kind value, including negative ones, lands here, and the message
                // image is passed to the holder's callback or "" when it is null.
                val holder = owner as SendSummaryViewHolder
                val msg = target as ChatMessage
                holder.onClick.invoke(msg.image ?: "")
            }
        }
    }
}
