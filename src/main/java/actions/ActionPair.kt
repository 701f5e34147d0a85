package actions

import androidx.annotation.IdRes
import androidx.annotation.StringRes

/**
 * One screen action of the D-pad drawer: its menu item id, label and priority (higher first), and
 * whether it is shown right now.
 */
class ActionPair(
    @IdRes val id: Int,
    @StringRes val title: Int,
    val priority: Int,
    private val visibility: () -> Boolean,
) {
    fun showEven(): Boolean = visibility()
}
