/*
 * Wraps the app's default SharedPreferences behind a lazily created singleton that holds no state
 * of its own, so every getter and setter takes a Context and reads or writes one key directly.
 * Setters write through commit, which blocks until the value is stored. Keys cover a launch
 * counter, rate and ad-removal flags, countdown and count-up durations in milliseconds, theme,
 * text style, text colour and a voice switch. Getters return a fixed default when a key has never
 * been written.
 */
package com.telvaza.timerapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class PrefManager {

    private static PrefManager prefManager = null;

    private PrefManager() {

    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static PrefManager getInstance(){
        if (prefManager == null) {
            synchronized (PrefManager.class) {
                if (prefManager == null) {
                    prefManager = new PrefManager();
                }
            }
        }

        return prefManager;
    }

    /**
     * Fallback theme name; DEFAULT_THEMES is the same string, and MainActivity uses it as its
     * initial theme value.
     */
    public static final String DEFAULT = "default";

    public static final String DEFAULT_THEMES = DEFAULT;


    public int getPrefLaunchCount(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        // Defaults to 1 when the key has never been written.
        int preLaunchCount = sharedPref.getInt("launch_count", 1);

        return preLaunchCount;
    }

    /**
     * Read-then-write increment: the first call stores 2, because the unwritten default is 1.
     */
    public void setPrefLaunchCount(Context _context) {
        int preLaunchCount = getPrefLaunchCount(_context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("launch_count", preLaunchCount+1);
        editor.commit();
    }

    public boolean getIsRatePreferences(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        boolean israte = sharedPref.getBoolean("israte", false);

        return  israte;
    }

    /**
     * One-way flag: this class only ever writes true, and no method here clears it.
     */
    public void setIsRatePreferences(Context _context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("israte", true);
        editor.commit();
    }

    public boolean getAdsPreferences(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        boolean isAds = sharedPref.getBoolean("timer_removead", false);

        return  isAds;
    }

    /**
     * Same one-way pattern for the ad-removal flag under "timer_removead".
     */
    public void setAdsPreferences(Context _context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean("timer_removead", true);
        editor.commit();
    }

    public Long getCountDownSharedPreferences(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        // The default is 1000 × 60 ms, which is one minute.
        Long s = sharedPref.getLong("countdown", (long) 1000 * 60);

        return  s;
    }

    public void setCountDownSharedPreferences(Context _context, Long _s) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong("countdown", _s);
        editor.commit();
    }

    public Long getCountUpSharedPreferences(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        // Same one-minute default as the countdown.
        Long s = sharedPref.getLong("countup", (long) 1000 * 60);

        return  s;
    }

    public void setCountUpSharedPreferences(Context _context, Long _s) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong("countup", _s);
        editor.commit();
    }

    /**
     * Reads "themes" as a string with "default" as the fallback; MainActivity applies and records
     * this value.
     */
    public String getPreThemeSharedPreferences(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        String s = sharedPref.getString("themes", DEFAULT);

        return  s;
    }

    public int getThemeSharedPreferences(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        int s = sharedPref.getInt("themes", 0);

        return  s;
    }

    public int getTextStyleSharedPreferences(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        int s = sharedPref.getInt("textstyleid", 0);

        return  s;
    }

    public void setTextStyleSharedPreferences(Context _context, int _s) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("textstyleid", _s);
        editor.commit();
    }

    public int getTextColorSharedPreferences(Context context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to the color_default resource when no colour has been saved.
        int s = sharedPref.getInt("preftextcolor", ContextCompat.getColor(context, R.color.color_default) );

        // Masks off the alpha byte and parses the rest as #RRGGBB, so the returned colour is
        // always opaque; for example, a stored 0x80FF0000 becomes "#FF0000" and then 0xFFFF0000.
        return Color.parseColor(String.format("#%06X", (0xFFFFFF & s)));
    }

    public boolean getVoiceSharedPreferences(Context _context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        boolean s = sharedPref.getBoolean("voice_switch", false);

        return  s;
    }
}
