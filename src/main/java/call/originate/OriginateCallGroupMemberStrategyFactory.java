/*
 * Injection provider that builds a new OriginateCallGroupMemberStrategy on every get call. The
 * first three providers supply the constructor arguments, and the remaining six then fill the base
 * controller's collaborator fields, so each get call asks all nine providers for a value.
 */
package call.originate;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;

import org.jetbrains.annotations.NotNull;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;

public final class OriginateCallGroupMemberStrategyFactory implements javax.inject.Provider {
    public final javax.inject.Provider<CoreFacade> coreFacadeProvider;
    public final javax.inject.Provider<OriginateCallGroupStrategy> groupStrategyProvider;
    public final javax.inject.Provider<OriginateCallChannelStrategy> channelStrategyProvider;
    /**
     * A second CoreFacade source, used for the base commonUseCase field; coreFacadeProvider feeds
     * the constructor's common argument, and the two come from separate get calls.
     */
    public final javax.inject.Provider<CoreFacade> commonProvider;
    public final javax.inject.Provider<DefaultCalleeUseCase> defaultCalleeProvider;
    public final javax.inject.Provider<CalleeCallController> callManagerProvider;
    public final javax.inject.Provider<ContactListUseCase> contactListProvider;
    public final javax.inject.Provider<ChannelListUseCase> channelListProvider;
    public final javax.inject.Provider<GroupListController> groupListProvider;

    /**
     * Only stores the nine providers; none is called until get runs.
     */
    public OriginateCallGroupMemberStrategyFactory(
            javax.inject.Provider<CoreFacade> common,
            javax.inject.Provider<OriginateCallGroupStrategy> orgCallGrpUsc,
            javax.inject.Provider<OriginateCallChannelStrategy> orgCallChlUsc,
            javax.inject.Provider<CoreFacade> commonProvider,
            javax.inject.Provider<DefaultCalleeUseCase> defaultCalleeProvider,
            javax.inject.Provider<CalleeCallController> callManagerProvider,
            javax.inject.Provider<ContactListUseCase> contactListProvider,
            javax.inject.Provider<ChannelListUseCase> channelListProvider,
            javax.inject.Provider<GroupListController> groupListProvider
    ) {
        this.coreFacadeProvider = common;
        this.groupStrategyProvider = orgCallGrpUsc;
        this.channelStrategyProvider = orgCallChlUsc;
        this.commonProvider = commonProvider;
        this.defaultCalleeProvider = defaultCalleeProvider;
        this.callManagerProvider = callManagerProvider;
        this.contactListProvider = contactListProvider;
        this.channelListProvider = channelListProvider;
        this.groupListProvider = groupListProvider;
    }

    /**
     * Declared against the raw Provider type, so the result is an Object that callers must cast.
     */
    @NotNull
    @Override
    public Object get() {
        // Constructor arguments are resolved first, so the strategy's final fields common,
        // groupUseCase and channelUseCase are set before the base fields below.
        final OriginateCallGroupMemberStrategy baseController = new OriginateCallGroupMemberStrategy(
                coreFacadeProvider.get(),
                groupStrategyProvider.get(),
                channelStrategyProvider.get()
        );
        // The six base-controller fields are assigned directly after construction; the object is
        // complete only once all six are set, and only then is it returned.
        baseController.commonUseCase = commonProvider.get();
        baseController.defaultCallee = defaultCalleeProvider.get();
        baseController.callManager = callManagerProvider.get();
        baseController.contactListUseCase = contactListProvider.get();
        baseController.channelListUseCase = channelListProvider.get();
        baseController.groupListUseCase = groupListProvider.get();
        return baseController;
    }

}
