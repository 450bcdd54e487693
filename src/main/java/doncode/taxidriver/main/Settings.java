/*
 * Wraps one private preferences file named settings with string put and get.
 */
package doncode.taxidriver.main;

import android.content.Context;
import android.content.SharedPreferences;

// The app's settings, kept in SharedPreferences so they last between runs.
public class Settings {

    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
