package call.originate;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;

import org.jetbrains.annotations.NotNull;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;

/**
 * Builds a new OriginateCallGroupMemberStrategy on each get(). The first three providers feed the
 * constructor and the other six feed the inherited fields.
 */
public final class OriginateCallGroupMemberStrategyFactory implements dc.a_2 {
    public final dc.a_2<CoreFacade> coreFacadeProvider;
    public final dc.a_2<OriginateCallGroupStrategy> groupStrategyProvider;
    public final dc.a_2<OriginateCallChannelStrategy> channelStrategyProvider;
    /**
     * Distinct from coreFacadeProvider. The constructor's common and the inherited commonUseCase
     * come from separate providers, so they can be different objects.
     */
    public final dc.a_2<CoreFacade> commonProvider;
    public final dc.a_2<DefaultCalleeUseCase> defaultCalleeProvider;
    public final dc.a_2<CalleeCallController> callManagerProvider;
    public final dc.a_2<ContactListUseCase> contactListProvider;
    public final dc.a_2<ChannelListUseCase> channelListProvider;
    public final dc.a_2<GroupListController> groupListProvider;

    public OriginateCallGroupMemberStrategyFactory(
            dc.a_2<CoreFacade> common,
            dc.a_2<OriginateCallGroupStrategy> orgCallGrpUsc,
            dc.a_2<OriginateCallChannelStrategy> orgCallChlUsc,
            dc.a_2<CoreFacade> commonProvider,
            dc.a_2<DefaultCalleeUseCase> defaultCalleeProvider,
            dc.a_2<CalleeCallController> callManagerProvider,
            dc.a_2<ContactListUseCase> contactListProvider,
            dc.a_2<ChannelListUseCase> channelListProvider,
            dc.a_2<GroupListController> groupListProvider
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

    @NotNull
    @Override
    public Object get() {
        // The group and channel strategies come from their own providers. Whether they are shared
        // with other users depends on how those providers scope them.
        final OriginateCallGroupMemberStrategy baseController = new OriginateCallGroupMemberStrategy(
                coreFacadeProvider.get(),
                groupStrategyProvider.get(),
                channelStrategyProvider.get()
        );
        baseController.commonUseCase = commonProvider.get();
        baseController.defaultCallee = defaultCalleeProvider.get();
        baseController.callManager = callManagerProvider.get();
        baseController.contactListUseCase = contactListProvider.get();
        baseController.channelListUseCase = channelListProvider.get();
        baseController.groupListUseCase = groupListProvider.get();
        return baseController;
    }

}
