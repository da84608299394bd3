/*
 * Times how long each page stays on screen. A start records the monotonic clock under the page
 * name, and the matching end removes that entry and logs the difference in milliseconds. Fragments
 * are keyed by their simple class name, so two live instances of one fragment class share a single
 * entry.
 */
package com.veltarex.analytics;

import android.os.SystemClock;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import g.api.app.AbsBaseApplication;
import g.api.app.analytics.AnalyticsLogger;

/**
 * Page views: each page's time on screen is logged as a "page_view" event when it ends.
 */
public class PageStatistics {

    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void onPageResume(Fragment fragment) {
        onPageStart(fragment.getClass().getSimpleName());
    }

    public static void onPagePause(Fragment fragment) {
        onPageEnd(fragment.getClass().getSimpleName());
    }

    public static synchronized void onPageStart(String page) {
        startTimes.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        // An end with no recorded start logs nothing.
        Long start = startTimes.remove(page);
        if (start != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("page", page);
            params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - start));
            AnalyticsLogger.logEvent(AbsBaseApplication.instance, "page_view", params);
        }
    }
}
