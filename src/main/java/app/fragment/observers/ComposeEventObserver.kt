/*
 * Fragment observer whose kind, fixed at construction, chooses how each emitted value is read.
 * With kind 0 the value is treated as a call widget state. An Active state focuses the message
 * input and opens the soft keyboard. Any other kind treats the value as a toolbar title and
 * resolves it to text. The text is then placed either in the compose toolbar or in the tab view
 * model's status text, depending on the orientation strategy.
 */
package app.fragment.observers

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import com.milalia.eptt.android.fragment.MessageComposeFragment
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.viewmodel.MessageToolBarTitle
import app.widget.CallWidgetState

class ComposeEventObserver(private val `object`: MessageComposeFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(event: Any?) {
        when (kind) {
            0 -> {
                // A null event casts to null here, and null is not Active, so nothing happens.
                val widgetState = event as CallWidgetState?
                Debugger.i("MCF", "observeKeyBoardEvent : getting the keyboard event passed in")
                val binding = `object`.composeBinding
                if (widgetState is CallWidgetState.Active) {
                    val editText = binding.messageInput
                    val context = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    editText.requestFocus()
                    context.showSoftInput(editText, 0)
                }
            }
            else -> {
                val toolbarTitle = event as MessageToolBarTitle?
                val tempFrag = `object`

                var title: String? = null

                // Handle the toolbar title selection logic
                if (toolbarTitle == null) {
                    title = null
                } else {
                    val resId = toolbarTitle.resId
                    // A resId of -1 means no string resource. For example, resId -1 with label
                    // "Team" gives "Team", while any other resId is looked up with getString.
                    title = if (resId != -1) {
                        tempFrag.getString(resId)  // Get the string resource from the resId
                    } else {
                        toolbarTitle.label  // Otherwise, use the label
                    }
                }

                // Default to "compose_fragment" if the title is null
                if (title == null) {
                    // This fallback covers both a null title object and a null label. If the
                    // fragment has no context, title stays null and neither view is updated.
                    title = `object`.context?.getString(R.string.compose_fragment)
                }

                // If title is not null, update the UI based on orientation
                title?.let {
                    // With a non-default orientation strategy the fragment's own toolbar shows the
                    // title. With the default strategy it is pushed through the tab view model's
                    // LiveData instead.
                    if (!`object`.orientationManager.isDefaultStrategy) {
                        `object`.composeBinding.toolbarTitle.setText(it)
                    } else {
                        `object`.tabViewModel.statusText.setValue(it)
                    }
                }
            }
        }
    }
}
