/*
 * Injection provider that builds one of three unrelated objects, picked by classId on every get
 * call. The six stored providers are positional slots whose meaning depends on classId: each
 * branch casts them to different types, so a provider set arranged for one classId throws
 * ClassCastException under another. Every get call creates a new object.
 */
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

public final class StrategyProvider implements javax.inject.Provider {
    /**
     * 0 builds an OriginateCallChannelMemberStrategy, 1 a MapSdkObserverUseCase, and any other
     * value a ViewPagerManager.
     */
    public final int classId;
    public final javax.inject.Provider commonUseCaseProvider;
    public final javax.inject.Provider defaultCalleeUseCaseProvider;
    public final javax.inject.Provider callManagerProvider;
    public final javax.inject.Provider channelListUseCaseProvider;
    public final javax.inject.Provider callManagerEventListenerProvider;
    public final javax.inject.Provider callEventListenerProvider;

    /**
     * Providers are kept in argument order and not called here; what each slot holds is set by the
     * get branch for the chosen classId, not by the field names.
     */
    public StrategyProvider(javax.inject.Provider provider, javax.inject.Provider provider2, javax.inject.Provider provider3, javax.inject.Provider provider4, javax.inject.Provider provider5, javax.inject.Provider provider6, int classId) {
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
        switch (this.classId) {
            case 0:
                BaseCallController common = new OriginateCallChannelMemberStrategy();
                common.commonUseCase = (CoreFacade) this.commonUseCaseProvider.get();
                common.defaultCallee = (DefaultCalleeUseCase) this.defaultCalleeUseCaseProvider.get();
                common.callManager = (CalleeCallController) this.callManagerProvider.get();
                // In this branch the last three slots fill the field after their name: the fourth
                // slot fills contactListUseCase, the fifth channelListUseCase and the sixth
                // groupListUseCase.
                common.contactListUseCase = (ContactListUseCase) this.channelListUseCaseProvider.get();
                common.channelListUseCase = (ChannelListUseCase) this.callManagerEventListenerProvider.get();
                common.groupListUseCase = (GroupListController) this.callEventListenerProvider.get();
                return common;
            case 1:
                // Slot order here: call manager, channel list, core facade, event listener, call
                // manager listener, call event listener.
                return new MapSdkObserverUseCase((CalleeCallController) this.commonUseCaseProvider.get(), (ChannelListUseCase) this.defaultCalleeUseCaseProvider.get(), (CoreFacade) this.callManagerProvider.get(), (ESChatEventListener) this.channelListUseCaseProvider.get(), (CallManagerEventListener) this.callManagerEventListenerProvider.get(), (CallEventListener) this.callEventListenerProvider.get());
            default:
                // Any classId other than 0 or 1, including negatives, lands here; the first slot
                // must supply a Context.
                return new ViewPagerManager((Context) this.commonUseCaseProvider.get(), (CoreFacade) this.defaultCalleeUseCaseProvider.get(), (CalleeCallController) this.callManagerProvider.get(), (MessageIconViewModel) this.channelListUseCaseProvider.get(), (ESChatEventListener) this.callManagerEventListenerProvider.get(), (OrientationManager) this.callEventListenerProvider.get());
        }
    }
}
