/*
 * A RequiredSelectGridView of SupervisionMattersListBean organization entries, where bindItem
 * fills each cell's text view with the entry's uname field.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltarex.artemis04.dr._home.SupervisionMattersListBean;

public class DataSelectConfirmorGridView extends RequiredSelectGridView<SupervisionMattersListBean.OrganizationInfo> {

    public DataSelectConfirmorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindItem(SupervisionMattersListBean.OrganizationInfo item, TextView textView) {
        textView.setText(item.uname);
    }
}
