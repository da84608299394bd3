/*
 * Shows a title-less dialog that collects a six-digit payment password and sends it to
 * UPMember.verifyPaymentPwd, together with a session id taken from the arguments. onCreate reads
 * the values that newInstance stores (quantity, fee, payment type). It also reads the session id
 * and the is_from_activity flag, which newInstance does not put, so a caller that needs them adds
 * them to the bundle itself. When verification succeeds, the callback packs the password,
 * quantity, payment type and decoded result into an Intent. It hands that Intent either to the
 * host activity as its result, then finishes it, or straight to the target fragment. A failed
 * verification clears the grid so the password can be typed again.
 */
package com.veltarex.service.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;

import g.api.tools.StringUtils;
import g.api.views.gridpasswordview.GridPasswordView;

/**
 * Description：验证支付密码
 */
public class PaymentPwdVerifyDialogFragment extends DialogFragment {

    private String sessionId;
    private int quantity;
    private String fee;
    private TextView deductionTip;
    private String paymentTypeFrom;
    /**
     * Decides how a successful result is delivered and whether the back button also finishes the
     * host activity; it stays false when the argument is absent.
     */
    private boolean fromActivity = false;
    private GridPasswordView passwordView;

    public static PaymentPwdVerifyDialogFragment newInstance(int quantity, String fee, String paymentTypeFrom) {
        PaymentPwdVerifyDialogFragment fragment = new PaymentPwdVerifyDialogFragment();
        Bundle args = new Bundle();
        args.putInt("quantity", quantity);
        args.putString("fee", fee);
        args.putString("payment_type_from", paymentTypeFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs the no-title style with the platform's base Theme instead of a dialog theme, so
        // the window uses that full theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
        Bundle args = getArguments();
        if (null != args) {
            // newInstance never sets this key, so sessionId is null unless the caller put it into
            // the arguments.
            sessionId = args.getString("AUTH_RESULT_SESSION_ID");
            quantity = args.getInt("quantity");
            fee = args.getString("fee");
            paymentTypeFrom = args.getString("payment_type_from");
            // when instance from Activity
            fromActivity = args.getBoolean("is_from_activity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.service_fragment_payment_pwd_verify, container, false);
        bindViews(rootView);
        return StringUtils.removeFromParent(rootView);
    }

    private void bindViews(View v) {
        ((TextView) v.findViewById(R.id.tv_top_title)).setText(getString(R.string.verify_payment_pwd));
        v.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Finishing without calling setResult leaves the launching activity with the
                // default RESULT_CANCELED, which is how it learns that the user backed out.
                if(fromActivity) {
                    getActivity().finish();
                }
            }
        });

        passwordView = v.findViewById(R.id.pwd_view_verify);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                // Only a non-empty entry of exactly six characters starts a request; any other
                // completed input is ignored without feedback.
                if (!TextUtils.isEmpty(psw) && psw.length() == 6) {
                    UPMember.getInstance().verifyPaymentPwd(sessionId, psw, new VerifyPaymentPwdCallBack(getActivity(), psw));
                }
            }
        });
        deductionTip = v.findViewById(R.id.tv_verify_deduction_tip);
        // The tip stays in its layout state when fee is empty. Otherwise fee must parse as a
        // double, or Double.valueOf throws; for example "3.5" is shown as "3.50".
        if(!TextUtils.isEmpty(fee)) {
            deductionTip.setVisibility(View.VISIBLE);
            deductionTip.setText(String.format(getString(R.string.verify_deduction_tip), String.format("%.2f", Double.valueOf(fee))));
        }
    }

    /**
     * Wraps a single verification request and keeps the typed password so it can be returned once
     * the server accepts it.
     */
    private class VerifyPaymentPwdCallBack extends GsonCallBack<JsonElementBean> {
        private String pwd;

        public VerifyPaymentPwdCallBack(Context context, String pwd) {
            super(context);
            this.pwd = pwd;
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance(), PaymentPwdVerifyDialogFragment.this.getFragmentManager());
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            // If the fragment detached while the request was running, the loading dialog is still
            // dismissed but no result is delivered.
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("verify_pwd", pwd);
            intent.putExtra("quantity", quantity);
            intent.putExtra("payment_type_from", paymentTypeFrom);
            // The payload is decoded as a JSON string, so a JSON value of "\"abc\"" becomes the
            // plain text abc.
            String verifyResult = new Gson().fromJson(result.result, String.class);
            intent.putExtra("verify_result", verifyResult);
            if (fromActivity) {
                // The result is set before finish so the launching activity receives RESULT_OK
                // together with this Intent.
                getActivity().setResult(Activity.RESULT_OK, intent);
                dismiss();
                getActivity().finish();
            } else {
                // The caller must have set a target fragment and request code; the result is
                // passed by a direct call rather than through the activity.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        }

        @Override
        public void onFailure(String message) {
            // Clears the entered digits before the base failure handling runs, so the user starts
            // the six digits again from empty.
            passwordView.clearPassword();
            super.onFailure(message);
        }
    }

}
