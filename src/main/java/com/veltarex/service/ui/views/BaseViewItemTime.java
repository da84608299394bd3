/*
 * Time row that inflates service_base_view_item_time and binds tv_time as the label and iv_icon as
 * the icon; all text and icon handling comes from AbsBaseViewItem.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.veltarex.artemis04.R;

public class BaseViewItemTime extends AbsBaseViewItem {

    public BaseViewItemTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.service_base_view_item_time;
    }

    @Override
    protected int getTextViewResId() {
        return R.id.tv_time;
    }

    @Override
    protected int getImageViewResId() {
        return R.id.iv_icon;
    }
}
