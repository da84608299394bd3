/*
 * Lets the user enter a new password twice and submits it with the reset session id from the
 * fragment arguments. Both fields share one TextWatcher that keeps the next button enabled only
 * while both hold text. A click checks in order that the entries match and that the length is 6 to
 * 16, and only then calls resetpwd. The callback shows a loading dialog while the request runs
 * and, on success, shows a toast and finishes the hosting activity.
 */
package com.veltarex.service.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;

/**
 * Sets a new password (6 to 16 characters, typed twice) for the reset session in the
 * "user_resetpwd_sessionid" argument.
 */
public class PasswordSetFragment extends AbsBaseFragment {

    /**
     * nextButton is usable only while both fields are non-empty. The two fields are the inner
     * EditTexts of the XEditText wrappers.
     */
    private TextView nextButton;
    private EditText passwordEdit, passwordAgainEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment_register_2, container, false);
        initViews(view);
        return StringUtils.removeFromParent(view);
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.tv_top_title)).setText("设置新密码");
        view.findViewById(R.id.iv_top_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // One watcher serves both fields, so typing in either re-runs the enable check; only
        // afterTextChanged does any work.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        // The inner EditText is kept because it holds the typed text and takes the watcher.
        passwordEdit = ((XEditText) view.findViewById(R.id.xet_password)).getEditText();
        passwordEdit.setHint("请输入新密码");
        passwordEdit.addTextChangedListener(watcher);
        passwordAgainEdit = ((XEditText) view.findViewById(R.id.xet_password_again)).getEditText();
        passwordAgainEdit.addTextChangedListener(watcher);

        nextButton = view.findViewById(R.id.bt_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = StringUtils.getText(passwordEdit, "");
                // Equality is checked before length: "abc123" against "abc124" gets the mismatch
                // toast, while "abc" typed twice passes here and then fails the 6 to 16 check.
                if (!password.equals(StringUtils.getText(passwordAgainEdit, ""))) {
                    StringUtils.showToast(v.getContext(), "两次输入的密码不同");
                } else if (password.length() < 6 || password.length() > 16) {
                    StringUtils.showToast(v.getContext(), "密码长度为6~16位");
                } else {
                    // The reset session id is read only at submit time.
                    UPMember.getInstance().resetpwd(getArguments().getString("user_resetpwd_sessionid"), password,
                            new MyGsonCallBack(v.getContext()));
                }
            }
        });
        // Runs once after wiring so the button starts in the state that matches the fields,
        // disabled when both are empty.
        updateNextButton();
    }

    private void updateNextButton() {
        // Only emptiness is checked here, so one character in each field enables the button; the
        // click handler enforces the length.
        boolean ok = !StringUtils.getText(passwordEdit, "").equals("")
                && !StringUtils.getText(passwordAgainEdit, "").equals("");
        // Setting both stops clicks and lets the button show its disabled look.
        nextButton.setClickable(ok);
        nextButton.setEnabled(ok);
    }

    /**
     * It is an inner class so it can reach the fragment's manager and activity.
     */
    private class MyGsonCallBack extends GsonCallBack<JsonElementBean> {

        public MyGsonCallBack(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The loading dialog is shown on this fragment's manager when the request starts, and
            // onDoSuccess dismisses it.
            showLoading(LoadingDialogFragment.newInstance("正在提交"), PasswordSetFragment.this.getFragmentManager());
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            StringUtils.showToast(getContext(), "密码设置成功，请重新登录");
            // The fragment may be detached by the time the reply arrives, so the activity is
            // checked before finishing.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
