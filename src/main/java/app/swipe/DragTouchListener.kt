/*
 * Lets a view be dragged by touch within its parent, and tells a drag apart from a tap on release.
 */
package app.swipe

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * onRelease runs on every ACTION_UP. onTap runs in addition only when the finger moved less than
 * 10 pixels on both axes.
 */
class DragTouchListener(
    private val onTap: (View) -> Unit,
    private val onRelease: (View) -> Unit
) : View.OnTouchListener {

    /**
     * The distance from the finger's raw screen position to the view's position at ACTION_DOWN. It
     * is added to later raw positions so the view keeps its grab point.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * When false, ACTION_MOVE leaves the view where it is.
     */
    var snapToEdges = true

    private var downRawX = 0f
    private var downRawY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent?): Boolean {
        val margins = view.layoutParams as ViewGroup.MarginLayoutParams
        if (event == null) return view.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                offsetX = view.x - downRawX
                offsetY = view.y - downRawY
            }
            MotionEvent.ACTION_MOVE -> {
                if (snapToEdges) {
                    val parent = view.parent as View
                    val parentWidth = parent.width
                    val parentHeight = parent.height

                    // Clamped between the margins. With parent width 1000, view width 200 and 16
                    // px margins, x stays in 16..784. min is applied last, so if the view does not
                    // fit, the right bound wins.
                    var newX = event.rawX + offsetX
                    newX = max(margins.leftMargin.toFloat(), newX)
                    newX = min((parentWidth - view.width - margins.rightMargin).toFloat(), newX)

                    var newY = event.rawY + offsetY
                    newY = max(margins.topMargin.toFloat(), newY)
                    newY = min((parentHeight - view.height - margins.bottomMargin).toFloat(), newY)

                    // A zero duration moves the view at once.
                    view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start()
                }
            }
            MotionEvent.ACTION_UP -> {
                val upRawX = event.rawX
                val upRawY = event.rawY
                // Measured from the ACTION_DOWN point: a press at (100,200) released at (105,195)
                // gives 5 and -5, which counts as a tap.
                val upDX = upRawX - downRawX
                val upDY = upRawY - downRawY

                onRelease(view)

                // Check as a tap instead
                if (abs(upDX) < 10 && abs(upDY) < 10) {
                    onTap(view)
                }
            }
            else -> return view.onTouchEvent(event)
        }
        return true
    }
}
