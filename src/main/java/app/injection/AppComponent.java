/*
 * Wires the app's services and screens in one constructor pass. It stores a memoizing provider for
 * each shared service, fills one class-keyed map with view model recipes and another with
 * field-filling routines for activities and fragments, and serves those maps through
 * ViewModelMapFactory and androidInjector(). Each provider is built from providers assigned above
 * it, so a singleton comes into being on the first get() of its provider. Injection is layered:
 * injectDaggerFragment sets the fields common to fragments, injectBaseFragment adds three more,
 * injectBaseActivity serves both activity flavours, and per-class routines add screen fields on
 * top.
 */
package app.injection;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milalia.eptt.android.BackgroundUseCase;
import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager;
import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.di.base.BaseFragment;
import com.milalia.eptt.android.di.base.ESChatDaggerFragment;
import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.DialogUseCase;
import com.milalia.eptt.android.domain.ShowApwMng;
import com.milalia.eptt.android.domain.channels.ChannelListController;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver;
import com.milalia.eptt.android.dpad.DpadPttActivity;
import com.milalia.eptt.android.fragment.ActivationFragment;
import com.milalia.eptt.android.fragment.OauthFragment;
import com.milalia.eptt.android.fragment.SplashFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.intents.IntentEventListener;
import com.milalia.eptt.android.managers.AppOrientationManager;
import com.milalia.eptt.android.permissions.PermissionFactory;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ChannelSelectorEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatVoiceEventListener;
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener;
import com.milalia.eptt.android.sdklisteners.LocationManagerEventListener;
import com.milalia.eptt.android.sdklisteners.MessageManagerEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.util.SnackBarUtil;
import com.milalia.eptt.android.viewState.AppViewStateManager;
import com.milalia.eptt.android.viewmodel.ActivationViewModel;
import com.milalia.eptt.android.viewmodel.InitViewModel;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import app.call3.CalleeCallController;
import app.call3.ConfigurationApplier;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.call3.GroupSearchController;
import app.call3.ContextPositionStore;
import app.call3.ListenerManagerFactory;
import app.call3.MessagingRepository;
import app.call3.ServiceProvider;
import app.call3.SwitchProvider;
import app.call3.PermissionRequestHandler;
import app.call3.ShowApwMngFactory;
import app.config.AudioPlayerProvider;
import app.dialog.DialogFactoryProvider;
import app.dispatch.DefaultDispatcherProvider;
import app.dispatch.DispatcherProvider;
import app.duty.DutyStateController;
import app.factory2.ComponentProvider;
import app.factory2.FeatureProvider;
import app.intent.IntentProcessor;
import app.intent.IntentProcessorProvider;
import app.orientation.OrientationManager;
import app.util.CommonUtils;
import app.widget.CallWidgetUpdater;
import channels.ChannelObserverProvider;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import metadata.ActivationProvider;
import zennonor.ChatVoiceEventListenerFactory;
import zennonor.ListManagerEventListenerFactory;
import zennonor.MessageManagerEventListenerFactory;
import zennonor.SdkListenerFactory;

/**
 * The app's object graph. PttApp builds one per process; every object the app injects comes from
 * here. Application-wide objects are made once (DoubleCheck) and shared; activities and fragments
 * get their fields filled through the DispatchingAndroidInjector returned by androidInjector(),
 * keyed by their exact class.
 */
public final class AppComponent {

    // The providers of app/injection read their owner under these names.
    public final AppComponent self = this;
    /**
     * Instance initializers such as these two, the two maps and settingsEventsProvider run before
     * the constructor body. So the constructor can put into the maps straight away, and the
     * injectors can use settingsEventsProvider even though it is declared after the constructor.
     */
    public final AppComponent appComponent = this;

    /**
     * contextProvider hands out only this object, and the injectors pass it directly to
     * TimeFormatter and the message list adapters. So every Context given out in this class is the
     * application, never an activity.
     */
    public final PttApp application;
    public final CommonUtils utilsModule;
    public final CommonUtils coreModule;
    public final DutyStateController dutyStateController;

    /**
     * contextProvider is the only Provider field left unwrapped. Every other one goes through
     * DoubleCheck, which runs its factory on the first get() under double-checked locking and then
     * returns that same instance, so each such field stands for one shared object per component.
     */
    public final Provider<Context> contextProvider;
    public final Provider<UiTunables> uiTunablesProvider;
    public final Provider<DispatcherProvider> dispatcherProvider;
    public final Provider<AudioPlayerProvider> audioPlayerProvider;
    /**
     * The CoreFacade is the object most injectors below hand out under names such as
     * commonUseCase, cuc, common or setCommonUsc. The screens and use cases that take it therefore
     * all share one instance and see one another's state through it.
     */
    public final Provider<CoreFacade> sessionProvider;
    public final Provider<app.call3.ListenerManager> listenerUseCaseProvider;
    public final Provider<ListManagerEventListener> listManagerListenerProvider;
    public final Provider<MessageManagerEventListener> messageManagerListenerProvider;
    public final Provider<LocationManagerEventListener> sdkListenerProvider;
    public final Provider<ESChatVoiceEventListener> esChatVoiceEventListenerProvider;
    public final Provider<ESChatEventListener> eschatEventListener;
    public final Provider<CallManagerEventListener> callManagerListenerProvider;
    public final Provider<ChannelSelectorEventListener> channelSelectorListenerProvider;
    public final Provider<ContactListUseCase> contactListUseCaseProvider;
    public final Provider<GroupListController> groupListProvider;
    public final Provider<GroupSearchController> groupSearchProvider;
    public final Provider<DefaultCalleeUseCase> defaultCalleeProvider;
    public final Provider<CalleeCallController> calleeCallProvider;
    public final Provider<CallEventListener> callEventListenerProvider;
    /**
     * This is the only non-final provider field, so the compiler does not check that it is
     * assigned before use. It is read only inside the contact list and group members injection
     * routines, which run after the constructor has assigned it.
     */
    private Provider<com.milalia.eptt.android.domain.DisplayNameUseCase> displayNameProvider;
    public final Provider<AppViewStateManager> viewStateManagerProvider;
    public final Provider<OrientationManager> orientationManagerProvider;
    public final Provider<DialogFactory> dialogFactoryProvider;
    public final Provider<SnackBarUtil> snackBarUtilProvider;
    public final Provider<IntentProcessor> intentProcessorProvider;
    public final Provider<IntentEventListener> intentEventListenerProvider;
    public final Provider<PermissionFactory> permissionFactoryProvider;
    public final Provider<PermissionRequestHandler> permissionRequestProvider;
    public final Provider<DialogUseCase> dialogUseCaseProvider;
    public final Provider<AndroidFeatureManager> androidFeatureManagerProvider;
    public final Provider<AppOrientationManager> appOrientationManagerProvider;
    public final Provider<BackgroundUseCase> backgroundUseCaseProvider;
    public final Provider<CallWidgetUpdater> callWidgetUpdaterProvider;
    public final Provider<ShowApwMng> showApwMngProvider;
    public final Provider<ConfigurationApplier> configurationApplierProvider;
    public final Provider<CoroutineScope> appScopeProvider;
    public final Provider<ContextPositionStore> contextPositionStoreProvider;
    public final Provider<MessagingRepository> messagingRepositoryProvider;
    public final Provider<ChannelListUseCase> channelListUseCaseProvider;
    public final Provider<UiChannelSelectorObserver> uiChannelSelectorObserverProvider;
    public final Provider<call.originate.OriginateCallChannelStrategy> originateCallChannelProvider;
    public final Provider<ChannelListController> channelDomainProvider;
    public final Provider<IntentUseCaseHandler> intentUseCaseProvider;
    public final Provider<app.navigation.MessageIconViewModel> messageIconViewModelProvider;
    public final Provider<com.milalia.eptt.android.managers.ViewPagerManager> viewPagerManagerProvider;
    public final Provider<app.navigation.CallNavigator> callNavigatorProvider;
    public final Provider<com.milalia.eptt.android.domain.WakeLockUseCase> wakeLockUseCaseProvider;
    public final Provider<com.milalia.eptt.android.googlemap.domain.LocationUseCase> locationUseCaseProvider;
    public final Provider<com.milalia.eptt.android.androidfeatures.AndroidFeatureManagerListener> featureManagerListenerProvider;
    public final Provider<com.milalia.eptt.android.pttbutton.PttButtonUseCase> pttButtonUseCaseProvider;
    public final Provider<call.originate.ContactSelectionCallController> contactSelectionProvider;
    public final Provider<call.originate.OriginateCallGroupStrategy> originateCallGroupProvider;
    public final Provider<call.originate.OriginateCallGroupMemberStrategy> originateCallGroupMemberProvider;
    public final Provider<call.originate.OriginateCallRecentStrategy> originateCallRecentProvider;
    public final Provider<call.originate.OriginateCallChannelMemberStrategy> originateCallChannelMemberProvider;
    public final Provider<call.originate.MapCallController> mapCallControllerProvider;
    public final Provider<app.messaging.ChannelMessageHandler> channelMessageHandlerProvider;
    // The D-pad UI's objects: one of each, shared by its activity and its screens.
    public final Provider<com.milalia.eptt.android.navigation.ESChatNavigation> dpadNavigationProvider;
    /**
     * Resolved once from the platform tunables by dpadDeviceForPlatform. The chosen key mapping
     * then stays fixed for the component's life, and every D-pad screen here that takes a device
     * receives that same object.
     */
    public final Provider<com.milalia.eptt.android.dpad.device.DpadDevice> dpadDeviceProvider;
    public final Provider<app.dpad.inject.SoftKeyManager> softKeyManagerProvider;
    public final Provider<com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController> toolbarControllerProvider;
    public final Provider<app.navgraph.NavGraphFactory> navGraphFactoryProvider;
    public final Provider<com.milalia.eptt.android.dpad.navigation.ESChatNavigationEventHandler> navEventHandlerProvider;
    /**
     * One holder is given to the D-pad activity as progressStateHolder and to both PTT button
     * setting screens as activityProgressUseCase. All three therefore work on the same progress
     * state object.
     */
    public final Provider<app.call3.ProgressStateHolder> progressStateHolderProvider;

    /** View model classes and how to make each; one map serves every screen's factory. */
    public final Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders = new HashMap<>();
    /**
     * Assigned later with a ViewModelMapFactory that holds the viewModelProviders map itself, not
     * a copy. View model entries put after that assignment are still found by create.
     */
    public final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    /** Activities and fragments by class, each with the factory of its injector. */
    public final Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories = new HashMap<>();

    /**
     * Assigns the providers in dependency order: each one names only fields assigned above it.
     * Because those fields are final, a line moved above a provider it names stops compiling
     * instead of capturing null. View model entries and injectors are registered alongside,
     * grouped by screen, and they read their providers only when invoked later.
     */
    public AppComponent(CommonUtils utilsModule, CommonUtils coreModule, DutyStateController dutyStateController, PttApp application) {
        this.utilsModule = utilsModule;
        this.coreModule = coreModule;
        this.dutyStateController = dutyStateController;
        this.application = application;

        // Here application is the constructor parameter, which shadows the field, so the lambda
        // does not depend on the field assignment above. It returns that same object on every
        // call, which is why it needs no DoubleCheck.
        contextProvider = () -> application;
        uiTunablesProvider = DoubleCheck.provider(() -> new UiTunables(contextProvider.get()));
        // DefaultDispatcherProvider is created through a constructor reference. Its
        // defaultDispatcher() is what the display-name use case is given further down, and many
        // use cases and screens take this same dispatcher provider.
        dispatcherProvider = DoubleCheck.provider(DefaultDispatcherProvider::new);
        // One AudioPlayerProvider is shared by the CoreFacade, the ConfigurationApplier, both
        // activity view model factories and the settings screen, which receives it as
        // configurationManager.
        audioPlayerProvider = DoubleCheck.provider(() -> new AudioPlayerProvider());
        sessionProvider = DoubleCheck.provider(() -> new CoreFacade(audioPlayerProvider.get(), uiTunablesProvider.get()));
        // The holder's INSTANCE is cast to a raw Provider so that DoubleCheck accepts it as a
        // Provider of ListenerManager. The compiler does not check the element type. The same raw
        // cast recurs below wherever a factory's Provider type differs from the field's declared
        // type.
        listenerUseCaseProvider = DoubleCheck.provider((Provider) ListenerManagerFactory.InstanceHolder.INSTANCE);
        listManagerListenerProvider = DoubleCheck.provider(ListManagerEventListenerFactory.InstanceHolder.instance);
        messageManagerListenerProvider = DoubleCheck.provider(MessageManagerEventListenerFactory.InstanceHolder.instance);
        sdkListenerProvider = DoubleCheck.provider(SdkListenerFactory.InstanceHolder.instance);
        esChatVoiceEventListenerProvider = DoubleCheck.provider(ChatVoiceEventListenerFactory.InstanceHolder.instance);
        // Built from six providers assigned above it: the three SDK listeners, the listener
        // manager, the session and the dispatcher. Many use cases and view models below take this
        // one instance, so they must all come after this line.
        eschatEventListener = DoubleCheck.provider((Provider) new ComponentProvider(listManagerListenerProvider,
                messageManagerListenerProvider, sdkListenerProvider, listenerUseCaseProvider, sessionProvider,
                dispatcherProvider, 5));
        // CallEventListener, WakeLockUseCase, PttButtonUseCase and many view models take this
        // single call manager listener. It needs only the session and the dispatcher.
        callManagerListenerProvider = DoubleCheck.provider(
                () -> new CallManagerEventListener(sessionProvider.get(), dispatcherProvider.get()));
        channelSelectorListenerProvider = DoubleCheck.provider((Provider) new app.factory.DependencyProvider(dispatcherProvider, 3));
        // ContactListUseCase needs only the event listener, so it can sit directly below it.
        // defaultCalleeProvider, DialogUseCase, the call originators and the contact screens all
        // take this same instance.
        contactListUseCaseProvider = DoubleCheck.provider(() -> new ContactListUseCase(eschatEventListener.get()));
        groupListProvider = DoubleCheck.provider((Provider) app.call3.GroupListFactory.Holder.INSTANCE);
        groupSearchProvider = DoubleCheck.provider(GroupSearchController::new);
        // DefaultCalleeUseCase needs the session, contacts, groups and event listener, so those
        // four providers must be assigned above it. calleeCallProvider and then
        // callEventListenerProvider build on it in that order, each one line below the one it
        // uses.
        defaultCalleeProvider = DoubleCheck.provider(() -> new DefaultCalleeUseCase(sessionProvider.get(),
                contactListUseCaseProvider.get(), groupListProvider.get(), eschatEventListener.get()));
        calleeCallProvider = DoubleCheck.provider(() -> new CalleeCallController(defaultCalleeProvider.get()));
        // CallEventListener is put together from the callee controller and the call manager
        // listener above. CallWidgetViewModel, CallDetailViewModel, WakeLockUseCase,
        // PttButtonUseCase and the map observer all take this one instance.
        callEventListenerProvider = DoubleCheck.provider(() -> new CallEventListener(calleeCallProvider.get(),
                callManagerListenerProvider.get(), dispatcherProvider.get()));
        viewStateManagerProvider = DoubleCheck.provider((Provider) new app.factory.DependencyProvider(sessionProvider, 4));
        orientationManagerProvider = DoubleCheck.provider(
                () -> new OrientationManager(sessionProvider.get(), viewStateManagerProvider.get()));
        // One DialogFactory, from its holder, serves every injector below that sets dialogFactory
        // or dialogFactory2. It also serves the permission factory and dialog use case built from
        // it.
        dialogFactoryProvider = DoubleCheck.provider(DialogFactoryProvider.InstanceHolder.instance);
        // The lambda sets uiTunables before returning, and DoubleCheck publishes only the returned
        // instance, so no caller receives a SnackBarUtil without its tunables. PermissionFactory
        // and DialogUseCase below follow the same set-then-return pattern.
        snackBarUtilProvider = DoubleCheck.provider(() -> {
            SnackBarUtil snackBarUtil = new SnackBarUtil();
            snackBarUtil.uiTunables = uiTunablesProvider.get();
            return snackBarUtil;
        });
        // The holder's provider result is cast to IntentProcessor. DoubleCheck keeps whatever that
        // first get() returns, so intentEventListenerProvider and both activity routines share the
        // same processor.
        intentProcessorProvider = DoubleCheck.provider(() -> (IntentProcessor) IntentProcessorProvider.InstanceHolder.INSTANCE.get());
        intentEventListenerProvider = DoubleCheck.provider(
                () -> new IntentEventListener(intentProcessorProvider.get(), dispatcherProvider.get()));
        permissionFactoryProvider = DoubleCheck.provider(() -> {
            PermissionFactory permissionFactory = new PermissionFactory();
            permissionFactory.dialogFactory = dialogFactoryProvider.get();
            permissionFactory.commonUseCase = sessionProvider.get();
            return permissionFactory;
        });
        // PermissionRequestHandler wraps the permission factory above and the session.
        // BaseActivity receives it as permissionUseCase, and the intent and D-pad activation
        // helpers take the same instance.
        permissionRequestProvider = DoubleCheck.provider(
                () -> new PermissionRequestHandler(permissionFactoryProvider.get(), sessionProvider.get()));
        // DialogUseCase takes nine constructor arguments plus tunables, so every provider it names
        // must be assigned before this line. The context menus, recents menu handlers and
        // activities built below all share this one instance.
        dialogUseCaseProvider = DoubleCheck.provider(() -> {
            DialogUseCase dialogUseCase = new DialogUseCase(contextProvider.get(),
                dialogFactoryProvider.get(), sessionProvider.get(), groupListProvider.get(),
                contactListUseCaseProvider.get(), calleeCallProvider.get(), eschatEventListener.get(),
                intentEventListenerProvider.get(), snackBarUtilProvider.get());
            dialogUseCase.uiTunables = uiTunablesProvider.get();
            return dialogUseCase;
        });
        androidFeatureManagerProvider = DoubleCheck.provider((Provider) new FeatureProvider(sessionProvider,
                eschatEventListener, uiTunablesProvider, 0));
        // AppOrientationManager goes to the phone activity and the tab screen as appOrienMng. The
        // OrientationManager above is a separate object that fragments and both activities receive
        // as orientationManager.
        appOrientationManagerProvider = DoubleCheck.provider(() -> new AppOrientationManager(sessionProvider.get(),
                uiTunablesProvider.get(), eschatEventListener.get()));
        backgroundUseCaseProvider = DoubleCheck.provider((Provider) BackgroundUseCaseProvider.SingletonHolder.instance);
        // The phone activity receives this updater as callWidgetHelper. It reads the session, the
        // callee controller and the view state manager.
        callWidgetUpdaterProvider = DoubleCheck.provider(() -> new CallWidgetUpdater(sessionProvider.get(),
                calleeCallProvider.get(), viewStateManagerProvider.get()));
        showApwMngProvider = DoubleCheck.provider((Provider) ShowApwMngFactory.Holder.INSTANCE);
        configurationApplierProvider = DoubleCheck.provider(() -> new ConfigurationApplier(audioPlayerProvider.get()));
        // A SupervisorJob with no parent is combined with Dispatchers.Default, so a failing child
        // coroutine does not cancel the scope or its siblings. Nothing in this class cancels the
        // scope, so it lasts as long as the component. The messaging repository, the image
        // utilities, the compose view model factory and the tab view model factory all receive
        // this same scope.
        appScopeProvider = DoubleCheck.provider(
                () -> CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault())));
        contextPositionStoreProvider = DoubleCheck.provider((Provider) ServiceProvider.SingletonHolder.instance);
        // Needs the context position store and the app scope assigned just above. The repository
        // is shared by the channel list use case, several messaging view models, the message
        // fragments and both activities as messageUseCase.
        messagingRepositoryProvider = DoubleCheck.provider((Provider) new SwitchProvider(dispatcherProvider,
                sessionProvider, contextPositionStoreProvider, appScopeProvider, 0));
        // All fifteen dependencies go in as providers rather than values, so this line needs only
        // those fields to be assigned. The use case itself is made on the first get() and is
        // shared by the call originators, channel screens, map use case, call widget and phone
        // activity.
        channelListUseCaseProvider = DoubleCheck.provider((Provider) new channels.ChannelListUseCaseFactory(
                contextProvider, sessionProvider, contactListUseCaseProvider, groupListProvider, calleeCallProvider,
                messagingRepositoryProvider, audioPlayerProvider, uiTunablesProvider, eschatEventListener, callManagerListenerProvider,
                callEventListenerProvider, viewStateManagerProvider, defaultCalleeProvider, backgroundUseCaseProvider,
                dispatcherProvider));
        // Needs the channel selector listener, event listener, channel list use case and tunables.
        // The channel list view models of both UIs and channelDomainProvider take this one
        // observer.
        uiChannelSelectorObserverProvider = DoubleCheck.provider(() -> new UiChannelSelectorObserver(
                channelSelectorListenerProvider.get(), eschatEventListener.get(), channelListUseCaseProvider.get(),
                uiTunablesProvider.get()));
        // A ComponentProvider is built and asked once inside the lambda, and DoubleCheck keeps the
        // cast result. Unlike the originators further down, this one is not passed through
        // withBase here.
        originateCallChannelProvider = DoubleCheck.provider(() -> (call.originate.OriginateCallChannelStrategy)
                new ComponentProvider(sessionProvider, defaultCalleeProvider, calleeCallProvider,
                        contactListUseCaseProvider, channelListUseCaseProvider, groupListProvider, 2).get());
        // Comes after originateCallChannelProvider and uiChannelSelectorObserverProvider because
        // it is built from both.
        channelDomainProvider = DoubleCheck.provider(new ChannelObserverProvider(eschatEventListener, sessionProvider,
                originateCallChannelProvider, channelListUseCaseProvider, uiChannelSelectorObserverProvider));

        // Each entry is a lambda, so every create call builds a new view model from the current
        // singletons. ViewModelProvider calls the factory only when its store has no instance for
        // the key, and that store is what keeps one view model per owner.
        viewModelProviders.put(InitViewModel.class,
                () -> new InitViewModel(sessionProvider.get(), eschatEventListener.get()));
        viewModelProviders.put(ActivationViewModel.class,
                () -> new ActivationViewModel(sessionProvider.get(), eschatEventListener.get()));
        // A new PttActivityViewModelFactory is made and asked for one view model on each create.
        // It receives the providers themselves rather than their values.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.PttActivityViewModel.class,
                () -> (ViewModel) new app.viewmodel.PttActivityViewModelFactory(defaultCalleeProvider,
                        sessionProvider, configurationApplierProvider, eschatEventListener,
                        callManagerListenerProvider, listManagerListenerProvider,
                        intentEventListenerProvider, showApwMngProvider, dispatcherProvider).get());
        // CallWidgetViewModel takes seven resolved singletons; only the view model itself is new
        // on each create.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.CallWidgetViewModel.class,
                () -> new com.milalia.eptt.android.viewmodel.CallWidgetViewModel(sessionProvider.get(),
                        calleeCallProvider.get(), channelListUseCaseProvider.get(), dialogFactoryProvider.get(),
                        eschatEventListener.get(), callManagerListenerProvider.get(), callEventListenerProvider.get()));
        // This one factory is handed to activities and fragments as eschatFactory,
        // eschatViewModelFactory or viewModelFactory. The map keeps growing after this line, and
        // the factory still sees each later entry.
        viewModelFactoryProvider = DoubleCheck.provider(() -> new ViewModelMapFactory(viewModelProviders));
        // Both activities receive this handler as intentUsc. It is built from the permission
        // factory, the request handler and five other singletons above.
        intentUseCaseProvider = DoubleCheck.provider(() -> new IntentUseCaseHandler(dialogFactoryProvider.get(),
                permissionFactoryProvider.get(), sessionProvider.get(), calleeCallProvider.get(),
                groupListProvider.get(), contactListUseCaseProvider.get(), permissionRequestProvider.get()));

        // The tab pager, the in-call navigator and the activity's helpers, shared by the phone UI.
        messageIconViewModelProvider = DoubleCheck.provider(() -> new app.navigation.MessageIconViewModel(
                sessionProvider.get(), new app.navigation.MessageIconManager(messageManagerListenerProvider.get()),
                eschatEventListener.get()));
        // ViewPagerManager is shared by the tab screen, the group screens, the swipe callbacks,
        // CallNavigator, the tab view model factory and the phone activity, so all of them drive
        // one pager.
        viewPagerManagerProvider = DoubleCheck.provider(() -> new com.milalia.eptt.android.managers.ViewPagerManager(
                contextProvider.get(), sessionProvider.get(), calleeCallProvider.get(),
                messageIconViewModelProvider.get(), eschatEventListener.get(), orientationManagerProvider.get()));
        // CallNavigator is built on the pager manager above. The phone activity, tab screen, group
        // screens, in-call screen, group swipe callback and InCallScreenViewModel all get this one
        // navigator.
        callNavigatorProvider = DoubleCheck.provider(() -> new app.navigation.CallNavigator(sessionProvider.get(),
                calleeCallProvider.get(), viewPagerManagerProvider.get()));
        // WakeLockUseCase is built from seven singletons and given to both activities.
        wakeLockUseCaseProvider = DoubleCheck.provider(() -> new com.milalia.eptt.android.domain.WakeLockUseCase(
                sessionProvider.get(), callManagerListenerProvider.get(), callEventListenerProvider.get(),
                dispatcherProvider.get(), calleeCallProvider.get(), orientationManagerProvider.get(),
                uiTunablesProvider.get()));
        // LocationUseCase needs only the session. The feature manager listener and MapViewModel
        // both take this one instance.
        locationUseCaseProvider = DoubleCheck.provider(
                () -> new com.milalia.eptt.android.googlemap.domain.LocationUseCase(sessionProvider.get()));
        featureManagerListenerProvider = DoubleCheck.provider((Provider) new ComponentProvider(locationUseCaseProvider,
                dialogFactoryProvider, androidFeatureManagerProvider, viewStateManagerProvider,
                orientationManagerProvider, sessionProvider, 0));

        // PttButtonUseCase comes after the channel list and call listeners it takes. The tab
        // screen and CallViewModel's factory share it.
        pttButtonUseCaseProvider = DoubleCheck.provider(() -> new com.milalia.eptt.android.pttbutton.PttButtonUseCase(
                sessionProvider.get(), calleeCallProvider.get(), channelListUseCaseProvider.get(),
                viewStateManagerProvider.get(), eschatEventListener.get(), callManagerListenerProvider.get(),
                callEventListenerProvider.get(), dispatcherProvider.get()));

        // The call originators: each is filled through BaseCallController's fields (withBase).
        contactSelectionProvider = DoubleCheck.provider(() -> withBase(new call.originate.ContactSelectionCallController()));
        // withBase fills the six base fields inside each DoubleCheck lambda, so each originator is
        // filled once, before any caller receives it.
        originateCallGroupProvider = DoubleCheck.provider(() -> withBase(new call.originate.OriginateCallGroupStrategy()));
        // Built from the group and channel originator singletons, so it holds the very objects the
        // D-pad activity and CallViewModel's factory receive.
        originateCallGroupMemberProvider = DoubleCheck.provider(() -> withBase(new call.originate.OriginateCallGroupMemberStrategy(
                sessionProvider.get(), originateCallGroupProvider.get(), originateCallChannelProvider.get())));
        // The recent-calls originator also takes the group list through its constructor, in
        // addition to the group list that withBase sets.
        originateCallRecentProvider = DoubleCheck.provider(
                () -> withBase(new call.originate.OriginateCallRecentStrategy(groupListProvider.get())));
        originateCallChannelMemberProvider = DoubleCheck.provider(
                () -> withBase(new call.originate.OriginateCallChannelMemberStrategy()));
        mapCallControllerProvider = DoubleCheck.provider(() -> withBase(new call.originate.MapCallController()));
        // ChannelMessageHandler is built from the channel list use case, the messaging repository
        // and the group list. The phone and D-pad channel list view models share it.
        channelMessageHandlerProvider = DoubleCheck.provider(() -> new app.messaging.ChannelMessageHandler(
                channelListUseCaseProvider.get(), messagingRepositoryProvider.get(), groupListProvider.get()));

        // The view models the activity itself holds (BaseActivity and PttActivity).
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.CallViewModel.class,
                () -> (ViewModel) new app.viewmodel.CallViewModelFactory(contactSelectionProvider,
                        originateCallChannelProvider, originateCallGroupProvider, originateCallGroupMemberProvider,
                        originateCallRecentProvider, originateCallChannelMemberProvider, groupListProvider,
                        pttButtonUseCaseProvider, orientationManagerProvider, audioPlayerProvider,
                        mapCallControllerProvider, calleeCallProvider, defaultCalleeProvider, channelListUseCaseProvider,
                        listenerUseCaseProvider, sessionProvider, contactListUseCaseProvider, dialogFactoryProvider,
                        viewStateManagerProvider, eschatEventListener, callManagerListenerProvider,
                        callEventListenerProvider).get());
        // On each create, the channel list view model's factory receives a new DependencyProvider
        // over the tunables, and it receives the message manager listener provider through a raw
        // cast.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.ChannelListViewModel.class,
                () -> (ViewModel) new app.viewmodel.ChannelListViewModelFactory(channelListUseCaseProvider,
                        sessionProvider, groupListProvider, calleeCallProvider,
                        new app.factory.DependencyProvider(uiTunablesProvider, 1),
                        uiChannelSelectorObserverProvider, eschatEventListener, callManagerListenerProvider,
                        (Provider) messageManagerListenerProvider, dispatcherProvider,
                        channelMessageHandlerProvider).get());
        // MessageViewModel's factory takes the message icon view model provider, whose singleton
        // is the same one ViewPagerManager is built with.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.MessageViewModel.class,
                () -> (ViewModel) new app.viewmodel.MessageViewModelFactory(defaultCalleeProvider,
                        channelListUseCaseProvider, contextPositionStoreProvider, messageIconViewModelProvider).get());
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.CallDetailViewModel.class,
                () -> new com.milalia.eptt.android.viewmodel.CallDetailViewModel(sessionProvider.get(),
                        calleeCallProvider.get(), channelListUseCaseProvider.get(), callManagerListenerProvider.get(),
                        callEventListenerProvider.get(), dispatcherProvider.get()));
        // InCallScreenViewModel is given the CallNavigator singleton, the same object the phone
        // in-call screen receives as inCallScreenNav.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.InCallScreenViewModel.class,
                () -> new com.milalia.eptt.android.viewmodel.InCallScreenViewModel(contextPositionStoreProvider.get(),
                        messagingRepositoryProvider.get(), sessionProvider.get(), calleeCallProvider.get(),
                        channelListUseCaseProvider.get(), callNavigatorProvider.get(), messageManagerListenerProvider.get()));
        // RecentListUseCaseImpl is constructed on every create, while every other argument here is
        // a shared singleton.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.RecentsListViewModel.class,
                () -> new com.milalia.eptt.android.viewmodel.RecentsListViewModel(
                        new com.milalia.eptt.android.domain.RecentListUseCaseImpl(sessionProvider.get(),
                                dispatcherProvider.get()),
                        defaultCalleeProvider.get(), contactListUseCaseProvider.get(), groupListProvider.get(),
                        eschatEventListener.get(), callManagerListenerProvider.get()));

        // The phone UI: PttActivity and the empty subclasses the manifest names.
        putInjector(PttActivity.class, this::injectPttActivity);
        // The lookup goes by exact class, so these subclasses need entries of their own. Each one
        // reuses injectPttActivity, which casts to PttActivity, so they must remain PttActivity
        // subclasses.
        putInjector(app.launcher.LauncherActivity.class, this::injectPttActivity);
        putInjector(ui.home.HomeActivity.class, this::injectPttActivity);
        putInjector(ui.settings.SettingsActivity.class, this::injectPttActivity);
        // The D-pad UI.
        dpadNavigationProvider = DoubleCheck.provider(() -> new com.milalia.eptt.android.navigation.ESChatNavigation(
                contextProvider.get(), eschatEventListener.get()));
        // dpadDeviceForPlatform is static, so the device choice depends only on the platform
        // tunables. It runs once, at the first get().
        dpadDeviceProvider = DoubleCheck.provider(AppComponent::dpadDeviceForPlatform);
        // Every D-pad screen here that takes a soft key manager, under dpadSoftKeyMng or
        // softKeyMng, shares this one instance.
        softKeyManagerProvider = DoubleCheck.provider(() -> new app.dpad.inject.SoftKeyManager(contextProvider.get()));
        // The screens' actions: one of each, shared by the toolbar and the screens that show them.
        Provider<com.milalia.eptt.android.dpad.channels.ChannelScreenActions> channelScreenActionsProvider = DoubleCheck.provider(
                () -> new com.milalia.eptt.android.dpad.channels.ChannelScreenActions(channelListUseCaseProvider.get(), sessionProvider.get()));
        // DpadMessageListActions needs the message manager listener as a
        // MessageManagerEventSource. The cast is checked when this lambda first runs, not when the
        // provider is created.
        Provider<com.milalia.eptt.android.dpad.messaging.DpadMessageListActions> dpadMessageListActionsProvider = DoubleCheck.provider(
                () -> new com.milalia.eptt.android.dpad.messaging.DpadMessageListActions(messagingRepositoryProvider.get(),
                        (zennonor.MessageManagerEventSource) messageManagerListenerProvider.get()));
        // One PttButtonSettingActions is shared by the screen actions controller and the D-pad PTT
        // setting screen.
        Provider<com.milalia.eptt.android.dpad.settings.PttButtonSettingActions> pttButtonSettingActionsProvider =
                DoubleCheck.provider(com.milalia.eptt.android.dpad.settings.PttButtonSettingActions::new);
        // ScreenActionsController bundles seven screen action objects. The channel, message list
        // and PTT setting actions are the shared singletons above, while the activation, contact,
        // playback and in-call ones are created only here, once, inside this DoubleCheck.
        Provider<com.milalia.eptt.android.dpad.actions.ScreenActionsController> screenActionsProvider = DoubleCheck.provider(
                () -> new com.milalia.eptt.android.dpad.actions.ScreenActionsController(
                        new com.milalia.eptt.android.dpad.activation.ActivationScreenAction(uiTunablesProvider.get(), sessionProvider.get()),
                        channelScreenActionsProvider.get(),
                        new com.milalia.eptt.android.dpad.contacts.ContactDpadScreenActions(sessionProvider.get()),
                        dpadMessageListActionsProvider.get(),
                        new com.milalia.eptt.android.dpad.playback.PlayBackScreenActions(),
                        new com.milalia.eptt.android.dpad.incallscreen.AppScreenActions(calleeCallProvider.get(), dpadNavigationProvider.get()),
                        pttButtonSettingActionsProvider.get()));
        // The toolbar controller is built from the screen actions, the navigation, the session and
        // several listeners. The D-pad activity, its view model factory and most D-pad screens
        // take this single instance.
        toolbarControllerProvider = DoubleCheck.provider((Provider) new app.toolbar.ToolbarControllerFactory(contextProvider,
                screenActionsProvider,
                new app.factory.DependencyProvider(esChatVoiceEventListenerProvider, 0),
                new app.factory.DependencyProvider(sessionProvider, 2), dpadNavigationProvider, callManagerListenerProvider,
                callEventListenerProvider, sessionProvider, channelListUseCaseProvider));
        // The nav graph factory comes after the toolbar controller it takes. The D-pad activity,
        // as graph, and the D-pad view model factory receive the same graph factory.
        navGraphFactoryProvider = DoubleCheck.provider((Provider) new app.navgraph.ViewModelFactory(contextProvider,
                dpadNavigationProvider, toolbarControllerProvider, 0));
        // The navigation event handler comes after the device, toolbar, nav graph and soft key
        // manager providers it takes. The D-pad activity holds it as navEventHandler.
        navEventHandlerProvider = DoubleCheck.provider((Provider) new app.navgraph.NavigationEventHandlerFactory(
                contextProvider, eschatEventListener, dpadDeviceProvider, toolbarControllerProvider,
                dialogFactoryProvider, dpadNavigationProvider, navGraphFactoryProvider,
                softKeyManagerProvider, viewStateManagerProvider, sessionProvider));
        progressStateHolderProvider = DoubleCheck.provider(app.call3.ProgressStateHolder::new);
        // The last argument is a lambda that makes a new ActivationState on each call, unlike the
        // shared providers beside it.
        viewModelProviders.put(com.milalia.eptt.android.dpad.DpadPttActivityViewModel.class,
                () -> (ViewModel) new app.dpad.inject.DpadPttActivityViewModelFactory(dpadNavigationProvider, eschatEventListener,
                        callManagerListenerProvider, intentEventListenerProvider, configurationApplierProvider,
                        audioPlayerProvider, callEventListenerProvider, sessionProvider, dialogFactoryProvider,
                        navGraphFactoryProvider, toolbarControllerProvider,
                        () -> new app.call3.ActivationState(contextProvider.get())).get());
        // Both D-pad activity classes share injectDpadPttActivity, which casts to DpadPttActivity,
        // so the launcher class must remain its subclass.
        putInjector(DpadPttActivity.class, this::injectDpadPttActivity);
        putInjector(dpad.DpadPttLauncherActivity.class, this::injectDpadPttActivity);
        putInjector(com.milalia.eptt.android.dpad.activation.DpadActivationFragment.class, this::injectDpadActivationFragment);
        putInjector(com.milalia.eptt.android.dpad.contacts.DpadContactFragment.class, this::injectDpadContactFragment);
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.ContactListViewModel.class,
                () -> new com.milalia.eptt.android.viewmodel.ContactListViewModel(contactListUseCaseProvider.get(),
                        channelListUseCaseProvider.get(), sessionProvider.get(), eschatEventListener.get()));
        // The phone UI's start screens.
        putInjector(SplashFragment.class, this::injectBaseFragment);
        putInjector(ActivationFragment.class, this::injectActivationFragment);
        putInjector(OauthFragment.class, this::injectBaseFragment);
        putInjector(TabFragment.class, this::injectTabFragment);
        putInjector(com.milalia.eptt.android.fragment.AboutFragment.class, this::injectBaseFragment);
        // The about and legal screens are registered with only the base routine, so they get the
        // nine base fields and nothing else.
        putInjector(com.milalia.eptt.android.fragment.LegalNoticesFragment.class, this::injectBaseFragment);
        // The call widget's fragments.
        putInjector(com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment.class, this::injectExpandedCallWidget);
        // AudioPathWidgetFragment gets only the common fragment fields. The cast turns the typed
        // instance into the ESChatDaggerFragment that injectDaggerFragment takes.
        putInjector(com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment.class,
                instance -> injectDaggerFragment((ESChatDaggerFragment) instance));
        // The image viewer of the messaging screens.
        putInjector(com.milalia.eptt.android.fragment.ViewImageFragment.class, this::injectViewImageFragment);
        // The messaging screens' view models (message list, compose and its title) and the playback screen's.
        Provider<app.messaging.ContactResolver> contactResolverProvider =
                () -> new app.messaging.ContactResolverImpl(contactListUseCaseProvider.get());
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.MessageListViewModel.class,
                () -> (ViewModel) new app.viewmodel.ViewModelFactory(messagingRepositoryProvider, dispatcherProvider,
                        eschatEventListener, messageManagerListenerProvider, contextPositionStoreProvider, 1).get());
        // contactResolverProvider, declared above, is a plain lambda rather than a DoubleCheck:
        // each get() makes a new ContactResolverImpl. Each compose view model and compose fragment
        // therefore has a resolver of its own.
        viewModelProviders.put(app.viewmodel.ComposeViewModel.class,
                () -> (ViewModel) new app.viewmodel.ViewModelFactory(sessionProvider, groupListProvider,
                        contactListUseCaseProvider, contactResolverProvider, messagingRepositoryProvider, 0).get());
        // messageRepoProvider is not wrapped in DoubleCheck. Both message list screens call its
        // get() when they are injected, and MessageComposeViewModel's factory receives the
        // provider itself.
        Provider<app.messaging.MessageRepository> messageRepoProvider = new app.messaging.MessagingProvider(
                new app.call3.ModuleProvider(messageManagerListenerProvider, 3),
                messagingRepositoryProvider, dispatcherProvider, contextPositionStoreProvider, uiTunablesProvider, 0);
        // The image service factory receives a lambda that makes a new ImageUtil on each call,
        // sharing only the app scope and tunables.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.MessageComposeViewModel.class,
                () -> (ViewModel) new app.viewmodel.MessageComposeViewModelFactory(sessionProvider, dispatcherProvider,
                        messagingRepositoryProvider, contactResolverProvider, contextPositionStoreProvider, messageRepoProvider,
                        new app.image.ImageServiceFactory(contextProvider, dispatcherProvider,
                                () -> new com.milalia.eptt.android.messaging.ImageUtil(appScopeProvider.get(), uiTunablesProvider.get()), 0),
                        appScopeProvider, uiTunablesProvider).get());
        // One player for the app: the entry the recents screen selects is the one the playback screen plays.
        Provider<app.call3.TalkBurstPlayer> talkBurstPlayerProvider = DoubleCheck.provider(app.call3.TalkBurstPlayer::new);
        // This view model entry is a DependencyProvider over the shared player rather than a
        // lambda. Both recents screens below take the same player as playBackUsc.
        viewModelProviders.put(app.viewmodel.PlayBackViewModel.class,
                new app.factory.DependencyProvider(talkBurstPlayerProvider, 5));
        // The messaging, image picker, playback and support screens.
        putInjector(com.milalia.eptt.android.fragment.MessagesListFragment.class, instance -> {
            // The menu handler is made once per injection and handed both to the fragment and to
            // its adapter, so at injection time the two hold the same handler.
            injectBaseFragment(instance);
            com.milalia.eptt.android.contextmenus.handler.MessageContextMenuHandler menuHandler =
                    new com.milalia.eptt.android.contextmenus.handler.MessageContextMenuHandler(uiTunablesProvider.get());
            instance.menuHandler = menuHandler;
            // The adapter is built for each injection with the application as its Context and a
            // new TimeFormatter.
            instance.messageListAdapter = new app.contacts.MessageListAdapter(sessionProvider.get(),
                    new app.format.TimeFormatter(application), menuHandler, application, contextPositionStoreProvider.get(),
                    groupListProvider.get(), contactListUseCaseProvider.get());
            instance.dispatcher = dispatcherProvider.get();
            // Each message list screen gets its own new MessageIconManager over the shared message
            // manager listener.
            instance.newMessageIconManager = new app.navigation.MessageIconManager(messageManagerListenerProvider.get());
            instance.listHelper = messageRepoProvider.get();
        });
        putInjector(com.milalia.eptt.android.fragment.MessageComposeFragment.class, instance -> {
            injectBaseFragment(instance);
            // Compose screens get the shared messaging repository but a new contact resolver from
            // the plain lambda provider.
            instance.messagingRepository = messagingRepositoryProvider.get();
            instance.contactResolver = contactResolverProvider.get();
        });
        putInjector(com.milalia.eptt.android.fragment.ImagePickerFragment.class, instance -> {
            // The image pickers skip the base routines and set only these fields.
            // androidInjector() gives each picker a new dispatching injector over the same class
            // map.
            instance.dispatchingAndroidInjector = androidInjector();
            instance.uiTunables = uiTunablesProvider.get();
            instance.dialogFactory = dialogFactoryProvider.get();
        });
        putInjector(com.milalia.eptt.android.fragment.PlayBackFragment.class, instance -> {
            // The playback screen gets the common fragment fields rather than the base setters,
            // plus the session, the callee controller and the apwMng singleton.
            injectDaggerFragment(instance);
            instance.commonUseCase = sessionProvider.get();
            instance.callManager = calleeCallProvider.get();
            instance.apwMng = showApwMngProvider.get();
        });
        putInjector(com.milalia.eptt.android.fragment.EmailSupportFragment.class, instance -> {
            // The support screen also takes the D-pad navigation singleton, the same instance the
            // D-pad screens and activity use.
            injectBaseFragment(instance);
            instance.navigation = dpadNavigationProvider.get();
        });
        viewModelProviders.put(app.viewmodel.ChatInfoViewModel.class, () -> new app.viewmodel.ChatInfoViewModel(sessionProvider.get()));
        viewModelProviders.put(app.viewmodel.SharedFragmentViewModel.class,
                () -> (ViewModel) app.viewmodel.SharedFragmentViewModelFactory.InstanceHolder.INSTANCE.get());
        // The tab screen's view model (GroupMembersAndTabViewModelFactory's kind other than 0).
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.TabViewModel.class,
                () -> (ViewModel) new app.viewmodel.GroupMembersAndTabViewModelFactory(viewPagerManagerProvider,
                        () -> new com.milalia.eptt.android.managers.TabFragmentManager(sessionProvider.get(),
                                listenerUseCaseProvider.get(), uiTunablesProvider.get(), eschatEventListener.get()),
                        sessionProvider, messagingRepositoryProvider, dispatcherProvider,
                        () -> new app.navigation.MessageIconManager(messageManagerListenerProvider.get()),
                        appScopeProvider, eschatEventListener, 1).get());
        // The tab screen's drawer header (audio path icon) and its list tabs' directory search.
        viewModelProviders.put(app.viewmodel.AudioPathViewModel.class, () -> new app.viewmodel.AudioPathViewModel(
                new com.milalia.eptt.android.domain.audiopath.AudioPathUseCase(esChatVoiceEventListenerProvider.get())));
        // Here a ViewModelFactory object itself serves as the map's provider, rather than a lambda
        // around one.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.ListManagerViewModel.class,
                new app.navgraph.ViewModelFactory(app.call3.ChatService::new, eschatEventListener, listManagerListenerProvider, 1));
        // The contacts tab: its injector, the display-name use case (started once, as the app's
        // single instance) and the map pins view model it shares with the map screen.
        displayNameProvider = DoubleCheck.provider(() -> {
            // The use case gets the default dispatcher and a new MutableSharedFlow with no replay,
            // no extra buffer and SUSPEND on overflow. An emit waits until every current collector
            // has taken the value, and it returns at once when there are none.
            com.milalia.eptt.android.domain.DisplayNameUseCase useCase = new com.milalia.eptt.android.domain.DisplayNameUseCase(
                    dispatcherProvider.get().defaultDispatcher(), eschatEventListener.get(),
                    kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(0, 0, kotlinx.coroutines.channels.BufferOverflow.SUSPEND));
            // onStarted runs inside the DoubleCheck lambda, so it runs once, on the first
            // injection of a contact list or group members screen. Both screens then share the
            // started instance.
            useCase.onStarted();
            return useCase;
        });
        putInjector(com.milalia.eptt.android.fragment.ContactListFragment.class, this::injectContactListFragment);
        // The groups tab: its injector and view model.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.GroupListViewModel.class,
                () -> (ViewModel) new app.viewmodel.GroupListViewModelFactory((Provider) groupListProvider, sessionProvider,
                        defaultCalleeProvider, originateCallGroupProvider, eschatEventListener, channelSelectorListenerProvider).get());
        putInjector(com.milalia.eptt.android.fragment.GroupListFragment.class, instance -> {
            injectBaseFragment(instance);
            instance.menuHandler = new app.menus.CalleePresenter(sessionProvider.get(), groupListProvider.get(),
                    defaultCalleeProvider.get(), dialogUseCaseProvider.get());
            instance.swipeCallBack = new app.swipe.GroupSwipeCallback(viewPagerManagerProvider.get(), callNavigatorProvider.get());
            instance.defaultCalleeUsc = defaultCalleeProvider.get();
            // GroupMemberUtil is created anew here and again in the group members routine, so the
            // two screens do not share one.
            instance.grpMemberUtilImpl = new app.member.GroupMemberUtil(contextProvider.get());
            // commonUseCaseSecond and commonUseCase receive the same session singleton.
            instance.commonUseCaseSecond = sessionProvider.get();
            instance.commonUseCase = sessionProvider.get();
        });
        // The recents tab (its base class's members, as the D-pad recents screen gets them).
        putInjector(com.milalia.eptt.android.fragment.RecentsListFragment.class, instance -> {
            injectDaggerFragment(instance);
            // playBackUsc must be set before the menu handler is built, because the handler is
            // given instance.playBackUsc. With the two statements in the other order it would
            // receive null.
            instance.playBackUsc = talkBurstPlayerProvider.get();
            instance.groupListUseCase = groupListProvider.get();
            instance.contactListUseCase = contactListUseCaseProvider.get();
            // RecentsMenuHandler takes twelve arguments, with the contact list and group list use
            // cases each passed twice. A new handler is made for each injection.
            instance.menuHandler = new com.milalia.eptt.android.contextmenus.handler.RecentsMenuHandler(groupListProvider.get(),
                    sessionProvider.get(), app.layout.AppUtils.INSTANCE, contactListUseCaseProvider.get(), defaultCalleeProvider.get(),
                    contactListUseCaseProvider.get(), instance.playBackUsc, groupListProvider.get(), calleeCallProvider.get(),
                    configurationApplierProvider.get(), dialogUseCaseProvider.get(), uiTunablesProvider.get());
            instance.cuc = sessionProvider.get();
        });
        // One MapUseCase is shared by ShowMapViewModel, MapViewModel and the support screen's use
        // case. Its SDK observer is made once, inside this lambda, with the call and channel
        // listeners.
        Provider<com.milalia.eptt.android.googlemap.domain.MapUseCase> mapUseCaseProvider = DoubleCheck.provider(
                () -> new com.milalia.eptt.android.googlemap.domain.MapUseCase(new app.map2.TimeoutHandler(),
                        new com.milalia.eptt.android.googlemap.domain.MapSdkObserverUseCase(calleeCallProvider.get(),
                                channelListUseCaseProvider.get(), sessionProvider.get(), eschatEventListener.get(),
                                callManagerListenerProvider.get(), callEventListenerProvider.get()),
                        sessionProvider.get(), contactListUseCaseProvider.get(), sdkListenerProvider.get(),
                        eschatEventListener.get()));
        viewModelProviders.put(map.state.ShowMapViewModel.class, () -> new map.state.ShowMapViewModel(mapUseCaseProvider.get()));
        // The map's pin and cluster popup menus (app/map3) look up contacts through it.
        viewModelProviders.put(map.state.MapPinViewModel.class, () -> new map.state.MapPinViewModel(
                calleeCallProvider.get(), sessionProvider.get(), contactListUseCaseProvider.get(), dialogFactoryProvider.get()));
        // The support screen's view model (its use case reads the map's state for the report).
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.EmailSupportViewModel.class,
                () -> new com.milalia.eptt.android.viewmodel.EmailSupportViewModel(new com.milalia.eptt.android.domain.EmailSupportUseCase(
                        new com.milalia.eptt.android.googlemap.domain.MapUseCaseHolder(mapUseCaseProvider.get()), uiTunablesProvider.get())));
        // The settings screen.
        putInjector(com.milalia.eptt.android.settings.SettingsFragment.class, this::injectSettingsFragment);
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.SettingsViewModel.class,
                () -> new com.milalia.eptt.android.viewmodel.SettingsViewModel(sessionProvider.get(), eschatEventListener.get()));
        // The auto call tester screen.
        putInjector(com.milalia.eptt.android.fragment.ActFragment.class, this::injectBaseFragment);
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.AutoCallViewModel.class,
                () -> new com.milalia.eptt.android.viewmodel.AutoCallViewModel(new app.call3.ContextHolder(contextProvider.get()),
                        eschatEventListener.get(), callManagerListenerProvider.get(), callEventListenerProvider.get()));
        // The D-pad UI's other screens (its tabs and the screens they open).
        viewModelProviders.put(com.milalia.eptt.android.dpad.channels.DpadChannelListViewModel.class,
                () -> (ViewModel) new ui.channels.DpadChannelListViewModelFactory(channelListUseCaseProvider, groupListProvider,
                        calleeCallProvider, eschatEventListener, dpadNavigationProvider, toolbarControllerProvider,
                        dpadDeviceProvider, softKeyManagerProvider, uiChannelSelectorObserverProvider,
                        (Provider) messageManagerListenerProvider, sessionProvider, channelMessageHandlerProvider).get());
        // The D-pad channels screen gets the D-pad base fields, then the shared soft key manager
        // and channel screen actions. The context menu is made for each injection.
        putInjector(com.milalia.eptt.android.dpad.channels.DpadChannelsFragment.class, instance -> {
            injectDpadBaseFragment(instance);
            instance.dpadSoftKeyMng = softKeyManagerProvider.get();
            instance.screenActions = channelScreenActionsProvider.get();
            instance.menuHandler = new app.menus.ChannelListContextMenu(sessionProvider.get(), dialogUseCaseProvider.get());
            instance.commonUseCase = sessionProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.recent.DpadRecentFragment.class, instance -> {
            injectDaggerFragment(instance);
            // As on the phone recents screen, playBackUsc must be assigned before the menu handler
            // that receives it.
            instance.playBackUsc = talkBurstPlayerProvider.get();
            instance.groupListUseCase = groupListProvider.get();
            instance.contactListUseCase = contactListUseCaseProvider.get();
            instance.menuHandler = new com.milalia.eptt.android.contextmenus.handler.RecentsMenuHandler(groupListProvider.get(),
                    sessionProvider.get(), app.layout.AppUtils.INSTANCE, contactListUseCaseProvider.get(), defaultCalleeProvider.get(),
                    contactListUseCaseProvider.get(), instance.playBackUsc, groupListProvider.get(), calleeCallProvider.get(),
                    configurationApplierProvider.get(), dialogUseCaseProvider.get(), uiTunablesProvider.get());
            instance.cuc = sessionProvider.get();
            instance.dpadSoftKeyMng = softKeyManagerProvider.get();
            instance.navigation = dpadNavigationProvider.get();
            // Here screenActions is the whole ScreenActionsController, whereas the D-pad channels
            // screen gets only its channel actions.
            instance.screenActions = screenActionsProvider.get();
            instance.toolbarController = toolbarControllerProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.messaging.DpadMessageListFragment.class, instance -> {
            injectBaseFragment(instance);
            // menuHandler is assigned first because the adapter on the next statement reads
            // instance.menuHandler.
            instance.menuHandler = new com.milalia.eptt.android.contextmenus.handler.MessageContextMenuHandler(uiTunablesProvider.get());
            instance.messageListAdapter = new app.contacts.MessageListAdapter(sessionProvider.get(),
                    new app.format.TimeFormatter(application), instance.menuHandler, application, contextPositionStoreProvider.get(),
                    groupListProvider.get(), contactListUseCaseProvider.get());
            instance.dispatcher = dispatcherProvider.get();
            instance.newMessageIconManager = new app.navigation.MessageIconManager(messageManagerListenerProvider.get());
            instance.listHelper = messageRepoProvider.get();
            instance.dpadSoftKeyMng = softKeyManagerProvider.get();
            instance.messListAction = dpadMessageListActionsProvider.get();
            instance.toolbarController = toolbarControllerProvider.get();
            instance.navigation = dpadNavigationProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.messaging.DpadComposeFragment.class, instance -> {
            // The D-pad compose screen gets the same fields as the phone compose screen, plus the
            // soft key manager and toolbar.
            injectBaseFragment(instance);
            instance.messagingRepository = messagingRepositoryProvider.get();
            instance.contactResolver = contactResolverProvider.get();
            instance.dpadSoftKeyMng = softKeyManagerProvider.get();
            instance.toolbarController = toolbarControllerProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.messaging.DpadImagePickerFragment.class, instance -> {
            // The D-pad picker is set up like the phone picker, plus the soft key manager and
            // device singletons.
            instance.dispatchingAndroidInjector = androidInjector();
            instance.uiTunables = uiTunablesProvider.get();
            instance.dialogFactory = dialogFactoryProvider.get();
            instance.dpadSoftKeyMng = softKeyManagerProvider.get();
            instance.dpadDevice = dpadDeviceProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.playback.DpadPlayBackFragment.class, instance -> {
            injectDaggerFragment(instance);
            instance.commonUseCase = sessionProvider.get();
            instance.callManager = calleeCallProvider.get();
            instance.dpadDevice = dpadDeviceProvider.get();
            instance.toolbarController = toolbarControllerProvider.get();
            instance.navigation = dpadNavigationProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.incallscreen.DpadInCallScreenFragment.class, instance -> {
            injectDaggerFragment(instance);
            // navigator, navigation and chatNavigation all receive the same D-pad navigation
            // singleton.
            instance.cuc = sessionProvider.get();
            instance.optionsMenu = new com.milalia.eptt.android.optionmenus.CallOptionsMenu(contextProvider.get(), sessionProvider.get());
            instance.navigator = dpadNavigationProvider.get();
            instance.dpadDevice = dpadDeviceProvider.get();
            instance.dpadSoftKeyMng = softKeyManagerProvider.get();
            instance.screenActions = screenActionsProvider.get();
            instance.toolbarController = toolbarControllerProvider.get();
            instance.navigation = dpadNavigationProvider.get();
            instance.chatNavigation = dpadNavigationProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.emailsupport.DpadEmailSupport.class, instance -> {
            injectBaseFragment(instance);
            instance.navigation = dpadNavigationProvider.get();
            instance.dpadSoftKeyMng = softKeyManagerProvider.get();
            instance.dpadDevice = dpadDeviceProvider.get();
            instance.screenActionsController = screenActionsProvider.get();
            instance.eschatToolbarController = toolbarControllerProvider.get();
            instance.commonUseCase = sessionProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.audiopath.DpadAudioPathFragment.class, instance -> {
            // The D-pad audio path screen gets only the common fragment fields and the toolbar.
            injectDaggerFragment(instance);
            instance.toolbarController = toolbarControllerProvider.get();
        });
        putInjector(com.milalia.eptt.android.dpad.settings.DpadPttButtonSettingFragment.class, instance -> {
            injectBaseFragment(instance);
            instance.activityProgressUseCase = progressStateHolderProvider.get();
            instance.pttButtonSettingActions = pttButtonSettingActionsProvider.get();
            instance.toolbarController = toolbarControllerProvider.get();
        });
        // The phone UI's group screens (members, create, add contact), channel list, call and map
        // screens, with the view models they ask for.
        Provider<app.groups.GroupActions> groupActionsProvider = (Provider) app.groups.GroupActionsFactory.Holder.INSTANCE;
        // groupActionsProvider, just above, is the factory holder itself, not wrapped in
        // DoubleCheck. The group members, add contact and map view models and the group members
        // screen all get their group actions through it.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.GroupMembersViewModel.class,
                () -> (ViewModel) new app.viewmodel.GroupMembersAndTabViewModelFactory(groupActionsProvider, calleeCallProvider,
                        () -> new app.member.GroupMemberUtil(contextProvider.get()), sessionProvider, groupListProvider,
                        eschatEventListener, listManagerListenerProvider, callManagerListenerProvider, 0).get());
        // AddContactToGroupViewModel is made through a MessagingProvider whose first argument is a
        // ChatService constructor reference.
        viewModelProviders.put(com.milalia.eptt.android.viewmodel.AddContactToGroupViewModel.class,
                () -> (ViewModel) new app.messaging.MessagingProvider(app.call3.ChatService::new, groupActionsProvider,
                        contactListUseCaseProvider, eschatEventListener, listManagerListenerProvider, 1).get());
        // MapViewModel shares the map use case with the other map view models, and it gets its
        // MapStateStore from a lambda that makes a new one on each call.
        viewModelProviders.put(com.milalia.eptt.android.googlemap.viewmodel.MapViewModel.class,
                () -> (ViewModel) new ComponentProvider(locationUseCaseProvider, mapUseCaseProvider,
                        () -> new app.map2.MapStateStore(contextProvider.get()), sessionProvider, groupListProvider,
                        groupActionsProvider, 4).get());
        // The group members screen gets the base fields and then ten screen fields.
        // inCallScreenNav and vpm are the shared navigator and pager.
        putInjector(com.milalia.eptt.android.fragment.GroupMembersFragment.class, instance -> {
            injectBaseFragment(instance);
            instance.optionsMenu = new ui.menu.CommonUseCaseHolder(sessionProvider.get());
            instance.grpListUsc = groupListProvider.get();
            instance.grpMemberUtilImpl = new app.member.GroupMemberUtil(contextProvider.get());
            instance.inCallScreenNav = callNavigatorProvider.get();
            // displayNameProvider is read here at injection time, after the constructor has
            // assigned it.
            instance.displayNameUseCase = displayNameProvider.get();
            instance.menuHandler = new com.milalia.eptt.android.contextmenus.GroupMemberContextMenu(sessionProvider.get());
            instance.vpm = viewPagerManagerProvider.get();
            instance.swipeCallBack = new app.swipe.GroupMemberSwipeCallback(viewPagerManagerProvider.get(), sessionProvider.get());
            instance.channelUse = channelListUseCaseProvider.get();
            instance.memberUsc = groupActionsProvider.get();
        });
        putInjector(com.milalia.eptt.android.fragment.CreateGroupFragment.class, instance -> {
            injectBaseFragment(instance);
            instance.groupListUseCase = groupListProvider.get();
            instance.commonUseCase = sessionProvider.get();
        });
        // Registered with only the base routine, so this screen gets the nine base fields and
        // nothing else.
        putInjector(com.milalia.eptt.android.fragment.AddContactToGroupFragment.class, this::injectBaseFragment);
        putInjector(com.milalia.eptt.android.fragment.ChannelListFragment.class, instance -> {
            injectBaseFragment(instance);
            instance.channels = channelListUseCaseProvider.get();
            instance.contactUsecase = contactListUseCaseProvider.get();
            instance.common = sessionProvider.get();
            instance.menuHandler = new app.menus.ChannelListContextMenu(sessionProvider.get(), dialogUseCaseProvider.get());
            // The ListHelper and the swipe and drag callbacks are new for each injected channel
            // list screen.
            instance.listHelper = new com.milalia.eptt.jcommon.lists.ListHelper();
            instance.swipeCallBack = new app.swipe.ChannelSwipeCallback(viewPagerManagerProvider.get(), calleeCallProvider.get());
            instance.userSortDragCallback = new app.swipe.ItemMoveCallback();
        });
        putInjector(com.milalia.eptt.android.fragment.InCallScreenFragment.class, instance -> {
            injectDaggerFragment(instance);
            instance.cuc = sessionProvider.get();
            instance.optionsMenu = new com.milalia.eptt.android.optionmenus.CallOptionsMenu(contextProvider.get(), sessionProvider.get());
            // The phone in-call screen also takes the D-pad navigation singleton as navigator,
            // alongside the phone CallNavigator.
            instance.navigator = dpadNavigationProvider.get();
            instance.inCallScreenNav = callNavigatorProvider.get();
            instance.viewPagerManager = viewPagerManagerProvider.get();
            instance.channelLstUsc = channelListUseCaseProvider.get();
            instance.apwMng = showApwMngProvider.get();
        });
        // The map screens are registered with only the base routine; their view models come from
        // the map entries through the factory.
        putInjector(com.milalia.eptt.android.fragment.MapFragment.class, this::injectBaseFragment);
        // The map screen's control bar, configuration and contexts panels.
        putInjector(com.milalia.eptt.android.fragment.MapButtonsFragment.class, this::injectBaseFragment);
        putInjector(com.milalia.eptt.android.fragment.MapConfigurationFragment.class, this::injectBaseFragment);
        putInjector(com.milalia.eptt.android.fragment.MapContextsFragment.class, this::injectBaseFragment);
        // The phone UI's PTT button setting screen (the D-pad UI's subclass has its own above).
        putInjector(com.milalia.eptt.android.fragment.PTTButtonSettingFragment.class, instance -> {
            // The phone PTT setting screen shares progressStateHolder with the D-pad activity and
            // the D-pad PTT setting screen.
            injectBaseFragment(instance);
            instance.activityProgressUseCase = progressStateHolderProvider.get();
        });
    }

    /**
     * Declared after the constructor but initialized before its body runs. The settings screen and
     * the D-pad activity share this one events object.
     */
    private final Provider<com.milalia.eptt.android.settings.SettingsFragmentEvents> settingsEventsProvider =
            DoubleCheck.provider(com.milalia.eptt.android.settings.SettingsFragmentEvents::new);

    /**
     * The settings screen uses neither base routine. It sets its own injector, factory, tunables,
     * D-pad navigation, events and audio player.
     */
    private void injectSettingsFragment(Object instance) {
        com.milalia.eptt.android.settings.SettingsFragment fragment = (com.milalia.eptt.android.settings.SettingsFragment) instance;
        fragment.dispatchingAndroidInjector = androidInjector();
        fragment.eschatViewModelFactory = viewModelFactoryProvider.get();
        fragment.uiTunables = uiTunablesProvider.get();
        fragment.navigation = dpadNavigationProvider.get();
        fragment.settingsFragmentEvents = settingsEventsProvider.get();
        // configurationManager is the audio player singleton, the same one CoreFacade was built
        // with.
        fragment.configurationManager = audioPlayerProvider.get();
    }

    private void injectViewImageFragment(Object instance) {
        // The base fields come first. The image viewer then gets the same view model factory again
        // through setEschatFactory, and a new ImageUtil on the app scope.
        injectBaseFragment(instance);
        com.milalia.eptt.android.fragment.ViewImageFragment fragment = (com.milalia.eptt.android.fragment.ViewImageFragment) instance;
        fragment.setEschatFactory(viewModelFactoryProvider.get());
        fragment.setImageUtil(new com.milalia.eptt.android.messaging.ImageUtil(appScopeProvider.get(), uiTunablesProvider.get()));
    }

    /**
     * Stores a factory that ignores the instance it is given and always returns the one injector,
     * wrapped in a provider that returns that same factory. Putting a class twice keeps only the
     * later routine.
     */
    private <T> void putInjector(Class<T> type, AndroidInjector<T> injector) {
        AndroidInjector.Factory<T> factory = instance -> injector;
        injectorFactories.put(type, () -> factory);
    }

    /** The injector the Application hands out: it finds each instance's factory by its class. */
    public DispatchingAndroidInjector<Object> androidInjector() {
        // Builds a new DispatchingAndroidInjector on each call over the live class map and an
        // empty name-keyed map. It looks up each instance by its exact class and throws
        // IllegalArgumentException when a class has no entry, so a new screen class needs a
        // putInjector call in the constructor.
        return DispatchingAndroidInjector_Factory.newInstance(injectorFactories, new HashMap<>());
    }

    /**
     * Fills the fields both activity flavours read from BaseActivity. eschatFactory and
     * eschatViewModelFactory get the same view model factory.
     */
    private void injectBaseActivity(Object instance) {
        BaseActivity activity = (BaseActivity) instance;
        activity.eschatFactory = viewModelFactoryProvider.get();
        activity.eschatViewModelFactory = viewModelFactoryProvider.get();
        // androidInjector() is called once per activity injection, so each activity holds its own
        // dispatching injector, all over the same class map.
        activity.androidInjector = androidInjector();
        activity.permissionUseCase = permissionRequestProvider.get();
        activity.uiTunables = uiTunablesProvider.get();
        activity.callManagerUseCase = calleeCallProvider.get();
        activity.dialogUseCase = dialogUseCaseProvider.get();
        activity.dialogFactory = dialogFactoryProvider.get();
        activity.commonUseCase = sessionProvider.get();
    }

    /** The key mapping of the D-pad phone the platform tunables name; other devices map no extra keys. */
    private static com.milalia.eptt.android.dpad.device.DpadDevice dpadDeviceForPlatform() {
        // The checks run top to bottom, and the first instanceof that matches picks the device. If
        // one platform class extends another, the type tested first decides. Tunables matching
        // none of the six types get NonDpadDevice.
        com.milalia.eptt.android.common.tunable.PlatformTunables tunables =
                com.milalia.eptt.android.common.tunable.PlatformTunablesHelper.tunables();
        if (tunables instanceof com.milalia.eptt.android.common.tunable.platforms.SonimXP3P) {
            return new app.dpad.devices.Xp3pDevice();
        } else if (tunables instanceof com.milalia.eptt.android.common.tunable.platforms.SonimXP3) {
            return new app.dpad.devices.Xp3Device();
        } else if (tunables instanceof com.milalia.eptt.android.common.tunable.platforms.SonimXP5P) {
            return new app.dpad.devices.Xp5pDevice();
        } else if (tunables instanceof com.milalia.eptt.android.common.tunable.platforms.KenwoodXP5S) {
            return new app.dpad.devices.Xp5SslDevice();
        } else if (tunables instanceof com.milalia.eptt.android.common.tunable.platforms.SonimXP5S) {
            return new app.dpad.devices.Xp5SDevice();
        } else if (tunables instanceof com.milalia.eptt.android.common.tunable.platforms.CatS22) {
            return new app.dpad.devices.Cats22Device();
        }
        return new app.dpad.devices.NonDpadDevice();
    }

    /**
     * The base activity fields go first, then the D-pad fields. activationUseCase and
     * networkUseCase are new objects for each injection.
     */
    private void injectDpadPttActivity(Object instance) {
        injectBaseActivity(instance);
        DpadPttActivity activity = (DpadPttActivity) instance;
        activity.navigation = dpadNavigationProvider.get();
        activity.navEventHandler = navEventHandlerProvider.get();
        activity.dpadDevice = dpadDeviceProvider.get();
        // ChatDependencies is given a new PositionStoreImpl, not the shared ContextPositionStore
        // that the messaging objects use.
        activity.activationUseCase = new app.call3.ChatDependencies(dialogFactoryProvider.get(),
                permissionRequestProvider.get(), sessionProvider.get(), dpadNavigationProvider.get(),
                new app.call3.PositionStoreImpl(), eschatEventListener.get());
        activity.groupListUseCase = groupListProvider.get();
        activity.contactListUseCase = contactListUseCaseProvider.get();
        // graph, toolbarController and navigation are the same singletons the D-pad view model
        // factory receives through its providers.
        activity.graph = navGraphFactoryProvider.get();
        activity.toolbarController = toolbarControllerProvider.get();
        activity.intentProcessor = intentProcessorProvider.get();
        activity.backgroundUseCase = backgroundUseCaseProvider.get();
        activity.progressStateHolder = progressStateHolderProvider.get();
        activity.wakeLockUseCase = wakeLockUseCaseProvider.get();
        activity.intentUsc = intentUseCaseProvider.get();
        activity.messageUseCase = messagingRepositoryProvider.get();
        activity.eschatEventListener = eschatEventListener.get();
        activity.orientationManager = orientationManagerProvider.get();
        activity.androidFeatureManager = androidFeatureManagerProvider.get();
        activity.androidFeatureManagerListener = featureManagerListenerProvider.get();
        activity.originateCallContacts = contactSelectionProvider.get();
        activity.originateCallGroups = originateCallGroupProvider.get();
        activity.settingsFragmentEvents = settingsEventsProvider.get();
        activity.networkUseCase = new app.call3.ActivationState(contextProvider.get());
    }

    /**
     * Runs the phone activation routine first, which itself runs injectBaseFragment, then adds the
     * D-pad soft key manager, device and toolbar.
     */
    private void injectDpadActivationFragment(Object instance) {
        injectActivationFragment(instance);
        com.milalia.eptt.android.dpad.activation.DpadActivationFragment fragment =
                (com.milalia.eptt.android.dpad.activation.DpadActivationFragment) instance;
        fragment.softKeyMng = softKeyManagerProvider.get();
        fragment.dpadDevice = dpadDeviceProvider.get();
        fragment.toolbarController = toolbarControllerProvider.get();
    }

    /**
     * Sets the common fields plus the D-pad navigation and toolbar. It skips injectBaseFragment's
     * permission factory, session and view state manager setters.
     */
    private void injectDpadBaseFragment(com.milalia.eptt.android.dpad.di.DpadBaseFragment fragment) {
        injectDaggerFragment(fragment);
        fragment.navigation = dpadNavigationProvider.get();
        fragment.toolbarController = toolbarControllerProvider.get();
    }

    /**
     * The D-pad contact screen uses the D-pad base routine rather than injectBaseFragment. Its
     * menu handler is built for each injection by a new ComponentProvider, the same way the phone
     * contact list builds its own.
     */
    private void injectDpadContactFragment(Object instance) {
        com.milalia.eptt.android.dpad.contacts.DpadContactFragment fragment =
                (com.milalia.eptt.android.dpad.contacts.DpadContactFragment) instance;
        // The typed fragment is passed to the D-pad base routine, so DpadContactFragment must
        // extend DpadBaseFragment for this to compile.
        injectDpadBaseFragment(fragment);
        fragment.dpadSoftKeyMng = softKeyManagerProvider.get();
        fragment.menuHandler = (com.milalia.eptt.android.contextmenus.handler.ContactListMenuHandler) new ComponentProvider(
                sessionProvider, contactListUseCaseProvider, channelListUseCaseProvider, defaultCalleeProvider,
                calleeCallProvider, dialogUseCaseProvider, 1).get();
        fragment.cuc = sessionProvider.get();
        fragment.duc = defaultCalleeProvider.get();
        fragment.dpadDevice = dpadDeviceProvider.get();
        fragment.originateCallContacts = contactSelectionProvider.get();
    }

    /**
     * Sets the base activity fields, then twenty-one phone fields, each from a DoubleCheck
     * provider, so a recreated activity receives the same objects again.
     */
    private void injectPttActivity(Object instance) {
        injectBaseActivity(instance);
        PttActivity activity = (PttActivity) instance;
        activity.androidFeatureManager = androidFeatureManagerProvider.get();
        activity.intentProcessor = intentProcessorProvider.get();
        activity.contactListUseCase = contactListUseCaseProvider.get();
        activity.appOrienMng = appOrientationManagerProvider.get();
        activity.dispatcher = dispatcherProvider.get();
        activity.orientationManager = orientationManagerProvider.get();
        activity.channelListUseCase = channelListUseCaseProvider.get();
        activity.viewStateManager = viewStateManagerProvider.get();
        activity.eschatEventListener = eschatEventListener.get();
        activity.backgroundUseCase = backgroundUseCaseProvider.get();
        activity.snackbarUtil = snackBarUtilProvider.get();
        // dialogFactory2 receives the same dialog factory singleton that injectBaseActivity
        // already put in dialogFactory.
        activity.dialogFactory2 = dialogFactoryProvider.get();
        activity.callWidgetHelper = callWidgetUpdaterProvider.get();
        activity.groupListUseCase = groupListProvider.get();
        activity.messageUseCase = messagingRepositoryProvider.get();
        activity.callManager = calleeCallProvider.get();
        activity.intentUsc = intentUseCaseProvider.get();
        activity.androidFeatureManagerListener = featureManagerListenerProvider.get();
        activity.vpm = viewPagerManagerProvider.get();
        activity.inCallScrnNav = callNavigatorProvider.get();
        activity.wakeLockUseCase = wakeLockUseCaseProvider.get();
    }

    /**
     * Every fragment routine in this class reaches here, directly or through injectBaseFragment or
     * injectDpadBaseFragment, except the settings screen and the two image pickers, which set
     * their own fields.
     */
    private void injectDaggerFragment(ESChatDaggerFragment fragment) {
        fragment.dispatchingAndroidInjector = androidInjector();
        fragment.appViewStateManager = viewStateManagerProvider.get();
        fragment.dialogFactory = dialogFactoryProvider.get();
        fragment.viewModelFactory = viewModelFactoryProvider.get();
        fragment.orientationManager = orientationManagerProvider.get();
        fragment.uiTunables = uiTunablesProvider.get();
    }

    /**
     * Casts to BaseFragment, so only BaseFragment subclasses may be registered with this routine;
     * any other class fails with ClassCastException at injection time.
     */
    private void injectBaseFragment(Object instance) {
        BaseFragment fragment = (BaseFragment) instance;
        injectDaggerFragment(fragment);
        fragment.setPermissionFactory(permissionFactoryProvider.get());
        fragment.setCommonUsc(sessionProvider.get());
        // The three setters run after injectDaggerFragment, so subclass routines that call
        // injectBaseFragment first can rely on all nine base fields.
        fragment.setViewStateManager(viewStateManagerProvider.get());
    }

    /** Fills the six dependencies every call originator reads through BaseCallController. */
    private <T extends call.originate.BaseCallController> T withBase(T controller) {
        // All six come from DoubleCheck providers, so every originator shares the same session,
        // default callee, call manager and use case instances.
        controller.commonUseCase = sessionProvider.get();
        controller.defaultCallee = defaultCalleeProvider.get();
        controller.callManager = calleeCallProvider.get();
        controller.contactListUseCase = contactListUseCaseProvider.get();
        controller.channelListUseCase = channelListUseCaseProvider.get();
        controller.groupListUseCase = groupListProvider.get();
        // Returning the same controller lets each DoubleCheck lambda build and fill an originator
        // in one expression.
        return controller;
    }

    /**
     * The base fields come first, and the session is then set again directly as commonUseCase.
     * displayNameProvider starts the shared display-name use case if no earlier screen has done
     * so.
     */
    private void injectContactListFragment(Object instance) {
        injectBaseFragment(instance);
        com.milalia.eptt.android.fragment.ContactListFragment fragment =
                (com.milalia.eptt.android.fragment.ContactListFragment) instance;
        fragment.commonUseCase = sessionProvider.get();
        fragment.menuHandler = (com.milalia.eptt.android.contextmenus.handler.ContactListMenuHandler) new ComponentProvider(
                sessionProvider, contactListUseCaseProvider, channelListUseCaseProvider, defaultCalleeProvider,
                calleeCallProvider, dialogUseCaseProvider, 1).get();
        fragment.defaultCalleeUsc = defaultCalleeProvider.get();
        fragment.displayNameUseCase = displayNameProvider.get();
    }

    /**
     * The tab screen gets a new SplitLayoutController and a new TabFragmentManager for each
     * injection. The manager made by TabViewModel's factory lambda is a separate object.
     */
    private void injectTabFragment(Object instance) {
        injectBaseFragment(instance);
        TabFragment fragment = (TabFragment) instance;
        fragment.appOrienMng = appOrientationManagerProvider.get();
        fragment.inCallScreenNav = callNavigatorProvider.get();
        fragment.viewStateMng = viewStateManagerProvider.get();
        app.orientation.SplitLayoutController splitLayout = new app.orientation.SplitLayoutController();
        splitLayout.uiTunables = uiTunablesProvider.get();
        fragment.landscapeManager = splitLayout;
        fragment.pttButtonUsecase = pttButtonUseCaseProvider.get();
        fragment.tabFrgMng = new com.milalia.eptt.android.managers.TabFragmentManager(sessionProvider.get(),
                listenerUseCaseProvider.get(), uiTunablesProvider.get(), eschatEventListener.get());
        fragment.showApwMng = showApwMngProvider.get();
        fragment.commonUseCase = sessionProvider.get();
        fragment.vpm = viewPagerManagerProvider.get();
        // cwTabNavIn and inCallScreenNav both hold the one CallNavigator.
        fragment.cwTabNavIn = callNavigatorProvider.get();
        fragment.callMng = calleeCallProvider.get();
    }

    private void injectExpandedCallWidget(Object instance) {
        com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment fragment =
                (com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment) instance;
        injectDaggerFragment(fragment);
        fragment.channels = channelListUseCaseProvider.get();
        fragment.commonUseCase = sessionProvider.get();
    }

    /**
     * Activation screens get the base fields plus a new ActivationProvider and ActivationState,
     * both built on the application context for each injection.
     */
    private void injectActivationFragment(Object instance) {
        injectBaseFragment(instance);
        ActivationFragment fragment = (ActivationFragment) instance;
        fragment.metaData = new ActivationProvider(contextProvider.get());
        fragment.networkUseCase = new app.call3.ActivationState(contextProvider.get());
    }

    /** Makes the view models the screens ask for, each from its entry in the map. */
    public static final class ViewModelMapFactory implements ViewModelProvider.Factory {
        public final Map<Class<? extends ViewModel>, Provider<ViewModel>> providers;

        public ViewModelMapFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> providers) {
            this.providers = providers;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Lookup is by exact class, so asking for an unregistered class, or for a subclass of
            // a registered view model, throws IllegalArgumentException. For example,
            // create(ChatInfoViewModel.class) finds its lambda and returns a new ChatInfoViewModel
            // built on the session.
            Provider<ViewModel> provider = providers.get(modelClass);
            if (provider == null) {
                throw new IllegalArgumentException("unknown view model class " + modelClass);
            }
            // This cast is unchecked: the key class and the returned object's class are not
            // compared, so each entry must return an instance of its key's class.
            return (T) provider.get();
        }
    }
}
