/*
 * Wires the help center's network stack by hand in Dagger's style and exposes one
 * ConversationsRemoteDataSource. builder returns a factory whose create checks its arguments and
 * builds a component with fresh modules, and the component's constructor lays out the whole
 * provider graph once. Each Provider is fed by earlier ones. Config gives the base URL, and
 * context gives storage, connectivity and a cache file, which feed the OkHttp client. The
 * converter from MoshiModule feeds the Retrofit config, and together these make the REST client,
 * the API service, the request factory and the repository. Providers wrapped in DoubleCheck build
 * their value on the first get and reuse it afterwards.
 */
package helpcenter;

import android.content.Context;

import articles.ArticleRepositoryModule;

import config.HelpCenterConfig;

import connectivity.ConnectivityMonitor;

import app.remote.ConversationsRemoteDataSource;

import conversion.RetrofitConfig;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import modules.ApiFactory;
import modules.ApiModule;
import modules.CacheModule;
import modules.ClientFactory;
import modules.ClientModule;
import modules.ConfigModule;
import modules.ConverterModule;
import modules.InterceptorModule;
import modules.LoggingModule;
import modules.MoshiModule;
import modules.NetworkModule;
import modules.ServiceModule;

import java.io.File;

import javax.inject.Provider;

import json.JsonConverter;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import di.repository.AndroidModule;
import di.repository.FileRepositoryFactory;

import requests.DefaultTokenProvider;
import requests.RequestFactory;
import requests.RequestFactoryModule;

import rest.SettingsStore;

import session.SessionProvider;

import storage.ContextStorage;
import storage.StorageFactory;

import zendesk.guidekit.android.internal.rest.HelpCenterApi;

public final class HelpCenterComponents {

    public static HelpCenterComponentContract.ComponentFactory builder() {
        return new ComponentBuilder();
    }

    private static final class ComponentBuilder implements HelpCenterComponentContract.ComponentFactory {

        @Override
        public HelpCenterComponentContract create(HelpCenterConfig config, Context context) {
            // Both arguments are required, so a null fails here rather than later inside the
            // graph.
            Preconditions.checkNotNull(config);
            Preconditions.checkNotNull(context);
            // Modules are new for each component, and the cached providers are fields of the
            // component, so one component reuses nothing cached by another.
            return new HelpCenterComponents.HelpCenterComponent(new AndroidModule(), new NetworkModule(), new ConfigModule(), new ClientModule(), config, context);
        }
    }

    private static final class HelpCenterComponent implements HelpCenterComponentContract {
        private final AndroidModule appModule;

        private Provider<HelpCenterConfig> configProvider;
        private Provider<String> baseUrl;
        private Provider<HttpLoggingInterceptor> loggingInterceptor;
        private Provider<Context> context;
        private Provider<ContextStorage> storage;
        private Provider<ConnectivityMonitor> connectivity;
        private Provider<File> cacheFile;
        private Provider<OkHttpClient> okHttpClient;
        private Provider<JsonConverter> converterFactory;
        private Provider<RetrofitConfig> retrofit;
        private Provider<SettingsStore> restClient;
        private Provider<HelpCenterApi> helpCenterApi;
        private Provider<SessionProvider> sessionProvider;
        private Provider<RequestFactory> requestFactory;
        private Provider<ConversationsRemoteDataSource> articleRepository;
        private Provider<ConversationsRemoteDataSource> helpCenter;
        private final HelpCenterComponent self;

        /**
         * Order matters: each field must be assigned before it is passed on as a dependency, which
         * is why configProvider, context and storage are assigned inside argument expressions.
         */
        private void initialize(AndroidModule appModuleParam, NetworkModule networkModuleParam, ConfigModule configModuleParam, ClientModule clientModuleParam, HelpCenterConfig configParam, Context contextParam) {
            this.baseUrl = DoubleCheck.provider(ApiModule.create(clientModuleParam, this.configProvider = InstanceFactory.create(configParam)));
            this.loggingInterceptor = DoubleCheck.provider(LoggingModule.create(networkModuleParam));
            this.connectivity = DoubleCheck.provider(InterceptorModule.create(networkModuleParam, this.storage = StorageFactory.create(this.context = InstanceFactory.create(contextParam))));
            // The local alias and the field hold the same cached provider.
            Provider<File> cacheFileProvider = this.cacheFile = DoubleCheck.provider(CacheModule.create(networkModuleParam, this.context));
            this.okHttpClient = DoubleCheck.provider(ClientFactory.create(networkModuleParam, this.loggingInterceptor, this.connectivity, cacheFileProvider));
            this.converterFactory = DoubleCheck.provider(MoshiModule.create(networkModuleParam));
            this.retrofit = DoubleCheck.provider(ConverterModule.create(networkModuleParam, this.converterFactory));
            this.restClient = DoubleCheck.provider(ApiFactory.create(networkModuleParam, this.baseUrl, this.okHttpClient, this.retrofit));
            this.helpCenterApi = DoubleCheck.provider(ServiceModule.create(configModuleParam, this.restClient));
            // sessionProvider, requestFactory and articleRepository are not wrapped in
            // DoubleCheck, so each get on them may build a new value; helpCenter wraps
            // articleRepository so that the component hands out one repository.
            this.sessionProvider = FileRepositoryFactory.create(appModuleParam);
            this.requestFactory = RequestFactoryModule.create(this.helpCenterApi, this.sessionProvider, DefaultTokenProvider.create());
            this.articleRepository = ArticleRepositoryModule.create(this.requestFactory, this.configProvider);
            this.helpCenter = DoubleCheck.provider(this.articleRepository);
        }

        @Override
        public ConversationsRemoteDataSource getHelpCenter() {
            // The first call builds the chain the repository needs; later calls return the cached
            // repository.
            return this.helpCenter.get();
        }

        /**
         * initialize runs in the constructor, so every provider is set before getHelpCenter can be
         * called.
         */
        private HelpCenterComponent(AndroidModule appModuleParam, NetworkModule networkModuleParam, ConfigModule configModuleParam, ClientModule clientModuleParam, HelpCenterConfig configParam, Context contextParam) {
            this.self = this;
            this.appModule = appModuleParam;
            this.initialize(appModuleParam, networkModuleParam, configModuleParam, clientModuleParam, configParam, contextParam);
        }
    }
}
