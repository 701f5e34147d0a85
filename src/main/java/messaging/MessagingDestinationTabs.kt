package messaging

import com.milalia.eptt.android.util.messaging.MessagingDestination

/**
 * Tab key a messaging destination returns to, with the keys ViewPagerManager uses: 0 contacts,
 * 1 channels or groups, 2 messages, 3 map, 4 recents. An ad hoc call has no tab of its own.
 */
object MessagingDestinationTabs {
    val internalDestinationToTab: Map<MessagingDestination, Int> = mapOf(
        MessagingDestination.CONTACT_LIST to 0,
        MessagingDestination.GROUP_CHANNEL_LIST to 1,
        MessagingDestination.MESSAGE_LIST to 2,
        MessagingDestination.MAP_LIST to 3,
        MessagingDestination.RECENT_LIST to 4,
    )
}
