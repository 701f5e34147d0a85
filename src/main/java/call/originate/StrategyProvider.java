package call.originate;

import android.content.Context;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.googlemap.domain.MapSdkObserverUseCase;
import com.milalia.eptt.android.managers.ViewPagerManager;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.navigation.MessageIconViewModel;
import app.orientation.OrientationManager;

/**
 * One provider for three products, chosen by classId: 0 builds an
 * OriginateCallChannelMemberStrategy, 1 a MapSdkObserverUseCase, and any other value a
 * ViewPagerManager.
 */
public final class StrategyProvider implements dc.a_2 {
    public final int classId;
    public final dc.a_2 commonUseCaseProvider;
    public final dc.a_2 defaultCalleeUseCaseProvider;
    public final dc.a_2 callManagerProvider;
    public final dc.a_2 channelListUseCaseProvider;
    public final dc.a_2 callManagerEventListenerProvider;
    public final dc.a_2 callEventListenerProvider;

    public StrategyProvider(dc.a_2 provider, dc.a_2 provider2, dc.a_2 provider3, dc.a_2 provider4, dc.a_2 provider5, dc.a_2 provider6, int classId) {
        this.classId = classId;
        this.commonUseCaseProvider = provider;
        this.defaultCalleeUseCaseProvider = provider2;
        this.callManagerProvider = provider3;
        this.channelListUseCaseProvider = provider4;
        this.callManagerEventListenerProvider = provider5;
        this.callEventListenerProvider = provider6;
    }

    @Override
    public Object get() {
        // Providers are cast by position, not by field name, and the expected type changes with
        // classId. They must be passed in the order the chosen branch expects, or get() throws
        // ClassCastException.
        switch (this.classId) {
            case 0:
                // A new instance is built on every get(). Its inherited fields are assigned after
                // construction, so it is only usable once all six are set.
                BaseCallController common = new OriginateCallChannelMemberStrategy();
                common.commonUseCase = (CoreFacade) this.commonUseCaseProvider.get();
                common.defaultCallee = (DefaultCalleeUseCase) this.defaultCalleeUseCaseProvider.get();
                common.callManager = (CalleeCallController) this.callManagerProvider.get();
                common.contactListUseCase = (ContactListUseCase) this.channelListUseCaseProvider.get();
                common.channelListUseCase = (ChannelListUseCase) this.callManagerEventListenerProvider.get();
                common.groupListUseCase = (GroupListController) this.callEventListenerProvider.get();
                return common;
            case 1:
                return new MapSdkObserverUseCase((CalleeCallController) this.commonUseCaseProvider.get(), (ChannelListUseCase) this.defaultCalleeUseCaseProvider.get(), (CoreFacade) this.callManagerProvider.get(), (ESChatEventListener) this.channelListUseCaseProvider.get(), (CallManagerEventListener) this.callManagerEventListenerProvider.get(), (CallEventListener) this.callEventListenerProvider.get());
            default:
                return new ViewPagerManager((Context) this.commonUseCaseProvider.get(), (CoreFacade) this.defaultCalleeUseCaseProvider.get(), (CalleeCallController) this.callManagerProvider.get(), (MessageIconViewModel) this.channelListUseCaseProvider.get(), (ESChatEventListener) this.callManagerEventListenerProvider.get(), (OrientationManager) this.callEventListenerProvider.get());
        }
    }
}
