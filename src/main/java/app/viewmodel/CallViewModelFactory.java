/*
 * Builds CallViewModel instances on demand from twenty-two injected providers. The constructor
 * only stores the providers; nothing is resolved until get() runs, and each get() asks every
 * provider for a value and passes all of them to a new CallViewModel. The factory keeps no view
 * model or dependency of its own, so whether two view models share a dependency depends only on
 * what each provider returns. Because it implements the raw Provider type, get() returns Object
 * and the caller has to cast the result.
 */
package app.viewmodel;

import app.config.AudioPlayerProvider;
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

public final class CallViewModelFactory implements javax.inject.Provider {

	/**
	 * Fields are matched to CallViewModel's constructor by position, not by name: the type inside
	 * each Provider says which dependency it supplies, and the field order below is the argument
	 * order used in get().
	 */
	public final javax.inject.Provider<ContactSelectionCallController> callStateProvider;
	public final javax.inject.Provider<OriginateCallChannelStrategy> callListProvider;
	public final javax.inject.Provider<OriginateCallGroupStrategy> callControlProvider;
	public final javax.inject.Provider<OriginateCallGroupMemberStrategy> callAudioProvider;
	public final javax.inject.Provider<OriginateCallRecentStrategy> callHistoryProvider;
	public final javax.inject.Provider<OriginateCallChannelMemberStrategy> callStatusProvider;
	public final javax.inject.Provider<GroupListController> sessionProvider;
	public final javax.inject.Provider<PttButtonUseCase> pttButtonProvider;
	public final javax.inject.Provider<OrientationManager> talkBurstProvider;
	public final javax.inject.Provider<AudioPlayerProvider> callerProvider;
	public final javax.inject.Provider<MapCallController> callEntryProvider;
	public final javax.inject.Provider<CalleeCallController> callHolderProvider;
	public final javax.inject.Provider<DefaultCalleeUseCase> defaultCalleeProvider;
	public final javax.inject.Provider<ChannelListUseCase> channelListProvider;
	public final javax.inject.Provider<ListenerManager> appStateProvider;
	public final javax.inject.Provider<CoreFacade> playBackProvider;
	public final javax.inject.Provider<ContactListUseCase> contactListProvider;
	public final javax.inject.Provider<DialogFactory> dialogFactoryProvider;
	public final javax.inject.Provider<AppViewStateManager> viewStateProvider;
	public final javax.inject.Provider<ESChatEventListener> chatListenerProvider;
	public final javax.inject.Provider<CallManagerEventListener> callManagerListenerProvider;
	public final javax.inject.Provider<CallEventListener> callListenerProvider;

	/**
	 * Keeps each provider exactly as given, without checks; a null provider is only noticed when
	 * get() dereferences it.
	 */
	public CallViewModelFactory(javax.inject.Provider<ContactSelectionCallController> callStateProvider, javax.inject.Provider<OriginateCallChannelStrategy> callListProvider, javax.inject.Provider<OriginateCallGroupStrategy> callControlProvider, javax.inject.Provider<OriginateCallGroupMemberStrategy> callAudioProvider, javax.inject.Provider<OriginateCallRecentStrategy> callHistoryProvider, javax.inject.Provider<OriginateCallChannelMemberStrategy> callStatusProvider, javax.inject.Provider<GroupListController> sessionProvider, javax.inject.Provider<PttButtonUseCase> pttButtonProvider, javax.inject.Provider<OrientationManager> talkBurstProvider, javax.inject.Provider<AudioPlayerProvider> callerProvider, javax.inject.Provider<MapCallController> callEntryProvider, javax.inject.Provider<CalleeCallController> callHolderProvider, javax.inject.Provider<DefaultCalleeUseCase> defaultCalleeProvider, javax.inject.Provider<ChannelListUseCase> channelListProvider, javax.inject.Provider<ListenerManager> appStateProvider, javax.inject.Provider<CoreFacade> playBackProvider, javax.inject.Provider<ContactListUseCase> contactListProvider, javax.inject.Provider<DialogFactory> dialogFactoryProvider, javax.inject.Provider<AppViewStateManager> viewStateProvider, javax.inject.Provider<ESChatEventListener> chatListenerProvider, javax.inject.Provider<CallManagerEventListener> callManagerListenerProvider, javax.inject.Provider<CallEventListener> callListenerProvider) {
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
		// All twenty-two assignments happen here and every field is final, so the set of providers
		// cannot change after construction.
		this.callListenerProvider = callListenerProvider;
	}

	/**
	 * Resolves the providers strictly in field order, from callStateProvider to
	 * callListenerProvider. If one of them throws partway, the later providers are not asked and
	 * no view model is created. Each call returns a new CallViewModel; nothing is cached between
	 * calls.
	 */
	@Override
	public final Object get() {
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
