/*
 * Shows a live clock screen: a background thread wakes about once a second and posts the current
 * Calendar to a main-thread Handler, which pushes it into an AppleView and a date label. The loop
 * runs while isRuningThread is true. toStart launches it from onCreate and again after a restore,
 * and toDestroy clears the flag and drops queued messages. A banner ad is loaded in onCreate and
 * is paused, resumed and destroyed along with the activity. isRuningThread and timeCount survive
 * rotation through the saved-state Bundle.
 */
package com.telvaza.timerapplication;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppleActivity extends AppCompatActivity {
    private static String TAG = "AppleActivity";

    private AppleView appleView;
    private AppCompatTextView textViewDate;

    /**
     * Written only by toStart and the loop; calEnd holds the time of the latest tick and is what
     * the loop measures drift against.
     */
    public static Calendar calStart, calEnd;
    private Thread mThread;

    private int timeRange;
    /**
     * isFirstToPassAdd makes the first tick after each toStart skip the timeCount increment;
     * isRuningThread is the loop's run flag, read by the background thread and written on the main
     * thread.
     */
    private boolean isFirstToPassAdd, isRuningThread;

    private AdView mAdView = null;

    /**
     * Guards toDestroy so its stop steps run at most once.
     */
    private boolean isDestroyed = false;

    /**
     * Starts at one hour less ten seconds, 3,600,000 - 10,000 = 3,590,000 ms, and grows by 1000 on
     * each tick after the first.
     */
    private long timeCount = AlarmManager.INTERVAL_HOUR - 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible, so the clock stays readable.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_apple);
        Log.i(TAG, "onCreate()");

        mAdView = findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        mAdView.loadAd(adBuilder.build());

        // initView must run before toStart, because the Handler dereferences appleView and
        // textViewDate as soon as the first tick arrives.
        initView();
        toStart();
    }

    private void initView() {
        textViewDate = findViewById(R.id.textViewDate);
        LinearLayoutCompat ly = findViewById(R.id.linearLayoutCompat);

        // A stored value of 0 makes AppleView fall back to a gray text color.
        int fontColor = PrefManager.getInstance().getTextColorSharedPreferences(this);
        Log.i(TAG, "fontColor:" + fontColor);
        textViewDate.setTextColor(fontColor);
        // Built in code with no attribute set; the three-argument constructor is the one that
        // prepares the view's paint.
        appleView = new AppleView(this, null, fontColor);
        ly.addView(appleView);

        AppCompatImageButton buttonBack = findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppleActivity.this.finish();
            }
        });
    }
    /******************************************************************************
    * screen rotate
    ******************************************************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Only the run flag and the counter are kept; the Calendars are rebuilt by toStart.
        outState.putBoolean("isRuningThread", isRuningThread);
        outState.putLong("timeCount", timeCount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);

        isRuningThread = savedInstanceState.getBoolean("isRuningThread");
        timeCount = savedInstanceState.getLong("timeCount");
        // Restarting resets calStart, calEnd and the first-tick flag, but keeps the restored
        // timeCount.
        if (isRuningThread)
            toStart();
    }
    /******************************************************************************
    * screen rotate
    ******************************************************************************/

    private int fetchAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[] { android.R.attr.textColor });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * The field is initialized during construction on the main thread, and the no-argument
     * constructor binds the Handler to that thread's looper, so handleMessage may touch views.
     * Message 0 carries the tick's Calendar.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // process incoming messages here
            if (msg.what == 0) {
                Calendar calTemp = (Calendar) msg.obj;
                appleView.setCalendar(calTemp);
                // This pattern adds the abbreviated weekday name after the date.
                textViewDate.setText(CalLongToString(calTemp.getTimeInMillis(), "yyyy-MM-dd EEE"));

            } else if (msg.what == 1) {

            }
        }
    };

    private void toStart() {
        // onCreate has started a loop already when a restore starts one again: end the first.
        if (mThread != null) mThread.interrupt();
        isRuningThread = true;
        isFirstToPassAdd = true;
        calStart = Calendar.getInstance();
        calEnd = Calendar.getInstance();
        // The first wait is a full second because calEnd was just set, so the first elapsed value
        // is near zero.
        timeRange = 1000;

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRuningThread) {
                        Calendar cal = Calendar.getInstance();
                        // Time since the previous tick; when a sleep overran, the next one is
                        // shortened to catch up. Example: elapsed 1230 ms gives 1000 - 230 = 770
                        // ms, so ticks stay about a second apart instead of drifting later.
                        long elapsed = cal.getTimeInMillis() - calEnd.getTimeInMillis();
                        if (elapsed > 1000)
                            timeRange = 1000 - (int) (elapsed % 1000);
                        else
                            timeRange = 1000;

                        calEnd = cal;
                        if (!isFirstToPassAdd)
                            timeCount += 1000;
                        else
                            isFirstToPassAdd = false;

                        Message msg = new Message();
                        msg.obj = cal;
                        msg.what = 0;

                        // The loop never touches views itself; sendMessage hands the Calendar to
                        // the main thread.
                        mHandler.sendMessage(msg);
                        Thread.sleep(timeRange);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Returns the literal "XX" when formatting throws, for example on an invalid pattern.
     */
    public static String CalLongToString(long currentTime, String formatType) {
        String strTime = "XX";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formatType);
            Date date = new Date(currentTime);
            strTime =  sdf.format(date);
        } catch (Exception e) {}
        return strTime;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        Log.i(TAG, "onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");

        // Native heap size in MiB, integer-divided by 1048576.
        Log.i(TAG, "AAA " + "   onStart>> " + Debug.getNativeHeapSize() / 1048576L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        if (mAdView != null) {
            mAdView.resume();
        }

        Log.i(TAG, "BBB " + "   onResume>>>>>>>>>>" + Debug.getNativeHeapSize() / 1048576L);
    }

    private void toBeforeStop() {
        // The loop sees the cleared flag only after its current sleep, so it can post at most one
        // more tick. Removing all queued callbacks and messages keeps pending ones from reaching
        // the views.
        isRuningThread = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
    }

    private void toDestroy() {
        Log.i(TAG, "destroy()");
        if (isDestroyed)
            return;

        toBeforeStop();

        isDestroyed = true;
    }

    @Override
    protected void onDestroy() {

        // Stops the loop before the ad and the activity are torn down.
        toDestroy();

        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }
}
