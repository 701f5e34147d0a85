/*
 * Picks and performs navigation between app screens on a NavController, which must be assigned to
 * controller before navigating or reading currentScreen. navigateToDefault tries the screen chosen
 * by the configuration's first feature key through findStartScreen, then falls back to the first
 * screen with a navId that matches the configuration. navigateTo does the move in a coroutine on
 * the main dispatcher. The listener's connected value decides whether any start screen exists, and
 * the companion entry point reads the configuration from the bound service.
 */
package com.milalia.eptt.android.navigation

import android.content.Context
import androidx.navigation.NavController
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.core.DebugLog
import app.layout.AppUtils

class ESChatNavigation(private val context: Context, private val eschatEventListener: ESChatEventListener) : CoroutineScope {
    lateinit var controller: NavController

    val currentScreen: ESChatScreen?
        get() = controller.currentDestination?.let { ESChatScreen.fromId(it.id) }

    fun findStartScreen(config: Configuration?): ESChatScreen? {
        // The !! throws if the listener holds no connected value yet.
        val connected = eschatEventListener.connected.value!!
        if (!connected) return null

        // A null configuration or null key list gives 0.
        var id = config?.featureKeyInts?.get(0) ?: 0
        // feature key 5 selects the last viewed screen
        if (id == 5) {
            // Gives -1 when no last view was saved.
            id = AppUtils.getIntPref(context, "LAST_SEEN_VIEW", -1)
        }
        for (screen in ESChatScreen.values()) {
            // The first enabled screen whose navId or destinationId equals the id decides the
            // result: if it fails matches(), null is returned without checking later screens.
            if ((screen.navId == id || screen.destinationId == id) && screen.isEnabled()) {
                return if (ESChatScreen.matches(screen, config)) {
                    screen
                }
                else {
                    null
                }
            }
        }
        return null
    }

    val defaultScreen: ESChatScreen
        get() {
            // Throws like findStartScreen when no connected value is set; disconnected gives
            // Activation, connected gives EmptyScreen.
            val connected = eschatEventListener.connected.value!!
            return when (connected) {
                false -> ESChatScreen.Activation
                else -> ESChatScreen.EmptyScreen
            }
        }

    fun navigateToDefault(config: Configuration?) {
        Debugger.i("ESNAV", "navigateToDefault config=$config")
        // A null configuration means no navigation, as when navigateToDefaultFromService finds the
        // service unbound.
        if (config == null) {
            return
        }

        val defaultScreen = findStartScreen(config)
        defaultScreen?.let {
            navigateTo(it)
            return
        }

        Debugger.i("ESNAV", "default screen is not enabled")
        // Fallback candidates are screens with a navId, taken in enum order; isEnabled() is not
        // checked on this path.
        val screens = ESChatScreen.values().filter { it.navId != null }
        val defaultValid = screens.firstOrNull { ESChatScreen.matches(it, config) }
        if (defaultValid != null) {
            navigateTo(defaultValid)
            return
        }
        Debugger.i("ESNAV", "no viable default screen")
    }

    fun navigateTo(screen: ESChatScreen) {
        launch {
            try {
                // Already on that destination, so no duplicate entry is pushed.
                if (controller.currentDestination?.id == screen.destinationId) {
                    return@launch
                }
                AppUtils.logInfo("ESNAV", "navigateTo screen=${screen.name}, popBackStack=${screen.popBackStack}")
                if (screen.popBackStack) {
                    // Pops up to and including any existing copy of the destination, so the
                    // navigate below leaves one instance on top.
                    controller.popBackStack(screen.destinationId, true)
                }
                val animation = androidx.navigation.NavOptions.Builder()
                    .setEnterAnim(R.anim.nav_anim).setExitAnim(R.anim.nav_anim).setPopEnterAnim(R.anim.nav_anim)
                    .build()
                controller.navigate(screen.destinationId, null, animation)
            } catch (ia: IllegalArgumentException) {
                Debugger.e("ESNAV", "navigateTo Navigation Error", ia)
                DebugLog.exception(ia)
            }
        }
    }

    companion object {
        @JvmStatic
        fun navigateToDefaultFromService(navigation: ESChatNavigation) {
            val config = when {
                ESChatServiceConnection.bound -> ESChatServiceConnection.coreManager?.service?.coreManager?.configuration
                else -> null
            }
            navigation.navigateToDefault(config)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + AppUtils.newJob()

}
