/*
 * Makes channel list rows swipeable to the left and, after a swipe, notifies a listener and opens
 * either the call screen or the group members screen. getMovementFlags decides row by row whether
 * the swipe is allowed, using the call controller's waiting-call and emergency state and the
 * channel's own flags. onSwiped repeats the waiting-call and emergency checks before handing the
 * channel to swipeChannel, which navigates through navToFragment. The owner has to assign
 * channelListAdapter before any row can swipe: while it is null, getMovementFlags returns 0 and
 * onSwiped does nothing.
 */
package app.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.call3.CalleeCallController;
import app.navigation.ViewPagerManagerApi;

import com.milalia.eptt.android.adapter.ChannelListAdapter;
import com.milalia.eptt.android.managers.FragmentTypeEnum;
import com.milalia.eptt.android.managers.ViewPagerManager;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.jcommon.Debugger;

public final class ChannelSwipeCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Each getMovementFlags or onSwiped call reads this field once into a local and uses that
     * local for the whole call.
     */
    public ChannelListAdapter channelListAdapter;
    /**
     * This listener is optional. swipeChannel notifies it before navigating and skips it when it
     * is null.
     */
    public ChannelSwipeListener listener;

    public final ViewPagerManager viewPagerManager;
    public final CalleeCallController callManagerUseCase;

    public ChannelSwipeCallback(ViewPagerManager vpm, CalleeCallController callManagerUseCase) {
        // No drag directions are enabled and the swipe direction is LEFT, so rows can only be
        // swiped left; getMovementFlags narrows this further for each row.
        super(0, ItemTouchHelper.LEFT);

        this.viewPagerManager = vpm;
        this.callManagerUseCase = callManagerUseCase;

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        ChannelListAdapter clAdapter = channelListAdapter;
        ESChatChannel channel = clAdapter == null ? null : clAdapter.getChannelAt(pos);
        Debugger.s("CHLSWCB", "getMovementFlags pos=" + pos + " channel=" + (channel == null ? null : channel.getDisplayName()));

        if (channel != null) {
            Debugger.s("CHLSWCB", "getMovementFlags group=" + channel.isSelectable()
                    + ",active=" + channel.isCallActive() + ",initiatedEmergencyActive="
                    + callManagerUseCase.hasWaitingCall() + ",channelInitiated="
                    + (channel.call == null ? null : channel.call.isRecordingCall())
                    + ",emergency=" + callManagerUseCase.isEmergencyCallActive()
                    + ",channelEmergency=" + (channel.call == null ? null : channel.call.isEmergencyActive())
                    + ",largeGroup=" + channel.entry.largeGroup);

            // Three modes are checked in order, and a waiting call takes priority over an active
            // emergency call. Returning super's flags allows the left swipe; falling through to
            // the final return disables swiping for that row.
            if (callManagerUseCase.hasWaitingCall()) {
                if ((channel.call != null && channel.call.isRecordingCall()) || (channel.isSelectable() && !channel.isCallActive())) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
            } else if (callManagerUseCase.isEmergencyCallActive()) {
                if ((channel.call != null && channel.call.isEmergencyActive()) || (channel.isSelectable() && !channel.isCallActive())) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
            } else {
                // With no waiting or emergency call, the swipe is allowed when the default entry
                // has an active call, or when the channel is selectable and not a large group. For
                // example, a selectable large-group channel with no active call gets 0.
                if (channel.isDefaultEntry() && channel.isCallActive()) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                } else if (channel.isSelectable() && !channel.entry.largeGroup) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
            }
        }

        // This is reached for a null channel, or for a row that none of the mode rules admits; 0
        // means no drag and no swipe.
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reordering is not supported; returning false leaves the row where it is.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        if (direction == ItemTouchHelper.LEFT) {
            ChannelListAdapter clAdapter = channelListAdapter;
            if (clAdapter != null) {
                ESChatChannel channel = clAdapter.getChannelAt(pos);

                Debugger.s("CHLSWCB", "onSwiped channel=" + (channel == null || channel.entry == null ? null : channel.entry.name)
                        + " isActive=" + (channel == null ? null : channel.isCallActive())
                        + " isGroupChannel= " + (channel == null ? null : channel.isSelectable()) + " ");
                // during an initiated or emergency call, only that call's channel or an inactive group channel is opened
                if (channel != null) {
                    // The normal branch at the end does not apply the large-group and
                    // default-entry tests that getMovementFlags uses. Those rows arrive here only
                    // if getMovementFlags allowed them.
                    if (callManagerUseCase.hasWaitingCall()) {
                        if ((channel.call != null && channel.call.isRecordingCall()) || (channel.isSelectable() && !channel.isCallActive())) {
                            swipeChannel(channel);
                        }
                    } else if (callManagerUseCase.isEmergencyCallActive()) {
                        if ((channel.call != null && channel.call.isEmergencyActive()) || (channel.isSelectable() && !channel.isCallActive())) {
                            swipeChannel(channel);
                        }
                    } else {
                        swipeChannel(channel);
                    }
                }
            }
        }
    }

    public void navToFragment(FragmentTypeEnum fragmentTypeEnum) {
        Debugger.i("CHLSWCB", "navToFragment " + fragmentTypeEnum.name());
        ViewPagerManager vm = viewPagerManager;
        // The pager stays on its current tab; callers vary only the fragment type.
        ViewPagerManagerApi.Defaults.showFragment(vm, 1, vm.getCurrentTab(), fragmentTypeEnum, false, 8, null);
    }


    /**
     * The listener is told first, even when neither branch below navigates. An active call takes
     * precedence over selectability, so an active selectable channel opens the call view rather
     * than the member list.
     */
    public void swipeChannel(ESChatChannel channel) {
        ChannelSwipeListener l = listener;
        if (l != null) l.onChannelSwiped(channel);

        if (channel.isCallActive()) {
            Debugger.i("CHLSWCB", "swipe into channel screen");
            navToFragment(FragmentTypeEnum.CALL_VIEW_FRAGMENT);
        } else if (channel.isSelectable()) {
            Debugger.i("CHLSWCB", "swipe into member screen");
            navToFragment(FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT);
        } else {
            Debugger.w("CHLSWCB", "onSwiped Skip swiped channel");
        }
    }
}
