/*
 * Drives a two-step code form. The get-code button checks and records the address and asks the
 * server for a text code. Once the code is sent, it stores the returned session id and starts a
 * 120-second resend countdown. The next button works only after a code was sent and something is
 * typed; it passes the address, session id and code either to the bind request or to the verify
 * request. Three inner callbacks, one per request, show a loading dialog on start and carry the
 * result on.
 */
package com.veltarex.service.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.dr._random.UPRandom;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.ServiceUtil;

import g.api.app.AbsBaseFragment;
import g.api.app.FragmentShellActivity;
import g.api.tools.StringUtils;

/**
 * Find-password step: a code sent to the account is verified, and the reset session id it gives
 * opens PasswordSetFragment. With IS_FOR_BIND_PHONE the same steps bind the phone number to the
 * logged-in account instead.
 */
public class PasswordFind0Fragment extends AbsBaseFragment {

    private EditText accountEdit, verifyCodeEdit;
    private TextView getCodeButton, nextButton;
    /**
     * The address the code was sent to. It starts from the arguments, is replaced on each accepted
     * get-code press, and is used by both next-step requests and the saved phone.
     */
    private String address = "";
    /**
     * Session id returned with the sent code; it stays empty until a send succeeds and is replaced
     * by each later send.
     */
    private String sessionId = "";
    /**
     * Becomes true on the first successful send and stays true, so later resends keep the next
     * button usable.
     */
    private boolean codeSent = false;
    private boolean isForBindPhone = false;
    /**
     * The running resend countdown, kept so that onDestroy can cancel it.
     */
    private CountDownTimer countDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys give false and an empty address, the same values as the field defaults.
            isForBindPhone = args.getBoolean("IS_FOR_BIND_PHONE");
            address = args.getString("address", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep writing to the button after the
        // fragment is gone.
        if (countDown != null) {
            countDown.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment_password_find_0, container, false);
        initViews(view);
        return StringUtils.removeFromParent(view);
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.tv_top_title)).setText(isForBindPhone ? "绑定手机号" : "找回密码");
        view.findViewById(R.id.iv_top_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        accountEdit = ((XEditText) view.findViewById(R.id.xet_username)).getEditText();
        accountEdit.setText(address);
        if (isForBindPhone) {
            accountEdit.setHint("请输入要绑定的手机号");
        }
        verifyCodeEdit = view.findViewById(R.id.et_verify);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-evaluates the next button, so clearing the code disables it again.
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // 获取验证码
        getCodeButton = view.findViewById(R.id.bt_get);
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = StringUtils.getText(accountEdit, "");
                boolean valid = StringUtils.isPhoneNumber(account)
                        || (!isForBindPhone && Patterns.EMAIL_ADDRESS.matcher(account).matches());
                if (!valid) {
                    StringUtils.showToast(v.getContext(), isForBindPhone ? "手机号格式不正确" : "请输入正确的手机号或邮箱");
                    return;
                }
                // The code goes to this address, and it is the one verified and used later.
                address = account;
                // The button stays disabled while the request runs and through the countdown; only
                // a failure or the end of the countdown enables it again.
                getCodeButton.setClickable(false);
                getCodeButton.setEnabled(false);
                UPRandom.getInstance().textcode_send(address, new MyGsonCallBack_G(v.getContext()));
            }
        });

        // 下一步
        nextButton = view.findViewById(R.id.bt_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = StringUtils.getText(verifyCodeEdit, "");
                if (isForBindPhone) {
                    // Binding sends the code with the bind request itself, with no separate verify
                    // call first.
                    UPMember.getInstance().bindphone(address, sessionId, code, new MyGsonCallBack_B(v.getContext()));
                } else {
                    // Finding a password only verifies the code here; the new password is set on
                    // the next screen.
                    UPRandom.getInstance().textcode_verify(address, sessionId, code, new MyGsonCallBack_N(v.getContext()));
                }
            }
        });
        // Runs once at setup so the next button starts disabled until a code has been sent.
        updateNextButton();
    }

    private void updateNextButton() {
        // Example: after a successful send with "1234" typed, ok is true; with the field empty, or
        // before any send, it is false.
        boolean ok = codeSent && !StringUtils.getText(verifyCodeEdit, "").equals("");
        nextButton.setClickable(ok);
        nextButton.setEnabled(ok);
    }

    private class MyGsonCallBack_G extends GsonCallBack<JsonElementBean> {

        public MyGsonCallBack_G(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog shown here is dismissed in onDoSuccess.
            showLoading(LoadingDialogFragment.newInstance(), PasswordFind0Fragment.this.getFragmentManager());
        }

        @Override
        public void onFailure(String strMsg) {
            super.onFailure(strMsg);
            // Re-enabling the button lets the user ask again after a failed send, since no
            // countdown was started.
            getCodeButton.setClickable(true);
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            // The result element is a JSON string holding the session id, which Gson decodes to
            // plain text.
            sessionId = new Gson().fromJson(result.result, String.class);
            codeSent = true;
            updateNextButton();
            StringUtils.showToast(getContext(), "验证码已发送，请注意查收");
            // 120秒倒计时后可重新获取
            countDown = new CountDownTimer(120 * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished / 1000 truncates, so 45800 ms left shows "45s后重新获取".
                    getCodeButton.setText((millisUntilFinished / 1000) + "s后重新获取");
                }

                @Override
                public void onFinish() {
                    // When the 120 seconds run out, the button works again and its label changes
                    // to ask for a new code.
                    getCodeButton.setClickable(true);
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("重新获取");
                }
            }.start();
        }
    }

    /**
     * The verified code's result is the session id that allows setting a new password.
     */
    private class MyGsonCallBack_N extends GsonCallBack<JsonElementBean> {

        public MyGsonCallBack_N(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance("正在验证"), PasswordFind0Fragment.this.getFragmentManager());
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            // The activity may be gone by the time the reply arrives; in that case nothing is
            // shown.
            if (getActivity() != null) {
                Bundle args = new Bundle();
                // The verified code's session id goes to PasswordSetFragment under this key. The
                // host activity must be a FragmentShellActivity for the cast that follows.
                args.putString("user_resetpwd_sessionid", new Gson().fromJson(result.result, String.class));
                PasswordSetFragment frag = new PasswordSetFragment();
                frag.setArguments(args);
                ((FragmentShellActivity) getActivity()).showFragment(frag);
            }
        }
    }

    /**
     * The server binds the phone once it accepts the code; the saved login gets the number.
     */
    private class MyGsonCallBack_B extends GsonCallBack<JsonElementBean> {

        public MyGsonCallBack_B(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance("正在绑定"), PasswordFind0Fragment.this.getFragmentManager());
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            // The stored login is read, given the bound number, and saved back, so later reads of
            // the saved login see the new phone.
            LoginResultBean loginResultBean = ServiceUtil.getLoginResult(getContext());
            loginResultBean.phone = address;
            ServiceUtil.saveLoginResult(getContext(), loginResultBean);
            StringUtils.showToast(getContext(), "绑定成功");
            if (getActivity() != null) {
                // Finishing closes the screen that hosts this form, such as BindPhoneAskActivity.
                getActivity().finish();
            }
        }
    }
}
