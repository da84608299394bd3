package com.veltarex.artemis04;

import android.content.Context;

import g.api.app.AbsBaseApplication;
import g.api.tools.cache.PreferencesHelper;

public class App extends AbsBaseApplication {

    private static boolean loggedIn;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        App.loggedIn = loggedIn;
    }

    /**
     * The saved login (loginChanged) or the user's common data was replaced.
     */
    public static void onUserDataChanged(boolean loginChanged) {
        if (loginChanged) {
            setLoggedIn(true);
        }
    }

    /**
     * Which server the UP requests go to: "business", "basicPlatform" or "CommonFunction".
     */
    public static String getServerType(Context context) {
        return new PreferencesHelper(context).getString("server_type", "business");
    }

    public static void setServerType(Context context, String serverType) {
        new PreferencesHelper(context).putString("server_type", serverType);
    }
}
