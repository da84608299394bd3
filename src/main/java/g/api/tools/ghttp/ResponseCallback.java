/*
 * Adapts Volley's success and error listeners to an HttpCallBack, logging each response and
 * tolerating a null callback.
 */
package g.api.tools.ghttp;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ResponseCallback implements Response.ErrorListener, Response.Listener<String> {

	@Override
	public void onResponse(String response) {
		notifySuccess(response);
	}

	private HttpCallBack callback;

	public ResponseCallback(HttpCallBack callback) {
		this.callback = callback;
	}

	public final void notifyStart() {
		if (callback != null) {
			// The isStartUse flag makes onStart run at most once per HttpCallBack, even when it is
			// reused for several requests.
			if (!callback.isStartUse()) {
				callback.setStartUse(true);
				callback.onStart();
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		HttpLogger.logMessage(error.toString());
		if (callback != null) {
			// Without network the failure text is "网络异常"; otherwise it is null.
			if (callback.getContext() != null && !NetworkUtils.isNetworkAvailable(callback.getContext())) {
				callback.onFailure("网络异常");
			} else {
				callback.onFailure(null);
			}
		}
	}

	public void notifySuccess(String response) {
		HttpLogger.logMessage(response);
		if (callback != null) {
			callback.onSuccess(response);
		}
	}
}
