/*
 * Shows the account being registered and sends the registration when the screen is first created;
 * bt_next sends it again. register builds the JSON body from the arguments and adds the binding
 * fields only for a third-party login. On success, the callback parses the result into a
 * LoginResultBean and puts it in the result intent with the address and the whole reply as JSON.
 * It also caches that JSON and finishes with RESULT_OK.
 */
package com.veltarex.service.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.ssdk.tpl.ThirdPartyLoginBean;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;
import g.api.tools.cache.CacheManager;
import g.api.tools.ghttp.JsonWrappers;

/**
 * Last registration step: creates the account from the arguments of the earlier steps (binding
 * the third-party account for a third-party login) and hands its login back to the login screen.
 */
public class RegisterOkFragment extends AbsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment_register_ok, container, false);
        ((TextView) view.findViewById(R.id.tv_top_title)).setText("注册");
        view.findViewById(R.id.iv_top_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView) view.findViewById(R.id.tv_tip)).setText("账号：" + getArguments().getString("address"));
        // 提交失败后可重新提交
        view.findViewById(R.id.bt_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        // After recreation savedInstanceState is non-null, so the request is not sent again by
        // itself; the button still allows a manual retry.
        if (savedInstanceState == null) {
            register();
        }
        return StringUtils.removeFromParent(view);
    }

    private void register() {
        Bundle args = getArguments();
        // Every value comes from the arguments; a missing key puts null.
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("address", args.getString("address"));
        json.put("randcodessionid", args.getString("randcodessionid"));
        json.put("randcode", args.getString("randcode"));
        json.put("pwd", args.getString("pwd"));
        // tpl is handed to the callback even when the flag is false, so THIRD_PLATFORM_NAME
        // depends only on tpl being present.
        ThirdPartyLoginBean tpl = (ThirdPartyLoginBean) args.getSerializable("tplinfo");
        // Both conditions are needed: a true flag with no tplinfo sends a plain registration.
        if (args.getBoolean("IS_FOR_THIRD_PART_LOGIN") && tpl != null) {
            json.put("userid", tpl.userId);
            json.put("platformtype", tpl.platformType);
            json.put("token", tpl.token);
        }
        // The callback gets the current activity as its context.
        UPMember.getInstance().register(json, new MyGsonCallBack(getActivity(), tpl));
    }

    /**
     * The reply's result is the new account's login, returned the way LoginFragment reads it.
     */
    private class MyGsonCallBack extends GsonCallBack<JsonElementBean> {

        /**
         * Set at construction; only its platformName is read, on success.
         */
        private ThirdPartyLoginBean tpl;

        public MyGsonCallBack(Context context, ThirdPartyLoginBean tpl) {
            super(context);
            this.tpl = tpl;
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance("正在注册"), RegisterOkFragment.this.getFragmentManager());
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            // The fragment may have detached before the reply; then no result is returned.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Gson gson = new Gson();
            Intent data = new Intent();
            // Gson.fromJson reads the JsonElement result directly into LoginResultBean, without
            // going through a string.
            data.putExtra("USER_LOGIN_DATA", gson.fromJson(result.result, LoginResultBean.class));
            data.putExtra("USER_LOGIN_NAME", getArguments().getString("address"));
            // The whole reply is serialized, not only its result, and the same string goes to the
            // extra and the cache.
            String json = gson.toJson(result);
            data.putExtra("user_login_json_string", json);
            // The login screen broadcasts ServiceUtil.getLoginJson, which reads this key.
            CacheManager.getInstance(activity).put("user_login_json_string", json);
            if (tpl != null) {
                data.putExtra("THIRD_PLATFORM_NAME", tpl.platformName);
            }
            StringUtils.showToast(activity, "注册成功");
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
