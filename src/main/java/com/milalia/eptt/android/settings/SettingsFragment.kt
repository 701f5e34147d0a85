/*
 * Builds a preference screen from a configuration object, lets the user open one settings group at
 * a time or search for a setting, and writes the edited values back into the configuration when
 * the view is destroyed. updatePreferences rebuilds every row from `screen` and refills `groups`
 * and `searchIndex`, which openGroup, navigateUp, the search listeners and updateConfigFromPrefs
 * all read afterwards. Opening a group only toggles `isVisible` on rows already on the screen, and
 * back presses route through navigateUp to close it. onPause saves the open group's key under
 * "opened_settings" and onResume reopens it. onDestroyView copies stored preference values into
 * the parameters, then passes the configuration to ConfigurationApplier.
 */
package com.milalia.eptt.android.settings

import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.BaseColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.android.util.ext.popFragmentAndNavBack
import com.milalia.eptt.android.viewmodel.SettingsViewModel
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.config.AudioPlayerProvider
import app.call3.ConfigurationApplier
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import dagger.android.support.AndroidSupportInjection
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.settings.screen.SettingsGroup as Group
import app.settings.screen.Setting
import app.settings.screen.Screen as SettingsScreen
import com.milalia.eptt.android.settings.dsl.ScreenBuilder

class SettingsFragment : PreferenceFragmentCompat(), HasAndroidInjector {

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var eschatViewModelFactory: ViewModelProvider.Factory
    /**
     * Created on first access with the injected factory; the first read is in onViewCreated, after
     * injection.
     */
    private val settingsViewModel: SettingsViewModel by viewModels { eschatViewModelFactory }

    @Inject
    lateinit var uiTunables: UiTunables

    @Inject
    lateinit var navigation: ESChatNavigation

    @Inject
    lateinit var settingsFragmentEvents: SettingsFragmentEvents

    @Inject
    lateinit var configurationManager: AudioPlayerProvider

    /**
     * Resolved on first access, which happens in onViewCreated; if no activity is attached then,
     * the back callback is never registered.
     */
    private val dispatcher: OnBackPressedDispatcher? by lazy {
        activity?.onBackPressedDispatcher
    }

    private lateinit var emptyStringTip: TextView

    /**
     * Starts disabled; onResume enables it and onPause disables it, so only a resumed fragment
     * handles back presses.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            Debugger.i(TAG, "back press")
            navigateUp()
        }
    }

    /**
     * Holds the groups with show true from the last rebuild; each group's `open` flag is the state
     * that navigateUp, onPause and the search read. A HashSet has no screen order, so firstOrNull
     * picks any open group.
     */
    val groups = HashSet<Group>()

    /**
     * Keys are "setting title (group title)", e.g. "Volume (Audio)"; a group without a preference
     * gives "Volume (null)". A repeated label overwrites the earlier entry.
     */
    val searchIndex = ConcurrentHashMap<CharSequence, Pair<Group, String>>()

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        Debugger.i(TAG, "create preference screen")
        // Starts with no rows; updatePreferences adds them once the view exists.
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {
        val rv = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        // With no item animator, the many visibility toggles from openGroup and updatePreferences
        // take effect without item animations.
        rv.itemAnimator = null
        return rv
    }

    /**
     * Each read builds a new screen. On small or non-touch devices it uses the bound service's
     * configuration, otherwise configurationManager.config; if that configuration is null, this
     * returns null and updatePreferences does nothing.
     */
    private val screen: SettingsScreen?
        get() {
            val config = if (uiTunables.isSmallScreenOrNoTouch()) {
                if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.configuration
                } else {
                    null
                }
            } else {
                configurationManager.config
            } ?: return null
            return SettingsScreen(ScreenBuilder().apply(SettingsScreenGroups(this, config)).items)
        }

    /**
     * With a group open, it closes that group and restores the group rows. With none open, large
     * touch screens pop this fragment and small or non-touch screens go to the default
     * destination.
     */
    fun navigateUp() {
        Debugger.i(TAG, "navigate up")
        if (groups.any { it.open }) {
            (groups.firstOrNull { it.open })?.let {
                Debugger.i(TAG, "close ${it.preference?.title}")
                openGroup(it, false)
            }

            Debugger.i(TAG, "update preferences visibility")
            groups.forEach { group ->
                group.preference ?: return@forEach
                // A group row returns only if it has show true and one of its settings has a
                // parameter whose show is true; updatePreferences decides this from setting.show
                // instead.
                group.preference.isVisible = when (group.show) {
                    true -> group.categories.flatMap { it.settings }.any { it.parameter?.show == true }
                    false -> false
                }
            }
        } else if (!uiTunables.isSmallScreenOrNoTouch()) {
            Debugger.i(TAG, "navigateUp: pop fragment and nav back")
            // The warning is logged when activity is null or when the call yields null.
            activity?.popFragmentAndNavBack() ?: Debugger.w(TAG, "popFragmentAndNavBack skip")
        } else if (uiTunables.isSmallScreenOrNoTouch()) {
            Debugger.i(TAG, "navigateUp: navigate to default")
            ESChatNavigation.navigateToDefaultFromService(navigation)
        }
    }

    /**
     * Opening shows the group's settings that have show true, plus each category holding one of
     * them, then hides every group row. Closing hides them all. Example: settings A (show) and B
     * (not shown) leave A and its category visible and B hidden.
     */
    fun openGroup(group: Group, makeActive: Boolean) {
        group.open = makeActive

        val settings = mutableListOf<Setting>()
        group.categories.forEach { settings.addAll(it.settings) }
        settings.forEach {
            it.preference ?: return@forEach
            it.preference.isVisible = makeActive && it.show
        }
        group.categories.forEach { category ->
            category.preference ?: return@forEach
            category.preference.isVisible = makeActive && category.settings.any { it.show }
        }
        // Set before the loop below, which hides this row again when opening if the group is in
        // `groups`.
        group.preference?.let { it.isVisible = settings.any { it.show } }
        if (group.open) groups.forEach {
            it.preference ?: return@forEach
            it.preference.isVisible = false
        }
        // emit suspends, so it runs in lifecycleScope and is cancelled if the fragment is
        // destroyed first.
        lifecycleScope.launch {
            settingsFragmentEvents.events.emit(SettingsFragmentEvents.Event.GroupSettingNavigation)
        }
    }

    /**
     * Precondition: emptyStringTip must be assigned, which onViewCreated does before its first
     * call; an earlier call fails on the lateinit field.
     */
    fun updatePreferences() {
        Debugger.i(TAG, "update preferences ${screen != null}")
        screen?.let {
            // Drops the previous rows; searchIndex is cleared again below together with groups.
            preferenceScreen.removeAll()
            searchIndex.clear()

            Debugger.i(TAG, "add preferences")
            // add preferences to preference screen
            groups.clear()
            searchIndex.clear()
            // Groups with show false never enter `groups`, so navigation, search and
            // updateConfigFromPrefs ignore them.
            val visibleGroups = it.groups.filter { group -> group.show }
            visibleGroups.forEach { group ->
                groups.add(group)
                group.preference?.let { preference ->
                    Debugger.v(TAG, "add group ${preference.title}")
                    preferenceScreen.addPreference(preference)
                }
                group.categories.forEach { category ->
                    category.preference?.let { preference ->
                        Debugger.v(TAG, "add category ${preference.title}")
                        preferenceScreen.addPreference(preference)
                    }
                    category.settings.forEach { setting ->
                        setting.preference ?: return@forEach
                        Debugger.v(TAG, "add preference ${setting.preference.title}")
                        // A setting whose preference fails with ClassCastException is logged and
                        // left off the screen, yet it stays in `groups` and can still be indexed
                        // below.
                        try {
                            preferenceScreen.addPreference(setting.preference)
                        } catch (e: ClassCastException) {
                            Debugger.w(TAG, "Preference not added", e)
                        }
                        // Only settings whose parameter has show true become searchable.
                        if (setting.parameter?.show == true) {
                            searchIndex["${setting.preference.title} (${group.preference?.title})"] =
                                Pair(group, setting.preference.key)
                        }
                    }
                }
            }

            val parameters = mutableListOf<Setting>()
            groups.forEach { group ->
                group.categories.forEach { category ->
                    parameters.addAll(category.settings)
                }
            }

            // Removes any value stored under a setting's key, so updateConfigFromPrefs later finds
            // only values written after this rebuild; commit writes synchronously before the
            // rebuild continues.
            parameters.forEach { setting ->
                setting.preference ?: return@forEach
                setting.parameter ?: return@forEach
                setting.preference.sharedPreferences?.let { preferences ->
                    if (preferences.contains(setting.preference.key)) {
                        val editor = setting.preference.sharedPreferences?.edit() ?: return@forEach
                        editor.remove(setting.preference.key)
                        editor.commit()
                    }
                }
            }

            // Dependencies are set only after every row is added, so a dependency can name the key
            // of any setting in any group; androidx looks that key up among the screen's
            // preferences.
            val dependencies = parameters.filter { setting -> setting.dependency.isNotEmpty() }
            dependencies.forEach { setting ->
                setting.preference ?: return@forEach
                setting.preference.dependency = setting.dependency
            }

            Debugger.i(TAG, "update preference visibility")
            // Settings show only when their group is open and show is true; a category shows when
            // one of its settings is now visible; a group row shows when any setting has show
            // true. With no group open, only group rows remain.
            groups.forEach { group ->
                group.categories.forEach { category ->
                    category.settings.forEach { setting ->
                        setting.preference ?: return@forEach
                        setting.preference.isVisible = group.open && setting.show
                    }
                    category.preference ?: return@forEach
                    category.preference.isVisible = category.settings.any {
                        group.open && category.settings.isNotEmpty() && it.preference?.isVisible == true
                    }
                }
                group.preference ?: return@forEach
                group.preference.isVisible = when (group.show) {
                    true -> group.categories.flatMap { it.settings }.any { it.show }
                    false -> false
                }
            }

            // The tip appears when no group row is visible, e.g. when every group was filtered out
            // or none has a shown setting.
            val showEmptySettingsTip = !groups.any { it.preference?.isVisible == true }
            Debugger.i(TAG, "showEmptySettingsTip $showEmptySettingsTip")
            emptyStringTip.isVisible = showEmptySettingsTip

            val settings = mutableListOf<Setting>()
            groups.forEach { group ->
                group.categories.forEach { categories ->
                    settings.addAll(categories.settings)
                }
            }
            // Boolean and int settings get a listener that accepts every change, so the new value
            // is persisted; other parameter types keep their current listener.
            settings.forEach { setting ->
                val parameter = setting.parameter ?: return@forEach
                when (parameter) {
                    is Configuration.BooleanParameter -> {
                        setting.preference ?: return@forEach
                        setting.preference.onPreferenceChangeListener =
                            Preference.OnPreferenceChangeListener { _, _ ->
                                true
                            }
                    }
                    is Configuration.IntParameter -> {
                        setting.preference ?: return@forEach
                        setting.preference.onPreferenceChangeListener =
                            Preference.OnPreferenceChangeListener { _, _ ->
                                true
                            }
                    }
                    else -> {}
                }
            }
        }
    }

    //region lifecycle

    override fun onAttach(context: Context) {
        // injection failures are logged and rethrown
        try {
            // If injection fails, attaching fails here with the original cause.
            AndroidSupportInjection.inject(this)
        } catch (e: Exception) {
            Debugger.w(TAG, "injection failed", e)
            throw e
        }
        // Injection runs before super.onAttach, so the fields are set before any fragment callback
        // that follows.
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Debugger.i(TAG, "onDestroyView")
        // Preferences are pushed into the configuration first, so the configuration sent below
        // holds the edited values.
        updateConfigFromPrefs()
        // Applied only when configurationManager holds a configuration.
        configurationManager.config?.let { ConfigurationApplier(configurationManager).onConfigurationChanged(it) }
        configurationManager
    }

    /**
     * Copies each value the user changed on this screen (still stored under the preference key;
     * updatePreferences removes the stored values when it rebuilds) into its configuration
     * parameter.
     */
    private fun updateConfigFromPrefs() {
        // Walks the groups from the last rebuild. Example: an IntParameter stored as the String
        // "15" becomes 15, while "abc" leaves the parameter unchanged; a value of the wrong type,
        // or a missing key, is skipped.
        groups.flatMap { it.categories }.flatMap { it.settings }.forEach { setting ->
            val preference = setting.preference ?: return@forEach
            // Reading through `all` gets the stored value of any type, so the checks below choose
            // a conversion instead of a typed getter throwing ClassCastException.
            val stored = preference.sharedPreferences?.all?.get(preference.key) ?: return@forEach
            when (val parameter = setting.parameter) {
                is Configuration.BooleanParameter -> (stored as? Boolean)?.let { parameter.use = it }
                is Configuration.IntParameter -> when (stored) {
                    is Int -> parameter.use = stored
                    is String -> stored.toIntOrNull()?.let { parameter.use = it }
                }
                is Configuration.StringParameter -> (stored as? String)?.let { parameter.use = it }
                else -> {}
            }
        }
    }

    /**
     * Saves which group is open, so onResume can reopen it after the fragment returns.
     */
    override fun onPause() {
        super.onPause()
        Debugger.i(TAG, "onPause")
        backPressedCallback.isEnabled = false

        val prefs = preferenceManager.sharedPreferences.edit()
        val openGroup = groups.firstOrNull { it.open }
        // A null group key is passed to putString as null.
        if (openGroup != null) preferenceManager.sharedPreferences.edit {
            putString("opened_settings", openGroup.preference?.key)
        } else preferenceManager.sharedPreferences.edit {
            remove("opened_settings")
        }
        prefs.apply()
    }

    /**
     * Runs after onViewCreated has filled `groups`, so the saved key can be matched to a rebuilt
     * group.
     */
    override fun onResume() {
        super.onResume()
        Debugger.i(TAG, "onResume")
        backPressedCallback.isEnabled = true

        // Both a missing key and the "" default mean no group was open.
        val key = preferenceManager.sharedPreferences.getString("opened_settings", "")
        if (!key.isNullOrEmpty()) {
            groups.firstOrNull { it.preference?.key == key }?.let { openGroup(it, true) }
        }
    }

    /**
     * Order matters: emptyStringTip is assigned before the first updatePreferences, and the
     * configuration observer is added afterwards and rebuilds the screen on each emission.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debugger.i(TAG, "onViewCreated")

        configurationManager
        requireContext()
        settingsViewModel.loadConfiguration()

        view.findViewById<AppBarLayout>(R.id.settings_appbar_layout)?.let { appBar ->
            if (!uiTunables.isSmallScreenOrNoTouch()) {
                appBar.isVisible = true
                view.findViewById<Toolbar>(R.id.settings_toolbar)?.let { toolbar ->
                    Debugger.i(TAG, "toolbar setup")
                    setHasOptionsMenu(true)

                    toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
                    toolbar.setNavigationOnClickListener { navigateUp() }

                    // Requires the toolbar menu to hold settings_search with a SearchView;
                    // otherwise this cast throws.
                    val search = toolbar.menu.findItem(R.id.settings_search)?.actionView as SearchView
                    Debugger.i(TAG, "search view setup")
                    // Suggestions appear after one typed character.
                    search.findViewById<AutoCompleteTextView>(androidx.appcompat.R.id.search_src_text)
                        ?.apply { threshold = 1 }
                    val adapter = SimpleCursorAdapter(
                        search.context,
                        android.R.layout.simple_list_item_1,
                        null,
                        arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1),
                        intArrayOf(android.R.id.text1), 0
                    )
                    search.suggestionsAdapter = adapter
                    search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        // Example: typing "vol" matches "Volume (Audio)" ignoring case; row ids
                        // are list positions, and changeCursor closes the previous cursor. Empty
                        // text gives an empty list.
                        override fun onQueryTextChange(newText: String?): Boolean {
                            // offer the indexed setting labels that match the typed text
                            val cursor = MatrixCursor(arrayOf(BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1))
                            if (!newText.isNullOrEmpty()) {
                                searchIndex.keys.filter { it.contains(newText, ignoreCase = true) }
                                    .forEachIndexed { index, label -> cursor.addRow(arrayOf<Any>(index, label)) }
                            }
                            adapter.changeCursor(cursor)
                            return true
                        }

                        override fun onQueryTextSubmit(query: String?): Boolean {
                            search.clearFocus()
                            return true
                        }
                    })
                    search.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
                        override fun onSuggestionSelect(position: Int): Boolean {
                            return false
                        }

                        // The label is read back from the clicked row; if the index changed since
                        // and no longer holds it, only the search view collapses.
                        override fun onSuggestionClick(position: Int): Boolean {
                            val cursor = search.suggestionsAdapter.getItem(position) as? Cursor ?: return false
                            val label = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))
                            searchIndex[label]?.let { (group, key) ->
                                openGroup(group, true)
                                // Scrolls after openGroup has made the setting's row visible.
                                scrollToPreference(key)
                            }
                            toolbar.collapseActionView()
                            return true
                        }
                    })
                }
            } else {
                // On small or non-touch screens the app bar is hidden, and the empty-settings tip
                // is pinned to the top of the root layout.
                if (appBar.visibility != View.INVISIBLE) appBar.visibility = View.INVISIBLE
                val root = view.findViewById<ConstraintLayout>(R.id.settings_screen_root)
                ConstraintSet().apply {
                    clone(root)
                    connect(R.id.empty_settings, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                }.applyTo(root)
            }
        }

        emptyStringTip = view.findViewById(R.id.empty_settings)

        updatePreferences()

        dispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)

        // Each emission triggers a full rebuild, which reads `screen` again and ignores the
        // emitted value.
        settingsViewModel.configurationLiveData.observe(viewLifecycleOwner, Observer { updatePreferences() })

        // The same navigation event that openGroup emits is also sent once when the view is
        // created.
        lifecycleScope.launch {
            settingsFragmentEvents.events.emit(SettingsFragmentEvents.Event.GroupSettingNavigation)
        }
    }

    override fun androidInjector(): AndroidInjector<Any> = dispatchingAndroidInjector

    companion object {
        const val DEFAULT_INDEX = 0
        private const val TAG = "SF"
    }
}
