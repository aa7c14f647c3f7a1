/*
 * Builds the settings screen from an XML resource, attaches listeners to three preferences, and
 * reacts to stored preference changes. The fragment registers itself as a shared-preferences
 * listener in onResume and unregisters in onPause, so it only sees changes made while it is
 * resumed. A "languages" change recreates the hosting activity. A "themes" change first passes the
 * stored string to ThemeHelper.applyTheme and then recreates the activity. Every other key is only
 * logged.
 */
package com.telvaza.timerapplication.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.telvaza.timerapplication.BuildConfig;
import com.telvaza.timerapplication.R;
import com.telvaza.timerapplication.theme.ThemeHelper;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static String TAG = "SettingsFragment";
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);

        // This lookup is null-checked, so the screen still loads if the XML has no "app_name"
        // entry. Its summary shows the build's version name.
        Preference preference =  findPreference("app_name");
        if (preference != null) {
            preference.setSummary(BuildConfig.VERSION_NAME);
            preference.setOnPreferenceClickListener(preference1 -> {
                Log.i(TAG, "app_name");
                return true;
            });
        }

        // The lookups for "voice_switch" and "preftextcolor" are used directly, so both keys must
        // exist in settings_preferences.
        SwitchPreference voiceSwitchPreferences = findPreference("voice_switch");
        voiceSwitchPreferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();
                Log.i(TAG, "change " + key);
                // Returning true accepts the new switch value so it gets stored; returning false
                // would reject the change.
                return true;
            }
        });

        findPreference("preftextcolor").setOnPreferenceClickListener(preference1 -> {
            showColorDialog(preference1);
            return true;
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key){
            case "languages":
                // Language has changed, restart the activity to apply the changes
                String selectedLanguage = sharedPreferences.getString(key, "0");
                Log.d(TAG, "onSharedPreferenceChanged: "+selectedLanguage);
                // The selected value is only logged. Recreating the activity makes its resources
                // load again under the new language.
                getActivity().recreate();
                break;
            case "themes":
                // Theme has changed, apply the theme setting
                String themePref = sharedPreferences.getString(key, "system");
                Log.d(TAG, "onSharedPreferenceChanged: "+themePref);
                // The night mode is set before recreate so the rebuilt activity starts in the
                // chosen theme.
                ThemeHelper.applyTheme(themePref);
                getActivity().recreate();
                break;
            default:
                Log.d(TAG, "key: "+key);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pairs with the unregister call in onPause, so the listener is never registered
        // twice across resume and pause cycles.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }
    /**
     * Lists the text colours and stores the chosen one as an int under the preference's key.
     */
    private void showColorDialog(Preference preference) {
        int[] colors = getResources().getIntArray(R.array.text_color_values);
        // The tapped row index is used to index colors, so text_color_entries and
        // text_color_values must list the same number of items in the same order. For example,
        // tapping row 2 stores colors[2]. commit writes the value synchronously.
        new AlertDialog.Builder(getActivity())
                .setTitle(preference.getTitle())
                .setItems(R.array.text_color_entries, (dialog, which) ->
                        preference.getSharedPreferences().edit().putInt(preference.getKey(), colors[which]).commit())
                .show();
    }
}
