package util

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Transition
import app.layout.AppUtils
import app.util.CommonUtils

// Kotlin forms of the view helpers in CommonUtils and AppUtils.

@JvmName("setVisibleOrGoneOf")
fun setVisibleOrGone(view: View, visible: Boolean) = CommonUtils.setVisibleOrGone(view, visible)

fun View.setGone() = CommonUtils.setGone(this)

fun View.hide() = CommonUtils.setGone(this)

/** Adds a vertical divider between the list's rows. */
fun RecyclerView.addDividerDecoration() = CommonUtils.addDividerDecoration(this)

@JvmName("addDividerDecorationTo")
fun addDividerDecoration(list: RecyclerView) = CommonUtils.addDividerDecoration(list)

/** Turns off the change animation, so updated rows do not flash. */
fun RecyclerView.disableDefaultAnimations() = CommonUtils.disableDefaultAnimations(this)

/** Edits the layout's constraints with block; with a transition the change is animated. */
fun ConstraintLayout.modifyConstraints(transition: Transition?, block: ConstraintSet.() -> Unit) =
    AppUtils.modifyConstraints(this, transition, block)

@JvmName("modifyConstraintsOf")
fun modifyConstraints(layout: ConstraintLayout, transition: Transition?, block: ConstraintSet.() -> Unit) =
    AppUtils.modifyConstraints(layout, transition, block)

fun Context.showToast(message: String, length: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, message, length).show()

@JvmName("showToastIn")
fun showToast(context: Context, message: String, length: Int) = context.showToast(message, length)

/** Posts the text again so observers see it anew, unless it is null or empty. */
fun MutableLiveData<String>.postNonEmptyText() = CommonUtils.postNonEmptyText(this)
