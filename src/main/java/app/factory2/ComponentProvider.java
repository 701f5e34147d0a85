/*
 * Builds one of five object types, chosen by a caseIndex fixed at construction. Each get() call
 * pulls all six dependency providers in a fixed order and returns a new instance. The feature
 * manager listener, contact list menu handler, map view model and default event listener get their
 * dependencies through constructors. The two BaseCallController subclasses are created empty and
 * have their fields assigned. What each slot must supply depends on the case, so a mismatched
 * provider fails with ClassCastException only when get() runs, not at construction.
 */
package app.factory2;

import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager;
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManagerListener;
import com.milalia.eptt.android.contextmenus.handler.ContactListMenuHandler;
import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.DialogUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.domain.MapUseCase;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener;
import com.milalia.eptt.android.sdklisteners.LocationManagerEventListener;
import com.milalia.eptt.android.sdklisteners.MessageManagerEventListener;
import com.milalia.eptt.android.viewState.AppViewStateManager;

import app.orientation.OrientationManager;
import app.map2.MapStateStore;
import app.groups.GroupActions;
import app.dispatch.DispatcherProvider;
import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.call3.ListenerManager;
import call.originate.BaseCallController;
import call.originate.MapCallController;
import call.originate.OriginateCallChannelStrategy;

import javax.inject.Provider;

public final class ComponentProvider
    implements Provider {

    /**
     * Six dependency slots whose expected types change with caseIndex; the casts in get() are the
     * only check on them.
     */
    public final Provider dependency1;
    public final Provider dependency2;
    public final Provider dependency3;
    public final Provider dependency4;
    public final Provider dependency5;
    public final Provider dependency6;
    /**
     * Values 0 to 4 match the constants below; any other value, negatives included, builds the
     * ESChatEventListener in the default branch.
     */
    public final int caseIndex;

    public ComponentProvider(Provider dependency1, Provider dependency2, Provider dependency3, Provider dependency4, Provider dependency5, Provider dependency6, int caseIndex) {
        this.caseIndex = caseIndex;
        this.dependency1 = dependency1;
        this.dependency2 = dependency2;
        this.dependency3 = dependency3;
        this.dependency4 = dependency4;
        this.dependency5 = dependency5;
        this.dependency6 = dependency6;
    }

    private static final int CASE_FEATURE_MANAGER_LISTENER = 0;
    private static final int CASE_CONTACT_LIST_MENU = 1;
    private static final int CASE_ORIGINATE_STRATEGY = 2;
    private static final int CASE_MAP_CALL_CONTROLLER = 3;
    private static final int CASE_MAP_VIEW_MODEL = 4;

    @Override
    public Object get() {
        switch (caseIndex) {
            // Slots in order: LocationUseCase, DialogFactory, AndroidFeatureManager,
            // AppViewStateManager, OrientationManager, CoreFacade.
            case CASE_FEATURE_MANAGER_LISTENER:
                LocationUseCase locationUseCase = (LocationUseCase) this.dependency1.get();
                DialogFactory dialogFactory = (DialogFactory) this.dependency2.get();
                AndroidFeatureManager androidFeatureManager = (AndroidFeatureManager) this.dependency3.get();
                AppViewStateManager viewStateManager = (AppViewStateManager) this.dependency4.get();
                OrientationManager orientationManager = (OrientationManager) this.dependency5.get();
                CoreFacade commonUseCase = (CoreFacade) this.dependency6.get();
                return new AndroidFeatureManagerListener(locationUseCase, dialogFactory, androidFeatureManager, viewStateManager, orientationManager, commonUseCase);
            // A switch shares one scope, so locals declared in case 0, such as commonUseCase and
            // locationUseCase, are reused here and in later cases and must be assigned again in
            // each case before use. CoreFacade moves to the first slot in this case.
            case CASE_CONTACT_LIST_MENU:
                commonUseCase = (CoreFacade) this.dependency1.get();
                ContactListUseCase contactListUseCase = (ContactListUseCase) this.dependency2.get();
                ChannelListUseCase channelListUseCase = (ChannelListUseCase) this.dependency3.get();
                DefaultCalleeUseCase defaultCalleeUseCase = (DefaultCalleeUseCase) this.dependency4.get();
                CalleeCallController calleeCallController = (CalleeCallController) this.dependency5.get();
                DialogUseCase dialogUseCase = (DialogUseCase) this.dependency6.get();
                return new ContactListMenuHandler(commonUseCase, contactListUseCase, channelListUseCase, defaultCalleeUseCase, calleeCallController, dialogUseCase);
            // Field injection: the strategy is created with no arguments and filled afterwards. If
            // a dependency get() throws partway, the half-filled object is dropped and never
            // returned.
            case CASE_ORIGINATE_STRATEGY:
                BaseCallController originateCallChannelStrategy = new OriginateCallChannelStrategy();
                originateCallChannelStrategy.commonUseCase = (CoreFacade) this.dependency1.get();
                originateCallChannelStrategy.defaultCallee = (DefaultCalleeUseCase) this.dependency2.get();
                originateCallChannelStrategy.callManager = (CalleeCallController) this.dependency3.get();
                originateCallChannelStrategy.contactListUseCase = (ContactListUseCase) this.dependency4.get();
                originateCallChannelStrategy.channelListUseCase = (ChannelListUseCase) this.dependency5.get();
                originateCallChannelStrategy.groupListUseCase = (GroupListController) this.dependency6.get();
                return originateCallChannelStrategy;
            // Uses the same slot order as the originate strategy, so one set of providers fits
            // both call controller cases.
            case CASE_MAP_CALL_CONTROLLER:
                BaseCallController mapCallController = new MapCallController();
                mapCallController.commonUseCase = (CoreFacade) this.dependency1.get();
                mapCallController.defaultCallee = (DefaultCalleeUseCase) this.dependency2.get();
                mapCallController.callManager = (CalleeCallController) this.dependency3.get();
                mapCallController.contactListUseCase = (ContactListUseCase) this.dependency4.get();
                mapCallController.channelListUseCase = (ChannelListUseCase) this.dependency5.get();
                mapCallController.groupListUseCase = (GroupListController) this.dependency6.get();
                return mapCallController;
            // Slots in order: LocationUseCase, MapUseCase, MapStateStore, CoreFacade,
            // GroupListController, GroupActions.
            case CASE_MAP_VIEW_MODEL:
                locationUseCase = (LocationUseCase) this.dependency1.get();
                com.milalia.eptt.android.googlemap.domain.MapUseCase mapUseCase = (com.milalia.eptt.android.googlemap.domain.MapUseCase) this.dependency2.get();
                app.map2.MapStateStore mapStateStore = (app.map2.MapStateStore) this.dependency3.get();
                commonUseCase = (CoreFacade) this.dependency4.get();
                GroupListController groupListUseCase = (GroupListController) this.dependency5.get();
                app.groups.GroupActions groupActions = (app.groups.GroupActions) this.dependency6.get();
                return new MapViewModel(locationUseCase, mapUseCase, mapStateStore, commonUseCase, groupListUseCase, groupActions);
            // Slots in order: list, message and location manager event listeners, ListenerManager,
            // CoreFacade, DispatcherProvider.
            default:
                ListManagerEventListener listManagerEventListener = (ListManagerEventListener) this.dependency1.get();
                MessageManagerEventListener messageManagerEventListener = (MessageManagerEventListener) this.dependency2.get();
                LocationManagerEventListener locationManagerEventListener = (LocationManagerEventListener) this.dependency3.get();
                ListenerManager listenerManager = (ListenerManager) this.dependency4.get();
                commonUseCase = (CoreFacade) this.dependency5.get();
                app.dispatch.DispatcherProvider dispatcherProvider = (app.dispatch.DispatcherProvider) this.dependency6.get();
                return new ESChatEventListener(listManagerEventListener, messageManagerEventListener, locationManagerEventListener, listenerManager, commonUseCase, dispatcherProvider);
        }
    }
}
