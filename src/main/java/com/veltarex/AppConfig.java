/*
 * Exposes server addresses, keys and app identity strings as static getters, each reading one
 * string resource through the application object App.instance, so none may be called before that
 * object is set. Values are read again on every call rather than cached. The three ...ServePath
 * getters add no logic: they return exactly what getBusinessUrl, getBasicPlatformUrl and
 * getCommonFunctionUrl return.
 */
package com.veltarex;

import com.veltarex.artemis04.App;
import com.veltarex.artemis04.R;

/**
 * Server addresses and keys, all read from res/values/config.xml.
 */
public class AppConfig {

    private static String get(int resId) {
        return App.instance.getString(resId);
    }

    public static String getBusinessUrl() {
        return get(R.string.config_business_url);
    }

    /**
     * Despite the method name, this reads the config_core_url resource, and getCommonFunctionUrl
     * below reads config_store_url.
     */
    public static String getBasicPlatformUrl() {
        return get(R.string.config_core_url);
    }

    public static String getCommonFunctionUrl() {
        return get(R.string.config_store_url);
    }

    public static String getServePath() {
        return getBusinessUrl();
    }

    public static String getCoreServePath() {
        return getBasicPlatformUrl();
    }

    public static String getStoreServePath() {
        return getCommonFunctionUrl();
    }

    public static String getChatHubUrl() {
        return get(R.string.config_chat_hub_url);
    }

    public static String getAccessKey() {
        return get(R.string.config_access_key);
    }

    public static String getSecretKey() {
        return get(R.string.config_secret_key);
    }

    public static String getAppVersion() {
        return get(R.string.config_app_version);
    }

    public static String getMobileId() {
        return get(R.string.config_mobile_id);
    }

    public static String getDeviceId() {
        return get(R.string.config_device_id);
    }

    public static String getAppName() {
        return get(R.string.config_app_name);
    }
}
