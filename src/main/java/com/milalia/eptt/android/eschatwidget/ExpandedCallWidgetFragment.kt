/*
 * Shows the channel list inside an expanded call widget and turns taps on its rows into channel,
 * call and messaging actions. onViewCreated builds the RecyclerView and feeds it the active
 * channels derived from the shared channel map. It also scrolls to the selected channel and
 * registers this fragment as the adapter's event listener, which onDestroyView undoes. The view
 * models are scoped to the host activity, so every action here reaches other screens through their
 * LiveData. Entry taps post the active channel, TX and RX taps change channel state through the
 * use case, and icon taps open a compose screen for the live call's participants or for the
 * channel's group.
 */
package com.milalia.eptt.android.eschatwidget

import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.binding.CallWidgetListBaseBinding
import app.call3.CoreFacade
import app.util.CommonUtils
import com.milalia.eptt.android.adapter.ChannelListAdapter
import com.milalia.eptt.android.di.base.BaseWidgetFragment
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.util.ext.isTopBackStackEntry
import util.modifyConstraints
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.util.view.LinearLayoutManagerWithSmoothScroller
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.ActiveChannelsMapper
import com.milalia.eptt.android.viewmodel.CallViewModel
import com.milalia.eptt.android.viewmodel.ChannelListViewModel
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.milalia.eptt.android.viewmodel.PttActivityViewModel
import com.milalia.eptt.core.common.List
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import javax.inject.Inject
import app.widget.CallWidgetState
import com.milalia.eptt.android.util.messaging.ComposeRequest

class ExpandedCallWidgetFragment : BaseWidgetFragment(),
    ChannelListAdapter.ChannelEventListener {

    private lateinit var binding: CallWidgetListBaseBinding


    private val callViewModel: CallViewModel by activityViewModels { viewModelFactory }
    private val channelListViewModel: ChannelListViewModel by activityViewModels { viewModelFactory }
    private val messageViewModel: MessageViewModel by activityViewModels { viewModelFactory }
    private val pttActivityViewModel: PttActivityViewModel by activityViewModels { viewModelFactory }

    @Inject
    lateinit var channels: ChannelListUseCase

    @Inject
    lateinit var commonUseCase: CoreFacade

    // View Adapter
    lateinit var viewAdapter: ChannelListAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept in a field because onConfigurationChanged and onDestroyView use it
        // after this method returns.
        binding = CallWidgetListBaseBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val groupListView: RecyclerView = binding.rvCallWidgetList2
        Debugger.i("CWF", "setup rv")

        // use a linear layout manager
        viewAdapter = ChannelListAdapter(false, true, commonUseCase, false)

        val layoutManager = LinearLayoutManagerWithSmoothScroller(groupListView.context)
        groupListView.layoutManager = layoutManager

        (groupListView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        groupListView.itemAnimator = null

        CommonUtils.addDividerDecoration(groupListView)

        // specify an adapter
        groupListView.adapter = viewAdapter

        // switchMap runs ActiveChannelsMapper whenever the channel map changes. Each list it
        // produces is submitted together with the adapter's current entries.
        channelListViewModel.channelMap.switchMap<Map<Int, ESChatChannel>, ArrayList<ESChatChannel>>(ActiveChannelsMapper())
            .observe(viewLifecycleOwner) {
                viewAdapter.submitList(viewAdapter.entries, it)
            }
        channelListViewModel.selectedChannel.observe(viewLifecycleOwner) {
            // Scrolls only for a positive id while the user is not dragging or flinging, so an
            // incoming selection never interrupts a scroll in progress. For example, id 3 with an
            // idle list scrolls to position 3.
            if (it.id > 0 && binding.rvCallWidgetList2.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                binding.rvCallWidgetList2.smoothScrollToPosition(it.id)
            }
        }

        // The adapter keeps this fragment as a listener until onDestroyView removes it, so that
        // row events stop reaching a destroyed view.
        viewAdapter.listeners.add(this)

        viewAdapter.touchListenerFactory = channels

        // The value is set synchronously, so active observers receive the dismiss signal before
        // this method returns.
        pttActivityViewModel.dismissSignal.value = Unit
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The height cap is read again from resources, so it follows any dimension that varies by
        // configuration.
        binding.cwRoot.modifyConstraints(null) {
            // cap the channel list height
            val maxHeight = resources.getDimension(com.syscom.eptt.android.R.dimen.widget_height_max).toInt()
            getConstraint(com.syscom.eptt.android.R.id.rv_call_widget_list2).layout.heightMax = maxHeight
        }
    }

    override fun onDestroyView() {
        viewAdapter
            .listeners
            .remove(this)

        messageViewModel
            .statusFlow
            .removeObserver { }

        messageViewModel
            .groupLiveData
            .removeObserver { }

        // The binding is unbound before super.onDestroyView, while this fragment still owns the
        // view.
        binding.unbind()

        super.onDestroyView()
    }



    override fun onChannelContextMenu(menu: ContextMenu?, channel: ESChatChannel, selected: Boolean) {
    }

    override fun onSearchResultClick(channel: ESChatChannel) {
    }

    override fun onGroupEntryClick(channel: ESChatChannel) {
        Debugger.i("CWF", "onChannelClick $channel")

        collapseWidget()

        // make sure widget popped
        if (callViewModel.viewState.value?.nestedSetting == true) {
            orientationManager.popFragment(true)

        }
        orientationManager.popFragment(false)

        // The channel object is looked up again by entry id in the use case's map, not taken from
        // the clicked row. postValue delivers it on the main thread later.
        channelListViewModel
            .activeChannel
            .postValue(
                channelListViewModel
                    .channels
                    .channelMap[channel.entry.id]
            )

    }

    override fun onTxButtonClick(channel: ESChatChannel) {
        channelListViewModel
            .channels
            .transitionTxState(
                channel.entry.id,
                selectionType = ChannelListUseCase.TxSelectionType.USER,
                why = "user pressed TX button"
            )

        // The widget view state is requested only when no call is active. When a call is already
        // active, the current state is left as it is.
        if (!callViewModel.callManager.hasActiveCall())
            callViewModel.viewState.postValue(ViewState.CallWidgetViewState.INSTANCE)
    }

    override fun onChannelIconClick(channel: ESChatChannel) {
        collapseWidget()

        val call = channel.call

        // A default entry with an active call composes to that call's participants. The early
        // return means no group compose opens here, even when the call or its participants are
        // null.
        if (channel.isDefaultEntry() && channel.isCallActive) {
            // this channel already in call; compose to its participants
            if (call != null) {
                val pl = call.participants
                if (pl != null) {
                    Debugger.i("CWF", "messageInCallAdhocParticipant")
                    orientationManager.showState(ViewState.ComposeViewState.INSTANCE,true, messageViewModel.setAdhocCall(pl))
                }
            }
            return
        }

        // otherwise open the compose screen for the channel
        naviToCompose(channel.entry)


    }

    override fun onRxButtonClick(channel: ESChatChannel) {
        channelListViewModel
            .channels
            .transitionRxState(channel.entry.id)

    }

    /**
     * exitLiveData carries the collapse request to observers of the shared activity view model.
     */
    private fun collapseWidget() {
        Debugger.i("CWF", "collapseWidget")
        pttActivityViewModel.exitLiveData.value = Unit

    }

    private fun naviToCompose(groupListEntry: GroupList.Entry) {

        Debugger.i("CWF", "navigateToComposeScreen activity=$activity")
        Debugger.s("CWF", "navigateToComposeScreen ${groupListEntry.id}")
        val hostActivity = activity
        // Stays false without a host activity, so the compose screen is then shown as a new state.
        var onTopAlready = false
        if (hostActivity != null) {
            onTopAlready = hostActivity.isTopBackStackEntry("compose")
        }

        // Falls back to -1 when no group is loaded. The id check below then fails for any
        // non-negative entry id.
        val ourCurrentVisibleGid = messageViewModel
            .groupLiveData
            .value
            ?.content
            ?.data
            ?.id
            ?: -1


        // request for the compose screen
        val cr = ComposeRequest(
            MessagingDestination.GROUP_CHANNEL_LIST,
            groupListEntry,
        )



        // There are three outcomes. Same group already on top collapses the widget and sets the
        // status to Active. Another group on top is popped and replaced. Otherwise compose is
        // shown directly.
        if (onTopAlready) {
            if (groupListEntry.id == ourCurrentVisibleGid ) {
                // they just tapped on icon for the channel
                // ( that user is looking at ) just show keyboard
                Debugger.i("CWF", "showKeyBoard : showing the  keyboard here")

                collapseWidget()
                messageViewModel.statusFlow.value = CallWidgetState.Active

            } else {

                // The visible compose screen is popped first, so the new group replaces it rather
                // than stacking on top.
                orientationManager.popFragment(false)
                orientationManager.showState(ViewState.ComposeViewState.INSTANCE,true,messageViewModel.setGroupMessaging(cr))
            }
        }  else {
            orientationManager.showState(ViewState.ComposeViewState.INSTANCE,true, messageViewModel.setGroupMessaging(cr))

        }

    }


    companion object {
        const val defaultIndex = 0
    }

}
