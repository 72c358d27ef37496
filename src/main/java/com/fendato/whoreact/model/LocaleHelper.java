package com.fendato.whoreact.model;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Gives activities a context in the language chosen in the settings.
 */
public class LocaleHelper {

    /**
     * Returns a context whose resources use the given language tag (e.g. "es", "hmn"). An empty
     * tag returns the context unchanged.
     */
    public static Context setLocale(Context base, String languageTag) {
        if (TextUtils.isEmpty(languageTag)) {
            return base;
        }
        Locale locale = Locale.forLanguageTag(languageTag);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
