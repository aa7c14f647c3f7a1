/*
 * Checks the app's navigation under Robolectric: the splash screen starts MainActivity and
 * finishes, and each home button opens its own screen. Screens.open taps a button, asserts the
 * class of the activity that the tap started, and builds that activity from the captured intent.
 */
package com.telvaza.timerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void splashHandsOffToMainActivityAndFinishes() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Sleeping 300 ms gives the splash's hand-off thread time to post its work, and the idle
        // that follows runs that work on the main looper before the intent and finishing state are
        // read.
        Screens.wait(300);

        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash's hand-off thread has ended, not left waiting on a looper.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.getClassName().startsWith(SplashScreenActivity.class.getName()));
            }
        }
        // MainActivity is built from the very intent that the splash sent, so the title check
        // covers what that hand-off produces.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Timer", main.getSupportActionBar().getTitle());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ActivityController<?>[] opened = {
                Screens.open(main, R.id.button_apple, AppleActivity.class),
                Screens.open(main, R.id.button_banana, BananaActivity.class),
                Screens.open(main, R.id.button_cherry, CherryActivity.class),
                Screens.open(main, R.id.button_setup, SettingsActivity.class)};
        // Destroys every screen that was opened so that each one finishes its lifecycle.
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
    }
}
