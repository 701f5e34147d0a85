/*
 * Injection provider that builds a new OriginateCallGroupStrategy on each get call, using the
 * no-argument constructor and then filling the six base-controller collaborator fields from its
 * six stored providers. selectedGroup is left null, so a fresh strategy cannot originate a group
 * call until a caller sets it.
 */
package call.originate;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;

import org.jetbrains.annotations.NotNull;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;

public final class OriginateCallGroupStrategyFactory implements javax.inject.Provider {
    public final javax.inject.Provider<CoreFacade> commonProvider;
    public final javax.inject.Provider<DefaultCalleeUseCase> defaultCalleeProvider;
    public final javax.inject.Provider<CalleeCallController> callManagerProvider;
    public final javax.inject.Provider<ContactListUseCase> contactListProvider;
    public final javax.inject.Provider<ChannelListUseCase> channelListProvider;
    public final javax.inject.Provider<GroupListController> groupListProvider;

    /**
     * Only stores the providers; none is called until get runs.
     */
    public OriginateCallGroupStrategyFactory(javax.inject.Provider<CoreFacade> commonProvider,
                                             javax.inject.Provider<DefaultCalleeUseCase> defaultCalleeProvider,
                                             javax.inject.Provider<CalleeCallController> callManagerProvider,
                                             javax.inject.Provider<ContactListUseCase> contactListProvider,
                                             javax.inject.Provider<ChannelListUseCase> channelListProvider,
                                             javax.inject.Provider<GroupListController> groupListProvider) {
        this.commonProvider = commonProvider;
        this.defaultCalleeProvider = defaultCalleeProvider;
        this.callManagerProvider = callManagerProvider;
        this.contactListProvider = contactListProvider;
        this.channelListProvider = channelListProvider;
        this.groupListProvider = groupListProvider;
    }

    /**
     * Each call returns a separate instance, so a selectedGroup set on one strategy is not seen by
     * another.
     */
    @NotNull
    @Override
    public Object get() {
        // Typed as BaseCallController because only base fields are set here; the concrete object
        // is still an OriginateCallGroupStrategy.
        final BaseCallController baseController = new OriginateCallGroupStrategy();
        baseController.commonUseCase = commonProvider.get();
        baseController.defaultCallee = defaultCalleeProvider.get();
        baseController.callManager = callManagerProvider.get();
        baseController.contactListUseCase = contactListProvider.get();
        baseController.channelListUseCase = channelListProvider.get();
        baseController.groupListUseCase = groupListProvider.get();
        return baseController;
    }


}
