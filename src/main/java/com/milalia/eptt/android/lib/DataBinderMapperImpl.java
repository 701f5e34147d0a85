/*
 * Resolves Android data binding requests for this module's layouts. Given a layout resource id and
 * an inflated root view, it picks the binding class to construct; given a root tag, it returns the
 * layout id. Two tables drive this. layoutIds turns a resource id into a dense index from 1 to 79,
 * and getDataBinder splits that index into blocks of 50, switches on it and compares the view's
 * tag with the exact tag strings accepted for that layout to choose a constructor.
 * InnerLayoutIdLookup holds the reverse map from tag to resource id for getLayoutId. A layout
 * added, removed or renamed must be changed in the static block, in the switch and in sKeys
 * together, or lookups for it end in null, 0 or an IllegalArgumentException.
 */
package com.milalia.eptt.android.lib;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.AddContactToGroupFragmentBinding;
import app.binding.SearchResultBinding;
import app.binding.BurstItemBinding;
import app.binding.ChannelListBinding;
import app.binding.ChatFragmentBinding;
import app.binding.ShareFabBinding;
import app.binding.SearchItemBinding;
import app.binding.ChatWidgetBinding;
import app.binding.ContactListBinding;
import app.binding.ImmersiveImageBinding;
import app.binding.AboutCardsBinding;
import app.binding.DraggableItemBinding;
import app.binding.ButtonBarBinding;
import app.binding.BluetoothSettingsBinding;
import app.binding.ComposeSampleBinding;
import app.binding.GroupListBinding;
import app.binding.AboutInfoBinding;
import app.binding.DeviceListBinding;
import app.binding.MapSettingsBinding;
import app.binding.FullImageMessageBinding;
import app.binding.DpadActivityBinding;
import app.binding.GroupItemBinding;
import app.binding.AboutHeaderBinding;
import app.binding.BleDeviceBinding;
import app.binding.ContextsMenuBinding;
import app.binding.ImageMessageBinding;
import app.binding.FullMessageBinding;
import app.binding.GroupMemberBinding;
import app.binding.DeviceCardBinding;
import app.binding.CallWidgetListBinding;
import app.binding.MapFragmentBinding;
import app.binding.ReceivedMessageBinding;
import app.binding.ReceiveImageBinding;
import app.binding.GroupMembersBinding;
import app.binding.AboutBinding;
import app.binding.IconBinding;
import app.binding.SummaryBinding;
import app.binding.CallLogBinding;
import app.binding.DpadReceivedMessageBinding;
import app.binding.ImageAttachBinding;
import app.binding.DeviceHeaderBinding;
import app.binding.ChannelListFragmentBinding;
import app.binding.DpRecentListBinding;
import app.binding.TitleItemBinding;
import app.binding.RecentListItemBinding;
import app.binding.ImagePickerBinding;
import app.binding.AboutCardBinding;
import app.binding.ChannelListItemBinding;
import app.binding.DpadMessageBinding;
import app.binding.MessageThreadBinding;
import app.binding.SentMessageBinding;
import app.binding.ImageSelectItemBinding;
import app.binding.AboutLegalBodyBinding;
import app.binding.ContactListFragmentBinding;
import app.binding.SentTextMessageBinding;
import app.binding.ReceivedMessageSummaryBinding;
import app.binding.SentFullImageMessageBinding;
import app.binding.CallScreenBinding;
import app.binding.AboutLegalHeaderBinding;
import app.binding.ContactItemImplBinding;
import app.binding.SentImageMessageBinding;
import app.binding.SentMessageSummaryBinding;
import app.binding.SentImageOnlyMessageBinding;
import app.binding.SingleTextLinearBindingImpl;
import app.binding.DebugTabFragmentBindingImpl;
import app.binding.CallViewPresenceBindingImpl;
import app.binding.CallSettingsBindingImpl;
import app.binding.MessageCountBindingImpl;
import app.binding.WebViewBindingImpl;
import app.binding.SplashScreenBindingImpl;
import app.binding.CreateGroupBindingImpl;
import app.binding.SupportMessageBindingImpl;
import app.binding.ActivationBinding;
import app.binding.ProvisionBinding;
import app.binding.AppBarToolbarBinding;
import app.binding.MediaPlaybackBinding;
import app.binding.DrawerBasicBinding;
import app.binding.ContactInfoBinding;
import app.binding.SingleRootBinding;
import app.binding.DrawerFullBinding;
import app.binding.SettingsBinding;

import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mapper for this module's layouts. It keeps no per-instance fields, so every answer comes from
 * the two static tables and the switch in getDataBinder. collectDependencies hands on the library
 * mapper this one builds on. Both static tables are filled once in static initializers, and no
 * shown method writes to them afterwards.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keyed by R.layout resource id, with values 1 to 79. The capacity of 79 equals the number of
   * put calls below, so the array need not grow while the static block runs. A key that was never
   * put reads as 0 from SparseIntArray.get, which is why the indexes start at 1: getDataBinder
   * treats 0 as "not a layout of this mapper" and returns null without reading the view.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(79);

  // Maps each layout resource to its index in the switches of getDataBinder
  static {
    // Indexes follow the alphabetical order of the layout names. Each index must have a matching
    // case label inside the block getDataBinder picks for it, and index 1 is handled by case 1 of
    // the first block.
    layoutIds.put(R.layout.about_frag, 1);
    layoutIds.put(R.layout.about_frag_card_view_config, 2);
    layoutIds.put(R.layout.about_frag_card_view_config_body, 3);
    layoutIds.put(R.layout.about_frag_card_view_config_header, 4);
    layoutIds.put(R.layout.about_frag_card_view_device, 5);
    layoutIds.put(R.layout.about_frag_card_view_device_body, 6);
    layoutIds.put(R.layout.about_frag_card_view_device_header, 7);
    layoutIds.put(R.layout.about_frag_card_view_legal, 8);
    layoutIds.put(R.layout.about_frag_card_view_legal_body, 9);
    layoutIds.put(R.layout.about_frag_card_view_legal_header, 10);
    layoutIds.put(R.layout.act_frag, 11);
    layoutIds.put(R.layout.activation_frag, 12);
    layoutIds.put(R.layout.add_contact_to_group_fragment, 13);
    layoutIds.put(R.layout.attach_images, 14);
    layoutIds.put(R.layout.audio_path_list_item, 15);
    layoutIds.put(R.layout.audio_path_widget_frag, 16);
    layoutIds.put(R.layout.ble_scan_result_item, 17);
    layoutIds.put(R.layout.call_widget_frag, 18);
    layoutIds.put(R.layout.camera_gallery_icon_view, 19);
    layoutIds.put(R.layout.channel_list_frag, 20);
    layoutIds.put(R.layout.channel_list_item, 21);
    layoutIds.put(R.layout.contact_list_frag, 22);
    layoutIds.put(R.layout.contact_list_item, 23);
    layoutIds.put(R.layout.conversation_item_header, 24);
    layoutIds.put(R.layout.create_group_frag, 25);
    layoutIds.put(R.layout.dialog_contact_info, 26);
    layoutIds.put(R.layout.dpad_channel_list_fragment, 27);
    layoutIds.put(R.layout.dpad_contact_fragment, 28);
    layoutIds.put(R.layout.dpad_message_list_fragment, 29);
    layoutIds.put(R.layout.dpad_ptt_activity, 30);
    layoutIds.put(R.layout.dpad_receive_image_text_view, 31);
    layoutIds.put(R.layout.dpad_receive_image_view, 32);
    layoutIds.put(R.layout.dpad_receive_message_view, 33);
    layoutIds.put(R.layout.dpad_recent_list_fragment, 34);
    layoutIds.put(R.layout.dpad_send_message_view, 35);
    layoutIds.put(R.layout.dpad_sent_image_text_view, 36);
    layoutIds.put(R.layout.dpad_sent_image_view, 37);
    layoutIds.put(R.layout.dpad_tab_frag, 38);
    layoutIds.put(R.layout.email_support_frag, 39);
    layoutIds.put(R.layout.empty_frag, 40);
    layoutIds.put(R.layout.fragment_message_compose, 41);
    layoutIds.put(R.layout.fragment_view_image, 42);
    layoutIds.put(R.layout.group_list_frag, 43);
    layoutIds.put(R.layout.group_list_item, 44);
    layoutIds.put(R.layout.group_member_list_item, 45);
    layoutIds.put(R.layout.group_members_fragment, 46);
    layoutIds.put(R.layout.image_attachment_view, 47);
    layoutIds.put(R.layout.image_picker, 48);
    layoutIds.put(R.layout.image_view, 49);
    // Index 50 is the last one in the first block of getDataBinder, because (50 - 1) / 50 = 0.
    layoutIds.put(R.layout.in_call_screen_fragment, 50);
    // Index 51 opens the second block: (51 - 1) / 50 = 1, so its case lives in the inner switch
    // under outer case 1, not next to case 50.
    layoutIds.put(R.layout.in_call_view_list_item, 51);
    layoutIds.put(R.layout.last_seen_view, 52);
    layoutIds.put(R.layout.legal_notices, 53);
    layoutIds.put(R.layout.list_divider_item, 54);
    layoutIds.put(R.layout.list_search_item, 55);
    layoutIds.put(R.layout.map_buttons_frag, 56);
    layoutIds.put(R.layout.map_configuration_frag, 57);
    layoutIds.put(R.layout.map_contexts_frag, 58);
    layoutIds.put(R.layout.map_frag, 59);
    layoutIds.put(R.layout.map_marker_cluster_info_window, 60);
    layoutIds.put(R.layout.map_marker_info_window, 61);
    layoutIds.put(R.layout.message_list_frag, 62);
    layoutIds.put(R.layout.message_list_row_rx, 63);
    layoutIds.put(R.layout.message_list_row_send, 64);
    layoutIds.put(R.layout.oauth_frag, 65);
    layoutIds.put(R.layout.play_back_frag, 66);
    layoutIds.put(R.layout.play_back_item, 67);
    layoutIds.put(R.layout.ptt_act, 68);
    layoutIds.put(R.layout.ptt_button_setting_fragment, 69);
    layoutIds.put(R.layout.receive_image_text_view, 70);
    layoutIds.put(R.layout.receive_image_view, 71);
    layoutIds.put(R.layout.receive_message_view, 72);
    layoutIds.put(R.layout.recent_list_item, 73);
    layoutIds.put(R.layout.recents_list_frag, 74);
    layoutIds.put(R.layout.send_message_view, 75);
    layoutIds.put(R.layout.sent_image_text_view, 76);
    layoutIds.put(R.layout.sent_image_view, 77);
    layoutIds.put(R.layout.splash_frag, 78);
    // Index 79 is the highest and still gives (79 - 1) / 50 = 1. An index of 101 or more would
    // give offset 2, which the outer switch has no case for, so such a layout would get null from
    // getDataBinder.
    layoutIds.put(R.layout.tab_frag, 79);
  }

  /**
   * Returns the one mapper this one depends on, the base adapters mapper of the data binding
   * library; the list is sized 1 for that single entry. A new list and a new mapper instance are
   * made on each call, so nothing returned here is shared between callers.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single inflated root. The resource id is first turned into an index
   * through layoutIds. An unknown id gives 0, and the method then returns null without reading the
   * view. For a known id the view must carry a tag, and that tag must equal one of the literal
   * strings accepted for the index, or an exception is thrown. Only a matching tag reaches a
   * constructor, which receives the component and view as passed in.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.map_frag gives 59 here, and any resource id not put in the static
    // block gives 0.
    int localizedLayoutId = layoutIds.get(layoutId);
    // Zero means the layout is not one of this mapper's, so the view and its tag are never read
    // and control goes straight to the final return null.
    if(localizedLayoutId > 0) {
      // The tag is read once and only compared with string literals below. equals is called on the
      // literal, so a tag object that is not a String just fails every comparison and ends in the
      // IllegalArgumentException of its case rather than a ClassCastException.
      final Object tag = view.getTag();
      // A root with no tag cannot be matched to any accepted tag string, so it is refused here
      // with a RuntimeException before either switch runs, even for layouts with a single accepted
      // tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Integer division puts indexes 1 to 50 in block 0 and 51 to 100 in block 1; with indexes
      // only up to 79, just these two blocks are used. Example: index 50 gives 49 / 50 = 0 and
      // index 51 gives 50 / 50 = 1. Subtracting 1 first is what keeps index 50 in block 0.
      int offset = (localizedLayoutId - 1) / 50;
      // There is no default branch, so an offset outside 0 and 1 skips both blocks and falls
      // through to return null.
      switch(offset) {
        case 0: {
          // Block 0 has a case for every index from 1 to 50, and each case either returns a new
          // binding or throws.
          switch(localizedLayoutId) {
            // The tag alone picks the class: about_frag is bound by SettingsBinding, whose name
            // does not follow the layout name. Renaming a layout therefore means editing the tag
            // literal here, the key in sKeys and the entry in layoutIds, all to the same name. The
            // comparison is exact, so a tag that differs in any character is rejected.
            case 1: {
              if ("layout/about_frag_0".equals(tag)) {
                return new SettingsBinding(component, view);
              }
              // Reached when the root came from a different layout or its tag was replaced after
              // inflation. The message names the expected layout and the tag actually found.
              throw new IllegalArgumentException("The tag for about_frag is invalid. Received: " + tag);
            }
            // Cases 2 to 11 follow the same single-tag pattern as case 1; only the tag literal and
            // the binding class change from case to case.
            case 2: {
              if ("layout/about_frag_card_view_config_0".equals(tag)) {
                return new AboutCardsBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_config is invalid. Received: " + tag);
            }
            case 3: {
              if ("layout/about_frag_card_view_config_body_0".equals(tag)) {
                return new AboutInfoBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_config_body is invalid. Received: " + tag);
            }
            case 4: {
              if ("layout/about_frag_card_view_config_header_0".equals(tag)) {
                return new AboutHeaderBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_config_header is invalid. Received: " + tag);
            }
            case 5: {
              if ("layout/about_frag_card_view_device_0".equals(tag)) {
                return new DeviceCardBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_device is invalid. Received: " + tag);
            }
            case 6: {
              if ("layout/about_frag_card_view_device_body_0".equals(tag)) {
                return new AboutBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_device_body is invalid. Received: " + tag);
            }
            case 7: {
              if ("layout/about_frag_card_view_device_header_0".equals(tag)) {
                return new DeviceHeaderBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_device_header is invalid. Received: " + tag);
            }
            case 8: {
              if ("layout/about_frag_card_view_legal_0".equals(tag)) {
                return new AboutCardBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_legal is invalid. Received: " + tag);
            }
            case 9: {
              if ("layout/about_frag_card_view_legal_body_0".equals(tag)) {
                return new AboutLegalBodyBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_legal_body is invalid. Received: " + tag);
            }
            case 10: {
              if ("layout/about_frag_card_view_legal_header_0".equals(tag)) {
                return new AboutLegalHeaderBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for about_frag_card_view_legal_header is invalid. Received: " + tag);
            }
            case 11: {
              if ("layout/act_frag_0".equals(tag)) {
                return new CallSettingsBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for act_frag is invalid. Received: " + tag);
            }
            // activation_frag accepts two tags. The default layout folder gives ActivationBinding
            // and the layout-small-port-ldpi folder gives ProvisionBinding, so the binding class
            // depends on which resource variant the system inflated for the device configuration,
            // while the resource id passed in is the same for both.
            case 12: {
              if ("layout/activation_frag_0".equals(tag)) {
                return new ActivationBinding(component, view);
              }
              // The two literals are distinct, so testing them in the other order would build the
              // same binding. A tag from any other folder variant of this layout reaches the throw
              // below.
              if ("layout-small-port-ldpi/activation_frag_0".equals(tag)) {
                return new ProvisionBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for activation_frag is invalid. Received: " + tag);
            }
            // From here to case 50, each layout again has exactly one accepted tag and one binding
            // class.
            case 13: {
              if ("layout/add_contact_to_group_fragment_0".equals(tag)) {
                return new AddContactToGroupFragmentBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for add_contact_to_group_fragment is invalid. Received: " + tag);
            }
            case 14: {
              if ("layout/attach_images_0".equals(tag)) {
                return new ShareFabBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for attach_images is invalid. Received: " + tag);
            }
            case 15: {
              if ("layout/audio_path_list_item_0".equals(tag)) {
                return new DraggableItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for audio_path_list_item is invalid. Received: " + tag);
            }
            case 16: {
              if ("layout/audio_path_widget_frag_0".equals(tag)) {
                return new DeviceListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for audio_path_widget_frag is invalid. Received: " + tag);
            }
            case 17: {
              if ("layout/ble_scan_result_item_0".equals(tag)) {
                return new BleDeviceBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for ble_scan_result_item is invalid. Received: " + tag);
            }
            case 18: {
              if ("layout/call_widget_frag_0".equals(tag)) {
                return new CallWidgetListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for call_widget_frag is invalid. Received: " + tag);
            }
            case 19: {
              if ("layout/camera_gallery_icon_view_0".equals(tag)) {
                return new IconBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for camera_gallery_icon_view is invalid. Received: " + tag);
            }
            case 20: {
              if ("layout/channel_list_frag_0".equals(tag)) {
                return new ChannelListFragmentBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for channel_list_frag is invalid. Received: " + tag);
            }
            case 21: {
              if ("layout/channel_list_item_0".equals(tag)) {
                return new ChannelListItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for channel_list_item is invalid. Received: " + tag);
            }
            case 22: {
              if ("layout/contact_list_frag_0".equals(tag)) {
                return new ContactListFragmentBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for contact_list_frag is invalid. Received: " + tag);
            }
            case 23: {
              if ("layout/contact_list_item_0".equals(tag)) {
                return new ContactItemImplBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for contact_list_item is invalid. Received: " + tag);
            }
            case 24: {
              if ("layout/conversation_item_header_0".equals(tag)) {
                return new SingleTextLinearBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for conversation_item_header is invalid. Received: " + tag);
            }
            case 25: {
              if ("layout/create_group_frag_0".equals(tag)) {
                return new CreateGroupBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for create_group_frag is invalid. Received: " + tag);
            }
            case 26: {
              if ("layout/dialog_contact_info_0".equals(tag)) {
                return new ContactInfoBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dialog_contact_info is invalid. Received: " + tag);
            }
            case 27: {
              if ("layout/dpad_channel_list_fragment_0".equals(tag)) {
                return new ChannelListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_channel_list_fragment is invalid. Received: " + tag);
            }
            case 28: {
              if ("layout/dpad_contact_fragment_0".equals(tag)) {
                return new ContactListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_contact_fragment is invalid. Received: " + tag);
            }
            case 29: {
              if ("layout/dpad_message_list_fragment_0".equals(tag)) {
                return new ComposeSampleBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_message_list_fragment is invalid. Received: " + tag);
            }
            case 30: {
              if ("layout/dpad_ptt_activity_0".equals(tag)) {
                return new DpadActivityBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_ptt_activity is invalid. Received: " + tag);
            }
            case 31: {
              if ("layout/dpad_receive_image_text_view_0".equals(tag)) {
                return new FullMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_receive_image_text_view is invalid. Received: " + tag);
            }
            case 32: {
              if ("layout/dpad_receive_image_view_0".equals(tag)) {
                return new ReceiveImageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_receive_image_view is invalid. Received: " + tag);
            }
            case 33: {
              if ("layout/dpad_receive_message_view_0".equals(tag)) {
                return new DpadReceivedMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_receive_message_view is invalid. Received: " + tag);
            }
            case 34: {
              if ("layout/dpad_recent_list_fragment_0".equals(tag)) {
                return new DpRecentListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_recent_list_fragment is invalid. Received: " + tag);
            }
            case 35: {
              if ("layout/dpad_send_message_view_0".equals(tag)) {
                return new DpadMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_send_message_view is invalid. Received: " + tag);
            }
            case 36: {
              if ("layout/dpad_sent_image_text_view_0".equals(tag)) {
                return new SentTextMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_sent_image_text_view is invalid. Received: " + tag);
            }
            case 37: {
              if ("layout/dpad_sent_image_view_0".equals(tag)) {
                return new SentImageMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_sent_image_view is invalid. Received: " + tag);
            }
            case 38: {
              if ("layout/dpad_tab_frag_0".equals(tag)) {
                return new DebugTabFragmentBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for dpad_tab_frag is invalid. Received: " + tag);
            }
            case 39: {
              if ("layout/email_support_frag_0".equals(tag)) {
                return new SupportMessageBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for email_support_frag is invalid. Received: " + tag);
            }
            // Even this layout is bound only when its root carries the exact tag; a root without a
            // tag has already failed at the null check above.
            case 40: {
              if ("layout/empty_frag_0".equals(tag)) {
                return new SingleRootBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for empty_frag is invalid. Received: " + tag);
            }
            case 41: {
              if ("layout/fragment_message_compose_0".equals(tag)) {
                return new ChatFragmentBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for fragment_message_compose is invalid. Received: " + tag);
            }
            case 42: {
              if ("layout/fragment_view_image_0".equals(tag)) {
                return new ImmersiveImageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for fragment_view_image is invalid. Received: " + tag);
            }
            case 43: {
              if ("layout/group_list_frag_0".equals(tag)) {
                return new GroupListBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for group_list_frag is invalid. Received: " + tag);
            }
            case 44: {
              if ("layout/group_list_item_0".equals(tag)) {
                return new GroupItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for group_list_item is invalid. Received: " + tag);
            }
            case 45: {
              if ("layout/group_member_list_item_0".equals(tag)) {
                return new GroupMemberBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for group_member_list_item is invalid. Received: " + tag);
            }
            case 46: {
              if ("layout/group_members_fragment_0".equals(tag)) {
                return new GroupMembersBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for group_members_fragment is invalid. Received: " + tag);
            }
            case 47: {
              if ("layout/image_attachment_view_0".equals(tag)) {
                return new ImageAttachBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for image_attachment_view is invalid. Received: " + tag);
            }
            case 48: {
              if ("layout/image_picker_0".equals(tag)) {
                return new ImagePickerBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for image_picker is invalid. Received: " + tag);
            }
            case 49: {
              if ("layout/image_view_0".equals(tag)) {
                return new ImageSelectItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for image_view is invalid. Received: " + tag);
            }
            // Index 50 closes block 0. Index 51 never reaches this inner switch, because its
            // offset is 1.
            case 50: {
              if ("layout/in_call_screen_fragment_0".equals(tag)) {
                return new CallScreenBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for in_call_screen_fragment is invalid. Received: " + tag);
            }
          }
          // Every index from 1 to 50 is handled above by a return or a throw, so this break runs
          // only if offset 0 arrives with an index that has no case. The current layoutIds table
          // produces no such index.
          break;
        }
        // Block 1 covers indexes 51 to 100, and cases exist for 51 to 79 only.
        case 1: {
          switch(localizedLayoutId) {
            // Same rule as in block 0: one exact tag per layout, any other tag throws.
            case 51: {
              if ("layout/in_call_view_list_item_0".equals(tag)) {
                return new CallViewPresenceBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for in_call_view_list_item is invalid. Received: " + tag);
            }
            case 52: {
              if ("layout/last_seen_view_0".equals(tag)) {
                return new MessageCountBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for last_seen_view is invalid. Received: " + tag);
            }
            case 53: {
              if ("layout/legal_notices_0".equals(tag)) {
                return new AppBarToolbarBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for legal_notices is invalid. Received: " + tag);
            }
            case 54: {
              if ("layout/list_divider_item_0".equals(tag)) {
                return new SearchResultBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for list_divider_item is invalid. Received: " + tag);
            }
            case 55: {
              if ("layout/list_search_item_0".equals(tag)) {
                return new SearchItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for list_search_item is invalid. Received: " + tag);
            }
            case 56: {
              if ("layout/map_buttons_frag_0".equals(tag)) {
                return new ButtonBarBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for map_buttons_frag is invalid. Received: " + tag);
            }
            case 57: {
              if ("layout/map_configuration_frag_0".equals(tag)) {
                return new MapSettingsBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for map_configuration_frag is invalid. Received: " + tag);
            }
            case 58: {
              if ("layout/map_contexts_frag_0".equals(tag)) {
                return new ContextsMenuBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for map_contexts_frag is invalid. Received: " + tag);
            }
            case 59: {
              if ("layout/map_frag_0".equals(tag)) {
                return new MapFragmentBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for map_frag is invalid. Received: " + tag);
            }
            case 60: {
              if ("layout/map_marker_cluster_info_window_0".equals(tag)) {
                return new SummaryBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for map_marker_cluster_info_window is invalid. Received: " + tag);
            }
            case 61: {
              if ("layout/map_marker_info_window_0".equals(tag)) {
                return new TitleItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for map_marker_info_window is invalid. Received: " + tag);
            }
            case 62: {
              if ("layout/message_list_frag_0".equals(tag)) {
                return new MessageThreadBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for message_list_frag is invalid. Received: " + tag);
            }
            case 63: {
              if ("layout/message_list_row_rx_0".equals(tag)) {
                return new ReceivedMessageSummaryBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for message_list_row_rx is invalid. Received: " + tag);
            }
            case 64: {
              if ("layout/message_list_row_send_0".equals(tag)) {
                return new SentMessageSummaryBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for message_list_row_send is invalid. Received: " + tag);
            }
            case 65: {
              if ("layout/oauth_frag_0".equals(tag)) {
                return new WebViewBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for oauth_frag is invalid. Received: " + tag);
            }
            case 66: {
              if ("layout/play_back_frag_0".equals(tag)) {
                return new MediaPlaybackBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for play_back_frag is invalid. Received: " + tag);
            }
            case 67: {
              if ("layout/play_back_item_0".equals(tag)) {
                return new BurstItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for play_back_item is invalid. Received: " + tag);
            }
            case 68: {
              if ("layout/ptt_act_0".equals(tag)) {
                return new ChatWidgetBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for ptt_act is invalid. Received: " + tag);
            }
            case 69: {
              if ("layout/ptt_button_setting_fragment_0".equals(tag)) {
                return new BluetoothSettingsBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for ptt_button_setting_fragment is invalid. Received: " + tag);
            }
            case 70: {
              if ("layout/receive_image_text_view_0".equals(tag)) {
                return new FullImageMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for receive_image_text_view is invalid. Received: " + tag);
            }
            case 71: {
              if ("layout/receive_image_view_0".equals(tag)) {
                return new ImageMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for receive_image_view is invalid. Received: " + tag);
            }
            case 72: {
              if ("layout/receive_message_view_0".equals(tag)) {
                return new ReceivedMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for receive_message_view is invalid. Received: " + tag);
            }
            case 73: {
              if ("layout/recent_list_item_0".equals(tag)) {
                return new CallLogBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for recent_list_item is invalid. Received: " + tag);
            }
            case 74: {
              if ("layout/recents_list_frag_0".equals(tag)) {
                return new RecentListItemBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for recents_list_frag is invalid. Received: " + tag);
            }
            case 75: {
              if ("layout/send_message_view_0".equals(tag)) {
                return new SentMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for send_message_view is invalid. Received: " + tag);
            }
            case 76: {
              if ("layout/sent_image_text_view_0".equals(tag)) {
                return new SentFullImageMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for sent_image_text_view is invalid. Received: " + tag);
            }
            case 77: {
              if ("layout/sent_image_view_0".equals(tag)) {
                return new SentImageOnlyMessageBinding(component, view);
              }
              throw new IllegalArgumentException("The tag for sent_image_view is invalid. Received: " + tag);
            }
            case 78: {
              if ("layout/splash_frag_0".equals(tag)) {
                return new SplashScreenBindingImpl(component, view);
              }
              throw new IllegalArgumentException("The tag for splash_frag is invalid. Received: " + tag);
            }
            // tab_frag accepts two tags. The layout-land folder gives DrawerFullBinding and the
            // default folder gives DrawerBasicBinding, so a landscape and a portrait inflation of
            // the same resource id get different binding classes.
            case 79: {
              // The landscape tag is tested first, but the two literals are distinct, so swapping
              // the tests would not change which binding is built.
              if ("layout-land/tab_frag_0".equals(tag)) {
                return new DrawerFullBinding(component, view);
              }
              if ("layout/tab_frag_0".equals(tag)) {
                return new DrawerBasicBinding(component, view);
              }
              // A tag from a folder variant not listed above lands here. Supporting another
              // variant needs a branch in this case and a matching key in sKeys.
              throw new IllegalArgumentException("The tag for tab_frag is invalid. Received: " + tag);
            }
          }
          // As with the break in block 0, this runs only for an index from 51 to 100 that has no
          // case; the current table produces none.
          break;
        }
      }
    }
    // Null means this mapper has no binding for the resource id: either the id was absent from
    // layoutIds or its offset matched no block.
    return null;
  }

  /**
   * Overload for a layout whose binding would span several root views. An empty array returns null
   * before any lookup. For a known layout only the first view's tag is read, and a missing tag
   * throws. After that check, known and unknown layouts alike get null, because no branch here
   * constructs a binding.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Tested first so that views[0] below cannot throw ArrayIndexOutOfBoundsException. A null
    // array would still throw NullPointerException at this length check.
    if(views.length == 0) {
      return null;
    }
    // Unknown ids give 0 and skip the tag check entirely, so for them no view is read at all.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is read; tags on the other roots are not checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Reached for known and unknown layouts alike, once the tag check has passed or been skipped.
    return null;
  }

  /**
   * Turns a root tag such as "layout/about_frag_0" back into its layout id, as DataBindingUtil.bind
   * needs for a view inflated without it. Returns 0 for a tag of no layout here.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 before the map is touched. Returning here also means InnerLayoutIdLookup
    // is not initialized just to answer a null tag.
    if (tag == null) {
      return 0;
    }
    // The first read of sKeys triggers InnerLayoutIdLookup's class initialization, so the 81-entry
    // map is built when a tag is first looked up, not when this mapper is loaded or created.
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so absence is checked first and
    // mapped to 0, the same value layoutIds uses for an unknown layout. Example:
    // "layout-land/tab_frag_0" and "layout/tab_frag_0" both give R.layout.tab_frag, while a tag
    // with no key gives 0.
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * The layouts declare no variables, so the only BR id is 0, "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Any nonzero id, including a negative one, gets null rather than an exception.
    return localId == 0 ? "_all" : null;
  }

  /**
   * Holder for the tag-to-layout map. Because it is a separate nested class, the JVM runs its
   * static block the first time sKeys is read, not when DataBinderMapperImpl is initialized, and
   * runs it once before any thread can see the map.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 81 entries: one per layout in layoutIds (79) plus the extra folder tags for
     * activation_frag and tab_frag. HashMap rounds the requested 81 up to a table of 128, with a
     * resize threshold of 96 at the default load factor, so the static block fills it without
     * rehashing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(81);

    static {
      // Keys are the same literal tags that getDataBinder compares against. A tag accepted there
      // but missing here makes getLayoutId return 0 for a view that getDataBinder would bind.
      sKeys.put("layout/about_frag_0", R.layout.about_frag);
      sKeys.put("layout/about_frag_card_view_config_0", R.layout.about_frag_card_view_config);
      sKeys.put("layout/about_frag_card_view_config_body_0", R.layout.about_frag_card_view_config_body);
      sKeys.put("layout/about_frag_card_view_config_header_0", R.layout.about_frag_card_view_config_header);
      sKeys.put("layout/about_frag_card_view_device_0", R.layout.about_frag_card_view_device);
      sKeys.put("layout/about_frag_card_view_device_body_0", R.layout.about_frag_card_view_device_body);
      sKeys.put("layout/about_frag_card_view_device_header_0", R.layout.about_frag_card_view_device_header);
      sKeys.put("layout/about_frag_card_view_legal_0", R.layout.about_frag_card_view_legal);
      sKeys.put("layout/about_frag_card_view_legal_body_0", R.layout.about_frag_card_view_legal_body);
      sKeys.put("layout/about_frag_card_view_legal_header_0", R.layout.about_frag_card_view_legal_header);
      sKeys.put("layout/act_frag_0", R.layout.act_frag);
      // activation_frag is reached from two tags, matching the two branches of its case in
      // getDataBinder. Both map to the same resource id, so getLayoutId cannot tell the variants
      // apart, while getDataBinder can.
      sKeys.put("layout/activation_frag_0", R.layout.activation_frag);
      sKeys.put("layout-small-port-ldpi/activation_frag_0", R.layout.activation_frag);
      sKeys.put("layout/add_contact_to_group_fragment_0", R.layout.add_contact_to_group_fragment);
      sKeys.put("layout/attach_images_0", R.layout.attach_images);
      sKeys.put("layout/audio_path_list_item_0", R.layout.audio_path_list_item);
      sKeys.put("layout/audio_path_widget_frag_0", R.layout.audio_path_widget_frag);
      sKeys.put("layout/ble_scan_result_item_0", R.layout.ble_scan_result_item);
      sKeys.put("layout/call_widget_frag_0", R.layout.call_widget_frag);
      sKeys.put("layout/camera_gallery_icon_view_0", R.layout.camera_gallery_icon_view);
      sKeys.put("layout/channel_list_frag_0", R.layout.channel_list_frag);
      sKeys.put("layout/channel_list_item_0", R.layout.channel_list_item);
      sKeys.put("layout/contact_list_frag_0", R.layout.contact_list_frag);
      sKeys.put("layout/contact_list_item_0", R.layout.contact_list_item);
      sKeys.put("layout/conversation_item_header_0", R.layout.conversation_item_header);
      sKeys.put("layout/create_group_frag_0", R.layout.create_group_frag);
      sKeys.put("layout/dialog_contact_info_0", R.layout.dialog_contact_info);
      sKeys.put("layout/dpad_channel_list_fragment_0", R.layout.dpad_channel_list_fragment);
      sKeys.put("layout/dpad_contact_fragment_0", R.layout.dpad_contact_fragment);
      sKeys.put("layout/dpad_message_list_fragment_0", R.layout.dpad_message_list_fragment);
      sKeys.put("layout/dpad_ptt_activity_0", R.layout.dpad_ptt_activity);
      sKeys.put("layout/dpad_receive_image_text_view_0", R.layout.dpad_receive_image_text_view);
      sKeys.put("layout/dpad_receive_image_view_0", R.layout.dpad_receive_image_view);
      sKeys.put("layout/dpad_receive_message_view_0", R.layout.dpad_receive_message_view);
      sKeys.put("layout/dpad_recent_list_fragment_0", R.layout.dpad_recent_list_fragment);
      sKeys.put("layout/dpad_send_message_view_0", R.layout.dpad_send_message_view);
      sKeys.put("layout/dpad_sent_image_text_view_0", R.layout.dpad_sent_image_text_view);
      sKeys.put("layout/dpad_sent_image_view_0", R.layout.dpad_sent_image_view);
      sKeys.put("layout/dpad_tab_frag_0", R.layout.dpad_tab_frag);
      sKeys.put("layout/email_support_frag_0", R.layout.email_support_frag);
      sKeys.put("layout/empty_frag_0", R.layout.empty_frag);
      sKeys.put("layout/fragment_message_compose_0", R.layout.fragment_message_compose);
      sKeys.put("layout/fragment_view_image_0", R.layout.fragment_view_image);
      sKeys.put("layout/group_list_frag_0", R.layout.group_list_frag);
      sKeys.put("layout/group_list_item_0", R.layout.group_list_item);
      sKeys.put("layout/group_member_list_item_0", R.layout.group_member_list_item);
      sKeys.put("layout/group_members_fragment_0", R.layout.group_members_fragment);
      sKeys.put("layout/image_attachment_view_0", R.layout.image_attachment_view);
      sKeys.put("layout/image_picker_0", R.layout.image_picker);
      sKeys.put("layout/image_view_0", R.layout.image_view);
      sKeys.put("layout/in_call_screen_fragment_0", R.layout.in_call_screen_fragment);
      sKeys.put("layout/in_call_view_list_item_0", R.layout.in_call_view_list_item);
      sKeys.put("layout/last_seen_view_0", R.layout.last_seen_view);
      sKeys.put("layout/legal_notices_0", R.layout.legal_notices);
      sKeys.put("layout/list_divider_item_0", R.layout.list_divider_item);
      sKeys.put("layout/list_search_item_0", R.layout.list_search_item);
      sKeys.put("layout/map_buttons_frag_0", R.layout.map_buttons_frag);
      sKeys.put("layout/map_configuration_frag_0", R.layout.map_configuration_frag);
      sKeys.put("layout/map_contexts_frag_0", R.layout.map_contexts_frag);
      sKeys.put("layout/map_frag_0", R.layout.map_frag);
      sKeys.put("layout/map_marker_cluster_info_window_0", R.layout.map_marker_cluster_info_window);
      sKeys.put("layout/map_marker_info_window_0", R.layout.map_marker_info_window);
      sKeys.put("layout/message_list_frag_0", R.layout.message_list_frag);
      sKeys.put("layout/message_list_row_rx_0", R.layout.message_list_row_rx);
      sKeys.put("layout/message_list_row_send_0", R.layout.message_list_row_send);
      sKeys.put("layout/oauth_frag_0", R.layout.oauth_frag);
      sKeys.put("layout/play_back_frag_0", R.layout.play_back_frag);
      sKeys.put("layout/play_back_item_0", R.layout.play_back_item);
      sKeys.put("layout/ptt_act_0", R.layout.ptt_act);
      sKeys.put("layout/ptt_button_setting_fragment_0", R.layout.ptt_button_setting_fragment);
      sKeys.put("layout/receive_image_text_view_0", R.layout.receive_image_text_view);
      sKeys.put("layout/receive_image_view_0", R.layout.receive_image_view);
      sKeys.put("layout/receive_message_view_0", R.layout.receive_message_view);
      sKeys.put("layout/recent_list_item_0", R.layout.recent_list_item);
      sKeys.put("layout/recents_list_frag_0", R.layout.recents_list_frag);
      sKeys.put("layout/send_message_view_0", R.layout.send_message_view);
      sKeys.put("layout/sent_image_text_view_0", R.layout.sent_image_text_view);
      sKeys.put("layout/sent_image_view_0", R.layout.sent_image_view);
      sKeys.put("layout/splash_frag_0", R.layout.splash_frag);
      // Both tab_frag tags map to one resource id. The keys differ, so the order of these two puts
      // does not matter; a second put with the same key would replace the earlier value.
      sKeys.put("layout-land/tab_frag_0", R.layout.tab_frag);
      sKeys.put("layout/tab_frag_0", R.layout.tab_frag);
    }
  }
}
