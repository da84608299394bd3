/*
 * Edits the user's nickname. The field starts with the nickname from the stored login result, and
 * every edit is copied into nickName and cut to at most 10 characters. The confirm button checks
 * the length and characters before sending an update request. On success the new nickname is
 * written back into the stored login result and the activity finishes with RESULT_OK, so the
 * caller can reread it.
 */
package com.veltarex.service.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarex.analytics.PageStatistics;
import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.ServiceUtil;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：修改昵称
 */
public class PersonalSetNickNameFragment extends AbsBaseFragment {
    private XEditText updateInput;
    private EditText editText;
    /**
     * Mirrors the field's current text; it starts as an empty string so checkNickName can run
     * before any edit.
     */
    private String nickName = "";

    @Override
    public void onResume() {
        super.onResume();
        PageStatistics.onPageResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.onPagePause(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.service_fragment_personal_set_nickname, container, false);
        initViews(rootView);
        return StringUtils.removeFromParent(rootView);
    }

    private void initViews(View v) {
        ((TextView) v.findViewById(R.id.tv_top_title)).setText("修改昵称");
        v.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        TextView save = v.findViewById(R.id.tv_top_next);
        save.setText("确定");
        save.setTextColor(StringUtils.createColorStateList(0xFF3598DC, Color.BLACK, Color.BLACK, 0xFF3598DC));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation checks nickName, the value mirrored by the text watcher, rather than
                // reading the field again.
                if (checkNickName()) {
                    // Only the unickname field is sent in this update.
                    Map<String, String> fields = new HashMap<String, String>();
                    fields.put("unickname", nickName);
                    UPMember.getInstance().update(fields,
                            new NickNameCallBack(view.getContext(), nickName));
                }
            }
        });
        updateInput = v.findViewById(R.id.xet_update);
        editText = updateInput.getEditText();
        String savedNickName = ServiceUtil.getLoginResult(v.getContext()).unickname;
        // A null stored nickname is shown as empty, and nickName is reset to match.
        editText.setText(nickName = savedNickName == null ? "" : savedNickName);
        // The cursor is moved to the end only for non-empty names shorter than 10 characters;
        // otherwise it stays where setText left it.
        if (!TextUtils.isEmpty(savedNickName) && savedNickName.length() < 10) {
            editText.setSelection(savedNickName.length());
        }
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                nickName = lastText.toString();
                nickName = StringUtils.getText(editText, "");
                // Typing or pasting past 10 characters keeps only the first 10. For example, 12
                // characters become 10, and setText fires this watcher again, which sees 10
                // characters and stops.
                if (nickName.length() > 10) {
                    nickName = nickName.substring(0, 10);
                    editText.setText(nickName);
                    editText.setSelection(nickName.length());
                }
            }
        });
    }

    private boolean checkNickName() {
        boolean result = false;
        // Names under 2 characters are rejected here; the upper limit of 10 is already enforced by
        // the text watcher.
        if (nickName.length() < 2) {
            StringUtils.showToast(getActivity(), "必须是2~10字符");
        } else if (!StringUtils.hasNoSpecialChars(nickName)) {
            StringUtils.showToast(getActivity(), "不能包含特殊字符");
        } else {
            result = true;
        }
        return result;
    }

    private class NickNameCallBack extends GsonCallBack<JsonElementBean> {
        private String inputStr;

        public NickNameCallBack(Context context, String inputStr) {
            super(context);
            this.inputStr = inputStr;
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoading(LoadingDialogFragment.newInstance("正在提交"),
                    PersonalSetNickNameFragment.this.getFragmentManager());
        }

        @Override
        public void onDoSuccess(JsonElementBean result) {
            dismissLoading();
            // If the fragment detached during the request, nothing is saved locally and the
            // activity is not finished.
            if (getActivity() == null) {
                return;
            }
            LoginResultBean loginResultBean = ServiceUtil.getLoginResult(getContext());
            // Saves the nickname captured when confirm was tapped, not the current field text, so
            // edits made during the request are not stored.
            loginResultBean.unickname = inputStr;
            ServiceUtil.saveLoginResult(getContext(), loginResultBean);
            // RESULT_OK is what makes the settings screen rebind its nickname row for request code
            // 1132.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

}
