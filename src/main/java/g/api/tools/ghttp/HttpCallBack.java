/*
 * Holds the hooks a caller supplies for one HTTP request, plus two values set on it: a start-used
 * flag and the RequestData it belongs to. Progress arrives through onLoading with total and
 * current counts and an upload flag.
 */
package g.api.tools.ghttp;

import android.content.Context;

/**
 * Callback of one HTTP request: onStart before it is queued, then onSuccess with the reply or
 * onFailure.
 */
public abstract class HttpCallBack {

    protected Context context;
    private boolean startUse;
    private RequestData requestData;

    public HttpCallBack(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Empty by default, so subclasses override it only when they need a start step.
     */
    public void onStart() {
    }

    public abstract void onSuccess(String response);

    public abstract void onFailure(String error);

    public abstract void onLoading(long count, long current, boolean isUploading);

    public boolean isStartUse() {
        return startUse;
    }

    public void setStartUse(boolean startUse) {
        this.startUse = startUse;
    }

    public RequestData getRequestData() {
        return requestData;
    }

    public void setRequestData(RequestData requestData) {
        this.requestData = requestData;
    }
}
