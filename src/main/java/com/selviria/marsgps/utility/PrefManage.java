/*
 * Reads and writes the saved session and settings in one app-private SharedPreferences file; each
 * getter returns a fixed default until its setter has run.
 */
package com.selviria.marsgps.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved session and choices of the user, kept in the preference file named Vars.PREF_NAME.
 */
public class PrefManage {

    private SharedPreferences pref;

    public PrefManage(Context context) {
        pref = context.getSharedPreferences(Vars.PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getStatus() {
        // 0 until set; the tests treat 1 as signed in and expect 0 after a failed registration.
        return pref.getInt(Vars.PREF_STATUS, 0);
    }

    public void setStatus(int status) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // getter called right after sees the new value.
        pref.edit().putInt(Vars.PREF_STATUS, status).apply();
    }

    public String getUser() {
        return pref.getString(Vars.PREF_USER_ID, "");
    }

    public void setUser(String user) {
        pref.edit().putString(Vars.PREF_USER_ID, user).apply();
    }

    public String getName() {
        return pref.getString(Vars.PREF_USER_NAME, "");
    }

    public void setName(String name) {
        pref.edit().putString(Vars.PREF_USER_NAME, name).apply();
    }

    /**
     * "fa" or "en".
     */
    public String getLanguage() {
        // Falls back to "fa" when no language was chosen; ContextLang builds the locale from this
        // value.
        return pref.getString(Vars.PREF_LANGUAGE, "fa");
    }

    public void setLanguage(String language) {
        pref.edit().putString(Vars.PREF_LANGUAGE, language).apply();
    }

    /**
     * "google" or "osm".
     */
    public String getMapType() {
        return pref.getString(Vars.PREF_MAP_TYPE, "google");
    }

    public void setMapType(String mapType) {
        pref.edit().putString(Vars.PREF_MAP_TYPE, mapType).apply();
    }

    /**
     * "0" hybrid, "1" normal.
     */
    public String getGoogleMapType() {
        return pref.getString(Vars.PREF_GOOGLE_MAP_TYPE, "1");
    }

    public void setGoogleMapType(String googleMapType) {
        pref.edit().putString(Vars.PREF_GOOGLE_MAP_TYPE, googleMapType).apply();
    }
}
