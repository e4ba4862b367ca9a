/*
 * Holds a fixed table of eight selectable languages, each pairing a display name, a Locale and a
 * short code, plus a separate English default. Instances also carry a name, a code and a selected
 * flag with simple accessors.
 */
package com.briritor.kernel.language;

import java.util.Locale;

public class LanguageConfig {

    /**
     * The short code does not always match the Locale language: Simplified Chinese uses cn and
     * Portuguese (Brazil) uses br.
     */
    public static final LanguageModel[] languageModels = {
            new LanguageModel("简体中文", Locale.SIMPLIFIED_CHINESE, "cn"),
            new LanguageModel("English", Locale.US, "en"),
            new LanguageModel("한국어", Locale.KOREA, "ko"),
            new LanguageModel("Español", new Locale("es", "ES"), "es"),
            new LanguageModel("Indonesian", new Locale("in", "ID"), "in"),
            new LanguageModel("P\u0443\u0441\u0441\u043a\u0438\u0439", new Locale("ru", "RU"), "ru"),
            new LanguageModel("Português(Brasil)", new Locale("pt", "BR"), "br"),
            new LanguageModel("Français", new Locale("fr", "FR"), "fr"),
    };

    /**
     * This is a separate object from the English table entry, so compare it with table entries by
     * content, not by reference.
     */
    public static final LanguageModel defaultLanguage = new LanguageModel("English", Locale.US, "en");
    private String name;
    private String code;
    private boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
