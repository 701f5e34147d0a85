package app.viewmodel;

import audio.AudioPlayerProvider;
import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.pttbutton.PttButtonUseCase;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.viewState.AppViewStateManager;
import com.milalia.eptt.android.viewmodel.CallViewModel;
import app.orientation.OrientationManager;
import call.originate.ContactSelectionCallController;
import call.originate.MapCallController;
import call.originate.OriginateCallChannelMemberStrategy;
import call.originate.OriginateCallChannelStrategy;
import call.originate.OriginateCallGroupMemberStrategy;
import call.originate.OriginateCallGroupStrategy;
import call.originate.OriginateCallRecentStrategy;
import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.call3.ListenerManager;

/**
 * Every get call builds a new CallViewModel. Each provider is queried at that moment, not when the
 * factory is created.
 */
public final class CallViewModelFactory implements dc.a_2 {

	public final dc.a_2<ContactSelectionCallController> callStateProvider;
	public final dc.a_2<OriginateCallChannelStrategy> callListProvider;
	public final dc.a_2<OriginateCallGroupStrategy> callControlProvider;
	public final dc.a_2<OriginateCallGroupMemberStrategy> callAudioProvider;
	public final dc.a_2<OriginateCallRecentStrategy> callHistoryProvider;
	public final dc.a_2<OriginateCallChannelMemberStrategy> callStatusProvider;
	public final dc.a_2<GroupListController> sessionProvider;
	public final dc.a_2<PttButtonUseCase> pttButtonProvider;
	public final dc.a_2<OrientationManager> talkBurstProvider;
	public final dc.a_2<AudioPlayerProvider> callerProvider;
	public final dc.a_2<MapCallController> callEntryProvider;
	public final dc.a_2<CalleeCallController> callHolderProvider;
	public final dc.a_2<DefaultCalleeUseCase> defaultCalleeProvider;
	public final dc.a_2<ChannelListUseCase> channelListProvider;
	public final dc.a_2<ListenerManager> appStateProvider;
	public final dc.a_2<CoreFacade> playBackProvider;
	public final dc.a_2<ContactListUseCase> contactListProvider;
	public final dc.a_2<DialogFactory> dialogFactoryProvider;
	public final dc.a_2<AppViewStateManager> viewStateProvider;
	public final dc.a_2<ESChatEventListener> chatListenerProvider;
	public final dc.a_2<CallManagerEventListener> callManagerListenerProvider;
	public final dc.a_2<CallEventListener> callListenerProvider;

	/**
	 * One provider per CallViewModel constructor parameter, in the same order. Field names do not
	 * describe the types they hold, so match arguments by their type parameter when adding or
	 * reordering.
	 */
	public CallViewModelFactory(dc.a_2<ContactSelectionCallController> callStateProvider, dc.a_2<OriginateCallChannelStrategy> callListProvider, dc.a_2<OriginateCallGroupStrategy> callControlProvider, dc.a_2<OriginateCallGroupMemberStrategy> callAudioProvider, dc.a_2<OriginateCallRecentStrategy> callHistoryProvider, dc.a_2<OriginateCallChannelMemberStrategy> callStatusProvider, dc.a_2<GroupListController> sessionProvider, dc.a_2<PttButtonUseCase> pttButtonProvider, dc.a_2<OrientationManager> talkBurstProvider, dc.a_2<AudioPlayerProvider> callerProvider, dc.a_2<MapCallController> callEntryProvider, dc.a_2<CalleeCallController> callHolderProvider, dc.a_2<DefaultCalleeUseCase> defaultCalleeProvider, dc.a_2<ChannelListUseCase> channelListProvider, dc.a_2<ListenerManager> appStateProvider, dc.a_2<CoreFacade> playBackProvider, dc.a_2<ContactListUseCase> contactListProvider, dc.a_2<DialogFactory> dialogFactoryProvider, dc.a_2<AppViewStateManager> viewStateProvider, dc.a_2<ESChatEventListener> chatListenerProvider, dc.a_2<CallManagerEventListener> callManagerListenerProvider, dc.a_2<CallEventListener> callListenerProvider) {
		this.callStateProvider = callStateProvider;
		this.callListProvider = callListProvider;
		this.callControlProvider = callControlProvider;
		this.callAudioProvider = callAudioProvider;
		this.callHistoryProvider = callHistoryProvider;
		this.callStatusProvider = callStatusProvider;
		this.sessionProvider = sessionProvider;
		this.pttButtonProvider = pttButtonProvider;
		this.talkBurstProvider = talkBurstProvider;
		this.callerProvider = callerProvider;
		this.callEntryProvider = callEntryProvider;
		this.callHolderProvider = callHolderProvider;
		this.defaultCalleeProvider = defaultCalleeProvider;
		this.channelListProvider = channelListProvider;
		this.appStateProvider = appStateProvider;
		this.playBackProvider = playBackProvider;
		this.contactListProvider = contactListProvider;
		this.dialogFactoryProvider = dialogFactoryProvider;
		this.viewStateProvider = viewStateProvider;
		this.chatListenerProvider = chatListenerProvider;
		this.callManagerListenerProvider = callManagerListenerProvider;
		this.callListenerProvider = callListenerProvider;
	}

	@Override
	public final Object get() {
		// Java evaluates these arguments left to right, so provider get calls run in this order.
		// That matters if a provider creates or initialises its object on first use. The position
		// of each argument must match the CallViewModel constructor.
		return new CallViewModel(callStateProvider.get(),
				callListProvider.get(),
				callControlProvider.get(),
				callAudioProvider.get(),
				callHistoryProvider.get(),
				callStatusProvider.get(),
				sessionProvider.get(),
				pttButtonProvider.get(),
				talkBurstProvider.get(),
				callerProvider.get(),
				callEntryProvider.get(),
				callHolderProvider.get(),
				defaultCalleeProvider.get(),
				channelListProvider.get(),
				appStateProvider.get(),
				playBackProvider.get(),
				contactListProvider.get(),
				dialogFactoryProvider.get(),
				viewStateProvider.get(),
				chatListenerProvider.get(),
				callManagerListenerProvider.get(),
				callListenerProvider.get());
	}
}
