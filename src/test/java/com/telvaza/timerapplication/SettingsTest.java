/*
 * Drives SettingsFragment as a user would, by tapping rows and picking items from the list
 * dialogs, then returns home and checks what the change does to MainActivity and the timer
 * screens. openSettings() leaves home paused and stopped behind settings, and backHome() reverses
 * that, so home goes through the lifecycle it would have on a real return.
 */
package com.telvaza.timerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.media.SoundPool;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.telvaza.timerapplication.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<MainActivity> home;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void openSettings() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        settings = Screens.open(home.get(), R.id.button_setup, SettingsActivity.class);
        // Pausing and stopping home matches it being covered by settings; backHome() depends on
        // this to call restart() and resume().
        home.pause().stop();
    }

    @After
    public void followTheSystemAgain() {
        // darkThemeBringsTheScreensUpNight changes the process-wide night mode, which would
        // otherwise leak into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Taps the preference's row; where a list of choices opens, taps the item at that index. */
    private void choose(String key, int item) {
        // SettingsActivity.onCreate puts the fragment in android.R.id.content, so it is looked up
        // by that container id.
        SettingsFragment fragment = (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView list = fragment.getListView();
        // The preference adapter maps the key to its row position; that row must be laid out, or
        // findViewHolderForAdapterPosition returns null.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling lets the dialog that the tap opened show before ShadowDialog.getLatestDialog() is
        // read.
        Screens.idle();
        // An item of -1 is for switch rows, where the tap toggles the value and opens no dialog.
        if (item >= 0) {
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Clicks the view that the dialog's own adapter builds for that index, with the index
            // as both position and id.
            choices.performItemClick(choices.getAdapter().getView(item, null, choices), item, item);
            Screens.idle();
        }
    }

    private MainActivity backHome() {
        // Settings is paused and stopped first, so home resumes the way it would after a back
        // press.
        settings.pause().stop();
        home.restart().resume();
        return home.get();
    }

    @Test
    public void languageRestartsHomeInThatLocale() {
        choose("languages", 2);

        MainActivity old = backHome();
        // On return after a language change, home finishes and starts a new MainActivity; item 2
        // of the list gives Locale.JAPAN in that new activity.
        assertTrue(old.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(old).getNextStartedActivity()).setup().get();
        assertEquals(Locale.JAPAN, main.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void darkThemeBringsTheScreensUpNight() {
        choose("themes", 1);

        CherryActivity countdown = Screens.open(backHome(), R.id.button_cherry, CherryActivity.class).get();
        // uiMode also holds the UI type bits, so only the night bits are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, countdown.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void voiceSwitchPlaysTheEndSound() throws InterruptedException {
        // Turns the voice switch on; with -1 no list dialog is expected.
        choose("voice_switch", -1);
        // A zero duration lets the countdown reach its end soon after Run is tapped.
        PrefManager.getInstance().setCountDownSharedPreferences(settings.get(), 0L);

        CherryActivity countdown = Screens.open(backHome(), R.id.button_cherry, CherryActivity.class).get();
        countdown.findViewById(R.id.button_run).performClick();
        // 1300 ms gives the countdown's thread more than a second to reach its end and post the
        // sound.
        Screens.wait(1300);
        // The sound pool is read by field name; TimerScreensTest shows it stays null while the
        // switch is off.
        SoundPool sounds = ReflectionHelpers.getField(countdown, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.blackout5));
    }

    @Test
    public void textColourDrawsTheClockAndTimers() {
        // The first colour in the list is 0xFFE53935, and the clock's date line and all three
        // screens' drawn text must use it.
        choose("preftextcolor", 0);
        int red = 0xFFE53935;

        MainActivity main = backHome();
        AppleActivity clock = Screens.open(main, R.id.button_apple, AppleActivity.class).get();
        assertEquals(red, ((TextView) clock.findViewById(R.id.textViewDate)).getCurrentTextColor());
        assertEquals(red, Screens.drawn(clock).color);
        assertEquals(red, Screens.drawn(Screens.open(main, R.id.button_banana, BananaActivity.class).get()).color);
        assertEquals(red, Screens.drawn(Screens.open(main, R.id.button_cherry, CherryActivity.class).get()).color);
    }
}
