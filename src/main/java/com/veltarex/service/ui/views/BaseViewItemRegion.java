/*
 * Region row that inflates service_base_view_item_region and binds tv_region as the label and
 * iv_icon as the icon; all text and icon handling comes from AbsBaseViewItem.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.veltarex.artemis04.R;

public class BaseViewItemRegion extends AbsBaseViewItem {


    public BaseViewItemRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.service_base_view_item_region;
    }

    @Override
    protected int getTextViewResId() {
        return R.id.tv_region;
    }

    @Override
    protected int getImageViewResId() {return R.id.iv_icon;}
}
