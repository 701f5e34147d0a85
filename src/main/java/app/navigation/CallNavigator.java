/*
 * Moves the tab pager between call and idle layouts through ViewPagerManagerApi, choosing fragment
 * swaps and tab visibility from CoreFacade's channel and recent-screen flags. callStarted is the
 * shared state: call-start methods set it, and endCall reads and clears it to decide whether to
 * return to group members. processEndCallReason is where termination arrives; for reason 17 on the
 * call detail view it defers endCall through a 500 ms timer. Swaps go through
 * ViewPagerManagerApi.Defaults, whose mask bits replace chosen arguments with defaults.
 */
package app.navigation;

import kotlin.collections.CollectionsKt;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.managers.FragmentTypeEnum;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Objects;

import app.audio3.AbstractEventBase;
import app.audio3.ScheduledExecutorWrapper;
import app.audio3.ServiceBinder;
import app.call3.CalleeCallController;
import app.call3.CoreFacade;

/**
 * Chooses which fragments the pager shows as calls start and end. Behaviour splits on
 * canShowChannels and, when that is false, on canShowRecent.
 */
public final class CallNavigator {
    public final CoreFacade commonUseCase;

    public final CalleeCallController callManagerUseCase;

    public final ViewPagerManagerApi vpm;

    /**
     * True makes the next endCall return to group members; endCall resets it whenever it acts on
     * it.
     */
    public boolean callStarted;

    public Resettable memberScreenCallback;

    /**
     * One-shot event built in the constructor; on expiry it calls endCall unless remote audio is
     * on.
     */
    public final AbstractEventBase overrideCallTimer;

    /**
     * Mask bits restore defaults: 1 clears inCall, 2 zeroes inCallViewState, 4 clears
     * setCurrentTab, 8 clears backFromMembers. Example: mask 7 from backOutMemberScreen keeps only
     * backFromMembers as passed.
     */
    public static void navigateToChannelList(CallNavigator vpm2, boolean inCall, int inCallViewState, boolean setCurrentTab, boolean backFromMembers, int mask) {

        if ((mask & 1) != 0) {
            inCall = false;
        }
        if ((mask & 2) != 0) {
            inCallViewState = 0;
        }
        if ((mask & 4) != 0) {
            setCurrentTab = false;
        }
        if ((mask & 8) != 0) {
            backFromMembers = false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" navToChannelListScreen");
        sb.append(" incall=" + inCall);
        sb.append(" inCallViewState=" + inCallViewState);
        sb.append(" setCurrentTab=" + setCurrentTab);
        sb.append(" backFrmGrpMemberScreen =" + backFromMembers);
        Debugger.i("ICSN", sb.toString());

        // Mask 16 defaults only mapTabCall; with bit 8 clear, inCallViewState reaches the pager as
        // given rather than as -1.
        ViewPagerManagerApi.Defaults.swapFragments(vpm2.vpm,
                CollectionsKt.arrayListOf(new SwapFragment[]{
                        new SwapFragment(
                                1,
                                FragmentTypeEnum.CHANNEL_LIST_FRAGMENT
                        )
                }),
                setCurrentTab,
                inCall,
                inCallViewState,
                false,
                backFromMembers,
                16, null);

    }

    /**
     * Only backFromMembers is carried through to either swap.
     */
    public final void backOutMemberScreen(boolean backFromMembers) {
        Debugger.i("ICSN", "backOutMemberScreen : backing out member screen");

        if (this.commonUseCase.canShowChannels()) {
            navigateToChannelList(this, false, 0, false, backFromMembers, 7);
        } else {
            Debugger.i("ICSN", "navToGroupMemberList backing from member list frag " + backFromMembers + ' ');
            // Mask 30 (2+4+8+16) defaults everything but backFromMembers, so the pager gets
            // inCallViewState -1 rather than the literal 0.
            ViewPagerManagerApi.Defaults.swapFragments(this.vpm,
                    CollectionsKt.arrayListOf(new SwapFragment[]{
                            new SwapFragment(
                                    1,
                                    FragmentTypeEnum.GROUP_LIST_FRAGMENT
                            )
                    }),
                    false,
                    false,
                    0,
                    false,
                    backFromMembers,
                    30, null);
        }

    }

    public final void setCallStartedFromMembers(boolean callStarted) {
        Debugger.i("ICSN", "callAtGroupMembersScreen : callStarted from group member screen " + callStarted);
        this.callStarted = callStarted;
    }

    /**
     * Four outcomes: channel mode returns to group members or the channel list according to
     * callStarted; classic mode leaves in-call mode first, then restores recent and member pages
     * after a member-screen call, or else restores or hides the recent page according to
     * canShowRecent.
     */
    public final void endCall() {
        Debugger.i("ICSN", "endCall");
        if (commonUseCase.canShowChannels()) {
            if (this.callStarted) {
                this.callStarted = false;
                // Mask 60 (4+8+16+32) keeps only setCurrentTab true; inCall, mapTabCall and
                // backFromMembers become false and inCallViewState becomes -1.
                ViewPagerManagerApi.Defaults.swapFragments(
                        this.vpm,
                        CollectionsKt.arrayListOf(new SwapFragment[]{
                                new SwapFragment(
                                        1,
                                        FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT
                                )
                        }),
                        true,
                        false,
                        0,
                        false,
                        false,
                        60, null);
            } else {
                // Mask 15 defaults all four optional arguments, which equal the literals passed
                // anyway.
                navigateToChannelList(this, false, 0, false, false, 15);
            }
        } else {

            vpm.setInCallMode(false);
            Debugger.i("ICSN", "endCall classic callFromGrpMembersFrag=" + this.callStarted);

            if (this.callStarted) {
                this.callStarted = false;

                if (!this.commonUseCase.canShowRecent()) {
                    Debugger.i("ICSN", "endCall classic isRecentScreenEnabled=false");

                    // Order differs by case: with recent disabled the recent tab is hidden before
                    // the swap; with it enabled the call tab is hidden after.
                    this.vpm.setRecentTabVisible(false);

                    navToRecentAndMembers();

                } else {
                    navToRecentAndMembers();
                    vpm.setCallTabVisible(false);
                }
            } else if (!commonUseCase.canShowRecent()) {
                vpm.setRecentTabVisible(false);
                vpm.setRecentTabSelected(false);
            } else {
                // Mask 62 defaults every optional argument, so setCurrentTab is false and
                // inCallViewState is -1.
                ViewPagerManagerApi.Defaults.swapFragments(
                        vpm,
                        CollectionsKt.arrayListOf(new SwapFragment[]{
                                new SwapFragment(
                                        4,
                                        FragmentTypeEnum.RECENT_LIST_FRAGMENT
                                )
                        }),
                        false,
                        false,
                        0,
                        false,
                        false,
                        62, null);
                this.vpm.setRecentTabSelected(false);
                this.vpm.setCallTabVisible(false);
            }

        }
    }

    /**
     * Stores memberScreenFlag as callStarted before showing the call view at position 1, so a
     * later channel-mode endCall knows whether to go back to group members.
     */
    public final void navToChannelModeInCall(boolean memberScreenFlag) {
        Debugger.i("ICSN", " navToChannelModeInCallScreen : member screen flag " + memberScreenFlag);

        this.callStarted = memberScreenFlag;

        ViewPagerManagerApi.Defaults.swapFragments(
                this.vpm,
                CollectionsKt.arrayListOf(new SwapFragment[]{
                        new SwapFragment(
                                1,
                                FragmentTypeEnum.CALL_VIEW_FRAGMENT
                        )
                }),
                true,
                false,
                0,
                false,
                false,
                60, null);

    }

    /**
     * Puts the recent list at position 4 and group members at position 1 in one swap with mask 60;
     * classic endCall uses it after a call begun from the member screen.
     */
    public final void navToRecentAndMembers() {
        ViewPagerManagerApi.Defaults.swapFragments(
                this.vpm,
                CollectionsKt.arrayListOf(new SwapFragment[]{
                        new SwapFragment(
                                4,
                                FragmentTypeEnum.RECENT_LIST_FRAGMENT
                        ),
                        new SwapFragment(
                                1,
                                FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT
                        )
                }),
                true,
                false,
                0,
                false,
                false,
                60, null);
    }

    /**
     * inCall and mapTabCall matter only on the canShowRecent path. The canShowChannels path
     * ignores them and resets callStarted to false.
     */
    public final void navToInCallFromIncomingCall(boolean mapTabCall, boolean inCall) {
        StringBuilder sb = new StringBuilder();
        sb.append("navToInCallScreenFromIncomingCall");
        sb.append(" inCall=" + inCall);
        sb.append(" mapTabCall=" + mapTabCall);
        Debugger.i("ICSN", sb.toString());

        if (this.commonUseCase.canShowChannels()) {
            // Because callStarted becomes false, the following channel-mode endCall goes to the
            // channel list, not group members.
            this.navToChannelModeInCall(false);
        } else {
            if (this.commonUseCase.canShowRecent()) {
                Debugger.i("ICSN", "navToInCallScreenFromIncomingCall recent screen enabled");
                StringBuilder callSb = new StringBuilder();
                callSb.append("navToInCallScreen");
                callSb.append(" inCall=" + inCall);
                callSb.append(" mapTabCall=" + mapTabCall);
                Debugger.i("ICSN", callSb.toString());

                // Mask 40 (8+32) defaults only inCallViewState to -1 and backFromMembers to false;
                // setCurrentTab, inCall and mapTabCall pass as given.
                ViewPagerManagerApi.Defaults.swapFragments(
                        this.vpm,
                        CollectionsKt.arrayListOf(new SwapFragment[]{
                                new SwapFragment(
                                        4,
                                        FragmentTypeEnum.CALL_VIEW_FRAGMENT
                                )
                        }),
                        true,
                        inCall,
                        0,
                        mapTabCall,
                        false,
                        40, null);

                this.vpm.setCallTabVisible(true);
            } else {
                Debugger.i("ICSN", "navToInCallScreenFromIncomingCall numOfConfiguredFrags=" + this.vpm.getFragmentCount());
                // With recent disabled no fragment is swapped; only the recent tab is revealed
                // before being selected below.
                this.vpm.setRecentTabVisible(true);
            }

            // Runs on both branches whenever canShowChannels is false.
            this.vpm.setRecentTabSelected(true);

        }
    }

    /**
     * Reason 17 on the call detail view defers ending: the timer runs endCall after 500 ms, and
     * only if remote audio is then off. Example: a second reason 17 within those 500 ms finds the
     * timer pending and schedules nothing. Any other reason ends at once; viewState must be
     * non-null because its name is logged first.
     */
    public final void processEndCallReason(int reason, ViewState viewState) {
        StringBuilder sb = new StringBuilder();
        sb.append("processEndCallReason");
        sb.append(" reason=" + reason);
        sb.append(" viewState=" + viewState.getName());
        Debugger.i("ICSN", sb.toString());

        if (reason == 17) {
            if (Objects.equals(viewState, ViewState.CallDetailViewState.INSTANCE)) {
                ESChatServiceConnection esChatServiceConnection = ESChatServiceConnection.INSTANCE;
                ServiceBinder serviceBinder = ESChatServiceConnection.bound ? ESChatServiceConnection.coreManager : null;
                CoreServiceManager coreServiceManager = serviceBinder != null ? serviceBinder.service.coreManager : null;
                if (coreServiceManager != null) {
                    ScheduledExecutorWrapper scheduler = coreServiceManager.timerScheduler;
                    // If the service is unbound no timer is posted and the call view stays.
                    if (!scheduler.hasPending(this.overrideCallTimer)) {
                        Debugger.i("ICSN", "startOverrideCallTimer");
                        scheduler.postDelayed(this.overrideCallTimer, 500L);
                    }
                }
            } else {
                Debugger.i("ICSN", "processEndCallReason OVERRIDE");

                // Ends only when remote audio is off and canShowChannels is false; otherwise
                // navigation is left as is.
                if (!this.callManagerUseCase.isRemoteAudioOn() && !this.commonUseCase.canShowChannels()) {
                    Debugger.i("ICSN", "processEndCallReason OVERRIDE endCall");
                    this.endCall();
                }

            }
        } else {
            this.endCall();
        }
    }

    /**
     * The timer is an anonymous AbstractEventBase so that expired can reach this navigator's call
     * controller and endCall.
     */
    public CallNavigator(CoreFacade commonUseCase, CalleeCallController callManagerUseCase, ViewPagerManagerApi vpm) {
        this.commonUseCase = commonUseCase;
        this.callManagerUseCase = callManagerUseCase;
        this.vpm = vpm;
        this.overrideCallTimer = (new AbstractEventBase() {
            @Override
            public void expired() {
                if (!CallNavigator.this.callManagerUseCase.isRemoteAudioOn()) {
                    Debugger.i("ICSN", "overrideCallTimer endCall");
                    CallNavigator.this.endCall();
                }

            }
        });
    }
}
