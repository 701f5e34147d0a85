/*
 * Runnable whose kind picks the action. Kind 0 scrolls a RecyclerView's linear layout manager to
 * the position, 10 pixels from the start edge. Any other kind passes the position to a
 * CoreListener's onLimit. The object must match the kind, or the cast throws.
 */
package app.fragment.observers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio3.CoreListener

class ScrollRunnable(private val `object`: Any, private val position: Int, private val kind: Int) : Runnable {
    override fun run() { when (kind) {
            0 -> { var mgr = (`object` as RecyclerView).getLayoutManager() as LinearLayoutManager

                mgr.scrollToPositionWithOffset(position, 10)
            }
            else -> { (`object` as CoreListener).onLimit(position)
            }
        }
    }
}
