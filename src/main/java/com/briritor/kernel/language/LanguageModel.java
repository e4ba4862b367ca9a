package com.briritor.kernel.language;

import java.util.Locale;

/**
 * One language the app offers: its display name, its locale and the short code the app uses for
 * it (not always the locale's language: Brazilian Portuguese is "br"). Stored as JSON under
 * "select_languagetype", so it keeps the locale as language and country strings.
 */
public class LanguageModel {
    private String languageName;
    private String languageCode;
    private String country;
    private String internalCoutry;

    public LanguageModel() {
    }

    public LanguageModel(String languageName, Locale locale, String internalCoutry) {
        this.languageName = languageName;
        this.languageCode = locale.getLanguage();
        this.country = locale.getCountry();
        this.internalCoutry = internalCoutry;
    }

    public Locale getLocale() {
        return new Locale(languageCode, country);
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getInternalCoutry() {
        return internalCoutry;
    }

    public void setInternalCoutry(String internalCoutry) {
        this.internalCoutry = internalCoutry;
    }
}
