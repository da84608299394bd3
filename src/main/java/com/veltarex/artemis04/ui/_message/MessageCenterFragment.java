/*
 * Shows the store's notices in a one-column list with no row spacing. It fetches them through
 * UPCommonFunction.getStoreNoticeList with an empty JSON body. A GsonCallBack shows a loading
 * dialog when the request starts and, on success, hides it and gives the result list to the
 * XXZXAdapter.
 */
package com.veltarex.artemis04.ui._message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._commonfunction.FileCenterBeanList;
import com.veltarex.service.dr._commonfunction.UPCommonFunction;
import com.veltarex.service.dr._commonfunction.XXZXAdapter;
import com.veltarex.service.util.GsonCallBack;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;
import g.api.tools.ghttp.JsonWrappers;

/**
 * 消息中心: the store's notices, styled from the cached work configuration.
 */
public class MessageCenterFragment extends AbsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_fragment_list, container, false);
        ((TextView) v.findViewById(R.id.tv_top_title)).setText("消息中心");
        v.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        final XXZXAdapter adapter = new XXZXAdapter(v.getContext());
        GridView list = v.findViewById(R.id.gv_list);
        list.setNumColumns(1);
        list.setVerticalSpacing(0);
        list.setAdapter(adapter);

        // The callback is created with the activity, so it needs the fragment to be attached when
        // this runs.
        UPCommonFunction.getInstance().getStoreNoticeList(getActivity(), new JsonWrappers.SafeJsonObject(),
                new GsonCallBack<FileCenterBeanList>(getActivity()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog is dismissed in onDoSuccess, which also replaces the
                        // adapter's data and redraws.
                        showLoading(LoadingDialogFragment.newInstance(), getFragmentManager());
                    }

                    @Override
                    protected void onDoSuccess(FileCenterBeanList data) {
                        dismissLoading();
                        adapter.setDatas(data.result);
                        adapter.notifyDataSetChanged();
                    }
                });
        return StringUtils.removeFromParent(v);
    }
}
