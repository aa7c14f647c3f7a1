package com.telvaza.timerapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests do as a person would: tap a button, wait, read what a screen draws. */
final class Screens {

    private Screens() {
    }

    /** Taps the button and starts the activity it asks for, which must be of the given class. */
    static <T extends Activity> ActivityController<T> open(Activity from, int buttonId, Class<T> type) {
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lets the timers' threads run for that much real time, then handles what they posted. */
    static void wait(int millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that the screen's clock or timer view draws, and its colour. */
    static Drawn drawn(Activity activity) {
        Drawn drawn = new Drawn();
        ((ViewGroup) activity.findViewById(R.id.linearLayoutCompat)).getChildAt(0).draw(drawn);
        return drawn;
    }

    /** A canvas that keeps the last text drawn on it. */
    static final class Drawn extends Canvas {
        String text;
        int color;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            this.text = text;
            this.color = paint.getColor();
        }
    }
}
