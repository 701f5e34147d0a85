/*
 * Backs the tab screen by republishing pager state, tab icons, drawer items and the current tab,
 * which arrive through the TabsView callbacks, as LiveData that observers read. onStarted, which
 * init calls, starts a single collector of chat events that refreshes the header on configuration
 * events, registers this object with the pager manager and the message icon provider, and pushes
 * the first messaging tab visibility and header values. onCleared removes the icon registration
 * and cancels the collector. Message count changes arrive in onIconChanged and set both the map
 * tab's visibility and the badge.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import app.dynamite.ContactNameFormatter
import app.call3.CoreFacade
import app.call3.MessagingRepository
import app.dispatch.DispatcherProvider
import app.navigation.DrawerTabMenu
import app.navigation.IconListener
import app.navigation.MessageIconProvider
import app.navigation.FragmentItem
import app.navigation.TabItem
import app.navigation.TabsView
import app.navigation.ViewPagerManagerApi
import app.observers.BaseViewModel
import app.swipe.HeaderState
import app.swipe.ViewPagerState
import app.ui2.SingleLiveEvent
import com.milalia.eptt.android.managers.TabFragmentManager
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TabViewModel(
    private val vpm: ViewPagerManagerApi,
    private val tabFragMng: TabFragmentManager,
    val common: CoreFacade,
    private val messUsc: MessagingRepository,
    private val dispatcher: DispatcherProvider,
    private val newMessIcon: MessageIconProvider,
    private val appScope: CoroutineScope,
    private val eschatEventListener: ESChatEventListener
) : BaseViewModel(), TabsView, IconListener {

    /**
     * Non-null while the event collector runs, so onStarted launches it at most once; onCleared
     * cancels it and sets it back to null, so a later onStarted starts a fresh one.
     */
    private var collectJob: Job? = null

    val toggleEvent = SingleLiveEvent<Boolean>()

    /**
     * replay = 1 keeps the last ViewPagerState, so a new observer of fragmentConfigLiveData gets
     * it at once until resetChannels clears the cache.
     */
    private val fragmentConfigFlow: MutableSharedFlow<ViewPagerState> =
        MutableSharedFlow(replay = 1)
    val fragmentConfigLiveData: LiveData<ViewPagerState> = fragmentConfigFlow.asLiveData()

    /**
     * Starts at 0, and a StateFlow ignores an assignment equal to its current value, so observers
     * see only changes of the current tab.
     */
    private val defaultViewState: MutableStateFlow<Int> = MutableStateFlow(0)
    val defaultViewLiveData: LiveData<Int?> = defaultViewState.asLiveData()

    /**
     * With replay = 1, the tab view still gets the icons sent before it started observing.
     */
    private val tabIconFlow: MutableSharedFlow<Map<Int, TabItem>> =
        MutableSharedFlow(replay = 1)
    val tabIconLiveData: LiveData<Map<Int, TabItem>> = tabIconFlow.asLiveData()

    val tabList = MutableLiveData<List<DrawerTabMenu>?>()

    val navigateToTab = SingleLiveEvent<Int>()

    var visibleView: Int = 0

    val statusText = MutableLiveData<String>()
    val errorText = MutableLiveData<String?>()

    val userInfo = MutableLiveData<HeaderState>()

    /** Latest new-message count from the message icon provider; the tab menu redraws on it. */
    val messageBadge = MutableLiveData<Int>()

    /** Asks for the recents tab (by tab id) once a call has ended. */
    val navToRecents = SingleLiveEvent<Int>()

    init {
        Debugger.i("TABVM", "init")
        onStarted()
    }

    /**
     * The repository's size is the count: a size of 2 makes the map tab visible and returns 2,
     * while a size of 0 hides it.
     */
    fun updateMessagingIcon() : Int {
        val newMessageCount = messUsc.size
        Debugger.i("TABVM", "setMessagingIcon newMessCount=$newMessageCount")
        vpm.setMapTabVisible(newMessageCount > 0)
        return newMessageCount
    }

    fun onStarted() {
        Debugger.i("TABVM", "onStarted called for TabViewModel")

        // Without this guard, a second onStarted would add another collector beside the first.
        if (collectJob == null) {
            // Refresh the header whenever a new configuration arrives
            collectJob = appScope.launch {
                Debugger.i("EVL", "collect TABVM onStarted")
                eschatEventListener.events.collect {
                    when (it) {
                        is ESChatEvent.SetConfigEvent -> updateUserInfo()
                        else -> return@collect
                    }
                }
            }
        }

        Debugger.i("TABVM", "setUpTabFragment")
        vpm.setGroupTabSelected(false)

        Debugger.i("TABVM", "registerListeners")
        vpm.setListener(this)
        // From here count changes reach onIconChanged; onCleared undoes this.
        newMessIcon.iconFlow.add(this)

        tabFragMng.onStarted()

        // These calls come last so the messaging tab and the header show the current state without
        // waiting for an event.
        updateMessagingIcon()
        updateUserInfo()
    }

    @Synchronized
    override fun setCallback(newState: ViewPagerState) {
        Debugger.i("TABVM", "fragmentConfig currentPosition=${newState.currentPosition}")

        // The emit and the per-fragment logging run later on the default dispatcher, so the lock
        // covers only the launch.
        appScope.launch(dispatcher.defaultDispatcher()) {
            fragmentConfigFlow.emit(newState)

            for ((fragKey, value) in newState.fragmentConfig) {
                Debugger.i("TABVM", "fragmentConfig fragKey=${fragKey}, fragment=${value.fragmentType}")
            }
        }
    }

    @Synchronized
    override fun setTabs(tabIcon: Map<Int, TabItem>) {
        appScope.launch(dispatcher.defaultDispatcher()) {
            // An empty map is dropped, so the replayed icons stay at the last non-empty set.
            if (tabIcon.isNullOrEmpty()) {
                Debugger.i("TABVM", "tabIconConfig null/empty tabIcon=$tabIcon")
                return@launch
            }
            tabIconFlow.emit(tabIcon)

            Debugger.i("TABVM", "tabIconConfig tabConfig size=${tabIcon.size}")
        }
    }

    override fun setMenuDrawers(drawerMenuItems: List<DrawerTabMenu>?) {
        // postValue lets any thread call this, and a null list reaches observers unchanged.
        tabList.postValue(drawerMenuItems)
    }

    @Synchronized
    override fun setCurrentTab(fragment: Int) {
        Debugger.i("TABVM", "defaultView defaultView=${fragment}")
        appScope.launch(dispatcher.defaultDispatcher()) {
            // Assigning a StateFlow value does not suspend; the launch only moves the write to the
            // default dispatcher.
            defaultViewState.value = fragment
        }
    }

    override fun onCleared() {
        Debugger.i("TABVM", "onCleared")

        newMessIcon.iconFlow.remove(this)

        collectJob?.cancel()
        collectJob = null
    }

    val configuration: Configuration?
        get() = common.configuration

    /** The pager's fragments by key from the last ViewPagerState, empty before the first. */
    val fragConfig: Map<Int, FragmentItem>
        get() = fragmentConfigLiveData.value?.fragmentConfig ?: emptyMap()


    /**
     * A recreated tab view starts from the next pager state the manager sends (its redraw flag is
     * reset with the view), not from the state replayed for the previous view.
     */
    fun resetChannels() {
        fragmentConfigFlow.resetReplayCache()
    }

    private fun updateUserInfo() {
        // While the configuration is null, no header is posted.
        common.configuration?.let {
            val displayName = ContactNameFormatter.format(it.username, it.firstname, it.lastname)
            val customerName = it.customer
            val depName = it.department

            userInfo.postValue(HeaderState(displayName, customerName, depName))
        }
    }

    /**
     * Returns the index the pager manager reports for the given track.
     */
    fun getTabStatus(track: Int) : Int {
        return vpm.getTabIndex(track);
    }

    /**
     * Applies the same above-zero test as updateMessagingIcon, but to the pushed count rather than
     * the repository size, and also posts that count to the badge.
     */
    override fun onIconChanged(count: Int) {
        vpm.setMapTabVisible(count > 0)
        messageBadge.postValue(count)
    }

    fun showMessageBadge(pttCount: Int) {
        // Requests a one-time navigation to tab 3, whatever the value of pttCount.
        navigateToTab.postValue(3)
    }
}
