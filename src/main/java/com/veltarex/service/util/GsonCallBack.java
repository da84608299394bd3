/*
 * Serves as the base HTTP callback: each parsed reply goes through BaseBean.handleSelf, and only
 * status-1 results reach the subclass's onDoSuccess. Failures and errors both end in onFailure,
 * which dismisses any loading dialog shown by showLoading and then shows a toast.
 */
package com.veltarex.service.util;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.veltarex.loading.LoadingDialogFragment;

import g.api.tools.StringUtils;
import g.api.tools.ghttp.GRequestCallGsonBack;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public abstract class GsonCallBack<T extends BaseBean> extends GRequestCallGsonBack<T> {

    protected DialogFragment loadingDialogFragment;

    public GsonCallBack(Context context) {
        super(context);
    }

    protected abstract void onDoSuccess(T data);

    @Override
    public void onSuccess(T data) {
        // Passing this lets handleSelf report failures and retries back to this same callback.
        if (data.handleSelf(context, this)) {
            onDoSuccess(data);
        }
    }

    @Override
    public void onFailure(String strMsg) {
        dismissLoading();
        // A null or empty message, as sent by onError and most handleSelf branches, shows the
        // generic busy text instead.
        if (TextUtils.isEmpty(strMsg)) {
            StringUtils.showToast(context, "网络繁忙，请稍后再试");
        } else {
            StringUtils.showToast(context, strMsg);
        }
    }

    @Override
    public void onError(Exception error) {
        super.onError(error);
        onFailure(null);
    }

    // The dialog is kept only when it is not null, so dismissLoading later closes the one shown
    // here. Errors from show are printed, not thrown.
    protected final void showLoading(DialogFragment loadingDialogFragment, FragmentManager fragmentManager) {
        if (loadingDialogFragment != null) {
            this.loadingDialogFragment = loadingDialogFragment;
            try {
                this.loadingDialogFragment.show(fragmentManager, this.loadingDialogFragment.getClass().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected final void dismissLoading() {
        LoadingDialogFragment.dismissDialog(loadingDialogFragment);
    }

}
