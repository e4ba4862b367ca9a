/*
 * Sets up the process for subclasses. attachBaseContext fills AppContextHolder before the
 * framework attaches the context and installs ResourcesHelper after it. onCreate stores the
 * application context, applies the language, then initializes FilePathResolver and AppServices.
 * The language comes from the choice saved under "select_languagetype", or from the device locale
 * when nothing is saved. getResources forces the font scale back to 1 on every call.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.Locale;

import app.core.AppContextHolder;
import app.core.LanguageManager;
import app.support.ResourcesHelper;
import app.util2.AppServices;
import app.util2.DeviceTypeUtil;
import app.util2.FilePathResolver;

public abstract class BaseApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private void initLanguage() {
        LanguageManager.LanguageEditor editor = new LanguageManager.LanguageEditor();
        // 优先使用用户上一次切换的语言
        LanguageModel savedLan = SPStoreManager.getInstance().getObject("select_languagetype", LanguageModel.class);

        if (savedLan != null) {
            editor.withLanguage(savedLan);
        } else {
            // With no saved choice, the device's default locale is mapped to a language model
            // through DeviceTypeUtil.
            LanguageModel languageModel = DeviceTypeUtil.fromLocale(Locale.getDefault());
            editor.withLanguage(languageModel);
        }
        LanguageManager.getInstance().applyFrom(editor);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // AppContextHolder is filled before super.attachBaseContext, so code that runs during
        // attachment can already reach a context.
        AppContextHolder.init(base);
        super.attachBaseContext(base);
        ResourcesHelper.install(base);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // For example, a system font scale of 1.3 is reset to 1 here and pushed back with
        // updateConfiguration, so text keeps its designed size.
        if (resources != null && resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1; //设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line runs. The context is stored before the
        // language and services setup, which come next and may use it.
        appContext = getApplicationContext();
        initLanguage();
        FilePathResolver.init(appContext);
        AppServices.init(this);
    }
}
