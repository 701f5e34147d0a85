/*
 * Builds a DpadPttActivityViewModel from twelve injected providers. The constructor only stores
 * the providers, and each get() call resolves all of them and passes the results to the view-model
 * constructor. The providers are not touched until get() runs, so whatever scoping each one
 * applies takes effect per view model.
 */
package app.dpad.inject;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.dpad.DpadPttActivityViewModel;
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;
import com.milalia.eptt.android.intents.IntentEventListener;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import app.config.AudioPlayerProvider;
import app.call3.ActivationState;
import app.call3.ConfigurationApplier;
import app.call3.CoreFacade;
import javax.inject.Provider;
import app.navgraph.NavGraphFactory;

/**
 * Raw Provider, so get() returns Object and callers must cast the result to
 * DpadPttActivityViewModel.
 */
public final class DpadPttActivityViewModelFactory implements Provider {
	public final Provider<ESChatNavigation> navigationProvider;
	public final Provider<ESChatEventListener> eventListenerProvider;
	public final Provider<CallManagerEventListener> callManagerListenerProvider;
	public final Provider<IntentEventListener> intentListenerProvider;
	public final Provider<ConfigurationApplier> sessionProvider;
	public final Provider<AudioPlayerProvider> preferencesProvider;
	public final Provider<CallEventListener> callEventListenerProvider;
	public final Provider<CoreFacade> presenceProvider;
	public final Provider<DialogFactory> dialogFactoryProvider;
	public final Provider<NavGraphFactory> contactsProvider;
	public final Provider<ESChatToolbarController> toolbarControllerProvider;
	public final Provider<ActivationState> settingsProvider;

	/**
	 * The parameters must keep the same order and types as the view-model constructor's, because
	 * get() passes the resolved values positionally; go by each provider's declared type, not its
	 * field name.
	 */
	public DpadPttActivityViewModelFactory(Provider<ESChatNavigation> navigationProvider,
										   Provider<ESChatEventListener> eventListenerProvider,
										   Provider<CallManagerEventListener> callManagerListenerProvider,
										   Provider<IntentEventListener> intentListenerProvider,
										   Provider<ConfigurationApplier> sessionProvider,
										   Provider<AudioPlayerProvider> preferencesProvider,
										   Provider<CallEventListener> callEventListenerProvider,
										   Provider<CoreFacade> presenceProvider,
										   Provider<DialogFactory> dialogFactoryProvider,
										   Provider<NavGraphFactory> contactsProvider,
										   Provider<ESChatToolbarController> toolbarControllerProvider,
										   Provider<ActivationState> settingsProvider) {
		this.navigationProvider = navigationProvider;
		this.eventListenerProvider = eventListenerProvider;
		this.callManagerListenerProvider = callManagerListenerProvider;
		this.intentListenerProvider = intentListenerProvider;
		this.sessionProvider = sessionProvider;
		this.preferencesProvider = preferencesProvider;
		this.callEventListenerProvider = callEventListenerProvider;
		this.presenceProvider = presenceProvider;
		this.dialogFactoryProvider = dialogFactoryProvider;
		this.contactsProvider = contactsProvider;
		this.toolbarControllerProvider = toolbarControllerProvider;
		this.settingsProvider = settingsProvider;
	}

	@Override
	public Object get() {
		// Every call creates a new view model and calls get() once on each of the twelve
		// providers, in field order, so a provider that builds new instances yields fresh
		// dependencies per view model.
		return new DpadPttActivityViewModel(this.navigationProvider.get(),
											this.eventListenerProvider.get(),
											this.callManagerListenerProvider.get(),
											this.intentListenerProvider.get(),
											this.sessionProvider.get(),
											this.preferencesProvider.get(),
											this.callEventListenerProvider.get(),
											this.presenceProvider.get(),
											this.dialogFactoryProvider.get(),
											this.contactsProvider.get(),
											this.toolbarControllerProvider.get(),
											this.settingsProvider.get());
	}
}
