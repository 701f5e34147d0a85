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
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audio3.CallInfo;
import app.callevent.CallMessageEvent;
import app.orientation.ViewController;
import app.state.ChannelEvent;
import app.state.ValueRef;
import app.viewmodel.AudioPaths;
import map.state.ContextsStateEvent;
import v9.i;
import v9.m_2;

/**
 * Observer shared by several fragments; kind selects which fragment handles the change.
 */
public final class FragmentObserver implements Observer {

    public final int kind;
    public final ESChatDaggerFragment fragment;

    public FragmentObserver(ESChatDaggerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object t) {
        // kind must match the concrete type of fragment, or the cast throws ClassCastException.
        // Kinds 0 to 9 are listed, and any other value is treated as TabFragment.
        switch (kind) {
            case 0: {
            AudioPathWidgetFragment fragment = (AudioPathWidgetFragment) this.fragment;
            AudioPaths audioPaths = (AudioPaths) t;
            int NO_FLAGS = AudioPathWidgetFragment.NO_FLAGS;
            AudioPath audioPath;
            // A null value is ignored. ACTIVE mode lists the active paths and AVAILABLE lists the
            // available ones. Any other mode changes nothing.
            if (audioPaths != null) {
                Debugger.v("APWF", app.util.CommonUtils.formatString("audioPath=", audioPaths));
                AudioPathList.Type mode = fragment.mode;
                if (mode == AudioPathList.Type.ACTIVE) {
                    AudioPathListAdapter viewAdapter = fragment.viewAdapter;
                    if (viewAdapter != null) {
                        CopyOnWriteArrayList<AudioPath> activePaths = audioPaths.activePaths;
                        AudioPathListAdapter.Companion companion = AudioPathListAdapter.companion;
                        viewAdapter.setListData(activePaths, false);
                        if (!audioPaths.activePaths.isEmpty()) {
                            audioPath = audioPaths.activePaths.get(0);
                        }
                    } else {
                        // With no adapter set, this branch ends by throwing. Reaching throw null
                        // raises a NullPointerException.
                        app.util.CommonUtils.throwUninitialized("viewAdapter");
                        throw null;
                    }
                } else if (mode == AudioPathList.Type.AVAILABLE) {
                    AudioPathListAdapter viewAdapter = fragment.viewAdapter;
                    if (viewAdapter != null) {
                        CopyOnWriteArrayList<AudioPath> availablePaths = audioPaths.availablePaths;
                        AudioPathListAdapter.Companion companion = AudioPathListAdapter.companion;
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
            ExpandedCallWidgetFragment fragment0 = (ExpandedCallWidgetFragment) this.fragment;
            ChannelEvent event = (ChannelEvent) t;
            int defaultIndex = ExpandedCallWidgetFragment.defaultIndex;
            // The event content is not read; every emission calls E1.
            fragment0.E1();
            return;
            }
            case 2: {
            ActFragment fragment1 = (ActFragment) this.fragment;
            ValueRef activeMode = (ValueRef) t;
            int DEFAULT_INDEX = ActFragment.DEFAULT_INDEX;
            fragment1.bindModeData(activeMode);
            return;
            }
            case 3:
            AddContactToGroupFragment.onAddResult((AddContactToGroupFragment) this.fragment, (AddContactToGroupViewModel.UiEvent) t);
            return;
            case 4: {
            BaseMessageListFragment fragment2 = (BaseMessageListFragment) this.fragment;
            i messagesEvent = (i) t;
            // The event content is not read; every emission re-runs observeMessageReadEvent.
            BaseMessageListFragment.observeMessageReadEvent(fragment2);
            return;
            }
            case 5: {
            ContactListFragment fragment3 = (ContactListFragment) this.fragment;
            Configuration config = (Configuration) t;
            ContactListFragment.Companion companion0 = ContactListFragment.Companion;
            boolean bool;
            // Index 3 of featureKeys sets the header flag. A null configuration or null array
            // gives false.
            if (config != null) {
                boolean[] featureKeys = config.featureKeys;
                bool = featureKeys != null ? featureKeys[3] : false;
            } else {
                bool = false;
            }
            fragment3.getContactListViewModel().headerManager.setFeatureEnabled(bool);
            fragment3.refreshContactList();
            return;
            }
            case 6: {
            CreateGroupFragment fragment4 = (CreateGroupFragment) this.fragment;
            Configuration config0 = (Configuration) t;
            int DEFAULT_VALUE = CreateGroupFragment.DEFAULT_VALUE;
            // A null configuration is ignored and the previous one is kept.
            if (config0 != null) {
                fragment4.configuration = config0;
                fragment4.setByteLengthFilter();
                fragment4.configureSubmitButton();
                // With key 4 off, the dialog is shown only when a context and message exist.
                // Navigating back and onFeatureDisabled run either way. Unlike kind 5, featureKeys
                // is not null-checked here.
                if (!config0.featureKeys[4]) {
                    Configuration cfg = fragment4.configuration;
                    if ((cfg != null) && ((cfg != null) && !cfg.featureKeys[4])) {
                        Context context = fragment4.s1();
                        if ((context) != null) {
                            String msg = context.getString(R.string.feature_unavailable_msg);
                            if ((msg) != null) {
                                DialogFactory factory = fragment4.getDialogFactory();
                                Context ctx = fragment4.s1();
                                String tu = ctx == null ? null : ctx.getString(R.string.feature_unavailable_title);
                                // A missing title falls back to an empty string, so the dialog
                                // still shows with the message.
                                String title = tu != null ? tu : "";
                                DialogFactory.showNoOpDialogWithDefaults(
                                        factory, title, (String) msg, "TAG_CREATE_GROUP_ERROR_FK_DISABLED", null, 8);
                            }
                        }
                    }
                    ViewController viewController = fragment4.getViewController();
                    ViewController.DefaultImpls.navigateBack(viewController, false, 1, null);
                    fragment4.getCreateGroupViewModel().onFeatureDisabled();
                }
            }
            return;
            }
            case 7: {
            InCallScreenFragment fragment5 = (InCallScreenFragment) this.fragment;
            CallInfo swipedCall = (CallInfo) t;
            InCallScreenFragment.Companion companion1 = InCallScreenFragment.Companion;
            // swipedCall is dereferenced directly, so this kind expects a non-null value.
            StringBuilder builder = new StringBuilder()
                    .append("observeSwipedCall current callType=")
                    .append(swipedCall.getCallState())
                    .append(" originator=");
            Participant participant = swipedCall.findSpeakingParticipant();
            builder.append(participant == null ? (Object) null : participant.name);
            builder.append(" participantSize=");
            Participant[] participanst = swipedCall.getParticipants();
            Debugger.s("ICSF", builder.append(participanst == null ? null : Integer.valueOf(participanst.length)).toString());
            fragment5.initCall(swipedCall, null);
            fragment5.getCallDetailViewModel().onSwipedCall(swipedCall);
            // Setting the swiped call as tx requires feature 23 in both the user config and the
            // view model's use case.
            if (fragment5.getCallUserConfig().canUseFeature23()) {
                InCallScreenViewModel viewModel = fragment5.getInCallViewModel();
                if (viewModel.commonUseCase.canUseFeature23()) {
                    Debugger.i("ICVM", " set swiped call as the tx");
                    viewModel.channelListUseCase.setSwipedCall(swipedCall);
                    ESChatChannel channel = viewModel.channelListUseCase.findChannelForCall(swipedCall);
                    // With no matching channel, the swiped call is still recorded but the tx
                    // channel is left as it was.
                    if (channel != null) {
                        viewModel.channelListUseCase.selectTxChannel(channel, ChannelListUseCase.TxSelectionType.USER, "viewing in call screen for this channel");
                    }

                    StringBuilder txBuilder = new StringBuilder(" setActiveSwipedCallAsTx : swiped on call set swipedCall=")
                            .append(swipedCall.getTitle()).append(",tx=");
                    ESChatChannel txChannel = viewModel.channelListUseCase.getTxChannel();
                    Debugger.s("ICVM", txBuilder.append(txChannel != null ? txChannel.getName() : (Object) null).toString());
                }
            }
            return;
            }
            case 8: {
            MapButtonsFragment fragment6 = (MapButtonsFragment) this.fragment;
            MapViewModel.Listener.ShowAllButtonStateEnum showAllState = (MapViewModel.Listener.ShowAllButtonStateEnum) t;
            HashMap<MapViewModel.Listener.GeoButtonStateEnum, Drawable> hashMap = MapButtonsFragment.geoButtonDrawables;
            fragment6.updateShowAllButton(showAllState);
            return;
            }
            case 9: {
            MapContextsFragment fragment7 = (MapContextsFragment) this.fragment;
            MapContextEnum contextEnum = (MapContextEnum) t;
            ContextsStateEvent contextStateEvent = MapContextsFragment.defaultButtonStates;
            fragment7.updateContextButtons(contextEnum);
            return;
            }
            default: {
            TabFragment fragment8 = (TabFragment) this.fragment;
            CallMessageEvent messageEvent = (CallMessageEvent) t;
            TabFragment.Companion companion2 = TabFragment.Companion;
            Participant[] participanst = messageEvent.participants;
            // A null or empty participant list skips the participant compose.
            if (participanst != null && (!(participanst.length == 0))) {
                ViewController manager0 = fragment8.getViewController();
                ViewState.ComposeViewState compose = ViewState.ComposeViewState.INSTANCE;
                manager0.showState(compose, true, fragment8.getComposeViewModel().composeToParticipants(participanst));
            }
            // The group compose runs only if the id resolves in the current group list. Both
            // branches can run for one event, so showState may be called twice.
            if (messageEvent.groupId != null) {
                Object groupEntry = null;
                GroupList groupList = fragment8.getTabViewModel().groupListData.getGroupList();
                if (groupList != null) {
                    groupEntry = groupList.getEntryByGid(messageEvent.groupId);
                }
                if (groupEntry != null) {
                    ViewController manager1 = fragment8.getViewController();
                    ViewState.ComposeViewState composeViewState = ViewState.ComposeViewState.INSTANCE;
                    manager1.showState(composeViewState, true,
                            fragment8.getComposeViewModel().composeToDestination(new m_2<>(MessagingDestination.GROUP_CHANNEL_LIST, groupEntry)));
                }
            }
            return;
            }
        }
    }
}
