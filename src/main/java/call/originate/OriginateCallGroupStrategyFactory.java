package call.originate;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;

import org.jetbrains.annotations.NotNull;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;

/**
 * Creates a new OriginateCallGroupStrategy on each get() and fills the six inherited dependencies.
 * selectedGroup starts null, so no group call is originated until it is set.
 */
public final class OriginateCallGroupStrategyFactory implements dc.a_2 {
    public final dc.a_2<CoreFacade> commonProvider;
    public final dc.a_2<DefaultCalleeUseCase> defaultCalleeProvider;
    public final dc.a_2<CalleeCallController> callManagerProvider;
    public final dc.a_2<ContactListUseCase> contactListProvider;
    public final dc.a_2<ChannelListUseCase> channelListProvider;
    public final dc.a_2<GroupListController> groupListProvider;

    public OriginateCallGroupStrategyFactory(dc.a_2<CoreFacade> commonProvider,
                                             dc.a_2<DefaultCalleeUseCase> defaultCalleeProvider,
                                             dc.a_2<CalleeCallController> callManagerProvider,
                                             dc.a_2<ContactListUseCase> contactListProvider,
                                             dc.a_2<ChannelListUseCase> channelListProvider,
                                             dc.a_2<GroupListController> groupListProvider) {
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
        // Typed as BaseCallController because only inherited fields are assigned here.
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
