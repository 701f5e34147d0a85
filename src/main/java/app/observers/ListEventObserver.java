/*
 * Routes LiveData emissions to one of sixteen handlers, picked by an integer kind fixed at
 * construction, with the screen passed in as an untyped target. onChanged casts both the target
 * and the emitted value to the types the chosen case expects, so a kind paired with the wrong
 * screen or value type fails with a ClassCastException on the first emission. The handlers cover
 * recents selection, message-read flags, channel and contact lists, activation errors,
 * message-list teardown, channel search results, map buttons and tab navigation. The observer
 * keeps no state beyond its two final fields. What it changes lives on the target, its view
 * models, its adapters or shared preferences.
 */
package app.observers;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;

import app.callevent.ChatContactItem;
import app.callevent.ErrorEvent;
import app.callevent.InCallScreenState;
import app.compose.ComposePopEvent;
import app.messaging.MessageListEvent;
import kotlinx.coroutines.channels.SendChannel;
import app.diff.ContactDiffCallback;
import app.events.CloseMessageActorEvent;
import app.incall.InCallUiState;
import app.messaging.MessageReadEvent;
import app.layout.AppUtils;
import app.messaging.MessageRepository;
import app.ui2.RecentItemAction;
import app.call3.CoreFacade;
import app.util.CommonUtils;
import channels.GroupSearchController;

import com.milalia.eptt.android.adapter.ContactPresenceAdapter;
import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.di.base.BaseRecentListFragment;
import com.milalia.eptt.android.dpad.channels.DpadChannelListViewModel;
import com.milalia.eptt.android.dpad.channels.DpadChannelsFragment;
import com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.AddContactToGroupFragment;
import com.milalia.eptt.android.fragment.BaseInCallScreenFragment;
import com.milalia.eptt.android.fragment.BaseMessageListFragment;
import com.milalia.eptt.android.fragment.ChannelListFragment;
import com.milalia.eptt.android.fragment.CreateGroupFragment;
import com.milalia.eptt.android.fragment.GroupMembersFragment;
import com.milalia.eptt.android.fragment.MapButtonsFragment;
import com.milalia.eptt.android.fragment.MapConfigurationFragment;
import com.milalia.eptt.android.fragment.MapContextsFragment;
import com.milalia.eptt.android.fragment.RecentsListFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.fragment.ViewImageFragment;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.model.UiCallState;
import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent;
import com.milalia.eptt.android.viewmodel.ChannelListViewModel;
import com.milalia.eptt.android.viewmodel.InCallScreenViewModel;
import com.milalia.eptt.android.viewmodel.MessageListViewModel;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/**
 * Observer shared by several list screens: {@code kind} selects the handler and {@code target} is the screen it acts on.
 */
public final class ListEventObserver implements Observer {
    /**
     * Selects the case in onChanged. Values 0 to 14 pick a named handler, and any other value,
     * negatives included, falls to the default image-screen case.
     */
    public final int kind;
    /**
     * The screen the handler acts on. Its runtime type must match what the kind's case casts it
     * to, because no case checks the type before casting.
     */
    public final Object target;

    /**
     * Both fields are set once here and never change, so one instance always runs the same handler
     * against the same screen.
     */
    public ListEventObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * LiveData calls this with each new value. Only the channel-map, read-event and search-result
     * cases tolerate a null value. Most other cases dereference or unbox it directly.
     */
    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                BaseActivity baseActivity = (BaseActivity) this.target;
                RecentItemAction recentItemAction = (RecentItemAction) obj;
                // Fails fast when the observer was built with a null target, before any handler
                // work runs. Every case starts with this same check.
                CommonUtils.checkNotNullParam(baseActivity, "this$0");
                // Only two actions do anything. ClearSelection resets the recents list through the
                // dialog use case, and ResetTop dismisses the endless missed-call alert. Any other
                // action, including SaveTopItemAndLastSelectedItemId, is ignored here.
                if (!(recentItemAction instanceof RecentItemAction.ClearSelection)) {
                    if (recentItemAction instanceof RecentItemAction.ResetTop) {
                        baseActivity.getDialogFactory().dismissDialog("TAG_MISSED_CALL_ENDLESS_ALERT");
                        return;
                    }
                    return;
                } else {
                    baseActivity.getDialogUseCase().resetRecents(baseActivity.getRecentsListViewModel());
                    return;
                }
            case 1:
                BaseRecentListFragment baseRecentListFragment = (BaseRecentListFragment) this.target;
                RecentItemAction recentItemAction2 = (RecentItemAction) obj;
                CommonUtils.checkNotNullParam(baseRecentListFragment, "this$0");
                // Only SaveTopItemAndLastSelectedItemId acts, and both ids are written as long
                // preferences. When the fragment is detached, getContext() returns null and
                // nothing is written, so neither id is saved on its own.
                if (recentItemAction2 instanceof RecentItemAction.SaveTopItemAndLastSelectedItemId) {
                    RecentItemAction.SaveTopItemAndLastSelectedItemId saveTopItemAndLastSelectedItemId = (RecentItemAction.SaveTopItemAndLastSelectedItemId) recentItemAction2;
                    long topItemId = saveTopItemAndLastSelectedItemId.topItemId;
                    long lastSelectedItemId = saveTopItemAndLastSelectedItemId.lastSelectedItemId;
                    Context context = baseRecentListFragment.getContext();
                    if (context != null) {
                        AppUtils.putLongPref(context, "SELECTED_ITEM_ID", lastSelectedItemId);
                        AppUtils.putLongPref(context, "TOP_RECENT_ITEM_ID", topItemId);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                DpadChannelsFragment dpadChannelsFragment = (DpadChannelsFragment) this.target;
                MessageReadEvent messageReadEvent = (MessageReadEvent) obj;
                CommonUtils.checkNotNullParam(dpadChannelsFragment, "this$0");
                // A null read event is skipped. Otherwise the context's timestamp goes to the
                // in-call messaging component as a thread-update event, and only after that is
                // refresh() called on the channel list view model.
                if (messageReadEvent != null) {
                    DpadChannelListViewModel dpadChannelListViewModel = dpadChannelsFragment.getChannelListViewModel();
                    Objects.requireNonNull(dpadChannelListViewModel);
                    Debugger.i("DCHLVM", "messageReadEvent");
                    // The read context (timestamp = context id) refreshes its channel's mail flag.
                    dpadChannelListViewModel.getInCallMessaging().onMessageEvent(new MessageManagerEvent.ContextThreadUpdateEvent(messageReadEvent.contextKey.timestamp, null));
                    dpadChannelListViewModel.refresh();
                    return;
                }
                return;
            case 3:
                ExpandedCallWidgetFragment expandedCallWidgetFragment = (ExpandedCallWidgetFragment) this.target;
                Map map = (Map) obj;
                CommonUtils.checkNotNullParam(expandedCallWidgetFragment, "this$0");
                // A null map is ignored. A non-null map replaces the channels held by the expanded
                // widget's adapter.
                if (map != null) {
                    expandedCallWidgetFragment.getViewAdapter().setChannels(map);
                    return;
                }
                return;
            case 4:
                ActivationFragment activationFragment = (ActivationFragment) this.target;
                ErrorEvent errorEvent = (ErrorEvent) obj;
                CommonUtils.checkNotNullParam(activationFragment, "this$0");
                // Any error re-enables activation and dismisses both the signing-in and
                // signing-out dialogs by tag, whichever one is showing. The error name and extra
                // value are logged first.
                Debugger.e("ACF", "error e=" + ErrorCode.getName(errorEvent.error) + " x=" + errorEvent.extra);
                activationFragment.setAllowActivation(true);
                activationFragment.getDialogFactory().dismissDialogs("SIGNING_IN", "SIGNING_OUT");
                return;
            case 5:
                AddContactToGroupFragment addContactToGroupFragment = (AddContactToGroupFragment) this.target;
                ArrayList arrayList = (ArrayList) obj;
                CommonUtils.checkNotNullParam(addContactToGroupFragment, "this$0");
                // The contact list must be non-null. Only contacts whose entry has networkType 0
                // are kept; for example, contacts with types 0, 2, 0 yield the first and the
                // third.
                CommonUtils.checkNotNullWithMessage(arrayList, "contactList");
                ArrayList networkZeroContacts = new ArrayList();
                for (Object contactItem : arrayList) {
                    if (((ChatContactItem) contactItem).contactEntry.networkType == 0) {
                        networkZeroContacts.add(contactItem);
                    }
                }
                // Both the adapter and the core facade must already be initialised.
                // throwUninitialized reports the missing field, and the following throw null ends
                // the branch in either case.
                ContactPresenceAdapter contactPresenceAdapter = addContactToGroupFragment.contactsAdapter;
                if (contactPresenceAdapter == null) {
                    CommonUtils.throwUninitialized("contactsAdapter");
                    throw null;
                }
                CoreFacade commonUseCase = addContactToGroupFragment.getCommonUsc();
                if (commonUseCase == null) {
                    CommonUtils.throwUninitialized("commonUseCase");
                    throw null;
                }
                // The diff is computed against a copy of the current entries, taken before the
                // list is changed, so DiffUtil compares the old contents with the filtered list.
                // The entries are then replaced in place, and dispatchUpdatesTo sends the matching
                // insert, remove and change notifications to the adapter.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ContactDiffCallback(new ArrayList(contactPresenceAdapter.entries), networkZeroContacts, commonUseCase));
                ArrayList entries = contactPresenceAdapter.entries;
                // Removing the list's own elements empties it while keeping the same ArrayList
                // instance the adapter reads from.
                entries.removeAll(entries);
                entries.addAll(networkZeroContacts);
                diffResult.dispatchUpdatesTo(contactPresenceAdapter);
                return;
            case 6:
                BaseInCallScreenFragment baseInCallScreenFragment = (BaseInCallScreenFragment) this.target;
                MessageReadEvent messageReadEvent2 = (MessageReadEvent) obj;
                CommonUtils.checkNotNullParam(baseInCallScreenFragment, "this$0");
                InCallScreenViewModel inCallViewModel = baseInCallScreenFragment.getInCallViewModel();
                // The event must be non-null. Its context timestamp and read flag are logged
                // before the match test.
                CommonUtils.checkNotNullWithMessage(messageReadEvent2, "it");
                Objects.requireNonNull(inCallViewModel);
                StringBuilder builder = new StringBuilder("messageReadEvent : ");
                builder.append(messageReadEvent2.contextKey.timestamp);
                builder.append(" value is ");
                builder.append(messageReadEvent2.read);
                builder.append(' ');
                Debugger.i("ICVM", builder.toString());
                // During an active call (index not -1), the read flag counts only when the event's
                // context code equals the active call index. Otherwise the event's contact ids, as
                // a set, must equal the selected ids as a set. For example, keyCodes {5, 3, 5}
                // matches selected [3, 5], because order and duplicates are ignored.
                int activeCallIndex = inCallViewModel.getActiveCallIndex();
                if (activeCallIndex != -1) {
                    // Only the middle flag of the posted state carries the result. A non-matching
                    // event still posts a state, with false, instead of skipping the update.
                    inCallViewModel.getUiState().postValue(new InCallUiState(false, messageReadEvent2.contextKey.code == activeCallIndex ? messageReadEvent2.read : false, false));
                    Debugger.i("ICVM", "messageReadEvent : read event for current group " + messageReadEvent2.read);
                    return;
                } else {
                    int[] contactIds = messageReadEvent2.contextKey.keyCodes;
                    boolean readForCurrentContacts = CommonUtils.equalsNullable(contactIds != null ? ArraysKt.toSet(contactIds) : null, CollectionsKt.toSet(inCallViewModel.getSelectedIds())) ? messageReadEvent2.read : false;
                    inCallViewModel.getUiState().postValue(new InCallUiState(false, readForCurrentContacts, false));
                    Debugger.i("ICVM", "messageReadEvent :read event for current contacts " + messageReadEvent2.read);
                    return;
                }
            case 7:
                BaseMessageListFragment baseMessageListFragment = (BaseMessageListFragment) this.target;
                CloseMessageActorEvent closeMessageActorEvent = (CloseMessageActorEvent) obj;
                CommonUtils.checkNotNullParam(baseMessageListFragment, "this$0");
                // Only a true close flag acts. The list actor channel is closed and then set to
                // null, so a repeated close event finds no actor to close. The message
                // repository's work is cancelled after that.
                boolean close = closeMessageActorEvent.close;
                if (close) {
                    Debugger.i("BMESFR", CommonUtils.formatString(" observeCloseMessageActorEvent close =", Boolean.valueOf(close)));
                    MessageListViewModel messageListViewModel = baseMessageListFragment.getMessageListViewModel();
                    Objects.requireNonNull(messageListViewModel);
                    Debugger.i("MESSAGELVM", "closingMessageListActor");
                    SendChannel<? super MessageListEvent> actorHandle = messageListViewModel.listActor;
                    if (actorHandle != null) {
                        actorHandle.close(null);
                    }
                    messageListViewModel.listActor = null;
                    // listHelper must be initialised at this point. Otherwise throwUninitialized
                    // reports it, after the actor has already been closed.
                    MessageRepository messageRepository = baseMessageListFragment.listHelper;
                    if (messageRepository != null) {
                        messageRepository.cancel();
                        return;
                    } else {
                        CommonUtils.throwUninitialized("messRepo");
                        throw null;
                    }
                }
                return;
            case 8:
                ChannelListFragment channelListFragment = (ChannelListFragment) this.target;
                ListManagementResponse.LmEntry[] lmEntryArr = (ListManagementResponse.LmEntry[]) obj;
                CommonUtils.checkNotNullParam(channelListFragment, "this$0");
                // Results are used only while a call is in progress (search is offered then). A
                // non-empty array otherwise falls to the else branch and does nothing there. A null
                // or empty array during a call shows the no-results message.
                if (lmEntryArr != null && lmEntryArr.length != 0 && channelListFragment.isCallInProgress()) {
                    ArrayList<ListManagementResponse.LmEntry> searchResults = new ArrayList<>();
                    CollectionsKt.addAll(searchResults, lmEntryArr);
                    // Both the view model and its filter use case must be non-null before the
                    // results are copied.
                    ChannelListViewModel channelListViewModel = channelListFragment.getChannelListViewModel();
                    Objects.requireNonNull(channelListViewModel);
                    GroupSearchController channelStore = channelListViewModel.getFilterUseCase();
                    Objects.requireNonNull(channelStore);
                    ArrayList<GroupList.Entry> searchEntries = new ArrayList<>();
                    for (ListManagementResponse.LmEntry lmEntry : searchResults) {
                        GroupList.Entry groupEntry = new GroupList.Entry();
                        groupEntry.name = lmEntry.name;
                        groupEntry.id = lmEntry.id;
                        searchEntries.add(groupEntry);
                    }
                    // Results are appended to the filter's results rather than replacing earlier
                    // ones. Only name and id are copied into each GroupList.Entry.
                    channelStore.results.addAll(searchEntries);
                    // refreshChannels runs after the append, so it sees the controller's results
                    // with the new entries already added.
                    channelListViewModel.refreshChannels();
                    return;
                } else {
                    if (channelListFragment.isCallInProgress()) {
                        // The no-results text is loaded from resources and shown through
                        // showMessage with 0 as the second argument.
                        String noResultsText = channelListFragment.getString(R.string.no_search_results);
                        CommonUtils.checkNotNullWithMessage(noResultsText, "getString(R.string.no_search_results)");
                        channelListFragment.showMessage(noResultsText, 0);
                        return;
                    }
                    return;
                }
            case 9:
                CreateGroupFragment createGroupFragment = (CreateGroupFragment) this.target;
                ArrayList contactItems = (ArrayList) obj;
                CommonUtils.checkNotNullParam(createGroupFragment, "this$0");
                // The contact list is used without a null check, so a null list fails at size()
                // before updateContactList runs.
                Debugger.i("CGFRAG", "observeContactList size=" + contactItems.size() + " ");
                createGroupFragment.updateContactList(contactItems);
                return;
            case 10:
                GroupMembersFragment groupMembersFragment = (GroupMembersFragment) this.target;
                InCallScreenState inCallScreenState = (InCallScreenState) obj;
                CommonUtils.checkNotNullParam(groupMembersFragment, "this$0");
                if (inCallScreenState.uiCallState == UiCallState.InCall) {
                    return;
                }
                return;
            case 11:
                MapButtonsFragment mapButtonsFragment = (MapButtonsFragment) this.target;
                MapContextEnum mapContextEnum = (MapContextEnum) obj;
                CommonUtils.checkNotNullParam(mapButtonsFragment, "this$0");
                // The emitted map context is not consulted. Each emission disables both the geo
                // button and the show-all button.
                mapButtonsFragment.updateGeoButton(MapViewModel.Listener.GeoButtonStateEnum.DISABLED);
                mapButtonsFragment.updateShowAllButton(MapViewModel.Listener.ShowAllButtonStateEnum.DISABLED);
                return;
            case 12:
                MapConfigurationFragment mapConfigurationFragment = (MapConfigurationFragment) this.target;
                Boolean bool = (Boolean) obj;
                CommonUtils.checkNotNullParam(mapConfigurationFragment, "this$0");
                // The emitted flag is ignored. Each emission, true, false or null, triggers
                // updateButtons().
                mapConfigurationFragment.updateButtons();
                return;
            case 13:
                MapContextsFragment mapContextsFragment = (MapContextsFragment) this.target;
                Boolean bool2 = (Boolean) obj;
                CommonUtils.checkNotNullParam(mapContextsFragment, "this$0");
                // The context buttons are rebuilt from the controller's current context, not from
                // the emitted flag. mapViewModel must be set first, otherwise throwUninitialized
                // reports it.
                MapViewModel mapViewModel = mapContextsFragment.mapViewModel;
                if (mapViewModel != null) {
                    mapContextsFragment.updateContextButtons(mapViewModel.getController().getContext());
                    return;
                } else {
                    CommonUtils.throwUninitialized("mapViewModel");
                    throw null;
                }
            case 14:
                RecentsListFragment recentsListFragment = (RecentsListFragment) this.target;
                Boolean offTabNavigation = (Boolean) obj;
                CommonUtils.checkNotNullParam(recentsListFragment, "this$0");
                // The flag is logged before the null check, so a null value is still logged before
                // the check fails.
                Debugger.v("RLF", CommonUtils.formatString("processOffTabNavigation offTabNavigation=", offTabNavigation));
                CommonUtils.checkNotNullWithMessage(offTabNavigation, "it");
                // Unboxing fails on null, and only true makes the hosting tab screen resume to
                // the desired tab; without a tab host nothing happens.
                if (offTabNavigation.booleanValue() && recentsListFragment.getParentFragment() instanceof TabFragment) {
                    TabFragment tabFragment = (TabFragment) recentsListFragment.getParentFragment();
                    // The compose state's popped flag becomes the second argument of
                    // resumeToDesiredTab. A compose state with no value yet counts as false, and
                    // the first argument is always true.
                    ComposePopEvent composePop = tabFragment.getMessageViewModel().getComposeState().getValue();
                    tabFragment.resumeToDesiredTab(true, composePop != null && composePop.popped);
                    return;
                }
                return;
            default:
                Fragment viewImageFragment = (ViewImageFragment) this.target;
                String str = (String) obj;
                CommonUtils.checkNotNullParam(viewImageFragment, "this$0");
                viewImageFragment.getViewLifecycleOwner();
                return;
        }
    }
}
