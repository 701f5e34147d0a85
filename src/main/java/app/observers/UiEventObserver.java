/*
 * Dispatches LiveData emissions to one of thirteen handlers, picked by the integer kind given at
 * construction, and acts on the untyped target screen. Each case casts the target and the emitted
 * value to the types it expects, so the kind must be paired with the matching screen. The handlers
 * show alert-call dialogs, push channel maps and channel updates to adapters, track activation and
 * group selection, record emergency acknowledgement and call origin, and turn message-list and
 * splash start-up states into view changes. The only state local to a call is unitObject, which
 * the call-origin case uses to tell whether a preference was written.
 */
package app.observers;

import android.content.Context;
import android.view.MenuItem;
import android.widget.TextView;

import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.binding.AbstractSplashBinding;
import app.binding.PlaybackListBinding;
import app.dynamite.ContactNameFormatter;
import app.kotlin.UnitObject;
import app.layout.AppUtils;
import app.ui2.AlertCallDialogEvent;
import app.util.CommonUtils;
import viewstate.priority.ViewStatePriorities;

import com.milalia.eptt.android.adapter.ChannelListAdapter;
import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.dpad.channels.DpadChannelsFragment;
import com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment;
import com.milalia.eptt.android.fragment.ActFragment;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.AddContactToGroupFragment;
import com.milalia.eptt.android.fragment.BaseInCallScreenFragment;
import com.milalia.eptt.android.fragment.ContactListFragment;
import com.milalia.eptt.android.fragment.GroupListFragment;
import com.milalia.eptt.android.fragment.InCallScreenFragment;
import com.milalia.eptt.android.fragment.MapButtonsFragment;
import com.milalia.eptt.android.fragment.MessagesListFragment;
import com.milalia.eptt.android.fragment.SplashFragment;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.managers.ViewPagerManager;
import com.milalia.eptt.android.messaging.MessageListState;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.android.viewmodel.ActivationViewModel;
import com.milalia.eptt.android.viewmodel.AddContactToGroupViewModel;
import com.milalia.eptt.android.viewmodel.InitViewModel;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.Map;
import java.util.Objects;

/**
 * Observer shared by several screens: {@code kind} selects the handler and {@code target} is the screen it acts on.
 */
public final class UiEventObserver implements Observer {
    /**
     * Values 0 to 11 pick a named handler. Any other value falls to the splash-progress default,
     * which casts the target to SplashFragment.
     */
    public final int kind;
    /**
     * The screen the selected case acts on. It is cast without a type check, so its type must
     * match the kind.
     */
    public final Object target;

    /**
     * Both fields are fixed here, so each instance always runs one handler against one screen.
     */
    public UiEventObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        // Stays null unless the call-origin case writes its preference. The other cases never read
        // it.
        UnitObject unitObject = null;
        switch (this.kind) {
            case 0:
                BaseActivity baseActivity = (BaseActivity) this.target;
                AlertCallDialogEvent alertCallDialogEvent = (AlertCallDialogEvent) obj;
                CommonUtils.checkNotNullParam(baseActivity, "this$0");
                Debugger.i("BA", CommonUtils.formatString("show dialog event event=", alertCallDialogEvent.eventName));
                // A terminating dialog also takes the activity's alert-call ring time, and an
                // originating dialog takes only the alert call. Any other event is logged and
                // ignored.
                if (alertCallDialogEvent instanceof AlertCallDialogEvent.TerminatingAlertCallDialog) {
                    baseActivity.getDialogUseCase().showTerminatingAlertDialog(((AlertCallDialogEvent.TerminatingAlertCallDialog) alertCallDialogEvent).alertCall, baseActivity.getAlertCallRingTime());
                    return;
                }
                if (alertCallDialogEvent instanceof AlertCallDialogEvent.OriginatingAlertCallDialog) {
                    baseActivity.getDialogUseCase().showOriginatingAlertDialog(((AlertCallDialogEvent.OriginatingAlertCallDialog) alertCallDialogEvent).alertCall);
                    return;
                }
                return;
            case 1:
                DpadChannelsFragment dpadChannelsFragment = (DpadChannelsFragment) this.target;
                Map map = (Map) obj;
                CommonUtils.checkNotNullParam(dpadChannelsFragment, "this$0");
                ChannelListAdapter channelListAdapter = dpadChannelsFragment.viewAdapter;
                // viewAdapter must exist before the first emission. A null map then fails its own
                // check before setChannels is called.
                if (channelListAdapter == null) {
                    CommonUtils.throwUninitialized("viewAdapter");
                    throw null;
                }
                CommonUtils.checkNotNullWithMessage(map, "map");
                channelListAdapter.setChannels(map);
                return;
            case 2:
                ExpandedCallWidgetFragment expandedCallWidgetFragment = (ExpandedCallWidgetFragment) this.target;
                ChannelListUseCase.ChannelUpdated channelUpdated = (ChannelListUseCase.ChannelUpdated) obj;
                CommonUtils.checkNotNullParam(expandedCallWidgetFragment, "this$0");
                // Only the channel id from the update event is passed to the widget adapter.
                expandedCallWidgetFragment.getViewAdapter().updateChannel(channelUpdated.getId());
                return;
            case 3:
                ActFragment actFragment = (ActFragment) this.target;
                GroupList groupList = (GroupList) obj;
                CommonUtils.checkNotNullParam(actFragment, "this$0");
                // The group list is handed on unchecked, so a null value goes straight to
                // updateGroupList.
                actFragment.updateGroupList(groupList);
                return;
            case 4:
                ActivationFragment activationFragment = (ActivationFragment) this.target;
                ActivationViewModel.EnableState enableState = (ActivationViewModel.EnableState) obj;
                CommonUtils.checkNotNullParam(activationFragment, "this$0");
                Debugger.i("ACF", "activateButtonEnabled enabled=" + enableState.getEnable() + " initState=" + enableState.getInitState());
                // A true enable flag allows activation. A false flag leaves the current setting as
                // it is rather than disabling activation.
                if (enableState.getEnable()) {
                    activationFragment.setAllowActivation(true);
                    return;
                }
                return;
            case 5:
                AddContactToGroupFragment addContactToGroupFragment = (AddContactToGroupFragment) this.target;
                GroupList.Entry entry = (GroupList.Entry) obj;
                CommonUtils.checkNotNullParam(addContactToGroupFragment, "this$0");
                Debugger.s("ACTGF", CommonUtils.formatString(" current passed group is ", entry.name));
                // The view model's selected group is set before refreshGroupMembers(), so the
                // refresh runs with the new group selected. The fragment then stores its own copy,
                // and the title shows the group's display name through the add_contacts_to_group
                // string.
                AddContactToGroupViewModel viewModel = addContactToGroupFragment.getViewModel();
                Objects.requireNonNull(viewModel);
                viewModel.selectedGroup = entry;
                viewModel.refreshGroupMembers();
                addContactToGroupFragment.selectedGroup = entry;
                PlaybackListBinding playbackListBinding = addContactToGroupFragment.binding;
                // The binding must be inflated before the title is set. Otherwise
                // throwUninitialized reports it, after the selection and refresh have already
                // happened.
                if (playbackListBinding != null) {
                    playbackListBinding.titleText.setText(addContactToGroupFragment.getString(R.string.add_contacts_to_group, ContactNameFormatter.getDisplayName(entry)));
                    return;
                } else {
                    CommonUtils.throwUninitialized("binding");
                    throw null;
                }
            case 6:
                BaseInCallScreenFragment baseInCallScreenFragment = (BaseInCallScreenFragment) this.target;
                Boolean bool = (Boolean) obj;
                CommonUtils.checkNotNullParam(baseInCallScreenFragment, "this$0");
                Debugger.i("BICSF", CommonUtils.formatString("observeEmgCallAck : the emg ack status is ", bool));
                // A null value fails this check before unboxing. The same flag is stored through
                // setEmergencyUnacked and passed as the second argument of setUpInCallStatusBar,
                // whose first argument is always true.
                CommonUtils.checkNotNullWithMessage(bool, "emgAck");
                boolean booleanValue = bool.booleanValue();
                baseInCallScreenFragment.setEmergencyUnacked(booleanValue);
                baseInCallScreenFragment.setUpInCallStatusBar(true, booleanValue);
                return;
            case 7:
                // Nothing constructs kind 7; the flag drives the clear-selection item.
                ((ContactListFragment) this.target).onSearchModeChanged((Boolean) obj);
                return;
            case 8:
                GroupListFragment groupListFragment = (GroupListFragment) this.target;
                Configuration configuration = (Configuration) obj;
                CommonUtils.checkNotNullParam(groupListFragment, "this$0");
                // The configuration is stored even before the create-group menu item exists. The
                // item is shown only when featureKeys at FK_ALLOW_LM_GROUPS is true, and a null
                // configuration hides it.
                groupListFragment.configuration = configuration;
                MenuItem menuItem = groupListFragment.createGroupItem;
                if (menuItem != null) {
                    menuItem.setVisible(configuration != null ? configuration.featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS] : false);
                    return;
                }
                return;
            case 9:
                InCallScreenFragment inCallScreenFragment = (InCallScreenFragment) this.target;
                ViewState viewState = (ViewState) obj;
                CommonUtils.checkNotNullParam(inCallScreenFragment, "this$0");
                Debugger.i("ICSF", CommonUtils.formatString("observeCallOrigin callOriginView=", viewState.getName()));
                // viewState2 is assigned before the comparison below, so setCallStartedFromMembers gets true
                // only when the new state is GroupMembersViewState.INSTANCE.
                inCallScreenFragment.viewState2 = viewState;
                inCallScreenFragment.getInCallScreenNav().setCallStartedFromMembers(CommonUtils.equalsNullable(inCallScreenFragment.viewState2, ViewState.GroupMembersViewState.INSTANCE));
                FragmentActivity activity = inCallScreenFragment.getActivity();
                if (activity != null) {
                    // The preference records the state's priority from ViewStatePriorities. A
                    // state with no entry falls back to the pager's current position; for example,
                    // an unmapped state while the pager shows page 2 writes 2. When that fallback
                    // is needed, vpm must be initialised.
                    Integer num = ViewStatePriorities.statePriorities.get(viewState);
                    int lastSeenView;
                    if (num == null) {
                        ViewPagerManager viewPagerManager = inCallScreenFragment.getViewPagerManager();
                        if (viewPagerManager == null) {
                            CommonUtils.throwUninitialized("vpm");
                            throw null;
                        }
                        lastSeenView = viewPagerManager.getCurrentPosition();
                    } else {
                        lastSeenView = num;
                    }
                    AppUtils.putIntPref(activity, "LAST_SEEN_VIEW", lastSeenView);
                    unitObject = UnitObject.INSTANCE;
                }
                // unitObject is set only inside the branch above, so null here means getActivity() gave
                // null and no preference was written.
                if (unitObject == null) {
                    Debugger.w("GMF", "observeCallOrigin skip");
                    return;
                }
                return;
            case 10:
                MapButtonsFragment mapButtonsFragment = (MapButtonsFragment) this.target;
                MapViewModel.Listener.GeoButtonStateEnum geoButtonStateEnum = (MapViewModel.Listener.GeoButtonStateEnum) obj;
                CommonUtils.checkNotNullParam(mapButtonsFragment, "this$0");
                CommonUtils.checkNotNullWithMessage(geoButtonStateEnum, "it");
                mapButtonsFragment.updateGeoButton(geoButtonStateEnum);
                return;
            case 11:
                MessagesListFragment messagesListFragment = (MessagesListFragment) this.target;
                MessageListState messageListState = (MessageListState) obj;
                CommonUtils.checkNotNullParam(messagesListFragment, "this$0");
                // Loading hides the empty text and clears the list, Refreshing shows it and clears
                // the list, and Error only hides it. Idle clears the list and refreshes the unread count,
                // while Loaded and Empty only refresh it. Any other state does nothing.
                if (messageListState instanceof MessageListState.LoadingState) {
                    Objects.requireNonNull((MessageListState.LoadingState) messageListState);
                    Debugger.i("MESFR", CommonUtils.formatString("EmptyMessageList ", Boolean.FALSE));
                    TextView emptyText = messagesListFragment.getMessageBinding().txtEmptyMessageThread;
                    CommonUtils.checkNotNullWithMessage(emptyText, "messageBinding.txtEmptyMessageThread");
                    CommonUtils.setVisibleOrGone(emptyText, false);
                    messagesListFragment.getMessageListAdapter().clearItems();
                    return;
                }
                // This state's position field is used as a string resource id for a short toast.
                // Without a context, no toast is shown and nothing else changes.
                if (messageListState instanceof MessageListState.PositionSelectedState) {
                    Debugger.i("MESFR", "ErrorState");
                    Context context = messagesListFragment.getContext();
                    if (context != null) {
                        String errorText = messagesListFragment.getString(((MessageListState.PositionSelectedState) messageListState).position);
                        CommonUtils.checkNotNullWithMessage(errorText, "getString(viewState.error)");
                        FragmentActivityExtKt.showToast(context, errorText, Toast.LENGTH_SHORT);
                        return;
                    }
                    return;
                }
                if (messageListState instanceof MessageListState.IdleState) {
                    Debugger.i("MESFR", "DeleteAllEvent");
                    messagesListFragment.getMessageListAdapter().clearItems();
                    messagesListFragment.getTabViewModel().updateMessagingIcon();
                    return;
                }
                if (messageListState instanceof MessageListState.LoadedState) {
                    Debugger.i("MESFR", "MarkAllAsRead");
                    messagesListFragment.getTabViewModel().updateMessagingIcon();
                    return;
                }
                if (messageListState instanceof MessageListState.EmptyState) {
                    Debugger.i("MESFR", "DeleteContextEvent");
                    messagesListFragment.getTabViewModel().updateMessagingIcon();
                    return;
                }
                if (messageListState instanceof MessageListState.RefreshingState) {
                    TextView emptyText2 = messagesListFragment.getMessageBinding().txtEmptyMessageThread;
                    CommonUtils.checkNotNullWithMessage(emptyText2, "messageBinding.txtEmptyMessageThread");
                    CommonUtils.setVisibleOrGone(emptyText2, true);
                    messagesListFragment.getMessageListAdapter().clearItems();
                    return;
                }
                if (messageListState instanceof MessageListState.ErrorState) {
                    TextView emptyText3 = messagesListFragment.getMessageBinding().txtEmptyMessageThread;
                    CommonUtils.checkNotNullWithMessage(emptyText3, "messageBinding.txtEmptyMessageThread");
                    CommonUtils.setVisibleOrGone(emptyText3, false);
                    return;
                }
                return;
            default:
                // Any kind outside 0 to 11 lands here, with the value read as the init view
                // model's current start-up state.
                SplashFragment splashFragment = (SplashFragment) this.target;
                InitViewModel.InitState initState = (InitViewModel.InitState) obj;
                CommonUtils.checkNotNullParam(splashFragment, "this$0");
                InitViewModel.InitState.State state = initState.getState();
                // The outer switch only lets through the three start-up states, and the inner one
                // picks the text. Any other state returns without touching the sign-out state or
                // the progress text.
                switch (state) {
                    case INITIALIZING:
                    case CREATING_KEYSTORE:
                    case ACTIVATING:
                        // For each of the three start-up states, the sign-out state is set to
                        // SIGNED_OUT before the binding is checked, so it is already set if the
                        // binding turns out to be missing.
                        splashFragment.getInitViewModel().setSignOutState(InitViewModel.SignOutStateEnum.SIGNED_OUT);
                        Debugger.i("SF", CommonUtils.formatString("updateSplashProgress: s=", initState.getState()));
                        AbstractSplashBinding abstractSplashBinding = splashFragment.binding;
                        if (abstractSplashBinding == null) {
                            CommonUtils.throwUninitialized("binding");
                            throw null;
                        }
                        // getState() is read again here, and each of the three states picks its
                        // own progress string resource.
                        switch (initState.getState()) {
                            case INITIALIZING:
                                abstractSplashBinding.progressText.setText(splashFragment.getString(R.string.initializing));
                                return;
                            case CREATING_KEYSTORE:
                                abstractSplashBinding.progressText.setText(splashFragment.getString(R.string.creating_keys));
                                return;
                            case ACTIVATING:
                                abstractSplashBinding.progressText.setText(splashFragment.getString(R.string.signing_in));
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
        }
    }
}
