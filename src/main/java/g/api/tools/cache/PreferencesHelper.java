/*
 * Wraps one SharedPreferences file, opened in private mode, for reading and writing string values.
 * Subclasses pass their own file name to keep a separate store. Writes use apply, so they return
 * before the value reaches disk.
 */
package g.api.tools.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's shared preferences.
 */
public class PreferencesHelper {

    protected final SharedPreferences prefs;

    public PreferencesHelper(Context context) {
        // Every instance built through this constructor opens the same store, so they all see the
        // same values.
        this(context, "g_api_preferences");
    }

    protected PreferencesHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
