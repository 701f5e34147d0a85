package app.call3;

import android.content.Context;
import app.dispatch.DefaultDispatcherProvider;
import app.messaging.MessageManager;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import zennonor.MessageManagerEventSource;
import app.config.AudioPlayerProvider;
import ui.menu.CommonUseCaseHolder;

// Switching provider: caseId selects which object get() builds; source is a provider, or a module for the default case.
public final class ModuleProvider implements javax.inject.Provider {
    public final int caseId;
    /**
     * For cases 0 to 4 this must be a javax.inject.Provider; for other cases it is never read, so any value works
     * there.
     */
    public final Object source;

    @Override
    public final Object get() {
        // Each get() constructs a new object and pulls from source at most once.
        switch (this.caseId) {
            case 0:
                return new ConfigurationApplier(
                    (AudioPlayerProvider) ((javax.inject.Provider) this.source).get());
            case 1:
                return new ActivationState(
                    (Context) ((javax.inject.Provider) this.source).get());
            case 2:
                return new LocationUseCase(
                    (CoreFacade) ((javax.inject.Provider) this.source).get());
            case 3:
                return new MessageManager(
                    (MessageManagerEventSource) ((javax.inject.Provider) this.source).get());
            case 4:
                return new CommonUseCaseHolder(
                    (CoreFacade) ((javax.inject.Provider) this.source).get());
            default:
                return new DefaultDispatcherProvider();
        }
    }

    public ModuleProvider(Object source, int caseId) {

        this.caseId = caseId;
        this.source = source;
    }
}
