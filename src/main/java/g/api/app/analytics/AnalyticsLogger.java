package g.api.app.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Records analytics events in the log under the tag "analytics".
 */
public class AnalyticsLogger {

    public static void logEvent(Context context, String eventId, HashMap<String, String> params) {
        Log.i("analytics", eventId + " " + params);
    }
}
