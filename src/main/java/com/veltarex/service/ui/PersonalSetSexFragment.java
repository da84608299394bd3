/*
 * Shows the three sex choices as a single-choice list, with the saved value checked, and saves the
 * row that is tapped. NAMES and VALUES are parallel arrays: row i shows NAMES[i] and sends
 * VALUES[i]. Saving goes through PersonalSetUcodeFragment.update, which writes the field and
 * closes the screen.
 */
package com.veltarex.service.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.service.util.ServiceUtil;

import java.util.Arrays;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;

/**
 * Description：设置性别（男 "1"、女 "0"、保密 "2"）
 */
public class PersonalSetSexFragment extends AbsBaseFragment {

    private static final String[] NAMES = {"男", "女", "保密"};
    /**
     * Must stay in the same order as NAMES. The values are not in row order: row 0 (男) sends "1".
     */
    private static final String[] VALUES = {"1", "0", "2"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_fragment_list, container, false);
        ((TextView) v.findViewById(R.id.tv_top_title)).setText("设置性别");
        v.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        GridView list = v.findViewById(R.id.gv_list);
        list.setNumColumns(1);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_single_choice, NAMES));
        // The current sex is checked; anything but "0" and "1" counts as 保密.
        int current = Arrays.asList(VALUES).indexOf(ServiceUtil.getLoginResult(v.getContext()).sex);
        // For example, a saved "0" is found at index 1, so 女 is checked; a null or "3" gives -1
        // and falls back to row 2.
        list.setItemChecked(current < 0 ? 2 : current, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already checked still sends an update.
                PersonalSetUcodeFragment.update(PersonalSetSexFragment.this, "sex", VALUES[position]);
            }
        });
        return StringUtils.removeFromParent(v);
    }
}
