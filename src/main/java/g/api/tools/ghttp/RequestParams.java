/*
 * Collects the headers, form params and JSON body for one request, creating each lazily so the
 * getters never return a null map or a null body, and keeps text copies of headers and body for
 * debug logging.
 */
package g.api.tools.ghttp;

import g.api.app.AbsBaseApplication;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

	private Map<String, String> headers;
	private String body;
	private Map<String, String> params;
	private StringBuffer headerLog,bodyLog;

	public void addHeader(String key, String value) {
		if (AbsBaseApplication.debuggable) {
			// The header log is built only when debuggable, as "key:value," per call, e.g.
			// "a:1,b:2,".
			if (headerLog == null) {
				headerLog = new StringBuffer(200);
			}
			headerLog.append(key);
			headerLog.append(":");
			headerLog.append(value);
			headerLog.append(",");

		}
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}

	public Map<String, String> getHeaders() {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		return headers;
	}

	public void addParam(String key, String value) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}

	public void setBody(String body) {
		if (AbsBaseApplication.debuggable) {
			if (bodyLog == null) {
				bodyLog = new StringBuffer(200);
			}
			bodyLog.append(body);
		}
		// Setting a body discards params added so far, so a request carries a body or earlier form
		// params, not both; params added later are kept.
		if (params != null) {
			params.clear();
		}
		this.body = body;
	}

	public String getBody() {
		if (body == null) {
			body = "{}";
		}
		return body;
	}

	public StringBuffer getHeaderLog() {
		return headerLog;
	}

	public StringBuffer getBodyLog() {
		return bodyLog;
	}
}
