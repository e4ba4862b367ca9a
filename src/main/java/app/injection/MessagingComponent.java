/*
 * Builds the object graph behind the messaging screens. A factory checks twelve dependencies
 * supplied by the caller. It then pairs them with six new module objects in one root component,
 * and that root hands out a builder for each screen type. The root's initialize step fills a chain
 * of Provider fields (context, storage, HTTP client, API client, call client, remote data source),
 * and later calls read those fields, so the chain must be complete before any subcomponent is
 * built. Each builder checks the screen's activity or parameters and creates a subcomponent. The
 * subcomponent builds presenters or view models and sets them, with the root's shared wrappers, on
 * the target activity or fragment through static injector helpers.
 */
package app.injection;

import action.Action;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import api.UnifiedClient;

import call.CallClient;
import call.Config;

import client.ClientConfig;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import continuation.Continuation;

import app.conversation.inject.ConversationActivityInjector;
import app.conversation.inject.ConversationComposeActivityInjector;
import conversation.ConversationDataSource;
import conversation.ConversationPresenter;
import conversation.ConversationRepository;
import conversation.ConversationScreenPresenter;
import conversation.ConversationViewModel;
import app.conversation.inject.ImageViewerActivityInjector;
import conversation.TipDialog;

import velvelor.VelveLorInjector;
import velvelor.VelveLorViewModelFactory;
import velvelor.ConversationThreadFragment;

import conversationslist.ConversationsListClientFactory;
import conversationslist.ConversationsListComponent;
import conversationslist.ConversationsListConfigFactory;
import conversationslist.ConversationsListControllerFactory;
import conversationslist.ConversationsListFlagFactory;
import conversationslist.ConversationsListLocaleFactory;
import app.conversations.ConversationsListModule;
import app.conversations.ConversationsListUiModule;

import conversationslistcompose.ConversationsListComposeClientFactory;
import conversationslistcompose.ConversationsListComposeComponent;
import conversationslistcompose.ConversationsListComposeConfigFactory;
import conversationslistcompose.ConversationsListComposeControllerFactory;
import conversationslistcompose.ConversationsListComposeFlagFactory;
import conversationslistcompose.ConversationsListComposeLocaleFactory;
import conversationslistcompose.ConversationsListComposeModule;
import conversationslistcompose.ConversationsListComposeUiModule;

import conversationslistdata.ConversationsListCache;
import conversationslistdata.ConversationsListCacheFactory;
import conversationslistdata.ConversationsListReducer;
import conversationslistdata.ConversationsListReducerFactory;
import conversationslistdata.ConversationsListStore;
import conversationslistdata.ConversationsListStoreFactory;

import conversationslistremote.ConversationsListDataSource;
import conversationslistremote.ConversationsListMapper;
import conversationslistremote.ConversationsListRemoteSource;
import conversationslistremote.ConversationsListRemoteSourceFactory;
import conversationslistremote.ConversationsListStorage;
import conversationslistremote.ConversationsListStorageFactory;

import conversationslistscreen.ConversationsListActivityInjector;
import conversationslistscreen.ConversationsListComposeActivityInjector;
import conversationslistscreen.ConversationsListPresenter;

import conversationthread.ConversationExtensionFactory;
import conversationthread.ConversationThreadComponent;
import conversationthread.ConversationThreadModule;

import converter.RetrofitConfig;

import dispatch.Dispatcher;

import app.field.inject.ConversationFieldServiceFactory;
import field.FieldModule;

import fragment.ConversationFragmentInjector;
import fragment.ConversationFragmentViewModel;
import fragment.MediaListener;

import fragmentinjection.ConversationFragmentComponent;
import fragmentinjection.FragmentViewModelFactory;
import fragmentinjection.RemoteDataSourceFactory;
import fragmentinjection.RemoteModule;
import fragmentinjection.Settings;

import function.ActionHandler;
import function.ValueSupplier;

import inject.Provider;

import java.time.LocalDateTime;

import listener.CameraParamListener;

import media.CameraParams;
import media.HangerController;

import app.inject.ApiFactory;
import network.AppConfig;
import network.ConfigFactory;
import app.inject.HttpClientFactory;
import network.NetworkModule;
import app.inject.RepositoryFactory;
import app.inject.ServiceFactory;

import okhttp3.OkHttpClient;

import params.ConversationParams;

import di.repository.AndroidModule;
import di.repository.DeviceRepositoryFactory;
import di.repository.MediaRepositoryFactory;
import di.repository.NetworkRepositoryFactory;

import di.presenter.ContextHelperFactory;
import presenter.ControllerFactory;
import presenter.ConversationComponent;
import presenter.ConversationComposeComponent;
import presenter.ImageViewerComponent;
import di.presenter.ModelFactory;
import di.presenter.PresenterFactory;
import presenter.PresenterModule;
import di.presenter.ViewFactory;
import presenter.ViewModule;

import providers.Checks;
import providers.InstanceProvider;
import providers.SingleProvider;

import app.remote.ConversationsRemoteDataSource;

import repository.Repository;

import rest.ApiClient;

import session.Navigator;
import session.SessionProvider;

import settings.ConversationConfig;
import settings.SettingsProvider;
import settings.SettingsProviderFactory;

import storage.ContextStorage;
import storage.StorageFactory;

import validation.ConversationStore;
import validation.ConversationValidator;
import validation.ConversationsListViewModelFactory;
import validation.ValidationRules;

import wrapper.ConfigValue;
import wrapper.ImageLoader;

import zendesk.messaging.android.internal.conversationscreen.ConversationActivity;
import zendesk.messaging.android.internal.conversationscreen.ConversationComposeActivity;
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity;
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity;
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListComposeActivity;
import zendesk.messaging.android.internal.validation.ConversationFieldService;

/**
 * The only public member is factory(). Every nested class is private, so callers reach the graph
 * only through the MessageType and subcomponent Factory interfaces.
 */
public final class MessagingComponent {
  /**
   * Returns a new ComponentFactory, which keeps no state. Each create call on it builds a separate
   * MessagingComponentImpl with its own provider objects.
   */
  public static MessageType.Factory factory() {
    return new MessagingComponent.ComponentFactory();
  }

  /**
   * Checks the caller's dependencies and then assembles the root component. It has no fields, so
   * one instance can serve any number of create calls.
   */
  private static final class ComponentFactory implements MessageType.Factory {
    @Override
    public MessageType create(
        Context context,
        ClientConfig config, String conversationId,
        ImageLoader imageLoader,
        Dispatcher dispatcher,
        ActionHandler<? super Action, ? super Continuation<? super CameraParamListener>, ?> workDispatcher,
        Navigator navigator,
        ConfigValue buildConfigWrapper,
        ConfigValue logger,
        Repository metricsRegistry,
        ValueSupplier<LocalDateTime> appDispatcher,
        ValueSupplier<String> earlyAccessor) {
      // All twelve arguments go through Checks.checkPresent here, before any module, provider or
      // component object is created.
      Checks.checkPresent(context);
      Checks.checkPresent(config);
      Checks.checkPresent(conversationId);
      Checks.checkPresent(imageLoader);
      Checks.checkPresent(dispatcher);
      Checks.checkPresent(workDispatcher);
      Checks.checkPresent(navigator);
      Checks.checkPresent(buildConfigWrapper);
      Checks.checkPresent(logger);
      Checks.checkPresent(metricsRegistry);
      Checks.checkPresent(appDispatcher);
      Checks.checkPresent(earlyAccessor);
      // The six module objects are new for every create call, so two components built here never
      // share module instances. The config argument goes to the constructor and initialize, but no
      // field keeps it.
      return new MessagingComponent.MessagingComponentImpl(
          new ServiceModule(), new NetworkModule(),
          new FieldModule(),
          new AndroidModule(),
          new RemoteModule(),
          new Settings(),
          context, config, conversationId, imageLoader, dispatcher, workDispatcher, navigator, buildConfigWrapper, logger, metricsRegistry, appDispatcher, earlyAccessor);
    }
  }

  /**
   * Root component. It keeps the caller's dependencies as final fields for direct injection. It
   * also holds Provider fields that initialize fills once during construction. Nested
   * subcomponents reach both kinds of field through the component reference their builders pass
   * in.
   */
  private static final class MessagingComponentImpl implements MessageType {
    private final MessagingComponent.MessagingComponentImpl self = this;

    /**
     * Kept for createConversationFieldService, which builds a field service from this module each
     * time conversationStore runs.
     */
    private final FieldModule fieldModule;

    private final Context context;

    /**
     * Injected as a raw string into MediaListener instances. initialize also wraps the same value
     * in relationsProvider for the API client and remote data source factories.
     */
    private final String conversationId;

    private final ImageLoader imageLoader;

    private final Dispatcher dispatcher;

    /**
     * Passed unchanged into every ConversationStore that conversationStore() builds.
     */
    private final ActionHandler<? super Action, ? super Continuation<? super CameraParamListener>, ?> workDispatcher;

    private final Navigator navigator;

    /**
     * LocalDateTime supplier handed to each ConversationDataSource built by the conversation,
     * compose and image-viewer subcomponents.
     */
    private final ValueSupplier<LocalDateTime> appDispatcher;

    /**
     * String supplier that goes into each ConversationDataSource next to appDispatcher.
     */
    private final ValueSupplier<String> earlyAccessor;

    /**
     * Holds the metricsRegistry argument. It goes to ConversationStore and to PresenterFactory,
     * and it is injected into the list, conversation and image-viewer activities and the thread
     * fragment. repositoryProvider wraps this same object.
     */
    private final Repository conversationListRepository;

    /**
     * The AndroidModule is used in two ways. initialize builds the device and network repository
     * providers from it. Subcomponents also call the DeviceRepositoryFactory and
     * NetworkRepositoryFactory provide methods on it directly each time they build a data source
     * or config.
     */
    private final AndroidModule conversationsListModule;

    /**
     * Settings module that FragmentViewModelFactory receives whenever the fragment subcomponent
     * builds a view model.
     */
    private final Settings settingsModule;

    /**
     * Every activity and fragment that this component injects receives both ConfigValue wrappers.
     */
    private final ConfigValue buildConfigWrapper;

    private final ConfigValue logger;

    /**
     * Each Provider field below stays null until initialize assigns it. A factory call that
     * receives one of these fields before its assignment gets null.
     */
    private Provider<ImageLoader> imageLoaderProvider;

    private Provider<Dispatcher> dispatcherProvider;

    /**
     * Device repository provider from the AndroidModule. Both list subcomponents give it to
     * ConversationsListReducerFactory.
     */
    private Provider<SessionProvider> sessionProvider;

    /**
     * Network repository provider from the AndroidModule. Both list subcomponents give it to
     * ConversationsListRemoteSourceFactory.
     */
    private Provider<SessionProvider> networkSessionProvider;

    /**
     * Wraps the metricsRegistry argument for the list controller factories, which take Providers
     * rather than instances.
     */
    private Provider<Repository> repositoryProvider;

    /**
     * Built from contextProvider and relationsProvider. The fragment and conversation
     * subcomponents call get() on it while injecting.
     */
    private Provider<ConversationsRemoteDataSource> remoteDataSourceProvider;

    /**
     * Call client provider built from contextProvider and the call Config. The conversation,
     * compose and image-viewer subcomponents read it while building each ConversationConfig.
     */
    private Provider<CallClient> callProvider;

    private Provider<Config> callConfigProvider;

    /**
     * Built from the conversation id, the HTTP client and the Retrofit config. Only
     * createConversationFieldService reads it.
     */
    private Provider<ApiClient> apiClientProvider;

    /**
     * Wraps conversationId so that factories needing a Provider can receive it.
     */
    private Provider<String> relationsProvider;

    private Provider<UnifiedClient> serviceProvider;

    /**
     * Client from ServiceProvider. settingsProvider is derived from it, and both list
     * subcomponents pass it to ConversationsListStorageFactory.
     */
    private Provider<UnifiedClient> messagingClientProvider;

    private Provider<SettingsProvider> settingsProvider;

    /**
     * Context wrapper read by the storage and HTTP client chain, the call client and the remote
     * data source. The list subcomponents also read it for their cache and client factories, and
     * the compose list reads it for its flag factory.
     */
    private Provider<Context> contextProvider;

    private Provider<AppConfig> configProvider;

    private Provider<RetrofitConfig> retrofitProvider;

    private Provider<ContextStorage> storageProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    /**
     * Copies into final fields the arguments that subcomponents read directly, then runs
     * initialize with the same arguments to build the provider chain. Builders are only reachable
     * through methods on a constructed instance, so both steps are finished before any
     * subcomponent reads these fields.
     */
    private MessagingComponentImpl(
        ServiceModule serviceModule,
        NetworkModule networkModule,
        FieldModule fieldModule,
        AndroidModule conversationsListModule,
        RemoteModule remoteModule,
        Settings settingsModule,
        Context context,
        ClientConfig config,
        String conversationId,
        ImageLoader imageLoader,
        Dispatcher dispatcher,
        ActionHandler<? super Action, ? super Continuation<? super CameraParamListener>, ?> workDispatcher,
        Navigator navigator,
        ConfigValue buildConfigWrapper,
        ConfigValue logger,
        Repository metricsRegistry,
        ValueSupplier<LocalDateTime> appDispatcher,
        ValueSupplier<String> earlyAccessor) {

      this.fieldModule = fieldModule;
      this.conversationsListModule = conversationsListModule;
      this.settingsModule = settingsModule;
      this.context = context;
      this.conversationId = conversationId;
      this.imageLoader = imageLoader;
      this.dispatcher = dispatcher;
      this.workDispatcher = workDispatcher;
      this.conversationListRepository = metricsRegistry;
      this.appDispatcher = appDispatcher;
      this.earlyAccessor = earlyAccessor;
      this.navigator = navigator;
      this.buildConfigWrapper = buildConfigWrapper;
      this.logger = logger;

      initialize(
          serviceModule,
          networkModule,
          fieldModule,
          conversationsListModule,
          remoteModule,
          settingsModule,
          context,
          config,
          conversationId,
          imageLoader,
          dispatcher,
          workDispatcher,
          navigator,
          buildConfigWrapper,
          logger,
          metricsRegistry,
          appDispatcher,
          earlyAccessor);

    }

    /**
     * Builds the providers in dependency order. Each factory call receives the current values of
     * the provider fields it needs, so a field must be assigned before any line that passes it on.
     * Nested assignments inside one expression fix part of that order.
     */
    @SuppressWarnings("unchecked")
    private void initialize(
        final ServiceModule serviceModule,
        final NetworkModule networkModule,
        FieldModule fieldModule,
        final AndroidModule conversationsListModule,
        final RemoteModule remoteModule,
        final Settings settingsModule,
        Context contextParam,
        ClientConfig configParam,
        String conversationIdParam,
        ImageLoader imageLoaderParam,
        Dispatcher dispatcherParam,
        ActionHandler<? super Action, ? super Continuation<? super CameraParamListener>, ?> workDispatcherParam,
        Navigator navigatorParam,
        ConfigValue buildConfigWrapperParam,
        ConfigValue loggerParam,
        Repository metricsRegistryParam,
        ValueSupplier<LocalDateTime> appDispatcherParam,
        ValueSupplier<String> earlyAccessorParam) {

      // Assigned first because the API client and remote data source factories below take it as an
      // argument.
      this.relationsProvider = InstanceProvider.of(conversationIdParam);
      // Evaluated innermost first. The context is wrapped, storage is built from it, app config
      // from storage, and the HTTP client from that config, with each intermediate provider stored
      // in its field along the way. contextProvider gets its value here, and the call client and
      // remote data source lines read it later.
      this.okHttpClientProvider = SingleProvider.create(HttpClientFactory.create(networkModule, this.configProvider = ConfigFactory.create(this.storageProvider = StorageFactory.create(this.contextProvider = InstanceProvider.of(contextParam)))));
      // The Retrofit config depends only on the network module and the ApiFactory client, which is
      // also kept as serviceProvider.
      Provider<RetrofitConfig> retrofitProviderParam = SingleProvider.create(ServiceFactory.create(networkModule, this.serviceProvider = SingleProvider.create(ApiFactory.create(networkModule))));
      this.retrofitProvider = retrofitProviderParam;
      // Needs relationsProvider and okHttpClientProvider from the lines above. If this line moved
      // above them, RepositoryFactory would receive null references.
      this.apiClientProvider = SingleProvider.create(RepositoryFactory.create(networkModule, this.relationsProvider, this.okHttpClientProvider, retrofitProviderParam));
      // Innermost first again. The messaging client comes from ServiceProvider, settings are built
      // from that client, and the call Config from the settings. The list subcomponents later read
      // the messagingClientProvider set here.
      Provider<Config> configProviderParam = SingleProvider.create(CallConfigFactory.create(serviceModule, this.settingsProvider = SettingsProviderFactory.create(this.messagingClientProvider = SingleProvider.create(ServiceProvider.create(serviceModule)))));
      this.callConfigProvider = configProviderParam;
      // Reads contextProvider, set in the HTTP client expression, and the call Config built on the
      // previous line.
      this.callProvider = SingleProvider.create(CallClientFactory.create(serviceModule, this.contextProvider, configProviderParam));
      // Uses the same context and conversation-id providers that the API client chain uses.
      this.remoteDataSourceProvider = SingleProvider.create(RemoteDataSourceFactory.create(remoteModule, this.contextProvider, this.relationsProvider));
      // Wraps plain arguments that later factories need in Provider form, such as the list store,
      // reducer and controller factories.
      this.imageLoaderProvider = InstanceProvider.of(imageLoaderParam);
      this.dispatcherProvider = InstanceProvider.of(dispatcherParam);
      // Both repository providers come from the same AndroidModule. The list subcomponents use
      // sessionProvider for the reducer and networkSessionProvider for the remote source.
      this.sessionProvider = DeviceRepositoryFactory.create(conversationsListModule);
      this.networkSessionProvider = NetworkRepositoryFactory.create(conversationsListModule);
      // The same object as conversationListRepository, wrapped for the list controller factories.
      this.repositoryProvider = InstanceProvider.of(metricsRegistryParam);

    }

    /**
     * Calls MediaRepositoryFactory on the AndroidModule each time. It does not return the
     * sessionProvider field, which comes from DeviceRepositoryFactory.
     */
    @Override
    public SessionProvider sessionProvider() {

      return MediaRepositoryFactory.provideMediaRepository(this.conversationsListModule);

    }

    /**
     * This accessor and the others like it return a new builder bound to this component. A builder
     * keeps only that reference, so subcomponents from any builder read the same root fields and
     * providers.
     */
    @Override
    public ConversationsListComposeComponent.Factory conversationsListComposeFactory() {

      return new MessagingComponent.MessagingComponentImpl.ConversationsListComposeSubcomponentBuilder(self);

    }

    @Override
    public ConversationFragmentComponent.Factory conversationFragmentFactory() {
      return new MessagingComponent.MessagingComponentImpl.ConversationFragmentSubcomponentBuilder(self);
    }

    /**
     * Builds a new validator chain on every call: ValidationRules plus a view-model factory that
     * wraps a field service. The store then combines that validator with the dispatcher,
     * workDispatcher and the metricsRegistry object.
     */
    @Override
    public ConversationStore conversationStore() {

      ConversationValidator store = createConversationValidator();

      return new ConversationStore(store, dispatcher, workDispatcher, conversationListRepository);

    }

    @Override
    public ConversationThreadComponent.Factory conversationThreadFactory() {
      return new MessagingComponent.MessagingComponentImpl.ConversationThreadSubcomponentBuilder(self);
    }

    @Override
    public ConversationsListComponent.Factory conversationsListFactory() {
      return new MessagingComponent.MessagingComponentImpl.ConversationsListSubcomponentBuilder(self);
    }

    @Override
    public ImageViewerComponent.Factory imageViewerFactory() {
      return new MessagingComponent.MessagingComponentImpl.ImageViewerSubcomponentBuilder(self);
    }

    @Override
    public ConversationComponent.Factory conversationFactory() {
      return new MessagingComponent.MessagingComponentImpl.ConversationSubcomponentBuilder(self);
    }

    @Override
    public ConversationComposeComponent.Factory conversationComposeFactory() {
      return new MessagingComponent.MessagingComponentImpl.ConversationComposeSubcomponentBuilder(self);
    }

    /**
     * None of these three helpers caches its result in the root. Each call goes through the whole
     * construction again.
     */
    private ConversationsListViewModelFactory createConversationsListViewModelFactory() {
      return new ConversationsListViewModelFactory(createConversationFieldService());
    }

    private ConversationFieldService createConversationFieldService() {
      // This is the only read of apiClientProvider, so the API client chain is asked for a value
      // only when conversationStore runs.
      return ConversationFieldServiceFactory.createConversationFieldService(fieldModule, this.apiClientProvider.get());
    }

    private ConversationValidator createConversationValidator() {
      // Uses a new ValidationRules object on every call, paired with a view-model factory from the
      // helper above.
      return new ConversationValidator(new ValidationRules(), createConversationsListViewModelFactory());
    }

    /**
     * Each create call gives the compose conversation screen its own PresenterModule and
     * ViewModule.
     */
    private static final class ConversationComposeSubcomponentBuilder implements ConversationComposeComponent.Factory {
      private final MessagingComponent.MessagingComponentImpl component;

      private ConversationComposeSubcomponentBuilder(MessagingComponentImpl component) {
        this.component = component;
      }

      @Override
      public ConversationComposeComponent create(
          AppCompatActivity composeActivity,
          ConversationParams convoParams,
          android.os.Bundle savedStateBundle) {
        // Only the activity and params are checked. savedStateBundle is passed through as given.
        Checks.checkPresent(composeActivity);
        Checks.checkPresent(convoParams);
        return new MessagingComponent.MessagingComponentImpl.ConversationComposeSubcomponent(component, new PresenterModule(), new ViewModule(), composeActivity, convoParams, savedStateBundle);
      }
    }


    /**
     * Per-activity graph for the compose conversations list. The constructor builds its provider
     * chain once, combining this activity's objects with the root's shared providers.
     */
    private static final class ConversationsListComposeSubcomponent
        implements ConversationsListComposeComponent {
      private final MessagingComponent.MessagingComponentImpl component;

      private final MessagingComponent.MessagingComponentImpl.ConversationsListComposeSubcomponent self = this;

      private Provider<AppCompatActivity> composeActivityProvider;

      private Provider<java.util.Locale> localeProvider;

      private Provider<Boolean> formatProvider;

      /**
       * Cache provider built from context, locale and flag. It is kept as the factory returns it,
       * without a SingleProvider wrapper.
       */
      private Provider<ConversationsListCache> repositoryProvider;

      private Provider<ConversationsListStorage> storageProvider;

      private Provider<Config> configProvider;

      private Provider<CallClient> callProvider;

      /**
       * The remote source provider is wrapped again in SingleProvider and stored in the
       * disk-provider field, and the store factory receives that wrapper.
       */
      private Provider<ConversationsListRemoteSource> conversationsListResponseProvider;

      private Provider<ConversationsListDataSource> conversationsListDiskProvider;

      private Provider<ConversationsListStore> conversationsListProvider;

      private Provider<ConversationsListReducer> conversationsListActionProvider;

      private Provider<ConversationsListPresenter> conversationsListComposeResponseProvider;

      private ConversationsListComposeSubcomponent(
          MessagingComponent.MessagingComponentImpl component,
          ConversationsListComposeUiModule conversationsListComposeUiModule,
          ConversationsListComposeModule conversationsListComposeModule,
          AppCompatActivity composeActivity) {

        this.component = component;

        // Runs after component is set, because every provider built in initialize reads root
        // fields through it.
        initialize(conversationsListComposeUiModule, conversationsListComposeModule, composeActivity);

      }

      @SuppressWarnings("unchecked")
      private void initialize(
          final ConversationsListComposeUiModule conversationsListComposeUiModule,
          final ConversationsListComposeModule conversationsListComposeModule,
          final AppCompatActivity composeActivityParam) {

        // Activity wrapper assigned first because the controller factory at the end of the chain
        // reads it.
        this.composeActivityProvider = InstanceProvider.of(composeActivityParam);
        this.localeProvider = SingleProvider.create(ConversationsListComposeLocaleFactory.create(conversationsListComposeUiModule));
        // For the compose list, the flag comes from the root's context provider.
        this.formatProvider = SingleProvider.create(ConversationsListComposeFlagFactory.create(conversationsListComposeUiModule, this.component.contextProvider));
        // Cache needs the locale and flag providers, so both are assigned on the lines above.
        this.repositoryProvider = ConversationsListCacheFactory.create(this.component.contextProvider, this.localeProvider, this.formatProvider);
        // Reads the root's messagingClientProvider, which the root's initialize has already
        // assigned.
        this.storageProvider = ConversationsListStorageFactory.create(this.component.messagingClientProvider);
        this.configProvider = SingleProvider.create(ConversationsListComposeConfigFactory.create(conversationsListComposeModule, this.storageProvider));
        // This list client is built from this subcomponent's config and module, not taken from the
        // root's callProvider.
        this.callProvider = SingleProvider.create(ConversationsListComposeClientFactory.create(conversationsListComposeModule, this.component.contextProvider, this.configProvider));
        // Pairs the root's network repository provider with the list client from the previous
        // line.
        this.conversationsListResponseProvider = ConversationsListRemoteSourceFactory.create(this.component.networkSessionProvider, this.callProvider);
        this.conversationsListDiskProvider = SingleProvider.create(this.conversationsListResponseProvider);
        // The store combines context, cache, image loader and the wrapped remote source. Each of
        // these must already be assigned, or the factory receives null.
        this.conversationsListProvider = ConversationsListStoreFactory.create(this.component.contextProvider, this.repositoryProvider, this.component.imageLoaderProvider, this.conversationsListDiskProvider);
        // Gets a new mapper from ConversationsListMapper.create() once per subcomponent, together
        // with the root dispatcher and device repository providers.
        this.conversationsListActionProvider = ConversationsListReducerFactory.create(this.component.dispatcherProvider, this.component.sessionProvider, this.conversationsListProvider, ConversationsListMapper.create());
        // End of the chain. The presenter takes the reducer, this activity and the root's image
        // loader, dispatcher and repository providers.
        this.conversationsListComposeResponseProvider = SingleProvider.create(ConversationsListComposeControllerFactory.create(conversationsListComposeUiModule, this.component.imageLoaderProvider, this.component.dispatcherProvider, this.composeActivityProvider, this.conversationsListActionProvider, this.component.repositoryProvider));

      }

      /**
       * Gets the presenter from its provider at injection time, then sets the three shared
       * wrappers through the static injector. The returned instance is only a convenience, hence
       * CanIgnoreReturnValue.
       */
      @CanIgnoreReturnValue
      private ConversationsListComposeActivity injectConversationsListComposeActivity(
          ConversationsListComposeActivity instance) {

        ConversationsListComposeActivityInjector.injectConversationsListPresenter(instance, this.conversationsListComposeResponseProvider.get());
        ConversationsListComposeActivityInjector.injectImageLoaderWrapper(instance, this.component.imageLoader);
        ConversationsListComposeActivityInjector.injectBuildConfigWrapper(instance, this.component.logger);
        ConversationsListComposeActivityInjector.injectNetworkConfigWrapper(instance, this.component.buildConfigWrapper);

        return instance;

      }

      /**
       * Entry point for the activity. It discards the instance returned by the helper.
       */
      @Override
      public void inject(ConversationsListComposeActivity composeActivity) {

        injectConversationsListComposeActivity(composeActivity);

      }
    }


    /**
     * Holds the thread module, screen params and bundle. The view-model factory is not built until
     * inject runs.
     */
    private static final class ConversationThreadSubcomponent implements ConversationThreadComponent {
      private final MessagingComponent.MessagingComponentImpl component;

      private final ConversationThreadModule threadModule;

      private final ConversationParams convoParams;

      private final android.os.Bundle bundleData;

      private final MessagingComponent.MessagingComponentImpl.ConversationThreadSubcomponent self = this;

      private ConversationThreadSubcomponent(
          MessagingComponent.MessagingComponentImpl component, ConversationThreadModule threadModule,
          ConversationParams convoParams,
          android.os.Bundle bundleData) {
        this.component = component;
        this.threadModule = threadModule;
        this.convoParams = convoParams;
        this.bundleData = bundleData;
      }

      @CanIgnoreReturnValue
      private ConversationThreadFragment injectConversationThreadFragment(ConversationThreadFragment instance) {
        // Sets the view-model factory first. The remaining calls only pass on the shared wrappers,
        // the image loader and the metricsRegistry object.
        VelveLorInjector.injectVelveLorViewModel(instance, createExtension());
        VelveLorInjector.injectBuildConfigWrapper(instance, this.component.logger);
        VelveLorInjector.injectNetworkConfigWrapper(instance, this.component.buildConfigWrapper);
        VelveLorInjector.injectLoaderWrapper(instance, this.component.imageLoader);
        VelveLorInjector.injectConversationParams(instance, this.component.conversationListRepository);
        return instance;
      }

      @Override
      public void inject(ConversationThreadFragment conversationThreadFragment) {
        injectConversationThreadFragment(conversationThreadFragment);
      }

      /**
       * Calls ConversationExtensionFactory on every inject. The bundle comes from the builder
       * unchecked and is passed on as given.
       */
      private VelveLorViewModelFactory createExtension() {
        return ConversationExtensionFactory.create(this.threadModule, this.convoParams, this.bundleData);
      }
    }

    /**
     * Builds the fragment subcomponent. It creates no module object, because the fragment graph
     * uses the root's Settings module.
     */
    private static final class ConversationFragmentSubcomponentBuilder implements ConversationFragmentComponent.Factory {
      private final MessagingComponent.MessagingComponentImpl component;

      private ConversationFragmentSubcomponentBuilder(MessagingComponentImpl component) {
        this.component = component;
      }

      @Override
      public ConversationFragmentComponent create(
          ConversationParams convoParams,
          android.os.Bundle bundleData) {
        // Only convoParams is checked. The bundle may be passed through as given.
        Checks.checkPresent(convoParams);
        return new MessagingComponent.MessagingComponentImpl.ConversationFragmentSubcomponent(component, convoParams, bundleData);
      }
    }

    /**
     * Per-activity graph for the compose conversation screen. It only stores its inputs, has no
     * providers of its own, and builds the whole presenter tree again each time inject runs.
     */
    private static final class ConversationComposeSubcomponent implements ConversationComposeComponent{
      private final MessagingComponent.MessagingComponentImpl component;

      private final PresenterModule presenterModule;

      private final ViewModule viewModule;

      private final AppCompatActivity composeActivity;

      private final ConversationParams conversationParams;

      private final android.os.Bundle bundle;

      private ConversationComposeSubcomponent(
          MessagingComponent.MessagingComponentImpl component, PresenterModule presenterModule,
          ViewModule viewModule,
          AppCompatActivity composeActivity,
          ConversationParams conversationParams,
          android.os.Bundle bundle) {
        this.component = component;
        this.presenterModule = presenterModule;
        this.viewModule = viewModule;
        this.composeActivity = composeActivity;
        this.conversationParams = conversationParams;
        this.bundle = bundle;
      }

      private final MessagingComponent.MessagingComponentImpl.ConversationComposeSubcomponent self = this;

      @Override
      public void inject(ConversationComposeActivity composeActivity) {

        injectActivity(composeActivity);

      }

      @CanIgnoreReturnValue
      private ConversationComposeActivity injectActivity(ConversationComposeActivity instance) {

        // createViewModel builds the full presenter tree before injection. The other three calls
        // copy shared wrappers from the root.
        ConversationComposeActivityInjector.injectUiController(instance, createViewModel());
        ConversationComposeActivityInjector.injectImageLoaderWrapper(instance, this.component.imageLoader);
        ConversationComposeActivityInjector.injectBuildConfigWrapper(instance, this.component.logger);
        ConversationComposeActivityInjector.injectNetworkConfigWrapper(instance, this.component.buildConfigWrapper);

        return instance;

      }

      /**
       * Combines the root dispatcher with a ConversationConfig built by createComposePresenter.
       */
      private ConversationViewModel createConversationViewModel() {
        return new ConversationViewModel(this.component.dispatcher, createComposePresenter());
      }

      /**
       * Builds the presenter from a data source, a new HangerController, this activity, params,
       * bundle, navigator, the metricsRegistry object, a context helper and a view model. Through
       * createController, createTipDialog and createStatsFetcher each run twice per call: once for
       * the model and once for the data source.
       */
      private ConversationScreenPresenter createViewModel() {
        return PresenterFactory.providePresenter(this.presenterModule, this.component.imageLoader, createController(), new HangerController(), this.composeActivity, this.conversationParams, this.bundle, this.component.navigator, this.component.conversationListRepository, createHelper(), createConversationViewModel());
      }

      private ConversationRepository createLayout() {
        // The model is built from the view and controller that ViewFactory and ControllerFactory
        // supply for this activity.
        return ModelFactory.provideModel(this.viewModule, createTipDialog(), createStatsFetcher());
      }

      private ConversationDataSource createController() {
        // Receives the model, a second view and controller from new factory calls, the two root
        // suppliers, and the device repository from the AndroidModule.
        return new ConversationDataSource(createLayout(), createTipDialog(), createStatsFetcher(), this.component.appDispatcher, this.component.earlyAccessor, DeviceRepositoryFactory.provideDeviceRepository(this.component.conversationsListModule));
      }

      private ConversationPresenter createTipDialog() {
        // Calls ViewFactory with this activity on every call, so the model and the data source
        // each trigger their own call.
        return ViewFactory.provideView(this.viewModule, this.composeActivity);
      }

      private TipDialog createStatsFetcher() {
        return ControllerFactory.provideController(this.viewModule, this.composeActivity);
      }

      private ConversationConfig createComposePresenter() {
        // Reads callProvider.get() each time, so every presenter tree asks the root call client
        // provider again.
        return new ConversationConfig(NetworkRepositoryFactory.provideNetworkRepository(this.component.conversationsListModule), this.component.callProvider.get());
      }

      private CameraParams createHelper() {
        // The helper is built from the root context, not from this activity.
        return ContextHelperFactory.provideHelper(this.presenterModule, this.component.context);
      }

    }


    /**
     * Each create call gets new compose UI and data modules, so two list activities never share
     * module objects.
     */
    private static final class ConversationsListComposeSubcomponentBuilder implements ConversationsListComposeComponent.Factory {
      private final MessagingComponent.MessagingComponentImpl component;

      private ConversationsListComposeSubcomponentBuilder(MessagingComponent.MessagingComponentImpl component) {
        this.component = component;
      }

      @Override
      public ConversationsListComposeComponent create(AppCompatActivity composeActivity) {
        // The activity is the only argument, and it is checked before the subcomponent builds its
        // provider chain.
        Checks.checkPresent(composeActivity);
        return new MessagingComponent.MessagingComponentImpl.ConversationsListComposeSubcomponent(component, new ConversationsListComposeUiModule(), new ConversationsListComposeModule(), composeActivity);
      }
    }

    /**
     * Injects MediaListener with the remote data source and a view model built with the root's
     * Settings module. It has no providers of its own.
     */
    private static final class ConversationFragmentSubcomponent implements ConversationFragmentComponent {
      private final MessagingComponent.MessagingComponentImpl component;

      private final ConversationParams convoParams;

      private final android.os.Bundle bundleData;

      private final MessagingComponent.MessagingComponentImpl.ConversationFragmentSubcomponent self = this;

      private ConversationFragmentSubcomponent(
          MessagingComponent.MessagingComponentImpl component,
          ConversationParams convoParams,
          android.os.Bundle bundleData) {
        this.component = component;
        this.convoParams = convoParams;
        this.bundleData = bundleData;
      }

      @CanIgnoreReturnValue
      private MediaListener injectMediaListener(MediaListener instance) {
        // remoteDataSourceProvider.get() runs here and again inside createConversationFragment, so
        // the repository and the view model each make their own request to the provider.
        ConversationFragmentInjector.injectConversationRepository(instance, this.component.remoteDataSourceProvider.get());
        ConversationFragmentInjector.injectConversationFragmentViewModel(instance, createConversationFragment());
        ConversationFragmentInjector.injectBuildConfigWrapper(instance, this.component.logger);
        ConversationFragmentInjector.injectNetworkConfigWrapper(instance, this.component.buildConfigWrapper);
        // Uses the root's raw id string, not the relationsProvider wrapper.
        ConversationFragmentInjector.injectConversationId(instance, this.component.conversationId);
        ConversationFragmentInjector.injectImageLoaderWrapper(instance, this.component.imageLoader);
        return instance;
      }

      @Override
      public void inject(MediaListener mediaListener) {
        injectMediaListener(mediaListener);
      }

      private ConversationFragmentViewModel createConversationFragment() {
        // Combines the root Settings module with the stored params and bundle.
        return FragmentViewModelFactory.create(this.component.settingsModule, this.component.remoteDataSourceProvider.get(), this.convoParams, this.bundleData);
      }
    }

    /**
     * Builds the same presenter tree as the compose screen and injects it into
     * ConversationActivity, adding the navigator, the metricsRegistry object and the remote data
     * source.
     */
    private static final class ConversationSubcomponent implements ConversationComponent {
      private final MessagingComponent.MessagingComponentImpl component;

      private final PresenterModule presenterModule;

      private final ViewModule viewModule;

      private final AppCompatActivity composeActivity;

      private final ConversationParams conversationParams;

      private final android.os.Bundle bundle;

      private ConversationSubcomponent(
          MessagingComponent.MessagingComponentImpl component, PresenterModule presenterModule,
          ViewModule viewModule,
          AppCompatActivity composeActivity,
          ConversationParams conversationParams,
          android.os.Bundle bundle) {
        this.component = component;
        this.presenterModule = presenterModule;
        this.viewModule = viewModule;
        this.composeActivity = composeActivity;
        this.conversationParams = conversationParams;
        this.bundle = bundle;
      }

      private final MessagingComponent.MessagingComponentImpl.ConversationSubcomponent self = this;

      @Override
      public void inject(ConversationActivity composeActivity) {

        injectActivity(composeActivity);

      }

      @CanIgnoreReturnValue
      private ConversationActivity injectActivity(ConversationActivity instance) {

        // Presenter first, then the navigator and shared wrappers. The remote data source is
        // fetched from the root provider last.
        ConversationActivityInjector.injectUiController(instance, createComposeViewModel());
        ConversationActivityInjector.injectNavigatorWrapper(instance, this.component.navigator);
        ConversationActivityInjector.injectImageLoaderWrapper(instance, this.component.imageLoader);
        ConversationActivityInjector.injectBuildConfigWrapper(instance, this.component.logger);
        ConversationActivityInjector.injectNetworkConfigWrapper(instance, this.component.buildConfigWrapper);
        ConversationActivityInjector.injectConversationParams(instance, this.component.conversationListRepository);
        ConversationActivityInjector.injectConversationUiController(instance, this.component.remoteDataSourceProvider.get());

        return instance;

      }

      private ConversationScreenPresenter createComposeViewModel() {
        // Built the same way as the compose screen presenter: helper from the root context, a new
        // HangerController, and a view model over the root dispatcher and call client.
        return PresenterFactory.providePresenter(this.presenterModule, this.component.imageLoader, createController(), new HangerController(), this.composeActivity, this.conversationParams, this.bundle, this.component.navigator, this.component.conversationListRepository, createHelper(), createViewModel());
      }

      private ConversationRepository createLayout() {
        return ModelFactory.provideModel(this.viewModule, createTipDialog(), createStatsFetcher());
      }

      private ConversationDataSource createController() {
        // The model and the data source each make their own ViewFactory and ControllerFactory
        // call.
        return new ConversationDataSource(createLayout(), createTipDialog(), createStatsFetcher(), this.component.appDispatcher, this.component.earlyAccessor, DeviceRepositoryFactory.provideDeviceRepository(this.component.conversationsListModule));
      }

      private ConversationPresenter createTipDialog() {
        return ViewFactory.provideView(this.viewModule, this.composeActivity);
      }

      private TipDialog createStatsFetcher() {
        return ControllerFactory.provideController(this.viewModule, this.composeActivity);
      }

      private ConversationViewModel createViewModel() {
        return new ConversationViewModel(this.component.dispatcher, createConfig());
      }

      private ConversationConfig createConfig() {
        // Reads callProvider.get() every time a presenter is built.
        return new ConversationConfig(NetworkRepositoryFactory.provideNetworkRepository(this.component.conversationsListModule), this.component.callProvider.get());
      }

      private CameraParams createHelper() {
        return ContextHelperFactory.provideHelper(this.presenterModule, this.component.context);
      }

    }

    /**
     * Each create call gives a conversation screen its own PresenterModule and ViewModule.
     */
    private static final class ConversationSubcomponentBuilder implements ConversationComponent.Factory {
      private final MessagingComponent.MessagingComponentImpl component;

      private ConversationSubcomponentBuilder(MessagingComponent.MessagingComponentImpl component) {
        this.component = component;
      }

      @Override
      public ConversationComponent create(
          AppCompatActivity composeActivity,
          ConversationParams conversationParams,
          android.os.Bundle bundle) {
        // Activity and params are checked. The bundle is passed through as given.
        Checks.checkPresent(composeActivity);
        Checks.checkPresent(conversationParams);
        return new MessagingComponent.MessagingComponentImpl.ConversationSubcomponent(component, new PresenterModule(), new ViewModule(), composeActivity, conversationParams, bundle);
      }
    }

    /**
     * Creates new classic-list UI and data modules for each activity after checking the activity.
     */
    private static final class ConversationsListSubcomponentBuilder implements ConversationsListComponent.Factory {
      private final MessagingComponent.MessagingComponentImpl component;

      private ConversationsListSubcomponentBuilder(MessagingComponent.MessagingComponentImpl component) {
        this.component = component;
      }

      @Override
      public ConversationsListComponent create(AppCompatActivity composeActivity) {
        Checks.checkPresent(composeActivity);
        return new MessagingComponent.MessagingComponentImpl.ConversationsListSubcomponent(component, new ConversationsListUiModule(), new ConversationsListModule(), composeActivity);
      }
    }

    /**
     * Per-activity graph for the classic conversations list. Its provider chain matches the
     * compose list, apart from the module types and the source of the flag.
     */
    private static final class ConversationsListSubcomponent implements ConversationsListComponent {
      private final MessagingComponent.MessagingComponentImpl component;

      private final MessagingComponent.MessagingComponentImpl.ConversationsListSubcomponent self = this;

      private Provider<AppCompatActivity> composeActivityProvider;

      private Provider<java.util.Locale> localeProvider;

      private Provider<Boolean> formatProvider;

      private Provider<ConversationsListCache> repositoryProvider;

      private Provider<ConversationsListStorage> storageProvider;

      private Provider<Config> configProvider;

      private Provider<CallClient> callProvider;

      private Provider<ConversationsListRemoteSource> conversationsListResponseProvider;

      private Provider<ConversationsListDataSource> conversationsListDiskProvider;

      private Provider<ConversationsListStore> conversationsListProvider;

      private Provider<ConversationsListReducer> conversationsListActionProvider;

      private Provider<ConversationsListPresenter> conversationsListComposeResponseProvider;

      private ConversationsListSubcomponent(
          MessagingComponent.MessagingComponentImpl component,
          ConversationsListUiModule conversationsListUiModule,
          ConversationsListModule paramsModule,
          AppCompatActivity composeActivity) {
        this.component = component;

        initialize(conversationsListUiModule, paramsModule, composeActivity);
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ConversationsListUiModule conversationsListUiModuleParam,
                                final ConversationsListModule paramsModuleParam,
                                final AppCompatActivity composeActivityParam){

        // Assigned first because the flag factory and the controller factory read it.
        this.composeActivityProvider = InstanceProvider.of(composeActivityParam);
        this.localeProvider = SingleProvider.create(ConversationsListLocaleFactory.create(conversationsListUiModuleParam));
        // unlike the compose variant, the flag is derived from the activity
        this.formatProvider = SingleProvider.create(ConversationsListFlagFactory.create(conversationsListUiModuleParam, composeActivityProvider));
        // Reads the locale and flag providers assigned just above, plus the root's context
        // provider.
        this.repositoryProvider = ConversationsListCacheFactory.create(this.component.contextProvider, localeProvider, formatProvider);
        this.storageProvider = ConversationsListStorageFactory.create(this.component.messagingClientProvider);
        this.configProvider =  SingleProvider.create(ConversationsListConfigFactory.create(paramsModuleParam, this.storageProvider));
        // Builds the list client from this subcomponent's config provider and module, not from the
        // root's callProvider.
        this.callProvider = SingleProvider.create(ConversationsListClientFactory.create(paramsModuleParam, this.component.contextProvider, this.configProvider));
        this.conversationsListResponseProvider = ConversationsListRemoteSourceFactory.create(this.component.networkSessionProvider, this.callProvider);
        // The second SingleProvider wrapper is what the store factory receives as its disk
        // provider.
        this.conversationsListDiskProvider = SingleProvider.create(conversationsListResponseProvider);
        this.conversationsListProvider = ConversationsListStoreFactory.create(this.component.contextProvider, this.repositoryProvider, this.component.imageLoaderProvider, this.conversationsListDiskProvider);
        this.conversationsListActionProvider = ConversationsListReducerFactory.create(this.component.dispatcherProvider, this.component.sessionProvider, this.conversationsListProvider, ConversationsListMapper.create());
        // The presenter provider is wrapped in SingleProvider and read only when inject runs.
        this.conversationsListComposeResponseProvider = SingleProvider.create(ConversationsListControllerFactory.create(conversationsListUiModuleParam, this.component.imageLoaderProvider, this.component.dispatcherProvider, this.composeActivityProvider, this.conversationsListActionProvider, this.component.repositoryProvider));

      }

      @Override
      public void inject(ConversationsListActivity composeActivity) {

        injectActivity(composeActivity);

      }

      @CanIgnoreReturnValue
      private ConversationsListActivity injectActivity(ConversationsListActivity instance) {

        // Unlike the compose list, the classic list activity also receives the metricsRegistry
        // object as its UI controller.
        ConversationsListActivityInjector.injectConversationsListPresenter(instance, this.conversationsListComposeResponseProvider.get());
        ConversationsListActivityInjector.injectImageLoaderWrapper(instance, this.component.imageLoader);
        ConversationsListActivityInjector.injectBuildConfigWrapper(instance, this.component.logger);
        ConversationsListActivityInjector.injectNetworkConfigWrapper(instance, this.component.buildConfigWrapper);
        ConversationsListActivityInjector.injectConversationsListUiController(instance, this.component.conversationListRepository);

        return instance;

      }
    }

    /**
     * Creates a new ConversationThreadModule for each subcomponent. Only convoParams is checked,
     * and the bundle goes through as given.
     */
    private static final class ConversationThreadSubcomponentBuilder implements ConversationThreadComponent.Factory {
      private final MessagingComponent.MessagingComponentImpl component;

      private ConversationThreadSubcomponentBuilder(MessagingComponent.MessagingComponentImpl component) {
        this.component = component;
      }

      @Override
      public ConversationThreadComponent create(
          ConversationParams convoParams,
          android.os.Bundle bundleData) {
        Checks.checkPresent(convoParams);
        return new MessagingComponent.MessagingComponentImpl.ConversationThreadSubcomponent(component, new ConversationThreadModule(), convoParams, bundleData);
      }
    }

    /**
     * Each create call gives the image viewer its own PresenterModule and ViewModule.
     */
    private static final class ImageViewerSubcomponentBuilder implements ImageViewerComponent.Factory {
      private final MessagingComponent.MessagingComponentImpl component;

      private ImageViewerSubcomponentBuilder(MessagingComponent.MessagingComponentImpl component) {
        this.component = component;
      }

      @Override
      public ImageViewerComponent create(
          AppCompatActivity composeActivity,
          ConversationParams conversationParams,
          android.os.Bundle bundle) {
        // Activity and params are checked. The bundle is passed through as given.
        Checks.checkPresent(composeActivity);
        Checks.checkPresent(conversationParams);
        return new MessagingComponent.MessagingComponentImpl.ImageViewerSubcomponent(component, new PresenterModule(), new ViewModule(), composeActivity, conversationParams, bundle);
      }
    }

    /**
     * Builds the same presenter tree as the conversation screens and injects it as the image
     * viewer's messaging presenter.
     */
    private static final class ImageViewerSubcomponent implements ImageViewerComponent {
      private final MessagingComponent.MessagingComponentImpl component;

      private final PresenterModule presenterModule;

      private final ViewModule viewModule;

      private final AppCompatActivity composeActivity;

      private final ConversationParams conversationParams;

      private final android.os.Bundle bundle;

      private ImageViewerSubcomponent(
          MessagingComponent.MessagingComponentImpl component, PresenterModule presenterModule,
          ViewModule viewModule,
          AppCompatActivity composeActivity,
          ConversationParams conversationParams,
          android.os.Bundle bundle) {
        this.component = component;
        this.presenterModule = presenterModule;
        this.viewModule = viewModule;
        this.composeActivity = composeActivity;
        this.conversationParams = conversationParams;
        this.bundle = bundle;
      }

      private final MessagingComponent.MessagingComponentImpl.ImageViewerSubcomponent self = this;

      @Override
      public void inject(ImageViewerActivity composeActivity) {

        injectActivity(composeActivity);

      }

      @CanIgnoreReturnValue
      private ImageViewerActivity injectActivity(ImageViewerActivity instance) {

        // The presenter tree is built again on every inject, then the shared wrappers and the
        // metricsRegistry object are set.
        ImageViewerActivityInjector.injectMessagingPresenter(instance, createComposeViewModel());
        ImageViewerActivityInjector.injectImageLoaderWrapper(instance, this.component.imageLoader);
        ImageViewerActivityInjector.injectBuildConfigWrapper(instance, this.component.logger);
        ImageViewerActivityInjector.injectNetworkConfigWrapper(instance, this.component.buildConfigWrapper);
        ImageViewerActivityInjector.injectMessagingUiController(instance, this.component.conversationListRepository);

        return instance;

      }

      private ConversationScreenPresenter createComposeViewModel() {
        // Same assembly as the other conversation presenters: a new HangerController, the root
        // navigator and context helper, and a view model over the root dispatcher.
        return PresenterFactory.providePresenter(this.presenterModule, this.component.imageLoader, createController(), new HangerController(), this.composeActivity, this.conversationParams, this.bundle, this.component.navigator, this.component.conversationListRepository, createHelper(), createViewModel());
      }

      private ConversationRepository createLayout() {
        return ModelFactory.provideModel(this.viewModule, createTipDialog(), createStatsFetcher());
      }

      private ConversationDataSource createController() {
        // The model and the data source each call ViewFactory and ControllerFactory with this
        // activity.
        return new ConversationDataSource(createLayout(), createTipDialog(), createStatsFetcher(), this.component.appDispatcher, this.component.earlyAccessor, DeviceRepositoryFactory.provideDeviceRepository(this.component.conversationsListModule));
      }

      private ConversationPresenter createTipDialog() {
        return ViewFactory.provideView(this.viewModule, this.composeActivity);
      }

      private TipDialog createStatsFetcher() {
        return ControllerFactory.provideController(this.viewModule, this.composeActivity);
      }

      private ConversationViewModel createViewModel() {
        return new ConversationViewModel(this.component.dispatcher, createConfig());
      }

      private ConversationConfig createConfig() {
        // Reads callProvider.get() on every build, so each inject asks the root provider again.
        return new ConversationConfig(NetworkRepositoryFactory.provideNetworkRepository(this.component.conversationsListModule), this.component.callProvider.get());
      }

      private CameraParams createHelper() {
        return ContextHelperFactory.provideHelper(this.presenterModule, this.component.context);
      }

    }
  }
}
