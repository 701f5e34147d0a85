package app.navigation

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.milalia.eptt.android.fragment.ChannelListFragment
import com.milalia.eptt.android.fragment.ContactListFragment
import com.milalia.eptt.android.fragment.GroupListFragment
import com.milalia.eptt.android.fragment.GroupMembersFragment
import com.milalia.eptt.android.fragment.InCallScreenFragment
import com.milalia.eptt.android.fragment.MapFragment
import com.milalia.eptt.android.fragment.MessagesListFragment
import com.milalia.eptt.android.fragment.RecentsListFragment
import com.milalia.eptt.android.managers.FragmentTypeEnum
import java.util.concurrent.ConcurrentHashMap

/**
 * The pages of the tab screen's ViewPager2: page position -> the kind of list it shows, as the
 * fragment configuration sets them.
 */
class TabFragmentAdapter(private val host: Fragment) : FragmentStateAdapter(host) {

    @JvmField
    val fragmentConfig = ConcurrentHashMap<Int, FragmentItem>()

    /** Rebuilds the pages after fragmentConfig changed. */
    fun refresh() = notifyDataSetChanged()

    override fun getItemCount(): Int = fragmentConfig.size

    /** The page at a position: the configuration is keyed by fragment key (a missing tab leaves a gap), pages follow key order. */
    private fun itemAt(position: Int): FragmentItem? = fragmentConfig.toSortedMap().values.elementAtOrNull(position)

    override fun getItemId(position: Int): Long =
        itemAt(position)?.fragmentType?.ordinal?.toLong() ?: RecyclerViewNoId

    override fun containsItem(itemId: Long): Boolean =
        fragmentConfig.values.any { it.fragmentType.ordinal.toLong() == itemId }

    override fun createFragment(position: Int): Fragment =
        when (itemAt(position)?.fragmentType) {
            FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT -> GroupMembersFragment()
            FragmentTypeEnum.CHANNEL_LIST_FRAGMENT -> ChannelListFragment()
            FragmentTypeEnum.RECENT_LIST_FRAGMENT -> RecentsListFragment()
            FragmentTypeEnum.GROUP_LIST_FRAGMENT -> GroupListFragment()
            FragmentTypeEnum.CALL_VIEW_FRAGMENT -> InCallScreenFragment()
            FragmentTypeEnum.MAP_FRAGMENT -> MapFragment()
            FragmentTypeEnum.MESSAGE_LIST_FRAGMENT -> MessagesListFragment()
            FragmentTypeEnum.CONTACT_LIST_FRAGMENT, null -> ContactListFragment()
        }

    /** The pages created so far, by position (FragmentStateAdapter tags each one "f" + its id). */
    fun currentFragments(): Map<Int, Fragment> =
        (0 until itemCount).mapNotNull { position ->
            host.childFragmentManager.findFragmentByTag("f" + getItemId(position))?.let { position to it }
        }.toMap()

    private companion object {
        const val RecyclerViewNoId = -1L
    }
}
