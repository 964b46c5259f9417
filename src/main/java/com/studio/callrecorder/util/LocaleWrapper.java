/*
 * Turns a saved or chosen language tag into a Locale, makes it the process default and returns a
 * context whose configuration uses it, wrapped in this class. The tag is stored in preferences
 * under "language_selected". When nothing is saved, the default comes from the current locale as
 * language or language-COUNTRY. applySavedLocale reads the stored tag, while setAndApplyLanguage
 * saves the new tag first, so later calls to applySavedLocale return it.
 */
package com.studio.callrecorder.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utils.PreferenceUtils;

import java.util.Locale;

/**
 * The LocaleWrapper class.
 */
public class LocaleWrapper extends ContextWrapper {
    public LocaleWrapper(Context base) {
        super(base);
    }

    /**
     * Apply saved locale
     *
     * @param base Context
     * @return Context
     */
    public static Context applySavedLocale(Context base) {
        String lang = getSavedLanguage(base);
        return updateLocale(base, lang);
    }

    /**
     * Set new Locale with context
     *
     * @param context Context
     * @param lang    String
     * @return Context
     */
    public static Context setAndApplyLanguage(Context context, String lang) {
        saveLanguage(context, lang);
        return updateLocale(context, lang);
    }

    /**
     * Get saved locale from shared preferences
     *
     * @param context Context
     * @return String
     */
    public static String getSavedLanguage(Context context) {
        String defaultLang = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(Locale.getDefault().getCountry())) {
            defaultLang = defaultLang + "-" + Locale.getDefault().getCountry();
        }
        return PreferenceUtils.getString(context, "language_selected", defaultLang);
    }

    /**
     * save locale
     *
     * @param context Context
     * @param lang    String
     */
    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String lang) {
        PreferenceUtils.putString(context, "language_selected", lang);
    }

    /**
     * Update locale
     *
     * @param context Context
     * @return ContextWrapper
     */
    @SuppressWarnings("deprecation")
    private static ContextWrapper updateLocale(Context context, String lang) {
        Locale locale;
        // "auto" follows the system locale, and the Chinese tags map to fixed locales. Anything
        // else splits on a hyphen: "pt-BR" gives Locale("pt", "BR"), "fr" gives Locale("fr"), and
        // parts after the second are ignored.
        if (lang.equals("auto")) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else if (lang.equals("zh-rCN") || lang.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("zh-rTW")){
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            String[] parts = lang.split("-");
            if (parts.length > 1) {
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(parts[0]);
            }
        }
        // Changing the JVM default also affects locale-sensitive formatting outside the returned
        // context.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        // On API 17 and later a new context carries the configuration; before that the existing
        // resources are updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(configuration);
        } else {
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
        return new LocaleWrapper(context);
    }

    /**
     * From API 24 the configuration holds a locale list, and its first entry is the primary
     * locale.
     */
    public static Locale getCurrentLocale(Resources resources){
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale;
    }
}
