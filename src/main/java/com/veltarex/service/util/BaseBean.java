/*
 * Serves as the base for parsed server replies: status and reason come from the reply, and
 * handleSelf turns the status into an action. Only status 1 returns true. Every other code returns
 * false after it is handled, for example by refreshing the login and resending the held request,
 * showing a verification-code dialog, clearing the login and posting a retry event, opening the
 * phone-binding screen, or passing reason to the callback. GsonCallBack calls handleSelf on each
 * success and runs its own success step only when it returns true.
 */
package com.veltarex.service.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.veltarex.artemis04.R;
import com.veltarex.sdl.fragment.VerificationCodeDialogFragment;
import com.veltarex.service.dr.UP;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.ui.BindPhoneAskActivity;

import g.api.tools.StringUtils;
import g.api.tools.cache.CacheManager;
import g.api.tools.gevent.GEvent;
import g.api.tools.gevent.GSubscriber;
import g.api.tools.ghttp.HttpCallBack;

import java.io.Serializable;

public class BaseBean implements Serializable {

    /**
     * A GSubscriber keyed by the relate string, with a field for the callback of the request to
     * retry.
     */
    public static class RetrySubscriber extends GSubscriber {
        protected HttpCallBack callback;

        public RetrySubscriber(String relate) {
            super(relate);
        }

        public void setCallback(HttpCallBack callback) {
            this.callback = callback;
        }
    }

    public String status = "";
    public String reason = "";

    /**
     * A null or non-numeric status, for example "abc", throws during parsing and yields 0.
     * handleSelf treats that the same as an explicit 0 and passes reason to the callback.
     */
    public final int getStatus() {
        int r = 0;
        try {
            r = Integer.parseInt(status);
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Passes no callback, so the branches that report to or retry a callback only run their local
     * steps.
     */
    public boolean handleSelf(Context context) {
        return handleSelf(context, null);
    }

    /**
     * 处理网络结果
     *
     * @return 是否返回正常结果
     */
    public boolean handleSelf(final Context context, final HttpCallBack callback) {
        switch (getStatus()) {
            case -1:
                reason = null;
                // Status -1: the login is refreshed with a callback that holds the original one.
                // On success it re-applies the header params, resends the held request and
                // broadcasts login. On failure it clears the stored login string, broadcasts
                // logout and fails the held request.
                ServiceUtil.AutoLoginGsonCallBack callBack = new ServiceUtil.AutoLoginGsonCallBack(context) {
                    @Override
                    protected void onDoSuccess(JsonElementBean bean) {
                        super.onDoSuccess(bean);
                        if (holdCallBack != null && holdCallBack.getRequestData() != null) {
                            UP.setParamsHeader(context, holdCallBack.getRequestData().getRequestParams());
                            UP.send(holdCallBack.getRequestData(), holdCallBack);
                            BroadcastReceiverTools.sendLoginBroadcastReceiver(context, ServiceUtil.getLoginJson(context));
                        }
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        super.onFailure(strMsg);
                        if (holdCallBack != null) {
                            CacheManager.getInstance(context).put("user_login_json_string", "");
                            BroadcastReceiverTools.sendLogoutBroadcastReceiver(context);
                            holdCallBack.onFailure(null);
                        }
                    }
                };
                callBack.setHoldCallBack(callback);
                ServiceUtil.refreshLogin(context, callBack);
                return false;

            case 1003:
                if (callback != null) {
                    callback.onFailure("");
                }
                // Status 1003: the caller is told of the failure first, then a verification-code
                // dialog opens with the same callback. The context must be a FragmentActivity, or
                // this cast throws ClassCastException.
                VerificationCodeDialogFragment.Builder dialog = VerificationCodeDialogFragment.createBuilder(context, ((FragmentActivity) context).getSupportFragmentManager());
                dialog.setTitle("请输入验证码");
                dialog.setCallBack(callback);
                dialog.setCancelable(false);
                dialog.setCancelableOnTouchOutside(true);
                dialog.show();
                return false;

            // Login state and the user's caches are cleared and logout is broadcast. Then a subscriber keyed by the
            // request tag is registered, and an event with that tag is posted so the request can
            // be resent.
            case -2:
                if (callback != null) {
                    callback.onFailure("");
                }
                ServiceUtil.clearLoginResult(context);
                ServiceUtil.clearCommonResult(context);
                ServiceUtil.clearHlmcCache(context);
                CacheManager.getInstance(context).put("user_login_json_string", "");
                BroadcastReceiverTools.sendLogoutBroadcastReceiver(context);
                BroadcastReceiverTools.sendNoticeRNLogOutBroadcastReceiver(context);
                if (callback != null) {
                    // Here callback.getRequestData() must not be null, because its tag is read
                    // without a check. For an AutoLoginGsonCallBack, the callback stored on the
                    // subscriber is the one it holds rather than the wrapper itself.
                    new RetrySubscriber(callback.getRequestData().getTag()) {
                        @Override
                        public void onSucc(GEvent event) {
                            if (callback != null && callback.getRequestData() != null) {
                                UP.setParamsHeader(callback.getContext(), callback.getRequestData().getRequestParams());
                                UP.send(callback.getRequestData(), callback);
                            }
                        }

                        @Override
                        public void onFail(GEvent event) {
                            if (callback != null) {
                                callback.onFailure("");
                            }
                        }
                    }.setCallback(callback instanceof ServiceUtil.AutoLoginGsonCallBack ? ((ServiceUtil.AutoLoginGsonCallBack) callback).getHoldCallBack() : callback);
                    EventSender.getInstance().post(callback.getContext(), new GEvent(callback.getRequestData().getTag()));
                }
                return false;

            // Status -4: the caller fails first, then the phone-binding screen opens.
            case -4:
                if (callback != null) {
                    callback.onFailure("");
                }
                // CLEAR_TOP removes any screens above an existing BindPhoneAskActivity. Another
                // context starts it in a new task; the transition override applies only to an Activity.
                Intent intent = new Intent(context, BindPhoneAskActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.push_null_0, R.anim.push_null_0);
                }
                return false;

            // Statuses -7 and 0, which includes any status that cannot be parsed, hand reason to
            // the callback without showing a toast here.
            case -7:
            case 0:
                if (callback != null) {
                    callback.onFailure(reason);
                }
                return false;

            // Status 1006 returns false with no toast and no callback.
            case 1006:
                return false;

            case 1:
                return true;

            // Any other code shows reason as a toast and then fails the callback with an empty
            // message.
            default:
                StringUtils.showToast(context, reason);
                if (callback != null) {
                    callback.onFailure("");
                }
                return false;
        }
    }

}
