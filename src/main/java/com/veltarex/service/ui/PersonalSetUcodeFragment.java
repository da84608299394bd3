/*
 * Lets the user enter a ucode and saves it through the static update, which the sex screen also
 * uses. Save trims the text, rejects empty input and special characters, then calls update. update
 * sends a one-entry field map through UPMember.update. On success, UpdateCallBack writes the same
 * value into the saved login and finishes the activity with RESULT_OK.
 */
package com.veltarex.service.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.ServiceUtil;

import java.util.HashMap;
import java.util.Map;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;

/**
 * Description：设置ucode（只能设置一次）
 */
public class PersonalSetUcodeFragment extends AbsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_fragment_personal_set_nickname, container, false);
        ((TextView) v.findViewById(R.id.tv_top_title)).setText("设置ucode");
        v.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        final EditText editText = ((XEditText) v.findViewById(R.id.xet_update)).getEditText();
        editText.setHint("ucode设置后不能修改");
        TextView save = v.findViewById(R.id.tv_top_next);
        save.setText("确定");
        // The same color is used for the normal and disabled states, and black for the pressed and
        // focused states.
        save.setTextColor(StringUtils.createColorStateList(0xFF3598DC, Color.BLACK, Color.BLACK, 0xFF3598DC));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming comes before both checks, so "  ab " is sent as "ab" and input of only
                // spaces counts as empty.
                String ucode = StringUtils.getText(editText, "").trim();
                if (ucode.length() == 0) {
                    StringUtils.showToast(getActivity(), "请输入ucode");
                } else if (!StringUtils.hasNoSpecialChars(ucode)) {
                    StringUtils.showToast(getActivity(), "不能包含特殊字符");
                } else {
                    update(PersonalSetUcodeFragment.this, "ucode", ucode);
                }
            }
        });
        return StringUtils.removeFromParent(v);
    }

    /**
     * Saves one field (ucode or sex) on the server and in the saved login, then closes the screen
     * with RESULT_OK so the settings screen rebinds the row.
     */
    static void update(Fragment fragment, String field, String value) {
        // A one-entry map lets the same request carry whichever field the caller names.
        Map<String, String> fields = new HashMap<String, String>();
        fields.put(field, value);
        UPMember.getInstance().update(fields, new UpdateCallBack(fragment, field, value));
    }

    /**
     * It is static and holds the fragment explicitly, so it can serve any fragment that calls
     * update.
     */
    private static class UpdateCallBack extends GsonCallBack<JsonElementBean> {
        private final Fragment fragment;
        private final String field, value;

        UpdateCallBack(Fragment fragment, String field, String value) {
            // The context is the fragment's activity at the moment update is called.
            super(fragment.getActivity());
            this.fragment = fragment;
            this.field = field;
            this.value = value;
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance("正在提交"), fragment.getFragmentManager());
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            LoginResultBean loginResultBean = ServiceUtil.getLoginResult(getContext());
            // Any field name other than "ucode" is stored as sex.
            if ("ucode".equals(field)) {
                loginResultBean.ucode = value;
            } else {
                loginResultBean.sex = value;
            }
            // The local copy of the login is written only on this success path, after the server
            // accepts the change.
            ServiceUtil.saveLoginResult(getContext(), loginResultBean);
            Activity activity = fragment.getActivity();
            // The activity may be gone when the reply arrives.
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
