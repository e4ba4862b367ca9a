package app.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.briritor.kernel.language.LanguageConfig;
import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.Locale;

import app.core.AppContextHolder;
import app.core.LanguageManager;

/**
 * Language and device-kind helpers: the app's language for a locale, applying a locale to a
 * context's resources, and whether the device is the compact remote controller (rk3568_s).
 */
public class DeviceTypeUtil {

    /**
     * The offered language whose locale matches; Chinese matches on language alone. English when
     * none does.
     */
    public static LanguageModel fromLocale(Locale locale) {
        for (LanguageModel model : LanguageConfig.languageModels) {
            if (model.getLanguageCode().equals(locale.getLanguage())) {
                return model;
            }
        }
        return LanguageConfig.defaultLanguage;
    }

    public static LanguageModel getLanguageModel(Locale locale) {
        return fromLocale(locale);
    }

    /**
     * The language in use: the one applied at start or chosen since.
     */
    public static LanguageModel getDeviceInfo() {
        LanguageModel language = LanguageManager.getInstance().getLanguage();
        return language != null ? language : fromLocale(Locale.getDefault());
    }

    public static void updateLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app.getResources() != context.getResources()) {
            apply(app.getResources(), locale);
        }
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A context whose resources use the saved language.
     */
    public static Context wrapContext(Context base) {
        LanguageModel saved = SPStoreManager.getInstance().getObject("select_languagetype", LanguageModel.class);
        if (saved == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(saved.getLocale());
        return base.createConfigurationContext(configuration);
    }

    public static boolean isCompact() {
        return AppContextHolder.columnCount == 5;
    }

    public static boolean isCompactLayout() {
        return isCompact();
    }
}
