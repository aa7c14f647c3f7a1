/*
 * Exercises the clock, stopwatch and countdown screens, each opened from a fresh MainActivity by
 * its home button. Tests read what a screen shows through Screens.drawn, check which buttons are
 * visible while running or stopped, and wait real time for the timer threads. open() stores the
 * controller in screen, and closeScreen() destroys it with no null check, so every test must open
 * a screen through open().
 */
package com.telvaza.timerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerScreensTest {

    private ActivityController<?> screen;

    @After
    public void closeScreen() {
        // Destroys the screen that this test opened, which also ends its activity's lifecycle.
        screen.destroy();
    }

    /**
     * Each call builds a new MainActivity, so no home state carries over between the screens a
     * test opens.
     */
    private <T extends Activity> T open(int buttonId, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<T> controller = Screens.open(main, buttonId, type);
        screen = controller;
        return controller.get();
    }

    @Test
    public void clockShowsTheTimeAndDateAndTicks() throws InterruptedException {
        // The start time is taken before the clock opens, so the first time it shows must lie
        // between start and the check.
        long start = System.currentTimeMillis();
        AppleActivity clock = open(R.id.button_apple, AppleActivity.class);
        Screens.idle();
        String first = Screens.drawn(clock).text;

        // since() lists every second from start up to now, so the check still passes when a second
        // boundary falls between opening the clock and reading it.
        assertTrue(first, since(start, "HH:mm:ss").contains(first));
        String date = ((TextView) clock.findViewById(R.id.textViewDate)).getText().toString();
        assertTrue(date, since(start, "yyyy-MM-dd EEE").contains(date));
        Screens.wait(1300);
        // After 1300 ms at least one second boundary has passed, so the clock must draw a
        // different time.
        assertNotEquals(first, Screens.drawn(clock).text);
    }

    /** Stop shows only while running; the other buttons given show only while stopped. */
    private static void assertRunning(Activity screen, boolean running, int... stoppedButtons) {
        // The Stop button is visible exactly while the screen runs, and each button in
        // stoppedButtons is visible exactly while it is stopped.
        assertEquals(running, screen.findViewById(R.id.button_stop).getVisibility() == View.VISIBLE);
        for (int id : stoppedButtons) {
            assertEquals(!running, screen.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    /** Each second's time from start until now, in the pattern. */
    private static List<String> since(long start, String pattern) {
        List<String> times = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Steps one second at a time and clamps the last step to now, so now is always included;
        // for example, with start 10.4 s and now 12.1 s, the times are 10.4, 11.4 and 12.1, and
        // 13.4 ends the loop.
        for (long time = start; time < now + 1000; time += 1000) {
            times.add(new SimpleDateFormat(pattern).format(new Date(Math.min(time, now))));
        }
        return times;
    }

    @Test
    public void stopwatchRunsStopsResetsAndKeepsItsCount() throws InterruptedException {
        BananaActivity stopwatch = open(R.id.button_banana, BananaActivity.class);
        assertEquals("00:00", Screens.drawn(stopwatch).text);

        stopwatch.findViewById(R.id.button_run).performClick();
        assertRunning(stopwatch, true, R.id.button_run, R.id.button_refresh);
        Screens.wait(1300);
        // 1300 ms of running counts one whole second.
        assertEquals("00:01", Screens.drawn(stopwatch).text);

        // Run again within the second after stop: one worker counts, not two.
        stopwatch.findViewById(R.id.button_stop).performClick();
        stopwatch.findViewById(R.id.button_run).performClick();
        // Running for 2.8 s in total must show 00:02; a second counting worker would push the
        // count past that.
        Screens.wait(1500);
        assertEquals("00:02", Screens.drawn(stopwatch).text);

        stopwatch.findViewById(R.id.button_stop).performClick();
        assertRunning(stopwatch, false, R.id.button_run, R.id.button_refresh);
        Screens.wait(1000);
        // Once stopped, the count stays at 00:02 during a further second.
        assertEquals("00:02", Screens.drawn(stopwatch).text);

        // Recreating restores the stopped count from saved state, and Refresh then clears it to
        // 00:00.
        screen.recreate();
        stopwatch = (BananaActivity) screen.get();
        assertEquals("00:02", Screens.drawn(stopwatch).text);
        stopwatch.findViewById(R.id.button_refresh).performClick();
        assertEquals("00:00", Screens.drawn(stopwatch).text);
    }

    @Test
    public void countdownRunsDownToZeroAndResets() throws InterruptedException {
        // The countdown starts from the stored 2000 ms, drawn as 00:02.
        PrefManager.getInstance().setCountDownSharedPreferences(RuntimeEnvironment.getApplication(), 2000L);
        CherryActivity countdown = open(R.id.button_cherry, CherryActivity.class);
        assertEquals("00:02", Screens.drawn(countdown).text);

        countdown.findViewById(R.id.button_run).performClick();
        assertRunning(countdown, true, R.id.button_run, R.id.button_refresh, R.id.button_setup);
        Screens.wait(1300);
        assertEquals("00:01", Screens.drawn(countdown).text);

        // Run again within the second after stop: one worker counts down, not two.
        countdown.findViewById(R.id.button_stop).performClick();
        countdown.findViewById(R.id.button_run).performClick();
        Screens.wait(1500);
        // At 00:00 the countdown still counts as running; it shows stopped only after one more
        // second.
        assertEquals("00:00", Screens.drawn(countdown).text);
        assertRunning(countdown, true, R.id.button_run, R.id.button_refresh, R.id.button_setup);

        Screens.wait(1000);
        assertRunning(countdown, false, R.id.button_run, R.id.button_refresh, R.id.button_setup);
        // The voice switch is off by default: no sound pool, no sound.
        assertNull(ReflectionHelpers.getField(countdown, "mSoundPool"));

        // Refresh goes back to the stored duration, 00:02, not to zero.
        countdown.findViewById(R.id.button_refresh).performClick();
        assertEquals("00:02", Screens.drawn(countdown).text);
    }

    @Test
    public void timePickerOkStoresAndShowsTheDurationAndCancelChangesNothing() {
        CherryActivity countdown = open(R.id.button_cherry, CherryActivity.class);
        // With no stored duration, the countdown shows 01:00, which is the 60000 ms that the
        // preference returns.
        assertEquals("01:00", Screens.drawn(countdown).text);

        Dialog picker = showPicker(countdown, 1, 2, 3);
        // The hour picker goes up to 24.
        assertEquals(24, ((NumberPicker) picker.findViewById(R.id.pick_hour)).getMaxValue());
        // Cancel closes the dialog and leaves both the drawn text and the stored 60000 ms as they
        // were.
        picker.findViewById(R.id.button_cancel).performClick();
        Screens.idle();
        assertFalse(picker.isShowing());
        assertEquals("01:00", Screens.drawn(countdown).text);
        assertEquals(60000L, (long) PrefManager.getInstance().getCountDownSharedPreferences(countdown));

        picker = showPicker(countdown, 1, 2, 3);
        picker.findViewById(R.id.button_ok).performClick();
        // OK stores 1 h 2 min 3 s as 3600000 + 120000 + 3000 = 3723000 ms and shows it at once as
        // 01:02:03.
        assertEquals(3723000L, (long) PrefManager.getInstance().getCountDownSharedPreferences(countdown));
        assertEquals("01:02:03", Screens.drawn(countdown).text);
    }

    private static Dialog showPicker(CherryActivity countdown, int hours, int minutes, int seconds) {
        countdown.findViewById(R.id.button_setup).performClick();
        Screens.idle();
        // The Set button adds a TimePickerDialog as the activity's first fragment; its dialog
        // holds the three NumberPickers.
        Dialog picker = ((TimePickerDialog) countdown.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertTrue(picker.isShowing());
        ((NumberPicker) picker.findViewById(R.id.pick_hour)).setValue(hours);
        ((NumberPicker) picker.findViewById(R.id.pick_minute)).setValue(minutes);
        ((NumberPicker) picker.findViewById(R.id.pick_second)).setValue(seconds);
        // The values are set on the pickers but not saved until OK is tapped.
        return picker;
    }
}
