/*
 * Wraps org.json's JSONObject so that a put which throws JSONException is reported and skipped
 * instead of propagating, letting chained puts continue.
 */
package g.api.tools.ghttp;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrappers {

	/**
	 *  一个可以 safe put参数的JSONObject，解决put方式捕获异常
	 */
	public static class SafeJsonObject extends JSONObject {
		@Override
		public JSONObject put(String name, boolean value) {
			try {
				return super.put(name, value);
			} catch (JSONException e) {
				HttpLogger.reportError(e);
				e.printStackTrace();
			}
			return this;
		}

		@Override
		public JSONObject put(String name, double value){
			try {
				// For example, put("ratio", Double.NaN) throws inside org.json; the key is not
				// added, the error goes to analytics through HttpLogger.reportError, and this is
				// returned.
				return super.put(name, value);
			} catch (JSONException e) {
				//报告错误
				HttpLogger.reportError(e);
				e.printStackTrace();
			}
			return this;
		}

		@Override
		public JSONObject put(String name, int value) {
			try {
				return super.put(name, value);
			} catch (JSONException e) {
				//报告错误
				HttpLogger.reportError(e);
				e.printStackTrace();
			}
			return this;
		}

		@Override
		public JSONObject put(String name, long value) {
			try {
				return super.put(name, value);
			} catch (JSONException e) {
				//报告错误
				HttpLogger.reportError(e);
				e.printStackTrace();
			}
			return this;
		}

		@Override
		public JSONObject put(String name, Object value) {
			// Only JSONException is caught; other runtime exceptions from put still reach the
			// caller.
			try {
				return super.put(name, value);
			} catch (JSONException e) {
				//报告错误
				HttpLogger.reportError(e);
				e.printStackTrace();
			}
			return this;
		}
	}
}
