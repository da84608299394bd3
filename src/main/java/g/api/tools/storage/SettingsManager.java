package g.api.tools.storage;

import android.content.Context;

import g.api.tools.cache.PreferencesHelper;

/**
 * The user's settings, kept in their own shared preferences.
 */
public class SettingsManager extends PreferencesHelper {

    public SettingsManager(Context context) {
        super(context, "g_api_settings");
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
