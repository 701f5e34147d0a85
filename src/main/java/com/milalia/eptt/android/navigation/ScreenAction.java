/*
 * Gives each screen action two resource ints, a view id that identifies the action and a string
 * that labels it, so one constant carries both what a menu item is and what it says. The values
 * are fixed per constant and are exposed as public final fields rather than through getters. The
 * entries cover channel filters, message lists, emergency handling, calls, activation, Bluetooth
 * scanning and app-level actions such as help and quit.
 */
package com.milalia.eptt.android.navigation;

import com.syscom.eptt.android.R;

public enum ScreenAction {
    ShowActiveChannelsOnly    (R.id.screen_action_show_active_channels, R.string.show_active_channel),
    ShowAllChannels           (R.id.screen_action_show_all_channels,    R.string.show_all_channels),
    EmptyMessageList          (R.id.screen_action_empty_message_list,   R.string.delete_all_title),
    MarkAllMessagesRead       (R.id.screen_action_mark_all_read,        R.string.mark_all_read),
    JumpToNewMessages         (R.id.jump_to_new_messages,               R.string.jump_to_new_messages),
    JumpToBottom              (R.id.screen_action_jump_to_bottom,       R.string.jump_to_bottom),
    DeleteAllMessages         (R.id.screen_action_delete_all_messages,  R.string.delete_all),
    EmptyRecentList           (R.id.screen_action_empty_recents,        R.string.clear_recents),
    AcknowledgeEmergency      (R.id.screen_action_acknowledge_emergency,R.string.emergency_call_acknowledge_menu),
    CancelEmergency           (R.id.screen_action_cancel_emergency,     R.string.emergency_call_cancel_menu),
    InCallMessage             (R.id.screen_action_in_call_messaging,    R.string.nav_to_incall_message),
    EndCall                   (R.id.screen_action_end_call,             R.string.end_call),
    ClearSelection            (R.id.screen_action_clear_selection,      R.string.clear_selection),
    EmailSupportSend          (R.id.screen_action_send_email_support,   R.string.send_support_email),
    RefreshPresence           (R.id.screen_action_refresh_presence,     R.string.refresh_presence),
    RemoveImageSelection      (R.id.screen_action_remove_image_selection,R.string.remove_image_selection),
    NewMessage                (R.id.screen_action_new_message,          R.string.new_message),
    Imei                      (R.id.screen_action_imei,                 R.string.activate_with_imei),
    Activate                  (R.id.screen_action_activate,             R.string.activate),
    ClearActivationCode       (R.id.screen_action_clear_activation_code,R.string.clear_activation),
    Quit                      (R.id.screen_action_quit,                 R.string.quit_app),
    Help                      (R.id.screen_action_help,                 R.string.help),
    DeleteRecordings          (R.id.screen_action_delete_recordings,    R.string.call_playback_delete_title),
    ShowCallScreen            (R.id.screen_action_show_current_call,    R.string.show_active_channel),
    /**
     * The two scan actions, ShowBluetoothSettings and JumpToNewMessages use id names without the
     * screen_action_ prefix that the other entries share.
     */
    ScanBle                   (R.id.start_scan_action,                  R.string.scan),
    StopScanBle               (R.id.stop_scan_action,                   R.string.stop_scan),
    BondedBleFilterActive     (R.id.screen_action_bonded_filter_active, R.string.bonded_filter_active),
    BondedFilterDisabled      (R.id.screen_action_bonded_filter_disabled, R.string.no_bonded_filter),
    ShowBluetoothSettings     (R.id.show_device_bluetooth,              R.string.device_bluetooth_settings),
    ;

    /**
     * Each constant is given a differently named id resource, so a search over values() by
     * actionId finds at most one action.
     */
    public final int actionId;
    /**
     * Labels are not unique across constants, so look actions up by actionId, not by labelId.
     */
    public final int labelId;

    /**
     * Both arguments are resource ints from R and are stored unchanged.
     */
    ScreenAction(final int actionId, final int labelId){
        this.actionId = actionId;
        this.labelId = labelId;
    }
}
