package app.support;

import android.content.Context;

import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.util2.DeviceTypeUtil;

/**
 * Applies the language the user saved to the application's resources when it starts.
 */
public class ResourcesHelper {

    public static void install(Context base) {
        LanguageModel saved = SPStoreManager.getInstance().getObject("select_languagetype", LanguageModel.class);
        if (saved != null) {
            DeviceTypeUtil.updateLocale(base, saved.getLocale());
        }
    }
}
