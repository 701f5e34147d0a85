package viewstates

import com.milalia.eptt.android.viewState.ViewState

/**
 * Tab key of each list view state, with the keys ViewPagerManager uses: 0 contacts, 1 channels or
 * groups, 2 messages, 3 map, 4 recents, 5 call.
 */
object ViewStatePositions {
    val tabIndex: Map<ViewState, Int> = mapOf(
        ViewState.ContactListViewState.INSTANCE to 0,
        ViewState.ChannelListViewState.INSTANCE to 1,
        ViewState.GroupListViewState.INSTANCE to 1,
        ViewState.GroupMembersViewState.INSTANCE to 1,
        ViewState.MessageViewState.INSTANCE to 2,
        ViewState.MapViewState.INSTANCE to 3,
        ViewState.RecentsListViewState.INSTANCE to 4,
        ViewState.CallDetailViewState.INSTANCE to 5,
    )
}
