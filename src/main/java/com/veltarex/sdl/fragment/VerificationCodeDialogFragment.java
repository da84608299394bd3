/*
 * Shows an image code in a dialog and, on confirm, sends an earlier request again with the typed
 * code added to its JSON body. loadCode fetches the image, its hint and a session id; it runs when
 * the dialog is built and on each image tap. resend reads the held callback's request, rewrites
 * its body, sets the headers again and sends it through UP with the same callback, which therefore
 * gets the response. The session id from the latest load is the one sent.
 */
package com.veltarex.sdl.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltarex.service.dr.UP;
import com.veltarex.service.dr._random.ImageCodeBean;
import com.veltarex.service.dr._random.UPRandom;
import com.veltarex.service.util.GsonCallBack;

import org.json.JSONObject;

import g.api.tools.StringUtils;
import g.api.tools.ghttp.HttpCallBack;
import g.api.tools.ghttp.RequestParams;

/**
 * Asks for the image code the server wants (status 1003) and sends the held request again with
 * it (randimagesessionid, randimagecode). A tap on the image gets a new code.
 */
public class VerificationCodeDialogFragment extends DialogFragment {

    /**
     * Set only by the Builder, outside the arguments bundle; resend does nothing while it is null.
     */
    private HttpCallBack callBack;
    private ImageView codeImage;
    private EditText codeEdit;
    /**
     * Null until the first code loads.
     */
    private String sessionId;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = StringUtils.dip2px(getActivity(), 16);
        // The bottom padding is 0, leaving the dialog's own spacing below the field.
        layout.setPadding(padding, padding, padding, 0);
        codeImage = new ImageView(getActivity());
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCode();
            }
        });
        codeEdit = new EditText(getActivity());
        layout.addView(codeImage, new LinearLayout.LayoutParams(StringUtils.dip2px(getActivity(), 120),
                StringUtils.dip2px(getActivity(), 40)));
        layout.addView(codeEdit);
        // Loads a code at once, so the image is there when the dialog opens.
        loadCode();

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the typed text, or "" as the fallback StringUtils.getText is
                        // given. The dialog closes on this button without waiting for the send.
                        resend(StringUtils.getText(codeEdit, ""));
                    }
                }).create();
        // False when setCancelableOnTouchOutside was never called, since a missing boolean reads
        // as false.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancelableOnTouchOutside"));
        return dialog;
    }

    private void loadCode() {
        UPRandom.getInstance().imagecode_create(new GsonCallBack<ImageCodeBean>(getActivity()) {
            @Override
            protected void onDoSuccess(ImageCodeBean data) {
                // A new code replaces the image, the hint and the session id together, so an older
                // session id is no longer sent.
                ImageLoader.getInstance().displayImage(data.result.randimage, codeImage);
                codeEdit.setHint(data.result.description);
                sessionId = data.result.randimagesessionid;
            }
        });
    }

    private void resend(String code) {
        if (callBack == null || callBack.getRequestData() == null) {
            return;
        }
        RequestParams params = callBack.getRequestData().getRequestParams();
        try {
            // The body must parse as JSON; if it does not, the exception is printed and the
            // request is sent with its body unchanged.
            JSONObject body = new JSONObject(params.getBody());
            // While sessionId is still null, org.json removes the key instead of adding it.
            body.put("randimagesessionid", sessionId);
            body.put("randimagecode", code);
            params.setBody(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Headers are set again after the body is rewritten, just before the send.
        UP.setParamsHeader(callBack.getContext(), params);
        UP.send(callBack.getRequestData(), callBack);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private HttpCallBack callBack;
        /**
         * True by default, so back can close the dialog unless this is set to false.
         */
        private boolean cancelable = true;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder setCallBack(HttpCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            args.putBoolean("cancelableOnTouchOutside", cancelable);
            return this;
        }

        public VerificationCodeDialogFragment show() {
            VerificationCodeDialogFragment dialog = new VerificationCodeDialogFragment();
            dialog.setArguments(args);
            dialog.callBack = callBack;
            dialog.setCancelable(cancelable);
            dialog.show(fragmentManager, VerificationCodeDialogFragment.class.getName());
            return dialog;
        }
    }
}
