/*
 * Builds one of eight object types on each get call. switchId picks the type, and each
 * constructor's two arguments come from arg1 and arg2. Nothing is cached, so every call returns a
 * fresh instance and fetches both dependencies again.
 */
package app.menus;

import android.content.Context;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.MessagingRepository;
import app.dispatch.DispatcherProvider;
import zennonor.MessageManagerEventSource;
import javax.inject.Provider;
import app.intent.IntentProcessor;
import app.config.AudioPlayerProvider;
import app.swipe.ChannelSwipeCallback;

import com.milalia.eptt.android.domain.DialogUseCase;
import com.milalia.eptt.android.dpad.activation.ActivationScreenAction;
import com.milalia.eptt.android.dpad.messaging.DpadMessageListActions;
import com.milalia.eptt.android.intents.IntentEventListener;
import com.milalia.eptt.android.managers.ViewPagerManager;
import com.milalia.eptt.android.optionmenus.CallOptionsMenu;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.viewmodel.SettingsViewModel;

public final class SwitchingProvider implements Provider {
  /**
   * Must supply the type that the chosen branch casts its first argument to; otherwise get throws
   * ClassCastException. The same holds for arg2 and the second argument.
   */
  public final Provider arg1;

  public final Provider arg2;

  /**
   * Fixed at construction. Values 0 to 6 select a case, and any other value, negative ones
   * included, builds a SettingsViewModel.
   */
  public final int switchId;

  public SwitchingProvider(Provider arg1, Provider arg2, int switchId) {
    this.switchId = switchId;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  @Override
  public final Object get() {
    // Example: switchId 5 yields a CallOptionsMenu built from the Context supplied by arg1 and the
    // CoreFacade supplied by arg2.
    switch (switchId) {
      case 0:
        return new ChannelListContextMenu((CoreFacade) arg1.get(), (DialogUseCase) arg2.get());
      case 1:
        return new CoreFacade((AudioPlayerProvider) arg1.get(), (UiTunables) arg2.get());
      case 2:
        return new ActivationScreenAction((UiTunables) arg1.get(), (CoreFacade) arg2.get());
      case 3:
        return new DpadMessageListActions((MessagingRepository) arg1.get(), (MessageManagerEventSource) arg2.get());
      case 4:
        return new IntentEventListener((IntentProcessor) arg1.get(), (DispatcherProvider) arg2.get());
      case 5:
        return new CallOptionsMenu((Context) arg1.get(), (CoreFacade) arg2.get());
      case 6:
        return new ChannelSwipeCallback((ViewPagerManager) arg1.get(), (CalleeCallController) arg2.get());
      default:
        return new SettingsViewModel((CoreFacade) arg1.get(), (ESChatEventListener) arg2.get());
    }
  }
}
