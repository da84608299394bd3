/*
 * Lists the functions of the work configuration, one per row, each with an icon glyph and a
 * colour. WorkConfigBroadcastReceiver parses each INTENT_WORK_CONFIG broadcast and caches it. The
 * fragment's subclass of that receiver then re-reads the cache through showConfig, so the list
 * follows new configurations while the view exists. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.veltarex.artemis04.ui._find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.veltarex.artemis04.R;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._html5.ConfigsInfoList;
import com.veltarex.service.util.ServiceUtil;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;
import g.api.tools.cache.CacheManager;

/**
 * 发现: the functions of the work configuration, each with its icon and colour. It follows the
 * configuration that RN sends while it is shown.
 */
public class FindFragment extends AbsBaseFragment {

    /**
     * Stores the work configuration sent with INTENT_WORK_CONFIG (the ConfigsInfoList JSON) as
     * "ConfigsInfoList" in CacheManager, where its readers look.
     */
    public static class WorkConfigBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Malformed JSON, or a missing extra, ends in the catch and is only logged; the
            // previous cached configuration stays.
            try {
                ConfigsInfoList info = new Gson().fromJson(intent.getStringExtra(BroadcastReceiverTools.DATA),
                        ConfigsInfoList.class);
                // A configuration without a list is not stored, so readers never get one whose
                // list is null from here.
                if (info != null && info.list != null) {
                    CacheManager.getInstance(context).put("ConfigsInfoList", info);
                }
            } catch (Exception e) {
                Logger.e("work config: " + e);
            }
        }
    }

    /**
     * Kept so onDestroyView can unregister the same instance.
     */
    private WorkConfigBroadcastReceiver receiver;
    private ArrayAdapter<ConfigsInfoList.Info> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_fragment_list, container, false);
        ((TextView) v.findViewById(R.id.tv_top_title)).setText("发现");
        v.findViewById(R.id.iv_top_back).setVisibility(View.INVISIBLE);
        // Each row shows the text "icon  functionid". The glyph is the string the helper returns
        // for the name in info.icon, drawn in the icon font. The row is black unless info.color is
        // set.
        adapter = new ArrayAdapter<ConfigsInfoList.Info>(v.getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                ConfigsInfoList.Info info = getItem(position);
                ServiceUtil.setIconFont(getContext(), row);
                String icon = TextUtils.isEmpty(info.icon) ? "" : ServiceUtil.getStringByName(getContext(), info.icon);
                row.setText(icon + "  " + info.functionid);
                row.setTextColor(TextUtils.isEmpty(info.color) ? Color.BLACK : Color.parseColor(info.color));
                return row;
            }
        };
        GridView list = v.findViewById(R.id.gv_list);
        list.setNumColumns(1);
        list.setAdapter(adapter);
        // Fills the list from whatever configuration is already cached, before any broadcast
        // arrives.
        showConfig();

        receiver = new WorkConfigBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The super call caches the configuration first, so showConfig then reads the new
                // value.
                super.onReceive(context, intent);
                showConfig();
            }
        };
        BroadcastReceiverTools.registerWorkConfigBroadcastReceiver(getActivity(), receiver);
        return StringUtils.removeFromParent(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastReceiverTools.unregisterWorkConfigBroadcastReceiver(getActivity(), receiver);
    }

    private void showConfig() {
        ConfigsInfoList info = (ConfigsInfoList) CacheManager.getInstance(getActivity()).getAsObject("ConfigsInfoList");
        // Clears first, so with nothing cached the list is shown empty rather than stale.
        adapter.clear();
        if (info != null) {
            adapter.addAll(info.list);
        }
    }
}
