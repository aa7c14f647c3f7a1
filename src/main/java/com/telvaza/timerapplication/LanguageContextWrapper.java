/*
 * Builds a Context whose resources use a language chosen by a numeric code, stored as a string
 * under "languages" in the default shared preferences. getLanguageCode reads and parses that code.
 * wrap maps the code to a Locale, makes it the process default and writes it into the context's
 * Configuration. It then returns a wrapper around a context created from that configuration, or,
 * before API 17, updates the existing resources in place. The static helpers pick between the
 * locale-list API on Android 7.0+ and the older single locale field.
 */
package com.telvaza.timerapplication;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class LanguageContextWrapper extends ContextWrapper {

    public LanguageContextWrapper(Context base) {
        super(base);
    }


    public static int getLanguageCode(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "-1" maps to the keep-current-locale case in wrap. A non-numeric stored
        // value makes parseInt throw NumberFormatException.
        String lang = preferences.getString("languages", "-1");
        return Integer.parseInt(lang);
    }

    public static ContextWrapper wrap(Context context, int currentlanguage) {
        Configuration config = context.getResources().getConfiguration();

        Locale sysLocale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Here sysLocale is only logged.
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }
        Log.i("sysLocale", sysLocale.getCountry() + " " + sysLocale.getLanguage());

        Locale locale;

        // Codes 0 to 14 pick fixed languages. -1 or any other value keeps the locale the
        // configuration already has.
        switch (currentlanguage) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = Locale.JAPAN;
                break;
            case 2:
                locale = Locale.KOREA;
                break;
            case 3:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 4:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 5:
                locale = new Locale("de");
                break;
            case 6:
                locale = new Locale("es");
                break;
            case 7:
                locale = new Locale("fi");
                break;
            case 8:
                locale = new Locale("fr");
                break;
            case 9:
                locale = new Locale("no");
                break;
            case 10:
                locale = new Locale("pt");
                break;
            case 11:
                locale = new Locale("ru");
                break;
            case 12:
                locale = new Locale("sv");
                break;
            case 13:
                locale = new Locale("it");
                break;
            case 14:
                locale = new Locale("ms");
                break;
            case -1:
            default:
                locale = context.getResources().getConfiguration().locale;

        }
        Log.i("Locale", locale.getCountry() + " " + locale.getLanguage());

        // Changes the default locale for the whole process, which also affects formatting outside
        // these resources.
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setSystemLocale(config, locale);
        } else {
            setSystemLocaleLegacy(config, locale);
        }

        // API 17+ gets a new context built from the configuration; older versions change the given
        // context's resources directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        return new LanguageContextWrapper(context);
    }


    public static String getSystemCountry(Context context) {
        Configuration config = context.getResources().getConfiguration();

        Locale sysLocale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }

        // Returns the upper-cased language code, not a country code; for example "en" becomes
        // "EN".
        return sysLocale.getLanguage().toUpperCase();
    }


    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        // The first entry is the highest-priority locale in the list.
        return config.getLocales().get(0);
    }

    public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }
}
