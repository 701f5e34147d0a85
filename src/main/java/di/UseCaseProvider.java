/*
 * Provider that builds one of six objects from a single wrapped provider, with switchId selecting
 * which. Each get() takes one value from the wrapped provider, casts it to the type the target
 * constructor needs, and returns a new instance, so this class keeps no instance between calls.
 */
package di;

import app.call3.CoreFacade;
import javax.inject.Provider;
import app.messaging.ContactResolverImpl;
import app.settings.AppSettings;
import app.viewmodel.AudioPathViewModel;
import com.milalia.eptt.android.contextmenus.GroupMemberContextMenu;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.audiopath.AudioPathUseCase;
import com.milalia.eptt.android.googlemap.domain.MapUseCase;
import com.milalia.eptt.android.googlemap.domain.MapUseCaseHolder;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import java.util.Map;

public final class UseCaseProvider implements Provider {
    public final Provider provider;
    // Selects which instance get() builds from the dependency
    public final int switchId;

    public UseCaseProvider(Provider provider, int switchId) {
        this.switchId = switchId;
        this.provider = provider;
    }

    @Override
    public Object get() {

        // Values 0 to 4 map to the first five cases. Any other value, negative ones included,
        // builds an AudioPathViewModel. If the wrapped provider gives a value of the wrong type
        // for the chosen case, the cast fails with ClassCastException.
        switch (switchId) {
            case 0: {
                final var coreFacade = (CoreFacade) provider.get();
                return new GroupMemberContextMenu(coreFacade);
            }
            case 1: {
                final var coreFacade = (Map) provider.get();
                return new AppSettings(coreFacade);
            }
            case 2: {
                final var coreFacade = (ESChatEventListener) provider.get();
                return new ContactListUseCase(coreFacade);
            }
            case 3: {
                final var coreFacade = (MapUseCase) provider.get();
                return new MapUseCaseHolder(coreFacade);
            }
            case 4: {
                final var coreFacade = (ContactListUseCase) provider.get();
                return new ContactResolverImpl(coreFacade);
            }
            default: {
                final var coreFacade = (AudioPathUseCase) provider.get();
                return new AudioPathViewModel(coreFacade);
            }
        }
    }
}
