/*
 * Runs the app's start-up sequence when the process is created and undoes part of it when the
 * application terminates. onCreate calls, in a fixed order, AppLog, HostConstants, ThirdPartySdk,
 * ServiceFacade, DbCore and AppStarter, then initSdks, then sets AppConfig.serialNumber, and last
 * starts the support-messaging client. onTerminate resets the same ServiceFacade singleton that
 * onCreate initialised.
 */
package com.briritor.app.base;

import android.util.Log;

import com.briritor.host.HostConstants;
import com.briritor.kernel.store.sqlite.helper.core.DbCore;
import com.briritor.thirdpartysdk.ThirdPartySdk;

import d9.AppStarter;
import hf.SupportMessaging;
import ih.DefaultMessagingFactory;
import n4.CoreInitializer;
import app.route.MainActivityLauncher;
import app.util2.AppLog;
import app.util2.ServiceFacade;
import app.core.AppConfig;
import app.base.BaseApplication;
import route.registry.RouteRegistry;
import app.mapconfig.MapConfigurator;

public class HostApplication extends BaseApplication {

    // Initializes the Zendesk messaging SDK with the app's channel key.
    private void initZendesk() {
        // The channel key is passed through unchanged. The outcome reaches the app only through
        // the two callbacks, which just log it, and onCreate does not check it.
        SupportMessaging.initialize(this,
                "eyJzZXR0aW5nc191cmwiOiJodHRwczovL2ZpbWkuemVuZGVzay5jb20vbW9iaWxlX3Nka19hcGkvc2V0dGluZ3MvMDFKMjg2TVYyVjVIVk5RSzJFWDA1UzBUUTAuanNvbiJ9",
                instance -> onZendeskInitialized(instance), error -> onZendeskInitFailed(error),
                new DefaultMessagingFactory());
    }

    private static void onZendeskInitialized(SupportMessaging instance) {
        Log.i("zendesk", "Initialization successful");
    }

    private static void onZendeskInitFailed(Throwable error) {
        Log.e("zendesk", "Messaging failed to initialize", error);
    }

    /**
     * Runs from onCreate only after DbCore and AppStarter have been initialised. Its calls run in
     * order: core init, route registration, main-activity launch, then map configuration with this
     * application as context.
     */
    private void initSdks() {
        CoreInitializer.init();
        RouteRegistry.registerRoutes();
        MainActivityLauncher.openMainActivity();
        new MapConfigurator().initialize(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.init(this);
        HostConstants.initUrl();
        ThirdPartySdk.init(this);
        ServiceFacade.getInstance().init(this);
        DbCore.init(this);
        AppStarter.getInstance().start(getApplicationContext());
        initSdks();
        // This assignment comes after initSdks and AppStarter run, so any code in those calls that
        // reads AppConfig.serialNumber still sees its earlier value.
        AppConfig.serialNumber="V1.1.15.20505";
        initZendesk();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so this reset cannot be relied
        // on outside emulated processes.
        ServiceFacade.getInstance().reset();
    }
}
