/*
 * Turns a raw response string into an object of the subclass's type argument with Gson and hands
 * it to the typed onSuccess; parse failures and exceptions thrown by that handler both end in
 * onError.
 */
package g.api.tools.ghttp;

import android.content.Context;

import com.google.gson.Gson;

import g.api.app.analytics.AnalyticsLogger;
import g.api.tools.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

public abstract class GRequestCallGsonBack<T> extends HttpCallBack implements Serializable {

	private Context mContext;

	public GRequestCallGsonBack(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public void onLoading(long count, long current, boolean isUploading) {

	}

	@Override
	public final void onSuccess(String json) {
		try {
			Class<T> clazz = (Class<T>) StringUtils.getGenericType(this, 0);
			T instance = new Gson().fromJson(json, clazz);
			onSuccess(instance);
		} catch (Exception e) {
			onError(e);
		}
	}

	public void onError(Exception e) {
		e.printStackTrace();
		HttpLogger.reportHttpError(e);
	}

	/**
	 * 成功数据加载成功调用
	 *
	 * @param t
	 */
	public abstract void onSuccess(T t);

	/**
	 * 数据加载失败调用
	 */
	@Override
	public void onFailure(String error) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestError", error);
		// error may be null, since ResponseCallback passes null when the network is reachable; the
		// event still records it under requestError.
		AnalyticsLogger.logEvent(mContext, "request_error", map);
	}
}
