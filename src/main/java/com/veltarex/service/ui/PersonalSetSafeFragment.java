/*
 * Builds a three-row list from the saved login: the phone row and the mail row, each showing 未绑定
 * when empty, then the password row. Only the last row reacts to taps, and it opens
 * PasswordFind0Fragment in a FragmentShellActivity with the bound address as an argument.
 */
package com.veltarex.service.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.util.ServiceUtil;

import g.api.app.AbsBaseFragment;
import g.api.app.FragmentShellActivity;
import g.api.tools.StringUtils;

/**
 * Description：账号与安全 — the bound phone and mail; 修改密码 goes through the find-password steps
 * for the bound account.
 */
public class PersonalSetSafeFragment extends AbsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_fragment_list, container, false);
        ((TextView) v.findViewById(R.id.tv_top_title)).setText("账号与安全");
        v.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // The login is read once when the view is built. The listener reuses this snapshot, so an
        // address bound later shows only after the screen is rebuilt.
        final LoginResultBean login = ServiceUtil.getLoginResult(v.getContext());
        String[] rows = {"手机号：" + (TextUtils.isEmpty(login.phone) ? "未绑定" : login.phone),
                "邮箱：" + (TextUtils.isEmpty(login.email) ? "未绑定" : login.email), "修改密码"};
        // A single-column GridView serves as a plain list.
        GridView list = v.findViewById(R.id.gv_list);
        list.setNumColumns(1);
        list.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the rows array: 0 is the phone, 1 the mail and 2 修改密码. Taps on
                // the first two rows do nothing.
                if (position == 2) {
                    Bundle args = new Bundle();
                    // The phone wins when both are bound. With no phone, the email is sent, and
                    // that may itself be empty.
                    args.putString("address", TextUtils.isEmpty(login.phone) ? login.email : login.phone);
                    Intent intent = FragmentShellActivity.createIntent(view.getContext(), PasswordFind0Fragment.class, args);
                    // A null intent is skipped, and nothing starts.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });
        return StringUtils.removeFromParent(v);
    }
}
