/*
 * Base for HTTP API wrappers. It picks a base URL from the server type stored in App, builds a
 * RequestData by appending a path to that URL, and fills a fixed header set that includes the
 * login token. Requests go through the application's shared HTTP client, as JSON, as form data, or
 * synchronously. With auto-login, send first runs ServiceUtil.tryAutoLogin and sends only when a
 * GSubscriber keyed by this class name reports success.
 */
package com.veltarex.service.dr;

import android.content.Context;

import com.veltarex.AppConfig;
import com.veltarex.artemis04.App;
import com.veltarex.service.util.ServiceUtil;

import g.api.app.AbsBaseApplication;
import g.api.app.analytics.AnalyticsLogger;
import g.api.tools.gevent.GEvent;
import g.api.tools.gevent.GSubscriber;
import g.api.tools.ghttp.BaseHttpApi;
import g.api.tools.ghttp.HttpCallBack;
import g.api.tools.ghttp.RequestData;
import g.api.tools.ghttp.RequestParams;

import java.util.HashMap;

/**
 * http api layer basic , provide some tools for http api .
 * 
 */
public abstract class UP extends BaseHttpApi {

	protected UP() {
	}

	/**
	 * "CommonFunction" is recognised only here. Any unknown type falls back to the business URL.
	 */
	@Override
	protected final String onSetOutSideHttpUrl() {
		String result = "";

		String serverType = App
				.getServerType(App.instance.getApplicationContext());

		switch (serverType) {
		case "business":
			result = AppConfig.getBusinessUrl();
			break;
		case "basicPlatform":
			result = AppConfig.getBasicPlatformUrl();
			break;
		case "CommonFunction":
			result = AppConfig.getCommonFunctionUrl();
			break;
		default:
			result = AppConfig.getBusinessUrl();
			break;
		}
		return result;
	}

	/**
	 * This mapping has no "CommonFunction" case, so that type resolves to the business URL here.
	 */
	@Override
	protected final String onSetInSideHttpUrl() {
		String result = "";

		String serverType = App
				.getServerType(App.instance.getApplicationContext());

		switch (serverType) {
		case "business":
			result = AppConfig.getBusinessUrl();
			break;
		case "basicPlatform":
			result = AppConfig.getBasicPlatformUrl();
			break;
		default:
			result = AppConfig.getBusinessUrl();
			break;
		}
		return result;
	}

	/**
	 * Any headers already on the params are cleared first, so headers a caller added earlier are
	 * dropped. A null params gets a fresh object.
	 */
	public static final RequestParams setParamsHeader(Context context,
			RequestParams params) {
		if (params == null) {
			params = new RequestParams();
		}
		if (params.getHeaders() != null) {
			params.getHeaders().clear();
		}
		params.addHeader("utoken", ServiceUtil.getLoginResult(context).utoken);
		params.addHeader("accesskey", AppConfig.getAccessKey());
		params.addHeader("app_version", AppConfig.getAppVersion());
		params.addHeader("mobile_id", AppConfig.getMobileId());

		return params;

	}

	public final RequestParams getBaseParams(Context context) {
		return setParamsHeader(context, null);
	}

	/**
	 * Sets the body on the given object and returns that same object, so it can be chained after
	 * getBaseParams.
	 */
	public final RequestParams getJsonContentParams(RequestParams params,
			String json) {
		params.setBody(json);
		return params;
	}

	protected final RequestData getRequestData(String urlTail,
			RequestParams params) {
		// The tail is appended to the current base URL exactly as passed, with no separator added.
		return new RequestData(getNowUseHttpUrl() + urlTail, params);
	}

	public static final void send(RequestData requestData,
			HttpCallBack httpCallBack) {
		send(false, requestData, httpCallBack);
	}

	/**
	 * The subscriber is created before tryAutoLogin fires the event, so it is already listening.
	 * On success the headers are rebuilt before sending, which picks up a token refreshed by the
	 * login. A null callback context means no login is attempted and nothing is sent. A null
	 * callback, or a false flag, sends at once.
	 */
	public static final void send(boolean is_auto_login,
			final RequestData requestData, final HttpCallBack callBack) {
		if (callBack != null && is_auto_login) {
			new GSubscriber(UP.class.getName()) {
				@Override
				protected void onWait(GEvent gevent) {
					if (!callBack.isStartUse()) {
						callBack.onStart();
					}
				}

				@Override
				public void onSucc(GEvent gevent) {
					setParamsHeader(callBack.getContext(),
							requestData.getRequestParams());
					AbsBaseApplication.instance.getHttpClient()
							.sendJsonRequest(requestData, callBack);
				}

				@Override
				public void onFail(GEvent gevent) {
					callBack.onFailure("");
					HashMap<String, String> ext = new HashMap<String, String>();
					ext.put("requestFailure", gevent.toString());
					AnalyticsLogger.logEvent(callBack.getContext(),
							"request_error", ext);
				}
			};
			if (callBack.getContext() != null) {
				ServiceUtil
						.tryAutoLogin(
								callBack.getContext(),
								new GEvent(
										UP.class.getName()));
			}
		} else {
			AbsBaseApplication.instance.getHttpClient()
					.sendJsonRequest(requestData, callBack);
		}
	}

	public static final void sendFormData(boolean is_auto_login,
			final RequestData requestData, final HttpCallBack callBack) {
		AbsBaseApplication.instance.getHttpClient()
				.sendFormRequest(requestData, callBack);
	}

	protected final String getFilePrefix() {
		return "file#";
	}

	/**
	 * Returns the client's fetchSync result to the caller instead of going through a callback, and
	 * never tries auto-login.
	 */
	public static final <T> T sendSync(RequestData requestData, Class<T> clazz) {
		return AbsBaseApplication.instance.getHttpClient()
				.fetchSync(requestData, clazz);
	}
}
