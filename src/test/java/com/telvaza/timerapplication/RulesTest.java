/*
 * Pins the app's formatting and mapping rules: durations drawn by the stopwatch and countdown,
 * themes to night modes, stored language codes to locales, and the stored text colour. Night mode
 * and the JVM default locale are process-wide, so restore() resets both after each test.
 */
package com.telvaza.timerapplication;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.telvaza.timerapplication.theme.ThemeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this holds the default locale as it was before
     * that test ran.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restore() {
        // themesMapToNightModes changes the default night mode and wrap() changes the default
        // locale, and either would carry into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Locale.setDefault(startLocale);
    }

    /**
     * Puts the count into a saved-state Bundle under "timeCount" so that BananaActivity starts as
     * if restored with that many milliseconds, and returns the text its view draws.
     */
    private static String stopwatchShows(long count) {
        Bundle saved = new Bundle();
        saved.putLong("timeCount", count);
        return Screens.drawn(Robolectric.buildActivity(BananaActivity.class).setup(saved).get()).text;
    }

    @Test
    public void durationsShowMinutesThenHoursThenDays() {
        // 3599000 ms is 59 min 59 s and shows no hour field; 3600000 ms is exactly one hour, so
        // hours appear; 90000000 ms is 25 hours, shown as 1 day and 01:00:00.
        assertEquals("59:59", stopwatchShows(3599000L));
        assertEquals("01:00:00", stopwatchShows(3600000L));
        assertEquals("1 01:00:00", stopwatchShows(90000000L));

        // The countdown reads its duration from PrefManager: 89999000 ms is 24 h 59 min 59 s,
        // drawn as "1 00:59:59".
        PrefManager.getInstance().setCountDownSharedPreferences(app, 89999000L);
        assertEquals("1 00:59:59", Screens.drawn(Robolectric.buildActivity(CherryActivity.class).setup().get()).text);
        assertEquals("XX", AppleActivity.CalLongToString(0L, "'"));
    }

    @Test
    public void themesMapToNightModes() {
        ThemeHelper.applyTheme(ThemeHelper.LIGHT_MODE);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        ThemeHelper.applyTheme(ThemeHelper.DARK_MODE);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // PrefManager.DEFAULT_THEMES is the value that follows the system's night setting.
        ThemeHelper.applyTheme(PrefManager.DEFAULT_THEMES);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    private Locale wrapped(int code) {
        return LanguageContextWrapper.wrap(app, code).getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void languageCodesPickLocalesAndOthersKeepTheCurrentOne() {
        // With nothing stored the code is -1; the preference is stored as the string "14" and read
        // back as the int 14.
        assertEquals(-1, LanguageContextWrapper.getLanguageCode(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("languages", "14").commit();
        assertEquals(14, LanguageContextWrapper.getLanguageCode(app));

        // Both -1 and 99 pick no locale of their own, and the wrapped context comes out as
        // Locale.US here.
        assertEquals(Locale.US, wrapped(-1));
        assertEquals(Locale.US, wrapped(99));
        assertEquals(Locale.TRADITIONAL_CHINESE, wrapped(3));
        assertEquals(new Locale("ms"), wrapped(14));
        // wrap() also sets the JVM default locale, which is why restore() puts it back.
        assertEquals(new Locale("ms"), Locale.getDefault());
    }

    @Test
    public void textColourIsOpaqueWithTheThemeDefault() {
        // 0xFF212121 comes back when nothing is stored; 0x80FF0000 is half transparent and is read
        // back as 0xFFFF0000, with the alpha forced to full and the RGB kept.
        assertEquals(0xFF212121, PrefManager.getInstance().getTextColorSharedPreferences(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("preftextcolor", 0x80FF0000).commit();
        assertEquals(0xFFFF0000, PrefManager.getInstance().getTextColorSharedPreferences(app));
    }
}
