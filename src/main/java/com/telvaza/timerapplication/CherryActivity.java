/*
 * Runs a countdown timer screen. The starting length in milliseconds comes from PrefManager, is
 * formatted by CalLongToString and is drawn by a TimerView. toStart runs a background thread that
 * takes one second off timeCount per tick and posts the text to mHandler. mHandler updates the
 * view on the main thread and, once the count reaches zero, brings back the idle buttons and may
 * play a sound. The buttons and the thread share the isRuningThread flag, and stopping only clears
 * it. Saved state keeps the flag and the remaining time, and onDestroy ends the loop and releases
 * the SoundPool.
 */
package com.telvaza.timerapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class CherryActivity extends AppCompatActivity {

    private static String TAG = "CherryActivity";
    private TextView textView;
    private TimerView timerView;
    /**
     * Set by toStart, with calEnd replaced on each tick; their difference only feeds the log line.
     */
    public static Calendar calStart, calEnd;
    /**
     * The most recent countdown thread, kept so the next toStart can interrupt it.
     */
    private Thread mThread;
    private SoundPool mSoundPool;
    /**
     * Maps the sound key 1 to the sample id that SoundPool.load returned; playSound looks samples
     * up by key.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * The stream id from the last play call, which stopSound needs in order to stop that stream.
     */
    private int streamId;
    private AdView mAdView = null;
    /**
     * Makes toDestroy run its cleanup only once.
     */
    private boolean isDestroyed = false;
    private int originalMilliSecond = 0;
    /**
     * Sleep length in milliseconds before the next tick: 1000, or shorter to get back to the start
     * phase.
     */
    private int timeRange = 0;
    /**
     * Remaining time in milliseconds. The initial 86,390,000 (one day minus ten seconds) is
     * replaced by the stored length in initView.
     */
    private long timeCount = 86400000L - 10000L;
    /**
     * Read by the countdown loop and written by the buttons, toStart, toBeforeStop and the thread
     * itself when it reaches zero.
     */
    private boolean isRuningThread = false;
    /**
     * On the first pass of a new thread nothing is subtracted, so the starting value stays on
     * screen for a full second.
     */
    private boolean isFirstToPassAdd = true;
    /**
     * Set in onResume from the voice preference, and only on API 21+; gates the sound at the end
     * of the count.
     */
    private boolean isShowVoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the timer is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_cherry);
        Log.i(TAG, "onCreate()");

        mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();

        mAdView.loadAd(adRequest.build());

        // initView looks up views, so it must run after setContentView.
        initView();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Only the flag and the remaining time are saved; a running thread is rebuilt from them in
        // onRestoreInstanceState.
        outState.putBoolean("isRuningThread", isRuningThread);
        outState.putLong("timeCount", timeCount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e(TAG, "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);

        isRuningThread = savedInstanceState.getBoolean("isRuningThread");
        timeCount = savedInstanceState.getLong("timeCount");

        // A running timer gets a new thread that starts from the saved timeCount. A stopped one
        // only redraws the saved value over the stored length that initView drew.
        if (isRuningThread) {
            toStart();

        } else {
            // Example: 3,725,000 ms is at least 3,600,000, so "HH:mm:ss" gives "01:02:05"; 65,000
            // ms gives "01:05".
            String timeCountToString = CalLongToString(timeCount, timeCount >= 3600000L ? "HH:mm:ss" : "mm:ss");
            String dayPrefix = "";
            // HH wraps at 24 hours, so a whole-day count goes in front. For example, 90,000,000 ms
            // shows as "1 01:00:00".
            if (timeCount >= 86400000L) {
                dayPrefix = String.valueOf((int) (timeCount / 86400000L)) + " ";
            }
            timerView.setNumberString(dayPrefix + timeCountToString);
        }
        toChangeButtonVisible(isRuningThread);
    }

    private void initView() {
        int textColor = PrefManager.getInstance().getTextColorSharedPreferences(this);
        LinearLayoutCompat linearLayoutCompat = findViewById(R.id.linearLayoutCompat);
        // The TimerView is built in code with the stored text color and added to the layout
        // container.
        timerView = new TimerView(this, textColor);
        linearLayoutCompat.addView(timerView);

        toInitTimerView();

        AppCompatImageButton buttonBack = findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AppCompatImageButton buttonRun = findViewById(R.id.button_run);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a finished run timeCount is at or below zero, so the stored length is
                // reloaded first; otherwise the thread would show zero and stop after one tick.
                if (timeCount <= 0) {
                    toInitTimerView();
                }
                toStart();
                // toStart has just set the flag, so this shows only the stop button.
                toChangeButtonVisible(isRuningThread);

            }
        });
        AppCompatImageButton buttonStop = findViewById(R.id.button_stop);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the flag. The thread leaves its loop after the current sleep (or
                // when run interrupts it), and timeCount keeps the remaining time so run continues
                // from there.
                isRuningThread = false;
                toChangeButtonVisible(isRuningThread);
            }
        });
        AppCompatImageButton buttonRefresh = findViewById(R.id.button_refresh);
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the remaining time and reloads the stored length. The button is only
                // visible while stopped.
                toInitTimerView();
            }
        });
        AppCompatImageButton buttonSetup = findViewById(R.id.button_setup);
        buttonSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSetup();
            }
        });

        // The flag is false at creation, so the idle buttons show.
        toChangeButtonVisible(isRuningThread);
    }


    private void toInitTimerView() {
        // Overwrites any remaining time with the stored countdown length.
        timeCount = PrefManager.getInstance().getCountDownSharedPreferences(this);

        String timeCountToString = CalLongToString(timeCount, timeCount >= 3600000L ? "HH:mm:ss" : "mm:ss");
        String dayPrefix = "";
        if (timeCount >= 86400000L) {
            dayPrefix = String.valueOf((int) (timeCount / 86400000L)) + " ";
        }
        timerView.setNumberString(dayPrefix + timeCountToString);
    }

    private void toSetup() {
        TimePickerDialog dialog = TimePickerDialog.newIntance();
        dialog.toSetListener(new TimePickerDialog.OnDoSomethingListener() {
            @Override
            public void doSomething(Long totalTime, String showText) {
                // The picked total is stored first, so that toInitTimerView reloads it and draws
                // it.
                timeCount = totalTime;

                PrefManager.getInstance().setCountDownSharedPreferences(CherryActivity.this, timeCount);

                toInitTimerView();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * The parameter shadows the field. While running, only stop is visible; otherwise run, refresh
     * and setup are visible.
     */
    private void toChangeButtonVisible(boolean isRuningThread) {

        AppCompatImageButton buttonRun = findViewById(R.id.button_run);
        AppCompatImageButton buttonStop = findViewById(R.id.button_stop);
        AppCompatImageButton buttonRefresh = findViewById(R.id.button_refresh);
        AppCompatImageButton buttonSetup = findViewById(R.id.button_setup);

        if (isRuningThread) {
            buttonStop.setVisibility(View.VISIBLE);
            buttonRun.setVisibility(View.GONE);
            buttonRefresh.setVisibility(View.GONE);
            buttonSetup.setVisibility(View.GONE);
        } else {
            buttonStop.setVisibility(View.GONE);
            buttonRun.setVisibility(View.VISIBLE);
            buttonRefresh.setVisibility(View.VISIBLE);
            buttonSetup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the countdown thread. originalMilliSecond records the sub-second phase of the start
     * so each later tick is scheduled on the same phase. A thread still sleeping from before a stop
     * is interrupted, so only one counts down.
     */
    private void toStart() {
        if (mThread != null) mThread.interrupt();
        isRuningThread = true;
        isFirstToPassAdd = true;
        calStart = Calendar.getInstance();
        calEnd = Calendar.getInstance();
        timeRange = 1000;
        originalMilliSecond = calStart.get(Calendar.MILLISECOND);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked once per tick, so a cleared flag ends the loop only after the
                    // current sleep.
                    while (isRuningThread) {
                        Calendar cal = Calendar.getInstance();
                        int millisecond = cal.get(Calendar.MILLISECOND);
                        // calEnd is used only for the elapsed time in the log.
                        calEnd = cal;

                        if (isFirstToPassAdd) {
                            isFirstToPassAdd = false;
                            timeRange = 1000;
                        } else {
                            // The second is taken off at the start of the pass after the sleep.
                            // From 5000: 00:05 shows, then 00:04 through 00:00, each for one tick.
                            // After the pass showing 00:00 sleeps, the finish below fires.
                            timeCount -= 1000;
                            // align the next tick to the millisecond offset of the start time
                            int range = millisecond - originalMilliSecond;
                            if (range <= 0) {
                                timeRange = 1000;
                            } else {
                                // Example: start at .200 and a tick waking at .350 gives range 150,
                                // so the next sleep is 850 ms. A zero or negative range, such as
                                // after the millisecond wraps past the start phase, uses a full
                                // second.
                                timeRange = 1000 - range % 1000;
                            }

                        }

                        // Lines from here until the message is built only produce the debug log
                        // line.
                        String elapsedText = CalLongToString(calEnd.getTimeInMillis() - calStart.getTimeInMillis(), "mm:ss");
                        long elapsed = calEnd.getTimeInMillis() - calStart.getTimeInMillis();

                        StringBuilder sb = new StringBuilder();
                        sb.append(" original>" + originalMilliSecond);
                        sb.append(" temp>" + millisecond);
                        sb.append(" calEnd>" + CalLongToString(calEnd.getTimeInMillis(), "HH:mm:ss.SSS"));
                        sb.append(" timeRange>" + timeRange);
                        sb.append(" flag>" + elapsedText);
                        sb.append(" flag3>" + elapsed);

                        sb.append(" timeCount>" + timeCount);
                        String format = (timeCount >= 3600000L ? "HH:mm:ss" : "mm:ss");
                        String timeCountToString = CalLongToString(timeCount, format);
                        String dayPrefix = "";
                        if (timeCount >= 86400000L) {
                            dayPrefix = String.valueOf((int) (timeCount / 86400000L)) + " ";
                        }
                        sb.append(" timeCountToString>" + timeCountToString);

                        Log.d(TAG, sb.toString());

                        // The text goes to mHandler as what 0 because the view may only be changed
                        // on the main thread.
                        Message msg = new Message();
                        msg.obj = dayPrefix + timeCountToString;
                        msg.what = 0;
                        mHandler.sendMessage(msg);

                        // An interrupt from toStart throws here and ends this thread through the
                        // catch below.
                        Thread.sleep(timeRange);

                        // Checked after the sleep, so 00:00 stays on screen for one tick before
                        // the flag clears and what 1 is posted.
                        if (timeCount <= 0) {
                            isRuningThread = false;
                            Message m = new Message();
                            m.what = 1;
                            mHandler.sendMessage(m);
                            Log.i(TAG, sb.toString() + " finish");
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    /**
     * Formats a duration as a time of day in GMT, so 65,000 ms with "mm:ss" gives "01:05" with no
     * local offset. Hours wrap at one day, which is why callers add a day prefix. An invalid
     * pattern gives "XX".
     */
    public String CalLongToString(long duration, String formatType) {
        String strTime = "";

        try {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat fm = new SimpleDateFormat(formatType, Locale.ENGLISH);

            fm.setTimeZone(TimeZone.getTimeZone("GMT"));
            strTime = fm.format(new Date(duration));
        } catch (Exception e) {
            strTime = "XX";
        }
        return strTime;
    }

    /**
     * Created during field setup on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {

                String s = (String) msg.obj;

                timerView.setNumberString(s);
            } else if (msg.what == 1) {
                // The thread cleared the flag before posting, so the idle buttons come back.
                toChangeButtonVisible(isRuningThread);
                if (isShowVoice) {
                    playSound(1, -1);
                }
            } else if (msg.what == -1) {

            }
        }
    };

    private void createSoundPoolIfNeeded() {
        // Builds the pool at most once while it exists. toBeforeStop releases it and sets it to
        // null, so a later call builds a new one.
        if (mSoundPool == null) {
            // API 21+ uses the builder with media attributes; older versions use the constructor.
            // Both allow one stream at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mSoundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .setAudioAttributes(attributes)
                        .build();

            } else {
                mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

            }
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                }
            });
            soundPoolMap = new HashMap<Integer, Integer>();

            soundPoolMap.put(1, mSoundPool.load(this, R.raw.blackout5, 1));

        }
    }

    public void playSound(int sound, final int loop) {
        Log.e(TAG, "playSound()");

        try {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Volume is the ratio of the current music volume to its maximum (for example 7 /
                // 15 ≈ 0.47), used for both channels.
                float mStreamVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) /
                        am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Priority 1, no loop, normal rate. Any exception here is caught and ignored.
                streamId = mSoundPool.play(soundPoolMap.get(sound), mStreamVolume, mStreamVolume, 1, 0, 1.0f);

        } catch (Exception e) {
        }
    }


    public void stopSound(int sound) {
        Log.e(TAG, "stopSound()");
        if (mSoundPool != null) {
            try {
                mSoundPool.stop(streamId);

            } catch (Exception e) {
            }
        }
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

        Log.i(TAG, "AAA    onStart>> " + (Debug.getNativeHeapSize() / 1048576L));

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        if (mAdView != null) {
            mAdView.resume();
        }
        // Sound is on only when the preference is set and the device is on API 21+; only then is
        // the pool built.
        boolean isOpen = PrefManager.getInstance().getVoiceSharedPreferences(this);
        Log.i(TAG, "voice_switch " + isOpen);

        boolean isShow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (isShow & isOpen) {
            Log.i(TAG, "isShowVoice==true");
            isShowVoice = true;
            createSoundPoolIfNeeded();
        } else {
            isShowVoice = false;
        }

        Log.i(TAG, "BBB    onResume>>>>>>>>>>" + (Debug.getNativeHeapSize() / 1048576L));

    }

    private void toBeforeStop() {
        if (isShowVoice) {
            stopSound(1);
        }
        // Ends the countdown loop after its current sleep.
        isRuningThread = false;
        // Drops pending what 0 and what 1 messages so they don't reach the views after destroy.
        mHandler.removeCallbacksAndMessages(null);

        if (mSoundPool != null) {
            // Pauses all streams before releasing, and sets the field to null so
            // createSoundPoolIfNeeded can build again.
            mSoundPool.autoPause();
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");

    }

    private void toDestroy() {
        Log.i(TAG, "destroy()");

        if (isDestroyed) {
            return;
        }

        toBeforeStop();
        isDestroyed = true;

    }

    @Override
    protected void onDestroy() {
        // Thread and sound cleanup runs before the ad view is destroyed and before
        // super.onDestroy.
        toDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy()");

    }
}
