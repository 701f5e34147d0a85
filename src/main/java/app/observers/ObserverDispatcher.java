/*
 * Routes each value delivered to one androidx lifecycle Observer to a screen-specific handler,
 * chosen by the kind fixed at construction. The kind tells onChanged how to cast both target and
 * value. It then reads fields or view models on that target to refresh one piece of UI: the PTT
 * button, the screen wake lock, a channel row, toolbar titles, recent-list actions, contact lists,
 * call setup, the audio path icon or map buttons. Handlers that need a late-initialised field on
 * the target raise an uninitialised error through CommonUtils.throwUninitialized when that field
 * is still null. The target must already hold these fields when the first change arrives.
 */
package app.observers;

import kotlin.collections.CollectionsKt;
import actions.ActionGroup;
import app.audio3.CallInfo;
import app.binding.RefreshListBaseBinding;
import app.callevent.ChatContactItem;
import app.callevent.InCallScreenState;
import app.call3.CoreFacade;
import app.fragment.observers.ContactListScrollRunnable;
import app.layout.AppUtils;
import app.orientation.OrientationManager;
import app.util.CommonUtils;
import app.viewmodel.AudioPaths;
import app.viewmodel.MessageToolBarTitle;
import app.widget.CallWidgetState;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.milalia.eptt.android.adapter.ChannelListAdapter;
import com.milalia.eptt.android.adapter.ContactListAdapter;
import com.milalia.eptt.android.di.base.BaseFragment;
import com.milalia.eptt.android.dpad.DpadPttActivity;
import com.milalia.eptt.android.dpad.actions.ScreenActionsController;
import com.milalia.eptt.android.dpad.channels.DpadChannelsFragment;
import com.milalia.eptt.android.dpad.messaging.DpadComposeFragment;
import com.milalia.eptt.android.dpad.recent.DpadRecentFragment;
import com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment;
import com.milalia.eptt.android.fragment.AddContactToGroupFragment;
import com.milalia.eptt.android.fragment.BaseInCallScreenFragment;
import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.InCallScreenFragment;
import com.milalia.eptt.android.fragment.MapButtonsFragment;
import com.milalia.eptt.android.fragment.MapConfigurationFragment;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.domain.MapView;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.model.UiCallState;
import com.milalia.eptt.android.orientation.OrientationManager$Companion$WakeLockEnum;
import com.milalia.eptt.android.viewmodel.AddContactToGroupViewModel;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public final class ObserverDispatcher implements Observer {

    /**
     * Values 0 to 10 each select one branch of onChanged. Any other value falls to the default
     * branch, which expects a MapConfigurationFragment.
     */
    public final int kind;
    /**
     * Must be an instance of the class that kind casts it to. A mismatch throws ClassCastException
     * on the first change, not at construction.
     */
    public final Object target;

    public ObserverDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            // The Boolean passes through checkNotNullWithMessage before `if (bool)` unboxes it,
            // since unboxing null would throw. Only true refreshes the PTT button display; false
            // is logged and ignored.
            case 0: {
                BaseFragment baseFragment = (BaseFragment) target;
                Boolean bool = (Boolean) value;
                int DEFAULT_FLAGS = BaseFragment.DEFAULT_FLAGS;
                CommonUtils.checkNotNullParam(baseFragment, "this$0");
                Debugger.v("BF", CommonUtils.formatString("processOffTabNavigation offTabNavigation=", bool));
                CommonUtils.checkNotNullWithMessage(bool, "it");
                if (bool) {
                    baseFragment.updatePttButtonDisplay();
                    return;
                }
                return;
            }
            case 1: {
                DpadPttActivity dpadPttActivity = (DpadPttActivity) target;
                InCallScreenState inCallScreenState = (InCallScreenState) value;
                CommonUtils.checkNotNullParam(dpadPttActivity, "this$0");
                // CALL is chosen only when the new state is CallEnded and the call manager reports
                // no active call. Any other state, or CallEnded while another call is still
                // active, unlocks with CANCELED.
                OrientationManager$Companion$WakeLockEnum reason = UiCallState.CallEnded == inCallScreenState.uiCallState && !dpadPttActivity.getCallManagerUseCase().hasActiveCall() ? OrientationManager$Companion$WakeLockEnum.CALL : OrientationManager$Companion$WakeLockEnum.CANCELED;
                Debugger.i("DPTT", CommonUtils.formatString("unlockScreenAfterCallEndOrTimeout reason=", reason));
                OrientationManager orientationManager = dpadPttActivity.orientationManager;
                if (orientationManager != null) {
                    orientationManager.unlockScreen(false, reason);
                    return;
                } else {
                    CommonUtils.throwUninitialized("orientationManager");
                    throw null;
                }
            }
            // The value is a channel id. The fragment's adapter must exist by now, or the change
            // fails as uninitialised instead of updating the row.
            case 2: {
                DpadChannelsFragment dpadChannelsFragment = (DpadChannelsFragment) target;
                Integer num = (Integer) value;
                CommonUtils.checkNotNullParam(dpadChannelsFragment, "this$0");
                Debugger.v("DCF", CommonUtils.formatString("channel update ", num));
                ChannelListAdapter channelListAdapter = dpadChannelsFragment.viewAdapter;
                if (channelListAdapter != null) {
                    CommonUtils.checkNotNullWithMessage(num, "id");
                    channelListAdapter.updateChannel(num);
                    return;
                } else {
                    CommonUtils.throwUninitialized("viewAdapter");
                    throw null;
                }
            }
            case 3: {
                DpadComposeFragment dpadComposeFragment = (DpadComposeFragment) target;
                MessageToolBarTitle messageToolBarTitle = (MessageToolBarTitle) value;
                int DEFAULT_MENU_ITEM = DpadComposeFragment.PLACEHOLDER_ID;
                CommonUtils.checkNotNullParam(dpadComposeFragment, "this$0");
                String str = null;
                // A null value gives no title. Otherwise resId is used unless it equals -1, in
                // which case label is used. For example, resId -1 with label "Ops" yields "Ops",
                // while any other resId resolves through getString.
                String title = messageToolBarTitle == null ? null : (messageToolBarTitle.resId != -1) ? dpadComposeFragment.getString(messageToolBarTitle.resId) : messageToolBarTitle.label;
                // Falls back to R.string.compose_fragment. With no context, str stays null and the
                // toolbar keeps its current title.
                if (title == null) {
                    Context context = dpadComposeFragment.getContext();
                    if (context != null) {
                        str = context.getString(R.string.compose_fragment);
                    }
                } else {
                    str = title;
                }
                // The title is applied only while the fragment is resumed and the binding has a
                // toolbar. Otherwise the change is dropped, not queued.
                if (str != null && dpadComposeFragment.isResumed()) {
                    Toolbar toolbar = dpadComposeFragment.getComposeBinding().toolbar;
                    if (toolbar != null) {
                        toolbar.setTitle(str);
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                DpadRecentFragment dpadRecentFragment = (DpadRecentFragment) target;
                List list = (List) value;
                CommonUtils.checkNotNullParam(dpadRecentFragment, "this$0");
                // A null list and an empty list both count as having no entries, which disables
                // the clear action and removes the action group.
                boolean hasEntries = !(list == null || list.isEmpty());
                dpadRecentFragment.setClearActionEnabled(hasEntries);
                // setClearActionEnabled has already run before this check, so the clear action is
                // updated even when screenActions is missing and the call then fails.
                ScreenActionsController screenActionsController = dpadRecentFragment.screenActions;
                if (screenActionsController == null) {
                    CommonUtils.throwUninitialized("screenActions");
                    throw null;
                }
                // The group is rebuilt by buildLayout on every change and then added or removed as
                // a whole.
                ActionGroup buildLayout = dpadRecentFragment.buildLayout();
                if (hasEntries) {
                    screenActionsController.addAction(buildLayout);
                    return;
                } else {
                    screenActionsController.removeAction(buildLayout);
                    return;
                }
            }
            case 5: {
                ExpandedCallWidgetFragment expandedCallWidgetFragment = (ExpandedCallWidgetFragment) target;
                // The cast still runs, so a value that is not a CallWidgetState throws before the
                // lifecycle owner is read.
                CallWidgetState callWidgetState = (CallWidgetState) value;
                CommonUtils.checkNotNullParam(expandedCallWidgetFragment, "this$0");
                // The state value is not read. Every change reads the view lifecycle owner.
                expandedCallWidgetFragment.getViewLifecycleOwner();
                return;
            }
            case 6: {
                AddContactToGroupFragment addContactToGroupFragment = (AddContactToGroupFragment) target;
                ContactList contactList = (ContactList) value;
                int DEFAULT_INDEX = AddContactToGroupFragment.DEFAULT_INDEX;
                CommonUtils.checkNotNullParam(addContactToGroupFragment, "this$0");
                // A null list leaves the view model's contacts unchanged. A non-null list replaces
                // them entirely.
                if (contactList != null) {
                    AddContactToGroupViewModel addContactToGroupViewModel = addContactToGroupFragment.getViewModel();
                    Objects.requireNonNull(addContactToGroupViewModel);
                    addContactToGroupViewModel.contacts.clear();
                    com.milalia.eptt.core.common.List.Entry[] entries = contactList.entries;
                    CommonUtils.checkNotNullWithMessage(entries, "data.entries");
                    // Null entries are skipped. Each other entry is cast to ContactList.Entry and
                    // appended in array order.
                    for (com.milalia.eptt.core.common.List.Entry entry : entries) {
                        if (entry != null) {
                            addContactToGroupViewModel.contacts.add((ContactList.Entry) entry);
                        }
                    }
                    return;
                }
                return;
            }
            case 7: {
                BaseInCallScreenFragment baseInCallScreenFragment = (BaseInCallScreenFragment) target;
                CallInfo callInfo = (CallInfo) value;
                CommonUtils.checkNotNullParam(baseInCallScreenFragment, "this$0");
                // A null CallInfo is ignored. Otherwise the call is initialised with null as the
                // second argument.
                if (callInfo != null) {
                    Debugger.s("BICSF", CommonUtils.formatString("initCall ", callInfo.getTitle()));
                    baseInCallScreenFragment.initCall(callInfo, null);
                    return;
                }
                return;
            }
            case 8: {
                ContactListFragment contactListFragment = (ContactListFragment) target;
                ArrayList contactItems = (ArrayList) value;
                ContactListFragment.Companion companion = ContactListFragment.Companion;
                CommonUtils.checkNotNullParam(contactListFragment, "this$0");
                Debugger.v("COLF", "filteredContactList");
                ContactListAdapter contactListAdapter = contactListFragment.viewAdapter;
                if (contactListAdapter == null) {
                    CommonUtils.throwUninitialized("viewAdapter");
                    throw null;
                }
                CommonUtils.checkNotNullWithMessage(contactItems, "contactList");
                // Takes a snapshot of the currently selected contacts before the adapter's data is
                // rebuilt, so that selection is what the new items are compared against.
                ContactList.Entry[] contactEntries = contactListFragment.getCallViewModel().selectedContacts().toArray(new ContactList.Entry[0]);
                CoreFacade callManager = contactListFragment.getCommonUseCase();
                Debugger.i("CLA", CommonUtils.formatString("setFilteredListData size=", contactItems.size()));
                // The adapter's selected-positions list is cleared, then refilled with the contact
                // id of every incoming item, filtered-out items included.
                contactListAdapter.getSelectedPositions().clear();
                ArrayList arrayList = contactListAdapter.getSelectedPositions();
                // collectionSizeOrDefault returns the list's size for a collection, so the new
                // list is created with room for exactly one id per item.
                ArrayList contactIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(contactItems, 10));
                Iterator it = contactItems.iterator();
                while (it.hasNext()) {
                    ChatContactItem chatContactItem = (ChatContactItem) it.next();
                    contactIds.add(Integer.valueOf(chatContactItem.contactEntry.id));
                }
                arrayList.addAll(contactIds);
                // Selected flags are set on the full list, against the current contact selection,
                // before filtering.
                AppUtils.updateSelectedFlags(contactItems, contactEntries);
                // Only items not marked filteredOut reach the adapter. For example, 5 incoming
                // items with 2 filtered out leave 3 adapter entries.
                ArrayList localEntries = new ArrayList();
                for (Object obj : contactItems) {
                    if (!((ChatContactItem) obj).filteredOut) {
                        localEntries.add(obj);
                    }
                }
                contactListAdapter.replaceEntries(localEntries, callManager);
                // Search mode follows whether the adapter holds any selected entry after the
                // replacement.
                contactListFragment.onSearchModeChanged(contactListAdapter.hasSelectedEntries());
                ContactListAdapter selectionAdapter = contactListFragment.viewAdapter;
                if (selectionAdapter == null) {
                    CommonUtils.throwUninitialized("viewAdapter");
                    throw null;
                }
                if (selectionAdapter.hasSelectedEntries()) {
                    ContactListAdapter entriesAdapter = contactListFragment.viewAdapter;
                    if (entriesAdapter == null) {
                        CommonUtils.throwUninitialized("viewAdapter");
                        throw null;
                    }
                    ArrayList<ChatContactItem> adapterEntries = entriesAdapter.getEntries();
                    // Starts at the end and walks backwards, so the first selected item found is
                    // the last selected one in list order.
                    ListIterator<ChatContactItem> listIterator = adapterEntries.listIterator(adapterEntries.size());
                    // last selected entry in the list
                    ChatContactItem lastSelected = null;
                    while (listIterator.hasPrevious()) {
                        ChatContactItem previous = listIterator.previous();
                        if (previous.selected) {
                            lastSelected = previous;
                            break;
                        }
                    }
                    // If no adapter entry is flagged selected, no scroll is posted.
                    if (lastSelected == null) {
                        return;
                    }
                    ContactList.Entry lastSelectedEntry = lastSelected.contactEntry;
                    ContactListAdapter indexAdapter = contactListFragment.viewAdapter;
                    if (indexAdapter == null) {
                        CommonUtils.throwUninitialized("viewAdapter");
                        throw null;
                    }
                    // The last selected contact is looked up again in the adapter to get its
                    // position for the scroll.
                    int indexOfContact = indexAdapter.indexOfContact(lastSelectedEntry);
                    RefreshListBaseBinding refreshListBaseBinding = contactListFragment.binding;
                    if (refreshListBaseBinding != null) {
                        // View.post queues the scroll on the list view's message queue, so it runs
                        // after this callback has returned and the new entries are in place.
                        refreshListBaseBinding.itemList.post(new ContactListScrollRunnable(indexOfContact, contactListFragment));
                        return;
                    } else {
                        CommonUtils.throwUninitialized("binding");
                        throw null;
                    }
                }
                return;
            }
            case 9: {
                InCallScreenFragment inCallScreenFragment = (InCallScreenFragment) target;
                // The cast value is not read; the icon is recomputed from the fragment's own
                // state.
                AudioPaths audioPaths = (AudioPaths) value;
                InCallScreenFragment.Companion companion = InCallScreenFragment.Companion;
                CommonUtils.checkNotNullParam(inCallScreenFragment, "this$0");
                inCallScreenFragment.updateAudioPathIcon();
                return;
            }
            case 10: {
                MapButtonsFragment mapButtonsFragment = (MapButtonsFragment) target;
                LocationUseCase.Listener.TrackMeButtonStateEnum trackMeButtonStateEnum = (LocationUseCase.Listener.TrackMeButtonStateEnum) value;
                HashMap<MapViewModel.Listener.GeoButtonStateEnum, Drawable> hashMap = MapButtonsFragment.geoButtonDrawables;
                CommonUtils.checkNotNullParam(mapButtonsFragment, "this$0");
                // The enum is checked for null before it is handed to updateTrackMeButton.
                CommonUtils.checkNotNullWithMessage(trackMeButtonStateEnum, "it");
                mapButtonsFragment.updateTrackMeButton(trackMeButtonStateEnum);
                return;
            }
            // Reached for every kind outside 0 to 10, so any such ObserverDispatcher must be given
            // a MapConfigurationFragment target.
            default: {
                MapConfigurationFragment mapConfigurationFragment = (MapConfigurationFragment) target;
                Boolean bool2 = (Boolean) value;
                HashMap<MapView.Mode, Drawable> modeIconsOff = MapConfigurationFragment.modeIconsOff;
                CommonUtils.checkNotNullParam(mapConfigurationFragment, "this$0");
                // The Boolean value is unused. Every change reads the view lifecycle owner.
                mapConfigurationFragment.getViewLifecycleOwner();
                return;
            }
        }
    }
}
