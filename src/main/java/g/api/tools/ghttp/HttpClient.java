/*
 * Sends POST requests through one process-wide Volley queue: sendFormRequest and sendJsonRequest
 * are asynchronous and report through an HttpCallBack wrapped in a ResponseCallback, while
 * fetchSync blocks and returns a Gson-parsed object. Each path logs the request and calls
 * TrustAllCertificates.install before building the request, and reads headers, form params and
 * body from the RequestData's RequestParams. appendParams builds a URL query string.
 */
package g.api.tools.ghttp;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {

	private static RequestQueue sharedQueue;

	public static void initQueue(Context context) {
		// Double-checked creation under the class lock, so concurrent first callers share one
		// queue.
		if (sharedQueue == null) {
			synchronized (HttpClient.class) {
				if (sharedQueue == null) {
					sharedQueue = Volley.newRequestQueue(context);
				}
			}
		}
		sharedQueue.start();
	}

	private RequestQueue queue;

	/**
	 * Every instance sends through the shared queue, started here when initQueue has not run yet.
	 */
	public HttpClient(Context context) {
		if (sharedQueue == null) {
			initQueue(context);
		}
		queue = sharedQueue;
	}

	/**
	 * 发送异步表单请求
	 *
	 * @param requestData
	 * @param call
	 */
	public void sendFormRequest(final RequestData requestData, HttpCallBack call) {
		if (requestData != null) {
			HttpLogger.logRequest(requestData);
			if (call != null)
				call.setRequestData(requestData);
			try {
				TrustAllCertificates.install();
				// One ResponseCallback acts as both Volley's success listener and its error
				// listener.
				ResponseCallback callback = new ResponseCallback(call);
				RequestForm stringRequest = new RequestForm(
						Request.Method.POST, requestData.getUrl(),
						callback, callback) {
					@Override
					public Map<String, String> getHeaders() {
						// Headers and params are read when Volley builds the request, so
						// RequestParams changes made before dispatch still apply.
						return requestData.getRequestParams().getHeaders();
					}

					@Override
					protected Map<String, String> getParams() {
						return requestData.getRequestParams().getParams();
					}
				};
				stringRequest.setShouldCache(false);
				// 20000 ms initial socket timeout, with Volley's default retry count and backoff
				// multiplier.
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				// onStart fires before queueing, so it precedes any success or failure delivery.
				callback.notifyStart();
				queue.add(stringRequest);
			} catch (Exception e) {
				// Exceptions raised while building or queueing are only logged and reported; the
				// callback receives no onFailure for them.
				e.printStackTrace();
				HttpLogger.reportHttpError(e);
			}

		}

	}

	public void sendJsonRequest(final RequestData requestData, HttpCallBack call) {
		if (requestData != null) {
			HttpLogger.logRequest(requestData);
			if (call != null) {
				call.setRequestData(requestData);
			}
			try {
				TrustAllCertificates.install();
				ResponseCallback callback = new ResponseCallback(call);
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST, requestData.getUrl(),
						callback, callback) {


					@Override
					public String getBodyContentType() {
						return "application/json";
					}

					@Override
					public byte[] getBody() {
						// getBody yields "{}" when no body was set, and the string is encoded with
						// the platform default charset.
						return requestData.getRequestParams().getBody().getBytes();
					}

					@Override
					public Map<String, String> getHeaders() {
						return requestData.getRequestParams().getHeaders();
					}
				};
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				callback.notifyStart();
				queue.add(stringRequest);
			} catch (Exception e) {
				e.printStackTrace();
				HttpLogger.reportHttpError(e);
			}
		}
	}

	/**
	 * Blocks the caller until the response arrives and returns null for a null request or any
	 * network, timeout or parse failure; it must run off the main thread, because Volley posts
	 * results there.
	 */
	public <T> T fetchSync(final RequestData requestData, Class<T> clazz) {
		if (requestData == null) {
			return null;
		}
		HttpLogger.logRequest(requestData);
		T returnObject = null;
		try {
			TrustAllCertificates.install();
			RequestFuture<String> future = RequestFuture.newFuture();
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, requestData.getUrl(),
					future, future) {

				@Override
				public String getBodyContentType() {
					return "application/json";
				}

				@Override
				public byte[] getBody() {
					return requestData.getRequestParams().getBody().getBytes();
				}

				@Override
				public Map<String, String> getHeaders() {
					return requestData.getRequestParams().getHeaders();
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(stringRequest);
			String body = future.get(); // this will block
			HttpLogger.logMessage(body);
            returnObject = new Gson().fromJson(body, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			HttpLogger.reportHttpError(e);
		}
		return returnObject;
	}

	/**
	 * Example: "/list" with {page:"2", q:"a b"} gives "/list?page=2&q=a+b", keys in the map's
	 * iteration order; a null or empty map returns url unchanged.
	 */
	public static String appendParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
		if (null != params) {
			boolean is_first = true;
			StringBuffer query = null;
			for (String param_key : params.keySet()) {
				String param_value = params.get(param_key);
				if (is_first) {
					is_first = false;
					// The buffer is created only on the first key, so it stays null for an empty
					// map and nothing is appended.
					query = new StringBuffer();
					query.append("?");
				} else {
					query.append("&");
				}
				query.append(param_key);
				query.append("=");
				query.append(URLEncoder.encode(param_value, "utf-8"));
			}
			if (query != null) {
				url += query.toString();
			}
		}
		return url;
	}
}
