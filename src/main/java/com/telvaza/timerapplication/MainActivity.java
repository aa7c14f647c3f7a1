/*
 * Serves as the main menu screen that the splash screen opens. It applies the stored theme and
 * language before inflating its layout, loads a banner ad, and wires four image buttons that open
 * the Apple, Banana, Cherry and Settings screens. onCreate records the language code and theme
 * string in fields, and onResume compares the language code with the current stored one and
 * restarts the activity when it differs. attachBaseContext and applyOverrideConfiguration together
 * keep the wrapped locale while night-mode changes still apply. The banner is paused, resumed and
 * destroyed along with the activity, and the night-mode callbacks only log the active mode.
 */
package com.telvaza.timerapplication;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.telvaza.timerapplication.theme.ThemeHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Log tag built from the class's simple name and used by every Log call in this class.
     */
    private static String TAG = MainActivity.class.getSimpleName();
    /**
     * Banner looked up in onCreate; it is null before then, which is why the lifecycle methods
     * check it before use.
     */
    private AdView mAdView = null;

    /**
     * Set by toDestroy so that its teardown body runs at most once.
     */
    private boolean isDestroyed = false;
    /**
     * Language code captured in onCreate; onResume compares it with the current code to detect a
     * language change made while another screen was in front.
     */
    private int languageID = 0;
    /**
     * Theme string captured in onCreate; it starts at the default so the field has a value before
     * onCreate runs.
     */
    private String preThemes = PrefManager.DEFAULT_THEMES;
    private LinearLayoutCompat linearLayoutCompat01;
    private LinearLayoutCompat linearLayoutCompat02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is read and applied before super.onCreate and setContentView, so the layout is
        // built after it is in place.
        preThemes = PrefManager.getInstance().getPreThemeSharedPreferences(this);
        ThemeHelper.applyTheme(preThemes);

        super.onCreate(savedInstanceState);

        // Keeps the display from turning off while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        languageID = LanguageContextWrapper.getLanguageCode(this);
        setContentView(R.layout.activity_main);

        Log.i(TAG, "onCreate()");

        // getSupportActionBar returns null when the applied theme has no action bar, so this line
        // requires a theme that provides one.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // Ads SDK initialization with an empty completion callback; the banner request below is
        // issued without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        // Loads a plain ad request with no extra parameters.
        mAdView.loadAd(adBuilder.build());

        // Runs after setContentView because initView looks up views in the inflated layout.
        initView();

        // Keeps only the night bits of uiMode, for example UI_MODE_NIGHT_YES when the dark
        // configuration is active; the value is only logged.
        int nightMode = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        Log.i(TAG, "this.getResources().getConfiguration().uiMode "+ nightMode );

        switch (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            // Night mode is active, we're using dark theme
            case Configuration.UI_MODE_NIGHT_YES:
                Log.i(TAG, "深色主題");
                break;

            // Night mode is not active, we're using the light theme
            case Configuration.UI_MODE_NIGHT_NO:
                Log.i(TAG, "亮色主題");
                break;

            // Night mode is undefined
            default:
                Log.i(TAG, "其他主題");
                break;
        }

    }

    /**
     * Binds the layout views and gives each of the four image buttons a click listener that starts
     * one screen by explicit class, leaving this activity on the back stack beneath it.
     */
    private void initView() {

        linearLayoutCompat01 = findViewById(R.id.linearLayoutCompat01);
        linearLayoutCompat02 = findViewById(R.id.linearLayoutCompat02);

        AppCompatImageButton button_apple = findViewById(R.id.button_apple);
        button_apple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AppleActivity.class);
                startActivity(intent);
            }
        });
        AppCompatImageButton button_banana = findViewById(R.id.button_banana);
        button_banana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, BananaActivity.class);
                startActivity(intent);
            }
        });
        AppCompatImageButton button_cherry = findViewById(R.id.button_cherry);
        button_cherry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CherryActivity.class);
                startActivity(intent);
            }
        });
        AppCompatImageButton button_setup = findViewById(R.id.button_setup);
        button_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Keeps only the uiMode of the incoming override and replaces every other field with the base
     * context's configuration, so the locale set up in attachBaseContext is not overwritten while
     * night-mode changes still apply. A null override is passed on unchanged.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the base context with the stored language code before the activity uses it, so
     * resources resolve in that language from the first lookup.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, LanguageContextWrapper.getLanguageCode(newBase)));

    }
    /**
     * Called for configuration changes the activity handles itself; after passing the change to
     * super it re-reads the language code and logs which night mode the new configuration reports.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");

        LanguageContextWrapper.wrap(this, LanguageContextWrapper.getLanguageCode(this));

        // Checks the active night mode
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            // Night mode is active, we're using dark theme
            case Configuration.UI_MODE_NIGHT_YES:
                Log.i(TAG, "深色主題");
                break;

            // Night mode is not active, we're using the light theme
            case Configuration.UI_MODE_NIGHT_NO:
                Log.i(TAG, "亮色主題");
                break;

            // Night mode is undefined
            default:
                Log.i(TAG, "其他主題");
                break;
        }
    }
    /**
     * Receives AppCompat's night-mode constant rather than Configuration bits, so the cases
     * compare against AppCompatDelegate values; each case only logs.
     */
    @Override
    protected void onNightModeChanged(int mode) {
        super.onNightModeChanged(mode);
        switch (mode) {
            // Night mode is active, we're using dark theme
            case AppCompatDelegate.MODE_NIGHT_YES:
                Log.i(TAG, " AAA 暗色主題");
                break;

            // Night mode is not active, we're using the light theme
            case AppCompatDelegate.MODE_NIGHT_NO:
                Log.i(TAG, " AAA 亮色主題");

                break;

            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                Log.i(TAG, " AAA 系統設定");
                break;

            case AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY:
                Log.i(TAG, " AAA 省電模式時");
                break;

            default:
                break;
        }
    }
    /**
     * Pauses the banner together with the activity.
     */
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
        // Logs the native heap size in megabytes; 1048576 is 1024 × 1024 bytes.
        Log.i(TAG, "AAA    onStart>> " + Debug.getNativeHeapSize()/ 1048576L );
    }

    /**
     * Resumes the banner, then checks whether the language was changed while another screen was in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");

        if (mAdView != null) {
            mAdView.resume();
        }
        // A changed language code restarts the activity with its original intent; finish runs
        // first, and the return skips the rest of this method for this pass.
        if (languageID != LanguageContextWrapper.getLanguageCode(this)) {
            Log.i(TAG, "語系有變更時重新啟動ACTIVITY");

            Intent menuActivity = getIntent();

            finish();
            startActivity(menuActivity);

            return;
        }
        if(preThemes != PrefManager.getInstance().getPreThemeSharedPreferences(this)) {
            recreate();
        }

        Log.i(TAG, "BBB    onResume>>>>>>>>>>" + Debug.getNativeHeapSize()/ 1048576L );
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
    }

    private void toBeforeStop() {
    }

    /**
     * The first call runs toBeforeStop and sets the flag; later calls only log.
     */
    private void toDestroy() {
        Log.i(TAG, "destroy()");
        if(isDestroyed) {
            return;
        }
        toBeforeStop();
        isDestroyed = true;
    }

    /**
     * Runs toDestroy, then releases the banner before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        toDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

}
