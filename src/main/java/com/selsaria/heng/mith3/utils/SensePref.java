/*
 * Process-wide singleton holding one on/off flag in the multi-process "sense-pref" preference
 * file; the flag reads as false until set.
 */
package com.selsaria.heng.mith3.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SensePref {

    private static final String PREFS_NAME = "sense-pref";
    private static final String IS_ON = "is_on";

    private static SensePref sInstance;

    private final SharedPreferences mSharedPreferences;

    private SensePref(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * apply updates memory at once and writes to disk asynchronously; the argument is echoed back.
     */
    public boolean setIsOn(boolean isOn) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_ON, isOn);
        editor.apply();
        return isOn;
    }

    /**
     * The first caller's context creates the instance and later contexts are ignored; creation is
     * not synchronized.
     */
    public static SensePref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SensePref(context);
        }
        return sInstance;
    }

    public boolean isOn() {
        return mSharedPreferences.getBoolean(IS_ON, false);
    }
}
