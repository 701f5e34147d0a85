/*
 * Supplies one of six object types on each get call, chosen by a fixed index and built from
 * whatever the wrapped provider returns.
 */
package app.factory;

import app.viewmodel.PlayBackViewModel;

import channels.GroupSearchController;

import app.call3.CoreFacade;
import app.call3.TalkBurstPlayerApi;
import app.dispatch.DispatcherProvider;
import app.toolbar.ToolbarModel;

import com.milalia.eptt.android.domain.audiopath.AudioPathUseCase;
import com.milalia.eptt.android.sdklisteners.ChannelSelectorEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatVoiceEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.viewState.AppViewStateManager;

import javax.inject.Provider;

// Builds the instance selected by index from the delegate's dependency.
public final class DependencyProvider implements Provider {
	public final Provider delegate;
	/**
	 * Fixed at construction. Values 0 to 4 each pick one type, and any other value, including
	 * negatives, yields a PlayBackViewModel.
	 */
	public final int index;

	public DependencyProvider(Provider delegate, int index) {
		this.index = index;
		this.delegate = delegate;
	}

	@Override
    public final Object get() {
		// The delegate's result is cast to the type the chosen constructor needs, so a delegate
		// that supplies the wrong type for this index fails with ClassCastException. Each branch
		// builds a new instance, so nothing is cached between calls.
		switch (index) {
			case 0: return new AudioPathUseCase((ESChatVoiceEventListener) delegate.get());
			case 1: return new GroupSearchController((UiTunables) delegate.get());
			case 2: return new ToolbarModel((CoreFacade) delegate.get());
			case 3: return new ChannelSelectorEventListener((DispatcherProvider) delegate.get());
			case 4: return new AppViewStateManager((CoreFacade) delegate.get());
			default: return new PlayBackViewModel((TalkBurstPlayerApi) delegate.get());
		}
	}
}
