/*
 * Builds one of two view models from a shared set of eight raw Providers, chosen by an integer
 * kind: kind 0 yields a GroupMembersViewModel and any other value yields a TabViewModel. The
 * providers are stored by position. get() reads all eight, casts each to the type the chosen
 * constructor expects, and passes them in order. Field names do not describe the content for both
 * kinds, so the position, not the name, decides what each slot must hold.
 */
package app.viewmodel;

import com.milalia.eptt.android.managers.TabFragmentManager;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.viewmodel.GroupMembersViewModel;
import com.milalia.eptt.android.viewmodel.TabViewModel;

import app.call3.CoreFacade;
import app.call3.GroupListView;
import app.call3.MessagingRepository;
import app.dispatch.DispatcherProvider;
import app.groups.GroupActions;
import app.call3.CalleeCallController;
import app.navigation.ViewPagerManagerApi;
import app.navigation.MessageIconProvider;
import kotlinx.coroutines.CoroutineScope;

import zennonor.CallManagerEventSource;
import zennonor.ChatEventSource;
import zennonor.ListManagerEventSource;

import app.member.GroupMemberUtil;

import javax.inject.Provider;

public final class GroupMembersAndTabViewModelFactory implements Provider {

    /**
     * Selects the branch in get(); it is fixed at construction, so one factory instance always
     * builds the same view model type.
     */
    public final int kind;
    public final Provider primary;
    public final Provider secondary;
    public final Provider commonUseCase;
    public final Provider repository;
    public final Provider settings;
    public final Provider extra;
    public final Provider navigator;
    public final Provider listener;

    /**
     * Providers one through eight map, in order, to primary through listener. The same slot must
     * hold a different type depending on token, as listed in the two branches of get().
     */
    public GroupMembersAndTabViewModelFactory(Provider one, Provider two, Provider three, Provider four,
                      Provider five, Provider six, Provider seven, Provider eight, int token) {
        this.kind = token;
        this.primary = one;
        this.secondary = two;
        this.commonUseCase = three;
        this.repository = four;
        this.settings = five;
        this.extra = six;
        this.navigator = seven;
        this.listener = eight;
    }

    @Override
    public final Object get() {
        // The providers are raw, so a slot holding the wrong type surfaces only as a
        // ClassCastException when get() runs, not at construction.
        switch (this.kind) {
            case 0: {
                final GroupActions groupActions = (GroupActions) this.primary.get();
                final CalleeCallController calleeUseCase = (CalleeCallController) this.secondary.get();
                // In this branch the field named commonUseCase supplies a GroupMemberUtil and the
                // field named repository supplies the CoreFacade.
                final GroupMemberUtil activeGroupSource = (GroupMemberUtil) this.commonUseCase.get();
                final CoreFacade commonUseCase = (CoreFacade) this.repository.get();
                final GroupListView groupListStore = (GroupListView) this.settings.get();
                final ChatEventSource chatEventSource = (ChatEventSource) this.extra.get();
                final ListManagerEventSource listManagerEventSource = (ListManagerEventSource) this.navigator.get();
                final CallManagerEventSource callManagerEventSource = (CallManagerEventSource) this.listener.get();
                return new GroupMembersViewModel(groupActions, calleeUseCase, activeGroupSource, commonUseCase, groupListStore, chatEventSource, listManagerEventSource, callManagerEventSource);
            }
            // Every kind other than 0 lands here, including negative values.
            default: {
                final ViewPagerManagerApi viewPagerManager = (ViewPagerManagerApi) this.primary.get();
                final TabFragmentManager tabFragmentManager = (TabFragmentManager) this.secondary.get();
                final CoreFacade commonUseCase1 = (CoreFacade) this.commonUseCase.get();
                final MessagingRepository messagingRepository = (MessagingRepository) this.repository.get();
                final DispatcherProvider dispatcherProvider = (DispatcherProvider) this.settings.get();
                final MessageIconProvider messageIconProvider = (MessageIconProvider) this.extra.get();
                final CoroutineScope contactMapper = (CoroutineScope) this.navigator.get();
                final ESChatEventListener chatListener = (ESChatEventListener) this.listener.get();
                return new TabViewModel(viewPagerManager, tabFragmentManager, commonUseCase1, messagingRepository, dispatcherProvider, messageIconProvider, contactMapper, chatListener);
            }
        }
    }
}
