/*
 * Shows a count-up stopwatch that keeps the screen on and loads a banner ad. Pressing run starts a
 * worker thread that adds one second to timeCount per tick and posts the formatted text to a
 * main-thread Handler, which draws it on a TimerView built in code. The running flag and the count
 * are saved across activity recreation, and counting resumes from the saved value when the flag
 * was set. A stored end time is read from and written to PrefManager. Destroying the activity
 * clears the flag so the worker leaves its loop, and drops queued messages.
 */
package com.telvaza.timerapplication;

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
import java.util.Locale;
import java.util.TimeZone;

public class BananaActivity extends AppCompatActivity {
    /**
     * Tag used by every log call in this activity.
     */
    private static String TAG = "BananaActivity";
    private AdView mAdView = null;
    private boolean isDestroyed = false;
    private Thread mThread;
    /**
     * Millisecond part of the wall-clock time when counting started; each later tick is aligned to
     * it.
     */
    private int originalMilliSecond = 0;
    /**
     * Wall-clock start of the current run and the time of its latest tick; they feed only the log
     * line.
     */
    public static Calendar calStart, calEnd;
    /**
     * Milliseconds the worker sleeps after each tick, between 1 and 1000.
     */
    private int timeRange =0;
    /**
     * Elapsed count in milliseconds, always a whole number of seconds; it is written by the worker
     * and read on the main thread.
     */
    private long timeCount = 0;
    private long timeCountEnd = 0;
    private TextView textView;
    private TimerView timerView;
    private boolean isRuningThread = false;
    /**
     * Makes the first pass of each run show the current count before anything is added to it.
     */
    private boolean isFirstToPassAdd = true;

    /**
     * Created with the activity on the main thread, so handleMessage can touch views. Messages
     * with what 0 carry display text, and what 1 syncs the buttons with the running flag.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if( msg.what == 0 ){
                String showTxt = (String)msg.obj;
                timerView.setNumberString(showTxt);
            }else if( msg.what == 1 ){
                toChangeButtonVisible(isRuningThread);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_banana);
        Log.i(TAG,"onCreate()");

        mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        // Loaded before initView; toSetup is the only code shown that changes it afterward.
        timeCountEnd = PrefManager.getInstance().getCountUpSharedPreferences(BananaActivity.this);
        initView();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Log.e(TAG,"onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Only the flag and the count survive recreation; a fresh run gets a new start time in
        // toStart.
        outState.putBoolean("isRuningThread",isRuningThread);
        outState.putLong("timeCount",timeCount);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        Log.e(TAG,"onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        isRuningThread = savedInstanceState.getBoolean("isRuningThread");
        timeCount = savedInstanceState.getLong("timeCount");
        // This runs after onCreate, so timerView already exists. A saved running state restarts
        // the worker, which counts on from the restored timeCount.
        if( isRuningThread ){
            toStart();
        }else{
            String showTxt, format;
            format = "mm:ss";
            // Same formatting as the worker: under an hour 75000 gives "01:15"; from 3600000 on
            // the pattern adds hours.
            if( timeCount>=1000*60*60 ){
                format = "HH:mm:ss";
            }
            showTxt = CalLongToString(timeCount, format);
            String dayPrefix = "";
            long day = 1000*60*60*24;
            // The HH pattern wraps every 24 hours, so whole days go in front: 90000000 ms (25 h)
            // shows "1 01:00:00".
            if( timeCount>=day ){
                int days = (int)(timeCount/day);
                dayPrefix = String.valueOf( days)+" ";
            }
            timerView.setNumberString(dayPrefix+showTxt);
        }
        toChangeButtonVisible(isRuningThread);
    }

    private void initView(){
        int textColor = PrefManager.getInstance().getTextColorSharedPreferences(BananaActivity.this);
        LinearLayoutCompat linearLayoutCompat = findViewById(R.id.linearLayoutCompat);
        // The timer text view is built in code with the stored text color, not inflated from the
        // layout.
        timerView = new TimerView( BananaActivity.this,textColor );
        linearLayoutCompat.addView( timerView );
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.button_run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toStart has already set the running flag, so the stop button appears at once.
                toStart();
                toChangeButtonVisible(isRuningThread);
            }
        });
        findViewById(R.id.button_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker sees the cleared flag only after its current sleep, then leaves the
                // loop; a run before then interrupts it (see toStart).
                isRuningThread = false;
                toChangeButtonVisible(isRuningThread);
            }
        });
        findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button shows only while stopped, so the next run counts up from zero.
                timeCount = 0;
                timerView.setNumberString("00:00");
            }
        });

        toChangeButtonVisible(isRuningThread);
    }

    private void toSetup(){
        TimePickerDialog dialog = TimePickerDialog.newIntance();
        dialog.toSetListener(new TimePickerDialog.OnDoSomethingListener() {
            @Override
            public void doSomething(Long time, String showText) {
                // Keeps the chosen time in memory and persists it so onCreate reloads it next
                // time.
                timeCountEnd = time;
                PrefManager.getInstance().setCountUpSharedPreferences(BananaActivity.this, timeCountEnd );
            }
        });
        dialog.show(getSupportFragmentManager(),"");
    }

    /**
     * Running shows only stop. Stopped shows run and reset. Views are looked up on every call, so
     * it works before and after a restore.
     */
    private void toChangeButtonVisible(boolean isRunning){
        AppCompatImageButton buttonRun = findViewById(R.id.button_run);
        AppCompatImageButton buttonStop = findViewById(R.id.button_stop);
        AppCompatImageButton buttonRefresh = findViewById(R.id.button_refresh);
        if( isRunning ){
            buttonStop.setVisibility(View.VISIBLE);
            buttonRun.setVisibility(View.GONE);
            buttonRefresh.setVisibility(View.GONE);
        }else{
            buttonStop.setVisibility(View.GONE);
            buttonRun.setVisibility(View.VISIBLE);
            buttonRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a worker thread that adds 1000 ms to timeCount per tick and posts the formatted text
     * to mHandler. It continues from the current timeCount, so a stopped count resumes rather than
     * restarting at zero. A worker still sleeping from before a stop is interrupted, so only one
     * counts.
     */
    private void toStart() {
        if (mThread != null) mThread.interrupt();
        isRuningThread = true;
        isFirstToPassAdd = true;
        calStart = Calendar.getInstance();
        calEnd = Calendar.getInstance();
        timeRange = 1000;
        // Later ticks compare against this millisecond to keep ticks on the same sub-second phase.
        originalMilliSecond = calStart.get(Calendar.MILLISECOND);

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String showTxt, format;
                try {
                    // The flag is read again after each sleep. The loop also ends when interrupt
                    // hits the sleep, and the catch below swallows that.
                    while ( isRuningThread ) {
                        Calendar cal = Calendar.getInstance();
                        int millisecond = cal.get(Calendar.MILLISECOND);
                        calEnd = cal;
                        if( isFirstToPassAdd ){
                            // The first pass adds nothing, so the current count is shown right
                            // away and only later passes add a second.
                            isFirstToPassAdd = false;
                            timeRange = 1000;
                        }else{
                            timeCount = timeCount+1000;
                            // align the next tick with the millisecond offset of the start time
                            int range =millisecond-originalMilliSecond;
                            if( range<=0 ){
                                // If the current millisecond is at or before the start's, the full
                                // 1000 ms sleep is kept.
                                timeRange = 1000;
                            }else{
                                // Example: start at ms 200, this tick at ms 350 gives range 150,
                                // so the worker sleeps 850 ms and wakes near ms 200 again.
                                timeRange = 1000-range%1000;
                            }
                        }
                        // Wall-clock time since the run began, used only for the debug log.
                        String elapsedText = CalLongToString( calEnd.getTimeInMillis() - calStart.getTimeInMillis(), "mm:ss" );
                        long elapsed = calEnd.getTimeInMillis()-calStart.getTimeInMillis();
                        String logLine = " original>"+originalMilliSecond+" temp>"+millisecond
                                +" calEnd>"+CalLongToString(calEnd.getTimeInMillis(), "HH:mm:ss.SSS" )
                                + " timeRange>"+timeRange+" flag>"+elapsedText+" flag3>"+elapsed+" timeCount>"+timeCount;
                        format = "mm:ss";
                        if( timeCount>=1000*60*60 ){
                            format = "HH:mm:ss";
                        }
                        showTxt = CalLongToString(timeCount, format);
                        String dayPrefix = "";
                        long day = 1000*60*60*24;
                        if( timeCount>=day ){
                            int days = (int)(timeCount/day);
                            dayPrefix = String.valueOf( days)+" ";
                        }
                        logLine +=" timeCountToString>"+showTxt;
                        Log.d(TAG, logLine);

                        Message msg = new Message();
                        msg.obj = dayPrefix + showTxt;
                        msg.what = 0;
                        // Text is handed to the main thread because a view cannot be changed from
                        // this worker.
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


    public  String CalLongToString( long duration, String formatType ){
        // Returned when the pattern or formatting throws.
        String strTime = "XX";
        try{
            SimpleDateFormat formatter = new SimpleDateFormat(formatType, Locale.ENGLISH);
            // A duration is formatted as a time since the epoch in GMT, so no local offset shifts
            // the hours.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            strTime = formatter.format(new Date(duration));
        }catch ( Exception e){

        }
        return strTime;
    }

    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        Log.i(TAG,"onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG,"onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG,"onStart()");
        // 1048576 bytes is one MiB, so this logs the native heap size in MiB.
        long availableMegs = Debug.getNativeHeapSize() / 1048576L;
        Log.i(TAG,"AAA    onStart>> "  + availableMegs);
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        if (mAdView != null) {
            mAdView.resume();
        }
        long availableMegs = Debug.getNativeHeapSize() / 1048576L;
        Log.i(TAG,"BBB    onResume>>>>>>>>>>"  +  availableMegs);
    }

    private void toBeforeStop(){
        isRuningThread = false;
        // Drops posted display updates so none reach timerView after teardown.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG,"onStop()");
    }

    private void toDestroy() {
        Log.i(TAG,"destroy()");
        // Makes teardown run once even if called again.
        if (isDestroyed) {
            return;
        }
        toBeforeStop();
        isDestroyed = true;
    }

    @Override
    protected void onDestroy() {
        toDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        Log.i(TAG,"onDestroy()");
    }
}
