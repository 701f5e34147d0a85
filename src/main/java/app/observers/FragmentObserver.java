/*
 * Applies each observed emission to one fragment, with kind choosing both the fragment's concrete
 * type and the emitted value's type. Playback bursts, Dpad contacts and messages are reconciled
 * with their RecyclerView adapters in the same order each time: a DiffUtil result is computed
 * against the adapter's old data, that data is replaced, then the result is dispatched. Other
 * kinds toggle buttons, icons, menus, focus or navigation from a state value. The fragment is
 * fixed at construction, so one instance serves one fragment and one kind. Kinds 0 to 12 have
 * cases, and any other value takes the image-loading default.
 */
package app.observers;

import kotlin.collections.CollectionsKt;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;

import app.binding.ContextsMenuBaseBinding;

import app.audio3.CallInfo;

import app.callevent.ChatContactItem;
import app.callevent.InCallScreenState;
import app.contacts.MessageListAdapter;
import app.contacts.PlaybackAdapter;
import app.diff.ContactDiffCallback;
import app.diff.MessageDiffCallback;
import app.diff.MixedDiffCallback;
import app.image.ImageLoader;
import app.incall.InCallUiState;
import app.kotlin.UnitObject;
import app.layout.AppUtils;
import app.util.CommonUtils;
import app.viewmodel.AudioPaths;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.milalia.eptt.android.di.base.BasePlayBackFragment;
import com.milalia.eptt.android.di.base.BaseRecentListFragment;
import com.milalia.eptt.android.dpad.contacts.DpadContactFragment;
import com.milalia.eptt.android.dpad.contacts.DpadContactListAdapter;
import com.milalia.eptt.android.dpad.incallscreen.DpadInCallScreenFragment;
import com.milalia.eptt.android.fragment.ActFragment;
import com.milalia.eptt.android.fragment.BaseInCallScreenFragment;
import com.milalia.eptt.android.fragment.BaseMessageListFragment;
import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.InCallScreenFragment;
import com.milalia.eptt.android.fragment.MapButtonsFragment;
import com.milalia.eptt.android.fragment.MapConfigurationFragment;
import com.milalia.eptt.android.fragment.MapContextsFragment;
import com.milalia.eptt.android.fragment.PlayBackFragment;
import com.milalia.eptt.android.fragment.ViewImageFragment;
import com.milalia.eptt.android.googlemap.domain.MapView;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.model.UiCallState;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.navigation.ESChatScreen;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.android.viewmodel.ContactListViewModel;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import map.state.ContextsStateEvent;
import map.state.MapConfigStateEvent;

/**
 * Observer shared by several fragments; {@code kind} selects which fragment's handling runs.
 */
public final class FragmentObserver implements Observer {
    /**
     * Chooses the case in onChanged and the casts it makes on fragment and value.
     */
    public final int kind;
    public final Fragment fragment;

    public FragmentObserver(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Several cases reuse this as scratch, each with its own meaning. Being local, it never
        // carries over between emissions.
        boolean changed;
        switch (kind) {
        case 0:
            BasePlayBackFragment baseReference1 = (BasePlayBackFragment) fragment;
            List bursts = (List) value;
            CommonUtils.checkNotNullParam(baseReference1, "this$0");

            PlaybackAdapter adapter = baseReference1.viewAdapter;
            if (adapter == null) {
                CommonUtils.throwUninitialized("viewAdapter");
                throw null;
            }

            CommonUtils.checkNotNullWithMessage(bursts, "it");
            // The diff is taken from the adapter's current bursts before the assignment below.
            // Computing it afterwards would compare the new list with itself and dispatch no
            // changes.
            DiffUtil.DiffResult burstDiff = DiffUtil.calculateDiff(new MixedDiffCallback(adapter.bursts, bursts, adapter.commonUseCase, 1));
            adapter.bursts = bursts;
            burstDiff.dispatchUpdatesTo(adapter);
            // Progress UI is refreshed only after the adapter holds the new bursts.
            baseReference1.updateProgressUi();
            break;
        case 1:
            BaseRecentListFragment baseReference2 = (BaseRecentListFragment) fragment;
            List recentList = (List) value;
            CommonUtils.checkNotNullParam(baseReference2, "this$0");

            // A null list changes neither the adapter nor the options menu.
            if (recentList != null) {
                baseReference2.getViewAdapter().updateEntries(recentList, baseReference2.getCuc());

                // The options menu is rebuilt after the update. The activity is null when the
                // fragment is detached, and then this step is skipped.
                Debugger.i("BaseRListFrag", "observeRecentList set options menu");
                Activity activity = baseReference2.getActivity();

                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
            break;
        case 2:
            DpadContactFragment baseReference3 = (DpadContactFragment) fragment;
            ArrayList<ChatContactItem> contactItems = (ArrayList<ChatContactItem>) value;
            CommonUtils.checkNotNullParam(baseReference3, "this$0");

            // Here changed means the list is null or empty. In that case the adapter keeps its
            // previous entries untouched.
            changed = contactItems != null && !contactItems.isEmpty() ? false : true;

            if (!changed) {
                DpadContactListAdapter adapter2 = baseReference3.viewAdapter;
                if (adapter2 == null) {
                    CommonUtils.throwUninitialized("viewAdapter");
                    throw null;
                }

                CommonUtils.checkNotNullWithMessage(contactItems, "contactList");
                List<ChatContactItem> filtered = new ArrayList<>();
                for (ChatContactItem element : contactItems) {
                    // Items with filteredOut set are dropped, e.g. five items with two filtered
                    // out give three rows.
                    if (!element.filteredOut) filtered.add(element);
                }
                /* update selected contacts/list */
                ContactList.Entry[] contacts = baseReference3.getOriginateCallContacts().getSelectedEntries().toArray(new ContactList.Entry[0]);
                List<ChatContactItem> flaggedItems = new ArrayList<>();
                flaggedItems.addAll(filtered);
                // flaggedItems holds the same item objects as filtered. Any flag changes made on
                // those items are therefore visible when the copies below are taken.
                AppUtils.updateSelectedFlags(flaggedItems, contacts);
                ArrayList<ChatContactItem> itemCopies = new ArrayList<>();
                Iterator<ChatContactItem> filteredIterator = filtered.iterator();
                while (filteredIterator.hasNext()) {
                    // The adapter receives copy() results, not the emitted item objects.
                    itemCopies.add(filteredIterator.next().copy());
                }
                // The diff uses the adapter's entries before they are cleared. getEntries returns
                // the list the adapter uses, which is then refilled in place.
                DiffUtil.DiffResult contactDiff = DiffUtil.calculateDiff(new ContactDiffCallback(adapter2.getEntries(), itemCopies, adapter2.getCommonUseCase()));

                ArrayList<ChatContactItem> entries = adapter2.getEntries();
                entries.clear();
                entries.addAll(itemCopies);
                contactDiff.dispatchUpdatesTo(adapter2);
            }
            Object obj = null;

            // The focus check runs on every emission. A focused item is kept when any emitted
            // item, including filtered-out ones, has the same contactEntry.id. A null or empty
            // list keeps the focus as it is.
            ChatContactItem focusedItem = baseReference3.getOriginateCallContacts().getFocusedEntry();
            if (focusedItem != null) {
                if (contactItems != null && !contactItems.isEmpty()) {
                    changed = true;
                } else changed = false;

                if (changed) {
                    boolean exists2 = false;
                    Iterator itemIterator = contactItems.iterator();
                    while (true) {
                        if (itemIterator.hasNext()) {
                            if (((ChatContactItem) itemIterator.next()).contactEntry.id == focusedItem.contactEntry.id) {
                                exists2 = true;
                                break;
                            }
                        } else break;
                    }

                    // Clearing the focus touches four places, and a change to one may need the
                    // others: fragment focus, the view model's pending contact, the adapter's
                    // focused id set to -1, and the pending flag set to true.
                    if (!exists2) {
                        Debugger.s("DCOF", "checkFocusedItemExists remove " + focusedItem + " name=" + focusedItem.contactEntry.username + " contacts.size=" + contactItems.size());
                        baseReference3.setContactFocus(null);
                        baseReference3.getContactListViewModel().setPendingContact(null);

                        DpadContactListAdapter adapter3 = baseReference3.viewAdapter;
                        if (adapter3 == null) {
                            CommonUtils.throwUninitialized("viewAdapter");
                            throw null;
                        }
                        adapter3.setFocusedItemId(-1L);
                        baseReference3.getContactListViewModel().setPendingFlag(true);
                    }
                }
                // obj records that a focused item existed. The fallback below is then skipped,
                // even if the focus was just cleared.
                obj = UnitObject.INSTANCE;
            }

            // With no focused item, focus moves to the adapter's first entry. After an empty
            // emission the adapter still holds its old entries, so that first entry comes from the
            // previous list.
            if (obj == null) {
                DpadContactListAdapter adapter5 = baseReference3.viewAdapter;
                if (adapter5 == null) {
                    CommonUtils.throwUninitialized("viewAdapter");
                    throw null;
                }

                ChatContactItem firstItem = adapter5.getEntries().size() > 0 ? adapter5.getEntries().get(0) : null;
                if (firstItem != null) {
                    Debugger.s("DCOF", CommonUtils.formatString("checkFocusedItemExists focus on top name=", firstItem.contactEntry.username));
                    // The item is stored before restoreFocusedItem is called.
                    baseReference3.storeFocusedItem(firstItem);
                    baseReference3.restoreFocusedItem();
                    obj = UnitObject.INSTANCE;
                }

                if (obj == null) {
                    Debugger.w("DCOF", "checkFocusedItemExists no contacts");
                }
            }
            break;
        case 3:
            DpadInCallScreenFragment baseReference4 = (DpadInCallScreenFragment) fragment;
            InCallScreenState dpadCallState = (InCallScreenState) value;
            int initialValue4 = DpadInCallScreenFragment.INITIAL_VALUE;
            CommonUtils.checkNotNullParam(baseReference4, "this$0");

            Debugger.i("DpadInCallSrn", "observeDpadInCallState callState=" + dpadCallState.uiCallState.name() + " inCall=" + (baseReference4.getInCallViewModel().getCall() != null));
            UiCallState callState4 = dpadCallState.uiCallState;

            // Only InCall and CallEnded act. Every other state only logs.
            if (callState4 == UiCallState.InCall) {
                baseReference4.processCallEvent(dpadCallState);
            } else if (callState4 == UiCallState.CallEnded) {
                CallInfo callInfo4 = baseReference4.getCallState();

                if (callInfo4 != null) {
                    // The end is handled only when it matches the call this screen tracks. With no
                    // tracked call, or another call, nothing happens.
                    if (CommonUtils.equalsNullable(dpadCallState.call, callInfo4)) {
                        ESChatNavigation navigation4 = baseReference4.chatNavigation;
                        if (navigation4 == null) {
                            CommonUtils.throwUninitialized("navigation");
                            throw null;
                        }
                        navigation4.navigateTo(ESChatScreen.ChannelList);
                        baseReference4.resetCallState();
                    }
                }
            }
            break;
        case 4:
            ActFragment baseReference5 = (ActFragment) fragment;
            AutoCallState autoCallState4 = (AutoCallState) value;
            CommonUtils.checkNotNullParam(baseReference5, "this$0");

            // Any state other than DISABLED counts as running, which selects the button and shows
            // the stop text.
            changed = autoCallState4 != AutoCallState.DISABLED;
            AppCompatButton startStopButton = baseReference5.getBinding().startStopButton;
            CommonUtils.checkNotNullWithMessage(startStopButton, "binding.startStopButton");
            if (changed) {
                // The button changes only when its selection disagrees with the state, so repeated
                // equal states leave its text alone.
                if (!startStopButton.isSelected()) {
                    startStopButton.setSelected(true);
                    startStopButton.setText(baseReference5.getString(R.string.act_stop));
                }
            } else if (startStopButton.isSelected()) {
                startStopButton.setSelected(false);
                startStopButton.setText(baseReference5.getString(R.string.act_start));
            }
            break;
        case 5:
            BaseInCallScreenFragment baseReference6 = (BaseInCallScreenFragment) fragment;
            InCallUiState inCallUiState5 = (InCallUiState) value;
            CommonUtils.checkNotNullParam(baseReference6, "this$0");

            Debugger.i("BICSF", "observeInCallMessageStatus  newMess = " + inCallUiState5.newMessage + " messageRead = " + inCallUiState5.messageRead);
            // The icon shows as enabled for an unread new message, or when forceMailIcon is set.
            // For example, newMessage and messageRead both true, with no force, gives the disabled
            // icon.
            changed = inCallUiState5.newMessage && !inCallUiState5.messageRead;
            if (changed || inCallUiState5.forceMailIcon) {
                baseReference6.getCallViewBinding().imvInClassicCallMess.setImageResource(R.drawable.ic_groupitem_mailenabled_ics);
            } else {
                baseReference6.getCallViewBinding().imvInClassicCallMess.setImageResource(R.drawable.ic_groupitem_maildisabled_ics);
            }
            break;
        case 6:
            BaseMessageListFragment baseReference7 = (BaseMessageListFragment) fragment;
            List messages = (List) value;
            int zero7 = BaseMessageListFragment.ZERO;
            CommonUtils.checkNotNullParam(baseReference7, "this$0");

            if (messages != null) {
                TextView emptyThreadText = baseReference7.getMessageBinding().txtEmptyMessageThread;
                CommonUtils.checkNotNullWithMessage(emptyThreadText, "messageBinding.txtEmptyMessageThread");
                // The empty-thread text is hidden for every non-null list, including an empty one.
                CommonUtils.setVisibleOrGone(emptyThreadText, false);

                MessageListAdapter adapter7 = baseReference7.getMessageListAdapter();
                // Snapshot, diff, replace and dispatch all run under the adapter's monitor. toList
                // takes the snapshot because items is cleared in place below.
                synchronized (adapter7) {
                    List oldList = CollectionsKt.toList(adapter7.items);
                    DiffUtil.DiffResult newResult = DiffUtil.calculateDiff(new MessageDiffCallback(oldList, messages));

                    ArrayList newList = adapter7.items;
                    newList.clear();
                    newList.addAll(messages);
                    newResult.dispatchUpdatesTo(adapter7);
                }

                Activity messageActivity = baseReference7.getActivity();
                if (messageActivity != null) {
                    messageActivity.invalidateOptionsMenu();
                }
            }
            break;
        case 7:
            ContactListFragment baseReference8 = (ContactListFragment) fragment;
            ListManagementResponse.LmEntry[] response = (ListManagementResponse.LmEntry[]) value;
            ContactListFragment.Companion companion8 = ContactListFragment.Companion;
            CommonUtils.checkNotNullParam(baseReference8, "this$0");

            if (response != null) {
                // changed and changed2 hold the same value; changed is only logged.
                changed = response.length == 0;
                Debugger.i("COLF", "observeSearchResultsInternal isSearchResultsNullOrEmpty=" + changed);
                boolean changed2 = response.length == 0;

                // Results reach the use case only when the response is non-empty and a call is in
                // progress. An empty response shows the no-results message only during a call. A
                // non-empty response with no call in progress does nothing.
                if (changed2 || !baseReference8.isCallInProgress()) {
                    if (baseReference8.isCallInProgress()) {
                        String noResultsText = baseReference8.getString(R.string.no_search_results);
                        CommonUtils.checkNotNullWithMessage(noResultsText, "getString(R.string.no_search_results)");
                        baseReference8.showMessage(noResultsText, 0);
                    }
                } else {
                    ArrayList<ListManagementResponse.LmEntry> searchResults = new ArrayList<>();
                    // The array is copied into a mutable list before it is passed on.
                    java.util.Collections.addAll(searchResults, response);
                    ContactListViewModel vm2 = baseReference8.getContactListViewModel();
                    vm2.getContactListUseCase().onContactSearchResults(searchResults);
                    vm2.refreshContacts();
                }
            }
            break;
        case 8:
            InCallScreenFragment baseReference9 = (InCallScreenFragment) fragment;
            InCallScreenState inCallScreenState3 = (InCallScreenState) value;
            InCallScreenFragment.Companion companion9 = InCallScreenFragment.Companion;
            CommonUtils.checkNotNullParam(baseReference9, "this$0");

            Debugger.i("ICSF", "observeInCallScreenState callState=" + inCallScreenState3.uiCallState.name() + " inCall=" + (baseReference9.getInCallViewModel().getCall() != null));
            UiCallState callState9 = inCallScreenState3.uiCallState;
            if (callState9 == UiCallState.InCall) {
                baseReference9.processCallEvent(inCallScreenState3);
                // On every InCall emission, the option menu is rebuilt from the emitted call and
                // the current emergency-unacked value.
                baseReference9.setUpCallOptionMenu(inCallScreenState3.call, baseReference9.getEmergencyUnacked());
            } else if (callState9 == UiCallState.CallEnded) {
                CallInfo callInfo = baseReference9.getCallState();
                if (callInfo != null) {
                    if (CommonUtils.equalsNullable(inCallScreenState3.call, callInfo)) {
                        // The end reason is processed before the call state is reset and the
                        // screen is marked as left.
                        baseReference9.getInCallScreenNav().processEndCallReason(inCallScreenState3.reason, ViewState.CallDetailViewState.INSTANCE);
                        baseReference9.resetCallState();
                        baseReference9.setUserAtInCallScreen(false);
                        Menu menu = baseReference9.menu;
                        // A menu exists only after it has been created. When present, it is
                        // cleared and closed.
                        if (menu != null) {
                            baseReference9.getOptionsMenu();
                            menu.clear();
                            menu.close();
                        }
                    }
                }
            }
            break;
        case 9:
            Fragment parentFragment = fragment;
            MapViewModel.Listener.ShowAllButtonStateEnum showAllState = (MapViewModel.Listener.ShowAllButtonStateEnum) value;
            HashMap<MapViewModel.Listener.GeoButtonStateEnum, Drawable> geoButtonDrawables = MapButtonsFragment.geoButtonDrawables;
            // The emitted state is not read; every emission only reads the fragment's view lifecycle owner.
            CommonUtils.checkNotNullParam(parentFragment, "$parentFragment");

            parentFragment.getViewLifecycleOwner();
            break;
        case 10:
            MapConfigurationFragment baseReference11 = (MapConfigurationFragment) fragment;
            MapConfigStateEvent mapConfigStateEvent11 = (MapConfigStateEvent) value;
            HashMap<MapView.Mode, Drawable> modeIconsOff = MapConfigurationFragment.modeIconsOff;
            CommonUtils.checkNotNullParam(baseReference11, "this$0");

            // The event's contents are not read; every emission triggers updateButtons.
            baseReference11.updateButtons();
            break;
        case 11:
            MapContextsFragment baseReference12 = (MapContextsFragment) fragment;
            ContextsStateEvent contextsStateEvent12 = (ContextsStateEvent) value;
            ContextsStateEvent defaultButtonStates12 = MapContextsFragment.defaultButtonStates;
            CommonUtils.checkNotNullParam(baseReference12, "this$0");

            // A null event falls back to defaultButtonStates, so all four buttons always receive a
            // state.
            if (contextsStateEvent12 == null) {
                contextsStateEvent12 = MapContextsFragment.defaultButtonStates;
            }
            ContextsMenuBaseBinding baseBinding12 = baseReference12.binding;
            if (baseBinding12 == null) {
                CommonUtils.throwUninitialized("binding");
                throw null;
            }

            Button allContactsButton = baseBinding12.allContactsButton;
            CommonUtils.checkNotNullWithMessage(allContactsButton, "mapsContextBtnMenuAllContacts");
            // Each button takes one field of the event: all contacts, the selected transmitting
            // call, the selected contacts and the group.
            baseReference12.setButtonState(allContactsButton, contextsStateEvent12.allContacts);

            Button inCallButton = baseBinding12.inCallButton;
            CommonUtils.checkNotNullWithMessage(inCallButton, "mapsContextBtnMenuInCall");
            baseReference12.setButtonState(inCallButton, contextsStateEvent12.currentSelectedTxCall);

            Button allSelectedContactsButton = baseBinding12.allSelectedContactsButton;
            CommonUtils.checkNotNullWithMessage(allSelectedContactsButton, "mapsContextBtnMenuAllSelectedContacts");
            baseReference12.setButtonState(allSelectedContactsButton, contextsStateEvent12.contacts);

            Button selectedGroupButton = baseBinding12.selectedGroupButton;
            CommonUtils.checkNotNullWithMessage(selectedGroupButton, "mapsContextBtnMenuSelectedGroup");
            baseReference12.setButtonState(selectedGroupButton, contextsStateEvent12.group);
            break;
        case 12:
            PlayBackFragment baseReference13 = (PlayBackFragment) fragment;
            AudioPaths audioPaths13 = (AudioPaths) value;
            CommonUtils.checkNotNullParam(baseReference13, "this$0");

            // The emitted paths are not passed on; every emission only reads the view lifecycle owner.
            baseReference13.getViewLifecycleOwner();
            break;
        default:
            ViewImageFragment baseReference14 = (ViewImageFragment) fragment;
            String str = (String) value;
            CommonUtils.checkNotNullParam(baseReference14, "this$0");

                // The image string must be non-null. The view is cleared, then the image is loaded
                // from the string, and the string is stored with setImageData afterwards.
                CommonUtils.checkNotNullWithMessage(str, "it");
                Debugger.i("VIMF", " decoding the image and displaying to user");
                ImageView imageView = baseReference14.imageView;
                if (imageView == null) {
                    CommonUtils.throwUninitialized("imageView");
                    throw null;
                }
                imageView.setImageBitmap(null);
                ImageLoader iLoader = ImageLoader.INSTANCE;
                // The image view field is read and checked again before loading.
                GestureImageView view = baseReference14.imageView;
                if (view == null) {
                    CommonUtils.throwUninitialized("imageView");
                    throw null;
                }

                ImageLoader.loadImageDefault(view, str, baseReference14.requireContext());
                baseReference14.setImageData(str);
                break;
        }
    }
}
