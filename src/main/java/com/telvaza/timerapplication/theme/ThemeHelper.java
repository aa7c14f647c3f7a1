/*
 * Maps a stored theme string to an app-wide AppCompat night mode. Only "light" and "dark" force a
 * mode; any other string, including "system", falls through to the default branch.
 */
package com.telvaza.timerapplication.theme;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {
    public static final String DARK_MODE = "dark";
    public static final String LIGHT_MODE = "light";
    public static final String DEFAULT_MODE = "system";

    public static void applyTheme(String themePref) {
        // A null themePref throws a NullPointerException here, because switching on a String needs
        // a non-null value.
        switch (themePref) {
            case LIGHT_MODE:
                // Apply theme for light mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DARK_MODE:
                // Apply theme for dark mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                // Follow the system setting on Android 10+, otherwise follow battery saver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
                break;
        }
    }
}
