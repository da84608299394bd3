/*
 * Writes request URLs, headers, bodies and responses to the debug log only when the application is
 * debuggable, and always reports errors as a "request_error" analytics event carrying the
 * exception's toString under requestError.
 */
package g.api.tools.ghttp;

import com.orhanobut.logger.Logger;

import g.api.app.AbsBaseApplication;
import g.api.app.analytics.AnalyticsLogger;

import java.util.HashMap;

public class HttpLogger {

	public static void logRequest(RequestData requestData) {
		if (requestData != null && AbsBaseApplication.debuggable) {
			Logger.d("http-url->>\n" + requestData.getUrl() + "\n######");
			// The header and body logs stay null unless RequestParams built them in a debuggable
			// run, hence these null checks.
			if (requestData.getRequestParams() != null) {
				if (requestData.getRequestParams().getHeaderLog() !=null) {
					Logger.d("http-header->>\n" + requestData.getRequestParams().getHeaderLog().toString() + "\n######");
				}
				if (requestData.getRequestParams().getBodyLog() != null) {
					Logger.d("http-params->>\n" + requestData.getRequestParams().getBodyLog().toString() + "\n######");
				}
			}
		}

	}

	public static void logMessage(String msg) {
		if (AbsBaseApplication.debuggable && msg != null) {
			Logger.d(msg);
		}
	}

	public static void reportError(Exception e) {
		if (AbsBaseApplication.debuggable) {
			Logger.e(e.toString());
		}
        HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestError", e.toString());
		AnalyticsLogger.logEvent(AbsBaseApplication.instance.getApplicationContext(), "request_error", map);
	}

	/**
	 * Same as reportError except that the log line carries the "http-error->>>>" prefix; both need
	 * AbsBaseApplication.instance to be set.
	 */
	public static void reportHttpError(Exception e) {
		if (AbsBaseApplication.debuggable) {
			Logger.e("http-error->>>>" + e.toString());
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestError", e.toString());
		AnalyticsLogger.logEvent(AbsBaseApplication.instance.getApplicationContext(), "request_error", map);
	}
}
