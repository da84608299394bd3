/*
 * Tip row without an icon, whose label text gets a trailing space and full stop character, with a
 * separate top line that can be shown or hidden.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.veltarex.artemis04.R;

public class BaseViewItemTip extends AbsBaseViewItem {

    public BaseViewItemTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.service_base_view_item_tip;
    }

    @Override
    protected int getTextViewResId() {
        return R.id.tv_tip;
    }

    @Override
    protected int getImageViewResId() {
        // findViewById returns null for View.NO_ID, so icon calls do nothing for tips.
        return View.NO_ID;
    }

    @Override
    public void setText(CharSequence text) {
        if (textView != null && text != null) {
            text = text + " " + "。";
            super.setText(text);
        }
    }

    public void setTopLineVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden line gives up its space.
        this.findViewById(R.id.tv_top_line).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
