/*
 * Preference keys for the lock flag, saved lock pattern and chosen language code.
 */
package com.torlera.scanapp;

public class SharedPreferenceConstants {

    public static final String IS_PASSWORD_ENABLED = "isPasswordEnabled";
    public static final String PATTERN_LOCK = "patternLock";
    public static final String CURRENT_LANGUAGE = "currentLanguage";
}
