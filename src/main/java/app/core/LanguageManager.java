/*
 * Holds the app's current LanguageModel in one eagerly created instance. A LanguageEditor records
 * a chosen language and saves it through SPStoreManager under the select_languagetype key.
 * applyFrom then copies that choice into the manager, while setLanguage replaces it without saving
 * anything.
 */
package app.core;

import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.store.shared.SPStoreManager;

public class LanguageManager {
    static LanguageManager languageManager = new LanguageManager();
    LanguageModel language;


    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return languageManager;
    }

    public LanguageModel getLanguage() {
        return language;
    }

    public void applyFrom(LanguageEditor languageEditor) {
        language = languageEditor.language;
    }

    public void setLanguage(LanguageModel language) {
        this.language = language;
    }

    public static class LanguageEditor {
        private LanguageModel language;

        public LanguageEditor withLanguage(LanguageModel language) {
            this.language = language;
            SPStoreManager.getInstance().saveObject("select_languagetype", language);
            return this;
        }
    }
}
