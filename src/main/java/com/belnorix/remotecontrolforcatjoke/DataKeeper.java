/*
 * Reads and writes strings in the app's private SharedPreferences file, named after the package.
 * loadText returns an empty string for a missing key or any exception; saveText writes with apply,
 * so the write to disk finishes after the call returns.
 */
package com.belnorix.remotecontrolforcatjoke;

import android.app.Activity;
import android.content.SharedPreferences;

public class DataKeeper {


    public Activity activity;

    public SharedPreferences sPref;


    public DataKeeper(Activity activity) {
        this.activity = activity;
    }


    public String loadText(String key) {
        // The empty default is what callers compare against "true", so an unknown or failed key
        // counts as locked.
        String savedText = "";
        try {
            sPref = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
            savedText = sPref.getString(key, "");
        } catch (Exception e) {
        }

        return savedText;
    }

    public void saveText(String key, String text) {

        sPref = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(key, text);
        ed.apply();
    }

}
