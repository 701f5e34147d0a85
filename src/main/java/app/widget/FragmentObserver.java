/*
 * Routes each LiveData emission to the fragment this observer was built for, chosen by the integer
 * kind fixed at construction. Each case casts both the stored fragment and the emitted value to
 * the types it expects. It then hands off to that fragment's own update path: audio path lists,
 * the act mode, add-to-group results, message reads, the contact refresh, group creation settings,
 * the swiped call, the map buttons and the map contexts. Any kind not matched falls to the
 * default, which treats the fragment as the tab screen and opens a compose view for an ad hoc or
 * group message. Nothing is kept between emissions.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.Observer;

import com.milalia.eptt.android.adapter.AudioPathListAdapter;
import com.milalia.eptt.android.di.base.ESChatDaggerFragment;
import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.audiopath.AudioPath;
import com.milalia.eptt.android.domain.audiopath.AudioPathList;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment;
import com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment;
import com.milalia.eptt.android.fragment.ActFragment;
import com.milalia.eptt.android.fragment.AddContactToGroupFragment;
import com.milalia.eptt.android.fragment.BaseMessageListFragment;
import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.CreateGroupFragment;
import com.milalia.eptt.android.fragment.InCallScreenFragment;
import com.milalia.eptt.android.fragment.MapButtonsFragment;
import com.milalia.eptt.android.fragment.MapContextsFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.util.messaging.MessagingDestination;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.android.viewmodel.AddContactToGroupViewModel;
import com.milalia.eptt.android.viewmodel.InCallScreenViewModel;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audio3.CallInfo;
import app.audio3.ServiceBinder;
import com.milalia.eptt.android.ESChatServiceConnection;
import app.callevent.CallMessageEvent;
import app.orientation.ViewController;
import model.ModeData;
import app.viewmodel.AudioPaths;
import map.state.ContextsStateEvent;
import app.messaging.MessageReadEvent;
import com.milalia.eptt.android.util.messaging.ComposeRequest;

/**
 * Observer shared by several fragments; kind selects which fragment handles the change.
 */
public final class FragmentObserver implements Observer {

    /**
     * Kinds 0 to 9 each name one fragment type. Any other value, negative ones included, is
     * handled as the tab fragment.
     */
    public final int kind;
    /**
     * Typed as the common base class; each case casts it down. A kind paired with the wrong
     * fragment throws ClassCastException at that cast.
     */
    public final ESChatDaggerFragment fragment;

    public FragmentObserver(ESChatDaggerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object t) {
        switch (kind) {
            case 0: {
            AudioPathWidgetFragment fragment = (AudioPathWidgetFragment) this.fragment;
            AudioPaths audioPaths = (AudioPaths) t;
            int NO_FLAGS = AudioPathWidgetFragment.NO_FLAGS;
            AudioPath audioPath;
            // A null list emission is ignored without logging.
            if (audioPaths != null) {
                Debugger.v("APWF", app.util.CommonUtils.formatString("audioPath=", audioPaths));
                // ACTIVE shows the active paths and AVAILABLE the available ones; any other mode
                // leaves the adapter unchanged.
                AudioPathList.Type mode = fragment.getMode();
                if (mode == AudioPathList.Type.ACTIVE) {
                    AudioPathListAdapter viewAdapter = fragment.viewAdapter;
                    if (viewAdapter != null) {
                        CopyOnWriteArrayList<AudioPath> activePaths = audioPaths.activePaths;
                        AudioPathListAdapter.Companion companion = AudioPathListAdapter.Companion;
                        viewAdapter.setListData(activePaths, false);
                        if (!audioPaths.activePaths.isEmpty()) {
                            audioPath = audioPaths.activePaths.get(0);
                        }
                    } else {
                        // A null adapter ends the branch with an exception; if the helper returns,
                        // throw null raises a NullPointerException.
                        app.util.CommonUtils.throwUninitialized("viewAdapter");
                        throw null;
                    }
                } else if (mode == AudioPathList.Type.AVAILABLE) {
                    AudioPathListAdapter viewAdapter = fragment.viewAdapter;
                    if (viewAdapter != null) {
                        CopyOnWriteArrayList<AudioPath> availablePaths = audioPaths.availablePaths;
                        AudioPathListAdapter.Companion companion = AudioPathListAdapter.Companion;
                        viewAdapter.setListData(availablePaths, false);
                    } else {
                        app.util.CommonUtils.throwUninitialized("viewAdapter");
                        throw null;
                    }
                }
            }
            return;
            }
            case 1: {
            ExpandedCallWidgetFragment widgetFragment = (ExpandedCallWidgetFragment) this.fragment;
            int defaultIndex = ExpandedCallWidgetFragment.defaultIndex;
            // The event content is not read; every emission asks for the view's lifecycle owner.
            widgetFragment.getViewLifecycleOwner();
            return;
            }
            case 2: {
            ActFragment actFragment = (ActFragment) this.fragment;
            // The emitted mode is passed on unchecked, so a null value reaches bindModeData as
            // null.
            ModeData activeMode = (ModeData) t;
            int DEFAULT_INDEX = ActFragment.DEFAULT_INDEX;
            actFragment.bindModeData(activeMode);
            return;
            }
            case 3:
            ((AddContactToGroupFragment) this.fragment).onAddResult((AddContactToGroupViewModel.UiEvent) t);
            return;
            case 4: {
            BaseMessageListFragment messageListFragment = (BaseMessageListFragment) this.fragment;
            MessageReadEvent messagesEvent = (MessageReadEvent) t;
            // The emitted event is not read; the fragment's own static handler decides what to do.
            BaseMessageListFragment.observeMessageReadEvent(messageListFragment);
            return;
            }
            case 5: {
            ContactListFragment contactListFragment = (ContactListFragment) this.fragment;
            Configuration config = (Configuration) t;
            ContactListFragment.Companion companion0 = ContactListFragment.Companion;
            // Index 3 of featureKeys (list-manager contacts) is read from the view model's
            // configuration when the list is queried; here the list is refreshed.
            contactListFragment.getContactListViewModel().refreshContacts();
            return;
            }
            case 6: {
            CreateGroupFragment createGroupFragment = (CreateGroupFragment) this.fragment;
            Configuration newConfig = (Configuration) t;
            int DEFAULT_VALUE = CreateGroupFragment.DEFAULT_VALUE;
            // A null configuration is ignored completely. Otherwise it is stored on the fragment
            // before the input filter and submit button are updated.
            if (newConfig != null) {
                createGroupFragment.configuration = newConfig;
                createGroupFragment.setByteLengthFilter();
                createGroupFragment.configureSubmitButton();
                // With FK_ALLOW_LM_GROUPS off, the dialog is shown only when a context and message exist.
                // Navigating back and onFeatureDisabled run either way. Unlike kind 5, featureKeys
                // is not null-checked here.
                if (!newConfig.featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS]) {
                    Configuration cfg = createGroupFragment.configuration;
                    // cfg is the object just stored, so this repeats the outer feature check on
                    // the same configuration.
                    if ((cfg != null) && ((cfg != null) && !cfg.featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS])) {
                        Context context = createGroupFragment.getContext();
                        if ((context) != null) {
                            String msg = context.getString(R.string.feature_unavailable_msg);
                            if ((msg) != null) {
                                DialogFactory factory = createGroupFragment.getDialogFactory();
                                Context ctx = createGroupFragment.getContext();
                                String tu = ctx == null ? null : ctx.getString(R.string.feature_unavailable_title);
                                // Without a context the title falls back to an empty string,
                                // though the message itself already needs a context.
                                String title = tu != null ? tu : "";
                                // The dialog is tagged TAG_CREATE_GROUP_ERROR_FK_DISABLED and
                                // offers only the cancel label.
                                factory.showNoOpDialog(title, msg, "TAG_CREATE_GROUP_ERROR_FK_DISABLED", context.getString(R.string.cancel));
                            }
                        }
                    }
                    ViewController viewController = createGroupFragment.getOrientationManager();
                    // Runs after the dialog request, so the group creation screen is left whether
                    // or not a dialog appeared.
                    ViewController.ViewControllerDefaultImpls.popFragmentDefault(viewController, false, 1, null);
                }
            }
            return;
            }
            case 7: {
            InCallScreenFragment inCallScreenFragment = (InCallScreenFragment) this.fragment;
            // The call is used without a null check; a null emission throws when its state is read
            // for the log.
            CallInfo swipedCall = (CallInfo) t;
            InCallScreenFragment.Companion companion1 = InCallScreenFragment.Companion;
            StringBuilder builder = new StringBuilder()
                    .append("observeSwipedCall current callType=")
                    .append(swipedCall.getCallState())
                    .append(" originator=");
            Participant participant = swipedCall.findSpeakingParticipant();
            // A missing speaker or participant array is logged as null instead of failing.
            builder.append(participant == null ? (Object) null : participant.name);
            builder.append(" participantSize=");
            Participant[] participanst = swipedCall.getParticipants();
            Debugger.s("ICSF", builder.append(participanst == null ? null : Integer.valueOf(participanst.length)).toString());
            // The screen is set up for the call before the view model takes it as current.
            inCallScreenFragment.initCall(swipedCall, null);
            // The view model takes the call as its current one; with FK_SHOW_CHANNELS it also records it
            // as the swiped call and selects the call's channel, if any, for tx.
            inCallScreenFragment.getCallDetailViewModel().setActiveInCallScreenCall(swipedCall);
            return;
            }
            case 8: {
            MapButtonsFragment mapButtonsFragment = (MapButtonsFragment) this.fragment;
            MapViewModel.Listener.ShowAllButtonStateEnum showAllState = (MapViewModel.Listener.ShowAllButtonStateEnum) t;
            HashMap<MapViewModel.Listener.GeoButtonStateEnum, Drawable> hashMap = MapButtonsFragment.geoButtonDrawables;
            // The new state goes straight to the fragment; the static drawable map is not used
            // here.
            mapButtonsFragment.updateShowAllButton(showAllState);
            return;
            }
            case 9: {
            MapContextsFragment mapContextsFragment = (MapContextsFragment) this.fragment;
            MapContextEnum contextEnum = (MapContextEnum) t;
            ContextsStateEvent contextStateEvent = MapContextsFragment.defaultButtonStates;
            // The emitted context is forwarded unchanged; the default button state is only read,
            // not applied.
            mapContextsFragment.updateContextButtons(contextEnum);
            return;
            }
            default: {
            TabFragment tabFragment = (TabFragment) this.fragment;
            CallMessageEvent messageEvent = (CallMessageEvent) t;
            TabFragment.Companion companion2 = TabFragment.Companion;
            Participant[] participanst = messageEvent.participants;
            // A null or empty participant array opens no ad hoc compose view.
            if (participanst != null && (!(participanst.length == 0))) {
                ViewController manager0 = tabFragment.getOrientationManager();
                ViewState.ComposeViewState compose = ViewState.ComposeViewState.INSTANCE;
                // The message view model builds the ad hoc call state from the participants, and
                // the orientation manager then shows the compose view with it.
                manager0.showState(compose, true, tabFragment.getMessageViewModel().setAdhocCall(participanst));
            }
            // Independent of the participant check, so an event with both participants and a group
            // id asks for the compose view twice.
            if (messageEvent.groupId != null) {
                GroupList.Entry groupEntry = null;
                // The current group list is the bound service's.
                ServiceBinder binder = ESChatServiceConnection.bound ? ESChatServiceConnection.coreManager : null;
                // Without a bound service or core manager there is no group list, and the group
                // message is skipped.
                GroupList groupList = binder != null && binder.service.coreManager != null ? binder.service.coreManager.groups : null;
                if (groupList != null) {
                    groupEntry = groupList.getEntryByGid(messageEvent.groupId);
                }
                // An id not found in the list gives no entry, so no compose view opens.
                if (groupEntry != null) {
                    ViewController manager1 = tabFragment.getOrientationManager();
                    ViewState.ComposeViewState composeViewState = ViewState.ComposeViewState.INSTANCE;
                    // The found entry is wrapped with the group channel list destination as the
                    // compose target.
                    manager1.showState(composeViewState, true,
                            tabFragment.getMessageViewModel().setGroupMessaging(new ComposeRequest<>(MessagingDestination.GROUP_CHANNEL_LIST, groupEntry)));
                }
            }
            return;
            }
        }
    }
}
