/*
 * Builds the tab layout of a view pager from the feature switches on CoreFacade and pushes it to
 * an attached TabsView. Pages are stored under fixed page keys (0 contacts, 1 channels or groups,
 * 2 messages, 3 map, 4 recents or call, 5 call). tabPositions maps each page key to a display
 * position, and tabIcons is keyed by that display position. setGroupTabSelected rebuilds all of
 * these maps and, when a view is attached, sends a ViewPagerState, the drawer menus and the tab
 * icons; config events from the event listener and feature events from MessageIconViewModel both
 * lead into it. The other methods swap single pages or icons inside the last rebuild's maps and
 * push the result. A view attaches only through setListener or init, and only while the
 * initialized flag is false.
 */
package com.milalia.eptt.android.managers

import android.content.Context
import androidx.fragment.app.Fragment
import app.call3.CalleeCallController
import app.call3.CoreFacade
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.fragment.MapFragment
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.util.AppMode
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.navigation.DrawerMenuBuilder
import app.navigation.DrawerTabMenuBuilder
import app.navigation.DrawerMenus
import app.navigation.FeatureCheck
import app.navigation.FeatureSupport
import app.navigation.FeatureSupportListener
import app.navigation.FragmentItem
import app.navigation.MessageIconViewModel
import app.navigation.SwapFragment
import app.navigation.TabItem
import app.navigation.TabsView
import app.navigation.ViewPagerManagerApi
import app.orientation.OrientationManager
import util.getIntPref
import app.swipe.ViewPagerState
import app.ui2.KeyActionUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own coroutine scope on the main dispatcher, so the config-event collector started in
 * init runs there.
 */
class ViewPagerManager(
    private val ctx: Context,
    private val cuc: CoreFacade,
    private val callMng: CalleeCallController,
    featureMng: MessageIconViewModel,
    private val eschatEventListener: ESChatEventListener,
    private val orientationManager: OrientationManager,
) : FeatureSupportListener, CoroutineScope, ViewPagerManagerApi {
    /**
     * The attached pager view, which is null before setListener and after resetState or
     * setInitialized(false); every push goes through ?. and is skipped while it is null.
     */
    private var view: TabsView? = null
    /**
     * Used by isGroupMembersShown only when no LAST_SEEN_GROUP_ID preference is stored.
     */
    private var groupMembersFlag = false
    /**
     * Set after a rebuild has been pushed; while it is false, the next setGroupTabSelected pushes
     * even if the titles did not change.
     */
    private var redrawEmitted = false
    private var initialized = false
    /**
     * Maps page key to page. setGroupTabSelected writes it, and showFragment, swapFragments and
     * setRecentTabVisible swap entries in place.
     */
    private val fragments = ConcurrentHashMap<Int, FragmentItem>()
    /**
     * Keyed by display position, not by page key; getTabIndex turns a page key into the key used
     * here.
     */
    private val tabIcons = ConcurrentHashMap<Int, TabItem>()
    /**
     * Titles from the latest rebuild, keyed by page key, compared against cachedTitles to decide
     * whether to redraw.
     */
    private var fragmentTitles = ConcurrentHashMap<Int, String>()
    /**
     * Titles from the last change seen, also read by the call-screen checks; key 4 holds either
     * the recents title or the in-call title.
     */
    private var cachedTitles = ConcurrentHashMap<Int, String>()
    /**
     * This runs before tabPositions is assigned, so getTabIndex returns 0 and defaultViewPos
     * starts at 0.
     */
    private var defaultViewPos = getTabIndex(0)
    val inCallTabName = ctx.getString(R.string.in_call_screen)
    /**
     * Maps page key to display position. Example: contacts off, channels and messages on gives
     * {1:0, 2:1}.
     */
    private val tabPositions = ConcurrentHashMap<Int, Int>()
    /**
     * Only key 1 is written, with 6 for channels or 7 for groups; the drawer reads it to show the
     * matching entry.
     */
    private val tabIds = ConcurrentHashMap<Int, Int>()
    /**
     * State of the messages tab icon, written only under key 2, so containsValue checks that
     * single entry.
     */
    private val messageIcons = ConcurrentHashMap<Int, MessageIconMap>()
    /**
     * Latches for the messaging and map features; they only ever go from false to true.
     */
    private var featureFlags = FeatureCheck(false, false)

    /**
     * Icons by id: page keys 0, 2, 3 and 4, plus 5 for the call tab, 6 for channels, 7 for groups
     * and 9 for the messages icon with its indicator. getValue throws NoSuchElementException for
     * any other id.
     */
    private val iconsById = linkedMapOf(
        0 to TabItem(
            R.drawable.contacts_tab_icon,
            getTabName(R.string.contacts_tab),
            ctx.getString(R.string.appium_contactsTab),
        ),
        6 to TabItem(
            R.drawable.channels_tab_icon,
            getTabName(R.string.channels_tab),
            ctx.getString(R.string.appium_channelsTab),
        ),
        2 to TabItem(
            R.drawable.messages_tab_icon,
            getTabName(R.string.messages_tab),
            ctx.getString(R.string.appium_messagingTab),
        ),
        3 to TabItem(
            R.drawable.map_tab_icon,
            getTabName(R.string.map_tab),
            ctx.getString(R.string.appium_mapsTab),
        ),
        4 to TabItem(
            R.drawable.recents_tab_icon,
            getTabName(R.string.recents_tab),
            ctx.getString(R.string.appium_recentsTab),
        ),
        7 to TabItem(
            R.drawable.group_tab_icon,
            getTabName(R.string.groups_tab),
            ctx.getString(R.string.appium_groupsTab),
        ),
        9 to TabItem(
            R.drawable.messages_tab_icon_indicator,
            getTabName(R.string.messages_tab),
            ctx.getString(R.string.new_message_icon),
        ),
        5 to  TabItem(
            R.drawable.call_tab_icon,
            getTabName(R.string.in_call_screen),
            ctx.getString(R.string.appium_callTab),
        )
    )

    private var initJob: Job? = null

    init {
        Debugger.i(DEBUG_TAG, "init")
        if (initJob == null) {
            initJob = launch {
                Debugger.i("EVL", "collect $DEBUG_TAG onStarted")
                eschatEventListener.events.collect {
                    if (it is ESChatEvent.SetConfigEvent) {
                        Debugger.i(DEBUG_TAG, "onSdkConfigurationChanged")
                        Debugger.i(DEBUG_TAG, "displayTabs")
                        // Each SetConfigEvent rebuilds the tabs with inCallScreen true before the
                        // default position is checked.
                        setGroupTabSelected(true)
                        Debugger.i(DEBUG_TAG, "emitCurrentDefaultView")
                        // The rebuild may already have pushed and stored this same position, in
                        // which case y equals defaultViewPos and no tab change is sent. The tab
                        // moves only when the position differs and a view is attached.
                        val y = getDefaultViewPosition(false, -1)
                        if (defaultViewPos != y && view != null) {
                            defaultViewPos = y
                            Debugger.i(DEBUG_TAG, "emitCurrentDefaultView emit new default view to user $y")
                            view?.setCurrentTab(y)
                        }
                    }
                }
            }
        }

        Debugger.i("FML", "registerFeatureListener : registering=$this")
        // Registers this manager as featureMng's listener, then starts collecting in featureMng's
        // own scope and keeps that job on featureMng.
        featureMng.featureListener = this
        featureMng.job = featureMng.launch {
            featureMng.collectFeatureEvents()
        }
    }

    /**
     * The when has no else branch, so it must name every FragmentTypeEnum constant to compile;
     * each constant maps to a FragmentItem of the same type.
     */
    fun createFragment(fragmentTypeEnum: FragmentTypeEnum): FragmentItem = when (fragmentTypeEnum) {
        FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT -> FragmentItem(fragmentTypeEnum)
        FragmentTypeEnum.CHANNEL_LIST_FRAGMENT -> FragmentItem(fragmentTypeEnum)
        FragmentTypeEnum.RECENT_LIST_FRAGMENT -> FragmentItem(fragmentTypeEnum)
        FragmentTypeEnum.GROUP_LIST_FRAGMENT -> FragmentItem(fragmentTypeEnum)
        FragmentTypeEnum.CALL_VIEW_FRAGMENT -> FragmentItem(fragmentTypeEnum)
        FragmentTypeEnum.MAP_FRAGMENT -> FragmentItem(fragmentTypeEnum)
        FragmentTypeEnum.CONTACT_LIST_FRAGMENT -> FragmentItem(fragmentTypeEnum)
        FragmentTypeEnum.MESSAGE_LIST_FRAGMENT -> FragmentItem(fragmentTypeEnum)
    }

    fun getFragment(position: Int): FragmentItem? = fragments[position]


    /**
     * Builds the drawer entries for the pages present; inCall changes only the recents entry's
     * title and icon. Callers keep only the entries whose show is true.
     */
    private val drawerMenus: (Boolean) -> DrawerMenus = { inCall ->
        val list = DrawerMenuBuilder().apply {
            // Only shown entries advance the counter, so shown entries get consecutive positions
            // and a hidden entry takes the position the next shown one will get. Example: contacts
            // hidden, channels shown, groups hidden, messages shown gives channels 0, groups 1,
            // messages 1.
            var tabCounter = 0
            add(fun DrawerTabMenuBuilder.() {
                show = containsFragment(0)
                menuId = R.id.nav_contacts
                menuTitle = R.string.contacts_tab
                menuIcon = R.drawable.contacts_tab_icon_drawer
                menuPosition = if (show) tabCounter++ else tabCounter
            })
            add(fun DrawerTabMenuBuilder.() {
                // Channels and groups share page key 1, so tabIds tells which of the two the slot
                // holds.
                show = tabIds.containsValue(6)
                menuId = R.id.nav_channels
                menuTitle = R.string.channels_tab
                menuIcon = R.drawable.channels_tab_icon_drawer
                menuPosition = if (show) tabCounter++ else tabCounter
            })
            add(fun DrawerTabMenuBuilder.() {
                show = tabIds.containsValue(7)
                menuId = R.id.nav_groups
                menuTitle = R.string.groups_tab
                menuIcon = R.drawable.group_tab_icon_drawer
                menuPosition = if (show) tabCounter++ else tabCounter
            })
            add(fun DrawerTabMenuBuilder.() {
                show = containsFragment(2)
                menuId = R.id.nav_messages
                menuTitle = R.string.messages_tab
                menuIcon = R.drawable.messages_tab_icon_drawer
                menuPosition = if (show) tabCounter++ else tabCounter
            })
            add(fun DrawerTabMenuBuilder.() {
                show = containsFragment(3)
                menuId = R.id.nav_maps
                menuTitle = R.string.map_tab
                menuIcon = R.drawable.map_tab_icon_drawer
                menuPosition = if (show) tabCounter++ else tabCounter
            })
            add(fun DrawerTabMenuBuilder.() {
                show = containsFragment(4)
                menuId = R.id.nav_recents
                menuTitle = if (inCall) R.string.in_call_screen else R.string.recents_tab
                menuIcon = if (inCall) R.drawable.call_tab_icon else R.drawable.recents_tab_icon_drawer
                menuPosition = if (show) tabCounter++ else tabCounter
            })
        }.items
        DrawerMenus(list)
    }

    /**
     * Removes key 4 only while it still holds tabName; other keys with that title are left alone.
     */
    fun removeCachedTab(tabName: String) {
        if (cachedTitles.containsValue(tabName)) {
            cachedTitles.remove(4, tabName)
        }
    }

    /**
     * ConcurrentHashMap.replace(key, old, new) writes iconsById[remove] at display position source
     * only if the current icon equals iconsById[add]; the older-API branch writes it without that
     * check.
     */
    fun swapRecentsInCallIcon(source: Int, add: Int, remove: Int) {
        if (KeyActionUtils.isApiAtLeastN()) {
            tabIcons.replace(source, iconsById.getValue(add), iconsById.getValue(remove))
        } else {
            tabIcons.remove(source)
            tabIcons[source] = iconsById.getValue(remove)
            Debugger.i(DEBUG_TAG, " Nice switching icons")
        }
    }

    /**
     * Same conditional swap as swapRecentsInCallIcon, applied to the messages tab icon.
     */
    fun swapMessagesIcon(source: Int, add: Int, remove: Int) {
        if (KeyActionUtils.isApiAtLeastN()) {
            tabIcons.replace(source, iconsById.getValue(add), iconsById.getValue(remove))
        } else {
            tabIcons.remove(source)
            tabIcons[source] = iconsById.getValue(remove)
            Debugger.i(DEBUG_TAG, " Nice switching icons")
        }
    }

    /**
     * Adds or removes the call page under key 5, with its icon placed after the tabs of the last
     * rebuild. Example: contacts, channels and messages give a tabPositions size of 3, so the icon
     * goes to display position 3.
     */
    override fun setRecentTabVisible(isSelected: Boolean) {
        val placeHolderFragType = FragmentTypeEnum.CALL_VIEW_FRAGMENT
        val placeHolderPos = 5
        val placeHolderTabIconPos = tabPositions.size
        Debugger.i(DEBUG_TAG, "addPlaceHolderFragment : place holder tab icon pos is $placeHolderTabIconPos")
        val selectedTab: Int
        if (isSelected) {
            Debugger.i(DEBUG_TAG, "addPlaceHolderFragment : adding place holder fragment")
            fragments[placeHolderPos] = createFragment(placeHolderFragType)
            // The selected tab passed in the state is the page key 5, or -1 when removing.
            selectedTab = placeHolderPos
            tabIcons[placeHolderTabIconPos] = iconsById.getValue(placeHolderPos)
        } else {
            Debugger.i(DEBUG_TAG, "addPlaceHolderFragment : removing place holder fragment")
            selectedTab = -1
            fragments.remove(placeHolderPos)
            // Removal uses the same size-based position, which matches the added icon only while
            // tabPositions has not changed since it was added.
            tabIcons.remove(placeHolderTabIconPos)
        }
        view?.run {
            val state = ViewPagerState(getDefaultViewPosition(false, -1), true, fragments,
                selectedTab)
            setCallback(state)
            setTabs(tabIcons.toMap())
        }
    }

    /**
     * Display position of the key-1 tab: 1 when contacts (FK_SHOW_CONTACTS) takes position 0, else 0.
     */
    override fun getCurrentTab(): Int {
        Debugger.i(DEBUG_TAG, "adjustGroupMemberScreenPos")
        val curPos = if (cuc.isFeatureEnabled(FeatureKey.FK_SHOW_CONTACTS)) 1 else 0
        return curPos
    }

    fun setGroupMembersFlag(flag: Boolean) {
        Debugger.i(DEBUG_TAG, "setGroupMembersFlag : grp members config $flag")
        groupMembersFlag = flag
    }

    /**
     * A stored LAST_SEEN_GROUP_ID other than -1 takes precedence over the flag.
     */
    fun isGroupMembersShown(): Boolean = if (getIntPref(
            ctx,
            "LAST_SEEN_GROUP_ID",
            -1
        ) != -1
    ) true
    else groupMembersFlag

    /**
     * True when the page under key 1 currently shows group members; false when no page is there.
     */
    override fun isGroupMembersEnabled(): Boolean {
        val j_ = getFragment(1)
        val groupMember = if (j_ != null) {
            val fragTypeEnum = j_.fragmentType
            fragTypeEnum == FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT
        } else false
        return groupMember
    }

    /**
     * Maps a page key to its display position, and a key with no tab also gives 0. Example: with
     * {1:0, 2:1}, getTabIndex(2) is 1 and getTabIndex(3) is 0.
     */
    override fun getTabIndex(index: Int): Int {
        // Also called while the manager is being constructed, before the positions map is assigned.
        if (tabPositions.isNullOrEmpty()) return 0
        return tabPositions[index] ?: 0
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    /**
     * Only the feature key is checked; featureSupported is logged but never clears a latch. Once
     * either latch is set, every later feature event rebuilds the tabs with inCallScreen false.
     */
    override fun onFeatureSupportChanged(feature: FeatureSupport) {
        Debugger.v(
            DEBUG_TAG,
            "featuresSupported : feature key ${feature.featureKey}  value is = ${feature.featureSupported}"
        )
        when {
            feature.featureKey == Feature.MESSAGING && !featureFlags.messFeatureCheck -> {
                featureFlags = FeatureCheck(true, featureFlags.mapFeatureCheck)
            }
            feature.featureKey == Feature.MAP -> {
                if (!featureFlags.mapFeatureCheck) {
                    featureFlags = FeatureCheck(featureFlags.messFeatureCheck, true)
                }
            }
        }
        if (featureFlags.mapFeatureCheck || featureFlags.messFeatureCheck) {
            Debugger.v(
                DEBUG_TAG,
                "featuresSupported mapFeatureCheck=${featureFlags.mapFeatureCheck} messFeatureCheck=${featureFlags.messFeatureCheck}"
            )
            setGroupTabSelected(false)
        }
    }

    override fun getFragmentCount() = fragments.size

    /**
     * Works on page key 2, the messages tab, and swaps its icon between id 2 and the indicator id
     * 9; messageIcons skips a repeat of the same request. Trace: true with no indicator recorded
     * swaps 2 to 9 and records NewMessageIcon; a later false finds no MessageIcon, swaps 9 to 2
     * and records it.
     */
    override fun setMapTabVisible(visible: Boolean) {
        val mapPos = 2
        val mapIndex = if (tabPositions.containsKey(mapPos)) tabPositions[mapPos] else null
        if (mapIndex != null) {
            if (mapIndex != -1) {
                val tabIconsRst = when {
                    visible && !messageIcons.containsValue(MessageIconMap.NewMessageIcon) -> {
                        swapMessagesIcon(mapIndex, 2, 9)
                        messageIcons[mapPos] = MessageIconMap.NewMessageIcon
                        true
                    }
                    !visible -> {
                        if (!messageIcons.containsValue(MessageIconMap.MessageIcon)) {
                            swapMessagesIcon(mapIndex, 9, 2)
                            messageIcons[mapPos] = MessageIconMap.MessageIcon
                            true
                        } else false
                    }
                    else -> false
                }
                // Pushes the live icon map only when a swap was attempted; the conditional replace
                // inside may still have left it unchanged.
                if (tabIconsRst) view?.setTabs(tabIcons)
            }
        }
    }

    /**
     * Reads the titles from the last change, not from a rebuild still in progress.
     */
    override fun isCallScreenShowing(): Boolean = cachedTitles.containsValue(inCallTabName)

    /**
     * visible picks the in-call title and icon for the recents drawer entry.
     */
    override fun setCallTabVisible(visible: Boolean) {
        view?.run {
            setMenuDrawers(drawerMenus(visible).menuDrawers.filter { it.show })
        }
    }

    /**
     * Swaps the icon at the recents display position: in a call the recents icon becomes the call
     * icon, and it swaps back otherwise. setTabs is called even if the conditional swap changed
     * nothing.
     */
    override fun setInCallMode(inCall: Boolean) {
        val recentPos = 4
        val recentsIndex = if (tabPositions.containsKey(recentPos)) tabPositions[recentPos] else null
        if (recentsIndex != null) {
            if (recentsIndex != -1) {
                if (inCall) swapRecentsInCallIcon(recentsIndex, 4, 5)
                else swapRecentsInCallIcon(recentsIndex, 5, 4)
                view?.setTabs(tabIcons)
            }
        }
    }

    /**
     * Ids 6, 7 and 8 collapse to page key 1, and any other value passes through unchanged.
     * Example: 7 gives 1, and 3 gives 3.
     */
    override fun getTabPosition(index: Int): Int {
        val pos = when (index) {
            6 -> 1
            7 -> 1
            8 -> 1
            else -> index
        }
        return pos
    }

    /**
     * Returns a display position. When getDefaultFeatureValue is 5, the stored LAST_SEEN_VIEW (or
     * selectedPos in a call) is mapped through getTabPosition and then getTabIndex, and -1 falls
     * back to the position of key 0.
     */
    fun getDefaultViewPosition(inCall: Boolean, selectedPos: Int): Int {
        Debugger.i(DEBUG_TAG, "defaultVpView2 : combing through the FK default view to get default fragment")
        val pos = if (cuc.getDefaultFeatureValue() == 5) {
            val sPos = if (!inCall) {
                getIntPref(
                    ctx,
                    "LAST_SEEN_VIEW",
                    -1
                )
            } else selectedPos
            val resPos = if (sPos != -1) getTabIndex(getTabPosition(sPos)) else getTabIndex(0)
            Debugger.i(DEBUG_TAG, "defaultVpView2 : view pos for FK_CURRENT_VIEW in VP is $resPos ")
            resPos
        } else {
            // Example: value 6 with contacts and channels enabled picks key 1, which getTabIndex
            // turns into display position 1; an unlisted value picks key 0.
            val initPos = when (cuc.getDefaultFeatureValue()) {
                1 -> 1
                6 -> 1
                4 -> 4
                3 -> 3
                2 -> 2
                else -> 0
            }
            val resPos = getTabIndex(initPos)
            Debugger.i(DEBUG_TAG, "defaultVpView2 : view pos for FK_DEFAULT_VIEW in VP is $resPos ")
            resPos
        }
        return pos
    }

    /**
     * Only page key 1 is replaced, and nothing happens when no page is there; displayPos is used
     * only as the new current tab.
     */
    override fun showFragment(displayPos: Int, fragmentTypeEnumName: FragmentTypeEnum, setAsCurrent: Boolean) {
        val fragPos = 1
        Debugger.i(DEBUG_TAG, "swipeIntoFragment fragPos=$fragPos,displayPos=$displayPos,fragTypeEnum=${fragmentTypeEnumName.name},setAsCurrent=$setAsCurrent")
        val oldFrag = getFragment(fragPos)
        if (oldFrag != null) {
            // The replace writes only if key 1 still holds oldFrag at that moment.
            if (KeyActionUtils.isApiAtLeastN()) fragments.replace(
                fragPos,
                oldFrag,
                createFragment(fragmentTypeEnumName)
            )
            else {
                fragments.remove(fragPos)
                fragments[fragPos] = createFragment(fragmentTypeEnumName)
            }
            view?.run {
                val newCurrentTab = if (setAsCurrent) displayPos else -1
                val state = ViewPagerState(
                    getDefaultViewPosition(false, -1),
                    true,
                    fragments.toMap(),
                    newCurrentTab
                )
                setCallback(state)
            }
        }
    }

    fun containsFragment(index: Int) = fragments.containsKey(index)

    fun getTabName(tabName: Int): String {
        return ctx.resources.getString(tabName)
    }

    /**
     * Returns the live map, so callers see later changes, and anything they change affects the
     * call-screen and redraw checks.
     */
    override fun getTabTitles(): ConcurrentHashMap<Int, String> {
        return cachedTitles
    }

    override fun attachMapFragment(fragment: MapFragment?) {
        if (fragment != null) orientationManager.attachMap(fragment)
    }

    /**
     * Returns the LAST_SEEN_VIEW preference, or -1 when it is unset, rather than a count of tabs.
     */
    override fun getTabCount(): Int {
        return getIntPref(ctx, "LAST_SEEN_VIEW", -1)
    }

    /**
     * The last computed default position; clearBackStack resets it to 0.
     */
    override fun getCurrentPosition() = defaultViewPos

    override fun resetTabs() {
    }

    /**
     * Once the tab screen has initialised the manager, its view model keeps the pager state: the
     * TabViewModel that the create-group and add-contacts screens make in the activity's store
     * starts too, and would otherwise take the pages over from the tab screen.
     */
    override fun setListener(tabsView: TabsView) {
        if (!initialized) view = tabsView
    }

    /**
     * True whenever a view is attached; setGroupTabSelected pushes only in that case.
     */
    override fun isRecentScreenShowing(): Boolean = view != null

    override fun isInitialized(): Boolean = initialized

    /** Signing out drops the tab view, so the next tab screen initialises the pager again. */
    fun setInitialized(initialized: Boolean) {
        if (!initialized) view = null
        setActive(initialized)
    }

    /**
     * setListener has to run first, because it ignores the view once initialized is true.
     */
    override fun init(tabsView: TabsView) {
        setListener(tabsView)
        initialized = true
    }

    /**
     * setActive(false) lets the next setListener attach a view again, without dropping the current
     * one.
     */
    override fun setActive(active: Boolean) {
        initialized = active
    }

    /**
     * Hands out the live map, not a copy.
     */
    override fun pages(): MutableMap<Int, FragmentItem> = fragments

    // Nothing else hands the map page to the orientation strategy, which shows it in the right
    // pane in landscape.
    override fun setFragments(fragments: Map<Int, Fragment>?) {
        fragments?.values?.filterIsInstance<MapFragment>()?.firstOrNull()?.let { attachMapFragment(it) }
    }

    // -1 (nothing seen yet) passes through, and getTabIndex then falls back to position 0.
    override fun activePage(): Int = getTabPosition(getTabCount())

    /**
     * Empties only the positions, so getTabIndex returns 0 for every key until the next rebuild.
     */
    override fun resetPositions() {
        tabPositions.clear()
    }

    /**
     * With redrawEmitted false, the next rebuild pushes the full state even if the titles are
     * unchanged.
     */
    override fun resetState() {
        view = null
        redrawEmitted = false
        initialized = false
    }

    /**
     * Keeps the cached key-4 title in step with where the call screen lives. The checks look for a
     * title under any key but write only key 4. Example: a cached recents title, no in-call title
     * and isCallScreenInRecentsTab true turns key 4 into the in-call title. inCallScreen matters
     * only when neither title is cached.
     */
    override fun setRecentTabSelected(inCallScreen: Boolean) {
        val recentsTab = ctx.getString(R.string.recents_tab)
        Debugger.i(DEBUG_TAG, "cacheOrRemoveInCallScreen=$inCallScreen")
        val swapRecentToBeInCallScreen = cachedTitles.containsValue(recentsTab)
                && !cachedTitles.containsValue(inCallTabName) && cuc.isCallScreenInRecentsTab()
        val swapInCallScreenToBeRecents = cachedTitles.containsValue(inCallTabName)
                && !cachedTitles.containsValue(recentsTab) && cuc.isCallScreenInRecentsTab()
        val cacheInCallScreen = inCallScreen && !cachedTitles.containsValue(recentsTab)
                && !cachedTitles.containsValue(inCallTabName) && !cuc.isCallScreenInRecentsTab()
        val purgeCachedInCallScreen = cachedTitles.containsValue(inCallTabName)
                && !cachedTitles.containsValue(recentsTab) && !cuc.isCallScreenInRecentsTab()
        Debugger.i(
            DEBUG_TAG,
            "cacheOrRemoveInCallScreen swapRecentToBeInCallScreen=$swapRecentToBeInCallScreen swapInCallScreenToBeRecents=$swapInCallScreenToBeRecents cacheInCallScreen=$cacheInCallScreen purgeCachedInCallScreen=$purgeCachedInCallScreen"
        )
        // The first true case wins, and when none holds nothing changes.
        when {
            swapRecentToBeInCallScreen -> {
                removeCachedTab(recentsTab)
                cachedTitles[4] = inCallTabName
            }
            swapInCallScreenToBeRecents -> {
                removeCachedTab(inCallTabName)
                cachedTitles[4] = recentsTab
            }
            cacheInCallScreen -> {
                cachedTitles[4] = inCallTabName
            }
            purgeCachedInCallScreen -> {
                removeCachedTab(inCallTabName)
            }
        }
    }

    /**
     * Rebuilds every map from scratch in a fixed order, with pos counting the display positions
     * used so far. Example: contacts, channels, messages, a portrait map and recents give
     * positions 0 to 4 under keys 0 to 4.
     */
    override fun setGroupTabSelected(
        inCallScreen: Boolean
    ) {
        // callScreenShown decides whether the last slot holds recents or the call page.
        val callScreenShown = callMng.isRemoteAudioOn() && !cuc.canShowChannels()
        val isPortrait = orientationManager.isDefaultStrategy
        Debugger.i(
            DEBUG_TAG,
            "getFragmentStates inCall=$callScreenShown isPortrait=$isPortrait"
        )
        // All maps are cleared first, so pages, icons and drawer ids left over from earlier
        // rebuilds or swaps are dropped.
        fragments.clear()
        tabPositions.clear()
        tabIcons.clear()
        tabIds.clear()
        fragmentTitles.clear()
        var pos = 0
        if (cuc.isFeatureEnabled(FeatureKey.FK_SHOW_CONTACTS)) {
            fragmentTitles[0] = ctx.getString(R.string.contacts_tab)
            tabPositions[0] = 0
            fragments[0] = FragmentItem(FragmentTypeEnum.CONTACT_LIST_FRAGMENT)
            tabIcons[0] = iconsById.getValue(0)
            pos++
        }
        if (cuc.isFeatureEnabled(FeatureKey.FK_SHOW_CHANNELS)) {
            fragmentTitles[1] = ctx.getString(R.string.channels_tab)
            tabPositions[1] = pos
            tabIds[1] = 6
            fragments[1] = FragmentItem(
                if (isGroupMembersShown())
                    FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT else FragmentTypeEnum.CHANNEL_LIST_FRAGMENT
            )
            tabIcons[pos] = iconsById.getValue(6)
            pos++
        }
        if (cuc.isFeatureEnabled(FeatureKey.FK_SHOW_GROUPS)) {
            // Groups also writes key 1, so when channels is enabled too it overwrites the key-1
            // title, position, id and page, while the channel icon keeps its own display slot.
            fragmentTitles[1] = ctx.getString(R.string.groups_tab)
            tabPositions[1] = pos
            tabIds[1] = 7
            fragments[1] = FragmentItem(
                if (isGroupMembersShown())
                    FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT else FragmentTypeEnum.GROUP_LIST_FRAGMENT
            )
            tabIcons[pos] = iconsById.getValue(7)
            pos++
        }
        if (cuc.isFeatureReady()) {
            Debugger.v(DEBUG_TAG, "getFragmentStates : FK_MESSAGING_ENABLED")
            fragmentTitles[2] = ctx.getString(R.string.messages_tab)
            tabPositions[2] = pos
            fragments[2] = FragmentItem(FragmentTypeEnum.MESSAGE_LIST_FRAGMENT)
            // Keeps the indicator icon through a rebuild once setMapTabVisible has recorded it.
            tabIcons[pos] = if (messageIcons.containsValue(MessageIconMap.NewMessageIcon))
                iconsById.getValue(9) else iconsById.getValue(2)
            pos++
        }
        if (cuc.isMapEnabled()) {
            Debugger.v(DEBUG_TAG, "getFragmentStates : FK_MAP_ENABLED")
            // The map tab is added only under the default orientation strategy; otherwise no tab
            // is made and the orientation manager is asked to show its state.
            if (isPortrait) {
                Debugger.v(
                    DEBUG_TAG,
                    "getFragmentStates : Adding Map in portrait"
                )
                fragmentTitles[3] = ctx.getString(R.string.map_tab)
                tabPositions[3] = pos
                fragments[3] = FragmentItem(FragmentTypeEnum.MAP_FRAGMENT)
                tabIcons[pos] = iconsById.getValue(3)
                pos++
            } else {
                Debugger.v(
                    DEBUG_TAG,
                    "getFragmentStates : Adding Map in landscape"
                )

                orientationManager.showState(null, false, false)
            }
        }
        // None of the last-slot branches advances pos, so that tab sits at the display position
        // after all the others.
        if (!callScreenShown) {
            if (cuc.canShowRecent()) {
                fragmentTitles[4] = ctx.getString(R.string.recents_tab)
                tabPositions[4] = pos
                fragments[4] = FragmentItem(FragmentTypeEnum.RECENT_LIST_FRAGMENT)
                tabIcons[pos] = iconsById.getValue(4)
            }
        } else if (callScreenShown && cuc.isCallScreenInRecentsTab()) {
            fragmentTitles[4] = ctx.getString(R.string.in_call_screen)
            tabPositions[4] = pos
            fragments[4] = FragmentItem(FragmentTypeEnum.CALL_VIEW_FRAGMENT)
            tabIcons[pos] = iconsById.getValue(5)
        } else if (callScreenShown && !cuc.isCallScreenInRecentsTab()) {
            fragmentTitles[4] = ctx.getString(R.string.in_call_screen)
            // In this branch the page goes under key 5, while its title is still stored under key
            // 4.
            tabPositions[5] = pos
            fragments[5] = FragmentItem(FragmentTypeEnum.CALL_VIEW_FRAGMENT)
            tabIcons[pos] = iconsById.getValue(5)
        }
        // Only titles are compared, so a rebuild that changes page types or icons but keeps the
        // same titles is pushed only while redrawEmitted is false. The first rebuild fills the
        // empty cache and counts as a change.
        val fragSame = when {
            cachedTitles.isEmpty() -> {
                cachedTitles.putAll(fragmentTitles)
                false
            }
            cachedTitles == fragmentTitles -> true
            else -> {
                cachedTitles.clear()
                cachedTitles.putAll(fragmentTitles)
                false
            }
        }
        Debugger.i(
            DEBUG_TAG,
            "redraw UI fragmentConfigChanged=${!fragSame} emitted=$redrawEmitted"
        )
        if (isRecentScreenShowing() && (!fragSame || !redrawEmitted)) {
            // Computed after the maps are rebuilt, since getDefaultViewPosition reads the new
            // tabPositions.
            defaultViewPos = getDefaultViewPosition(false, -1)
            view?.run {
                setMenuDrawers(drawerMenus(false).menuDrawers.filter { it.show })
                val state = ViewPagerState(
                    defaultViewPos,
                    inCallScreen,
                    fragments.toMap(),
                    -1
                )
                setCallback(state)
                setTabs(tabIcons)
            }
            redrawEmitted = true
        }
    }

    /**
     * Resets the stored default position to 0 without pushing anything.
     */
    override fun clearBackStack() {
        defaultViewPos = 0
    }

    /**
     * Forces the next rebuild to push even when the titles are unchanged.
     */
    override fun showCallScreen() {
        redrawEmitted = false
    }

    /**
     * Replaces each listed page that already exists under its key; keys with no page are only
     * logged, never added.
     */
    override fun swapFragments(setPos: ArrayList<SwapFragment>, setCurrentTab: Boolean, inCall: Boolean, displayPos: Int, showMap: Boolean, backFrmGrpMemberScreen: Boolean) {
        Debugger.i(DEBUG_TAG,"addOrReplaceFragments setCurrentTab=$setCurrentTab inCall=$inCall backFrmGrpMemberScreen=$backFrmGrpMemberScreen")
        for (r in setPos) {
            val oldItem = getFragment(r.position)
            when {
                oldItem == null -> {
                    Debugger.i(DEBUG_TAG,"addOrReplaceFragments : fragment=${r.fragmentType} not found at pos not=${r.position}")
                }
                else -> {
                    Debugger.i(DEBUG_TAG,"addOrReplaceFragments swap ${r.fragmentType} to position ${r.position}")
                    // The replace writes only if the key still holds oldItem at that moment.
                    if (KeyActionUtils.isApiAtLeastN()) fragments.replace(r.position, oldItem, createFragment(r.fragmentType))
                    else {
                        fragments.remove(r.position)
                        fragments[r.position] = createFragment(r.fragmentType)
                    }
                    Debugger.i(DEBUG_TAG,"fragments were swapped hurray")
                }
            }
        }

        view?.let {
            // The first match sets the current tab: the map's display position, then
            // getCurrentTab, then the last entry's page key. setCurrentTab needs a non-empty list,
            // because last() throws on an empty one.
            val curPos = when {
                showMap  -> getTabIndex(3)
                backFrmGrpMemberScreen -> getCurrentTab()
                setCurrentTab -> setPos.last().position
                else -> -1
            }
            Debugger.i(DEBUG_TAG,"addOrReplaceFragments curPos=$curPos")
            // displayPos is passed as selectedPos, so it affects the default only in a call and
            // only when the default feature value is 5.
            val newCallback = ViewPagerState(getDefaultViewPosition(inCall, displayPos), true, fragments.toMap(), curPos)
            it.setCallback(newCallback)

        }
        val currentPos = if (setCurrentTab) setPos.last().position else -1
        val mode = if (cuc.canShowChannels()) AppMode.CHANNEL else AppMode.CLASSIC
        Debugger.i(DEBUG_TAG,"addOrReplaceFragment currentPos=$currentPos inCall=$inCall appMode=$mode")
    }


    companion object {
        private const val DEBUG_TAG = "VPM"
    }
}
