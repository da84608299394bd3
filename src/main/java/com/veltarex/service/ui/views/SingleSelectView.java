/*
 * A LinearLayout row that implements Checkable so a ListView in choice mode can check it; each
 * check change swaps the background between a checked and an unchecked drawable and tells one
 * OnCheckListener.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class SingleSelectView extends LinearLayout implements Checkable {

    private OnCheckListener checkListener;
    private boolean checked;
    private Drawable checkedBackground;
    private Drawable uncheckedBackground;

    public SingleSelectView(Context context) {
        super(context);
    }

    public SingleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores both drawables and inflates layoutResId as this view's children; the backgrounds take
     * effect only at the next setChecked or toggle.
     */
    public void setBackgrounds(int layoutResId, Drawable checkedBg, Drawable uncheckedBg) {
        this.checkedBackground = checkedBg;
        this.uncheckedBackground = uncheckedBg;
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener is told on every call, even when the state does not change, and before the
        // background is swapped.
        this.checked = checked;
        if (checkListener != null) {
            checkListener.onCheckChanged(this, this.checked);
        }
        updateBackground();
    }

    @Override
    public void toggle() {
        checked = !checked;
        if (checkListener != null) {
            checkListener.onCheckChanged(this, checked);
        }
        updateBackground();
    }

    @SuppressWarnings("deprecation")
    private void updateBackground() {
        // setBackground exists from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(checked ? checkedBackground : uncheckedBackground);
        } else {
            this.setBackgroundDrawable(checked ? checkedBackground : uncheckedBackground);
        }
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.checkListener = listener;
    }

    public static interface OnCheckListener {
        void onCheckChanged(View checkedView, boolean checked);
    }

}
