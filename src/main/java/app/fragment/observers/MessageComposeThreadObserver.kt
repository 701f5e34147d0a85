/*
 * Observer for the message compose fragment that switches on a kind set at construction. With kind
 * 0 it diffs a new message list into the thread adapter. With kind 1 it reacts to compose state
 * changes by updating the input hint, scrolling, resetting attachments, toggling empty or
 * load-previous views, or flagging a pending new message. Any other kind passes an array of
 * participants to the fragment's ad hoc call handling. Every branch reads or changes views and
 * fields held by the fragment, so it must run while that fragment's binding exists.
 */
package app.fragment.observers

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import app.diff.ChatMessageDiffCallback
import app.util.CommonUtils
import com.milalia.eptt.android.fragment.MessageComposeFragment
import com.milalia.eptt.android.messaging.ComposeState
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.messaging.ChatMessage

class MessageComposeThreadObserver(private val `object`: MessageComposeFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(event: Any?) {
        when (kind) {
            0 -> {
                // A null list is ignored and leaves the adapter as it is.
                val the_list = event as List<*>?

                if (the_list != null) {
                    Debugger.i("MCF", "observeMessageFlow : setting the flow on adapter " + the_list.size)
                    var the_adad = `object`.threadAdapter

                    // An empty list is applied only when the adapter still holds messages to
                    // clear.
                    if (the_list.isNotEmpty() || the_adad.messages.isNotEmpty()) {
                        // The diff must be computed against a copy of the old messages before the
                        // adapter's list is replaced. Updates are dispatched only after the
                        // replacement, so position lookups see the new list.
                        var dif_result = DiffUtil.calculateDiff(ChatMessageDiffCallback(the_adad.messages.toList(), the_list as List<ChatMessage>))

                        the_adad.messages = the_list as List<Nothing>
                        dif_result.dispatchUpdatesTo(the_adad)
                    }
                }
            }
            1 -> {
                // This cast is non-null, so a null event here throws rather than being skipped.
                val state = event as ComposeState
                Debugger.v("MCF", "observeMessageViewState viewState=" + state.name)
                if (state is ComposeState.SentState) {
                    `object`.composeBinding.messageInput.setHint(`object`.getString(R.string.compose_hint))

                    var count = `object`.threadAdapter.itemCount
                    // A count of 0 maps to null and skips the scroll. A count of 5 scrolls to
                    // position 4, the last item.
                    val hasItems = if (count > 0) count else null

                    if (hasItems != null) {
                        `object`.messageList.scrollToPosition(hasItems - 1)
                    }
                }
                else if (state is ComposeState.SendingState) {
                    var isSending = state.sending
                    // While sending is true the hint reads as sending. When it turns false the
                    // hint invites a retry.
                    `object`.composeBinding.messageInput.setHint(if (isSending) `object`.getString(R.string.sending_hint) else `object`.getString(R.string.retry_sending_message))
                }
                else if (state is ComposeState.ErrorState) {
                    `object`.showToastMessage(state.errorCode)
                }
                else if (state is ComposeState.ShowComposeState) {
                    var isVisible = state.showEmptyMessage
                    CommonUtils.setVisibleOrGone(`object`.emptyConversation, isVisible)
                    `object`.composeBinding.messageInput.setHint(`object`.getString(R.string.compose_hint))
                }
                else if (state is ComposeState.ResetComposeState) {
                    // Reset clears the attached images, any pending crop, the typed text and the
                    // attachment view, then hides the keyboard.
                    `object`.imagesAdapter.images = ArrayList()
                    `object`.imagesAdapter.notifyDataSetChanged()
                    `object`.pendingCropUri = null
                    `object`.messComposeEdt.setText(null as? CharSequence)
                    CommonUtils.setVisibleOrGone(`object`.imageAttachmentView, false)
                    val imm = `object`.composeBinding.messageInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(`object`.composeBinding.messageInput.windowToken, 0)
                }
                else if (state is ComposeState.PrevLoadState) {
                    val isFromPrevious = state.fromPrevious
                    `object`.setLoadPreviousEnabled(isFromPrevious)
                }
                else if (state is ComposeState.InitialLoadState) {
                    CommonUtils.setVisible(`object`.emptyConversation)
                }
                else if (state is ComposeState.ShowJumpState) {
                    // The pending flag is set before the icon is toggled, so the toggle runs with
                    // the flag already true.
                    `object`.newMessagePending = true
                    `object`.toggleNewMessageIcon()
                }
            }
            else -> {
                // Any kind other than 0 or 1 lands here, and the event must then be an Array of
                // Participant or the cast throws.
                val stations = event as Array<Participant>
                `object`.processAdhocCallMessage(stations)
            }
        }
    }
}
