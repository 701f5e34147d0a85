/*
 * Builds the app's navigation graph from a fixed list of fragment screens and installs it on the
 * navigation controller. Screens tied to a feature key are added only when the configuration turns
 * that key on. createNavGraph records the feature-gated screens it added in a shared set, which it
 * clears on every build. shouldRecreateGraph checks the configuration's feature flags against the
 * destinations in the controller's current graph, so a caller can tell when a rebuild is needed.
 * Both methods reach the controller through getNavController.
 */
package app.navgraph

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.createGraph
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder
import app.layout.AppUtils
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.dpad.activation.DpadActivationFragment
import com.milalia.eptt.android.dpad.audiopath.DpadAudioPathFragment
import com.milalia.eptt.android.dpad.channels.DpadChannelsFragment
import com.milalia.eptt.android.dpad.contacts.DpadContactFragment
import com.milalia.eptt.android.dpad.emailsupport.DpadEmailSupport
import com.milalia.eptt.android.dpad.incallscreen.DpadInCallScreenFragment
import com.milalia.eptt.android.dpad.messaging.DpadComposeFragment
import com.milalia.eptt.android.dpad.messaging.DpadMessageListFragment
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.dpad.navigation.ui.EmptyFragment
import com.milalia.eptt.android.dpad.playback.DpadPlayBackFragment
import com.milalia.eptt.android.dpad.recent.DpadRecentFragment
import com.milalia.eptt.android.dpad.settings.DpadPttButtonSettingFragment
import com.milalia.eptt.android.fragment.AboutFragment
import com.milalia.eptt.android.fragment.ActFragment
import com.milalia.eptt.android.fragment.LegalNoticesFragment
import com.milalia.eptt.android.fragment.OauthFragment
import com.milalia.eptt.android.fragment.SplashFragment
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.settings.SettingsFragment
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.jcommon.Debugger
import kotlin.reflect.KClass

class NavGraphFactory(
        private val context: Context,
        private val navigation: ESChatNavigation,
        private val toolbarController: ESChatToolbarController
) {
    /**
     * Screens with a feature key that were added to the current nav graph.
     */
    private val addedScreens = HashSet<ESChatScreen>()

    /**
     * When the service connection is bound, the default config is read from the core service;
     * otherwise it is null. A null config leaves out every screen in the config block below. r is
     * used only in the log line.
     */
    fun createNavGraph(config: Configuration? =
                               if (ESChatServiceConnection.bound) {
                                   ESChatServiceConnection.coreManager?.service
                                           ?.coreManager?.configuration
                               } else {
                                   null
                               }, start: ESChatScreen? = navigation.findStartScreen(config), r: String) {
        // The start screen is the given one if present, then the one found for this config, then
        // the default. The second lookup matters only when a caller passes null for start.
        val startScreen = start ?: navigation.findStartScreen(config) ?: navigation.defaultScreen
        AppUtils.logInfo("ESNG", "createNavGraph r=$r,c=${config != null},start=${startScreen.name}")
        // The set is cleared first so that it describes only the graph built by this call.
        addedScreens.clear()

        val navController = getNavController()
        val navGraph = navController.createGraph(startDestination = startScreen.destinationId) {
            // A screen with no feature key, or one marked alwaysEnabled, is always added. Any
            // other screen is added only when its flag in featureKeys is true. For example, a
            // screen with key 3 is skipped if featureKeys[3] is false, and also skipped if
            // featureKeys is null. featureKeys must be long enough to index every key, or get
            // throws.
            fun checkFragmentScreen(
                    fragClass: KClass<out Fragment>,
                    screen: ESChatScreen,
                    featureKeys: BooleanArray?) {
                var add = true
                if (screen.featureKey != null && !screen.alwaysEnabled) {
                    add = featureKeys?.get(screen.featureKey as Int) ?: false
                }
                var addStr = "add "
                addStr += "${screen.name}: ${screen.alwaysEnabled} ${screen.featureKey?.let {
                    featureKeys?.get(it)
                }}"
                Debugger.i("ESNG", addStr)

                if (add) {
                    // Each destination uses the fragment navigator under the screen's destination
                    // ID. Its label comes from the screen's string resource.
                    destination(FragmentNavigatorDestinationBuilder(
                            provider.getNavigator(FragmentNavigator::class.java),
                            screen.destinationId,
                            fragClass
                    ).apply {
                        label = context.getString(screen.labelRes)
                    })
                }

                // Only feature-gated screens that were added go into the set; screens with no
                // feature key are not recorded.
                if (screen.featureKey != null && add) {
                    addedScreens.add(screen)
                }
            }

            checkFragmentScreen(SplashFragment::class, ESChatScreen.Splash, null)
            checkFragmentScreen(DpadActivationFragment::class, ESChatScreen.Activation, null)
            checkFragmentScreen(OauthFragment::class, ESChatScreen.OauthScreen, null)

            checkFragmentScreen(EmptyFragment::class, ESChatScreen.EmptyScreen, null)

            // These six screens exist only when a config is present. The drawer is set up from the
            // same config while the graph is being built.
            config?.let {
                checkFragmentScreen(DpadContactFragment::class, ESChatScreen.ContactList, it.featureKeys)
                checkFragmentScreen(DpadChannelsFragment::class, ESChatScreen.ChannelList, it.featureKeys)
                checkFragmentScreen(DpadMessageListFragment::class, ESChatScreen.MessageList, it.featureKeys)
                checkFragmentScreen(DpadComposeFragment::class, ESChatScreen.Compose, it.featureKeys)
                checkFragmentScreen(DpadRecentFragment::class, ESChatScreen.RecentList, it.featureKeys)
                checkFragmentScreen(DpadPlayBackFragment::class, ESChatScreen.Playback, it.featureKeys)

                toolbarController.setupDrawer(it)
            }

            checkFragmentScreen(DpadInCallScreenFragment::class, ESChatScreen.CallDetail, null)
            checkFragmentScreen(SettingsFragment::class, ESChatScreen.Settings, null)
            checkFragmentScreen(DpadPttButtonSettingFragment::class, ESChatScreen.PttButtonSetting, null)
            checkFragmentScreen(ActFragment::class, ESChatScreen.AutoTest, null)
            checkFragmentScreen(DpadEmailSupport::class, ESChatScreen.EmailSupport, null)
            checkFragmentScreen(AboutFragment::class, ESChatScreen.About, null)
            checkFragmentScreen(DpadAudioPathFragment::class, ESChatScreen.AudioPath, null)
            checkFragmentScreen(LegalNoticesFragment::class, ESChatScreen.LegalNotice, null)
        }

        Debugger.i("ESNG", "createGraph fkEnabledScreens=" + addedScreens)
        // Replaces whatever graph the controller held before, with no start arguments.
        navController.setGraph(navGraph, null)
    }

    /**
     * Should the nav graph be recreated?
     */
    fun shouldRecreateGraph(config: Configuration): Boolean {
        // Pairs each feature-gated screen's key with its destination ID.
        val map = ESChatScreen.values().filter {
            it.featureKey != null
        }.map { screen ->
            screen.featureKey to (screen.destinationId)
        }

        // One destination ID per feature key; for a repeated key the last screen wins
        val fkMap = map.toMap()

        for ((featureKey, dest) in fkMap) {
            // The flag is read straight from the config array, whether or not the screen is marked
            // alwaysEnabled.
            val enabled = config.featureKeys[featureKey ?: -1]
            // A destination that cannot be found raises IllegalArgumentException, which is caught
            // here and counted as missing.
            val exists = try {
                val graph = getNavController().graph
                if (graph.findNode(dest) == null) {
                    throw IllegalArgumentException("No destination for $dest was found in $graph")
                }
                true
            } catch (e: IllegalArgumentException) {
                false
            }

            Debugger.i("ESNG", FeatureKey.getName(featureKey ?: -1) + "=$enabled, exists=$exists")

            // Returns true at the first mismatch. For example, a key that is enabled but has no
            // node means a screen must be added. A key that is disabled but still has a node means
            // a screen must be removed.
            if (enabled != exists) {
                Debugger.i("ESNG", "shouldRecreateGraph yes")
                return true
            }
        }
        Debugger.i("ESNG", "shouldRecreateGraph no")
        return false
    }

    /**
     * The controller is read from navigation on every call rather than cached, so both methods
     * always use the current one.
     */
    fun getNavController(): NavController {
        return navigation.controller
    }
}
