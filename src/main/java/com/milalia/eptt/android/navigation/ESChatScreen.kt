package com.milalia.eptt.android.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.FeatureKey
import com.syscom.eptt.android.R

/**
 * The D-pad UI's screens: one destination of the nav graph each (see NavGraphFactory).
 *
 * navId is the value of the default-view feature (featureKeyInts[0]) that selects the screen;
 * order places the screen among the drawer tabs and the left/right key navigation; featureKey is
 * the feature key that gates the screen, unless alwaysEnabled.
 */
enum class ESChatScreen(
    @IdRes val destinationId: Int,
    @StringRes val labelRes: Int,
    val featureKey: Int? = null,
    val alwaysEnabled: Boolean = false,
    val navId: Int? = null,
    val order: Int? = null,
    @IdRes val menuId: Int? = null,
    @DrawableRes val icon: Int? = null,
    val hideToolbar: Boolean = false,
    val hasMenu: Boolean = true,
    val hasSoftKeys: Boolean = false,
    val isTopLevel: Boolean = false,
    val isBackHandled: Boolean = false,
    val popBackStack: Boolean = false,
) {
    Splash(R.id.screen_splash, R.string.app_name, hideToolbar = true, hasMenu = false, isTopLevel = true, popBackStack = true),
    Activation(R.id.screen_activation, R.string.activate, hasSoftKeys = true, isTopLevel = true, popBackStack = true),
    OauthScreen(R.id.screen_oauth, R.string.app_name, hideToolbar = true, hasMenu = false, isTopLevel = true, popBackStack = true),
    EmptyScreen(R.id.screen_empty, R.string.app_name, isTopLevel = true),
    ContactList(R.id.screen_contact_list, R.string.contacts, FeatureKey.FK_SHOW_CONTACTS, navId = 0, order = 1,
            menuId = R.id.nav_contacts, icon = R.drawable.contacts_tab_icon_drawer, isTopLevel = true),
    ChannelList(R.id.screen_channel_list, R.string.channels, FeatureKey.FK_SHOW_CHANNELS, navId = 1, order = 2,
            menuId = R.id.nav_channels, icon = R.drawable.channels_tab_icon_drawer, hasSoftKeys = true, isTopLevel = true),
    MessageList(R.id.screen_message_list, R.string.messages, FeatureKey.FK_MESSAGING, navId = 2, order = 3,
            menuId = R.id.nav_messages, icon = R.drawable.messages_tab_icon_drawer, hasSoftKeys = true, isTopLevel = true),
    Compose(R.id.screen_compose, R.string.new_message, FeatureKey.FK_MESSAGING, hasSoftKeys = true),
    RecentList(R.id.screen_recent_list, R.string.recents, FeatureKey.FK_SHOW_RECENT, navId = 4, order = 4,
            menuId = R.id.nav_recents, icon = R.drawable.recents_tab_icon_drawer, isTopLevel = true),
    Playback(R.id.screen_playback, R.string.playback, FeatureKey.FK_SHOW_RECENT, isBackHandled = true),
    CallDetail(R.id.screen_call_detail, R.string.in_call_screen, hasSoftKeys = true, isBackHandled = true),
    Settings(R.id.screen_settings, R.string.settings, menuId = R.id.nav_settings),
    PttButtonSetting(R.id.screen_ptt_button_setting, R.string.screen_label_ptt_button),
    AutoTest(R.id.screen_auto_test, R.string.screen_label_auto_test),
    EmailSupport(R.id.screen_email_support, R.string.email_support, menuId = R.id.email_support, hasSoftKeys = true,
            isBackHandled = true),
    About(R.id.screen_about, R.string.about, menuId = R.id.nav_about),
    AudioPath(R.id.screen_audio_path, R.string.audio_path_title, menuId = R.id.nav_audio_path_setting),
    LegalNotice(R.id.screen_legal_notice, R.string.screen_label_legal_notices),
    ;

    /**
     * Whether the running service's configuration enables this screen; false while unbound or
     * unconfigured, for gated screens.
     */
    fun isEnabled(): Boolean {
        val config = if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.configuration
        } else {
            null
        }
        return matches(this, config)
    }

    /**
     * Shown among the tabs: it has a tab order and is enabled.
     */
    fun isVisible(): Boolean = order != null && isEnabled()

    companion object {
        @JvmStatic
        fun fromId(id: Int): ESChatScreen? = values().firstOrNull { it.destinationId == id }

        /**
         * An ungated or always-enabled screen matches any configuration; a gated one needs its
         * feature key set in the configuration.
         */
        @JvmStatic
        fun matches(screen: ESChatScreen, config: Configuration?): Boolean {
            val key = screen.featureKey ?: return true
            if (screen.alwaysEnabled) return true
            return config?.featureKeys?.getOrNull(key) ?: false
        }
    }
}
