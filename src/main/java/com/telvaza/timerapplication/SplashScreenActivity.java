/*
 * Shows a portrait, title-less splash layout and then, from a worker thread, starts MainActivity
 * after about 100 ms and finishes itself, ignoring the back button meanwhile.
 */
package com.telvaza.timerapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);


    }

    @Override
    public void onBackPressed() {
        // disable the back button
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume starts a worker thread that prepares its own Looper, waits, then launches
        // MainActivity.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                try {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } finally {

                    // The launch sits in finally, so MainActivity is started and this screen
                    // finished even if the sleep is interrupted.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                    startActivity(intent);
                    finish();
                    // Nothing is posted to this thread's looper, so it quits and loop() returns.
                    Looper.myLooper().quitSafely();

                }
                Looper.loop();
            }
        }.start();

    }
}
