/*
 * Builds an icon-and-label row: the constructor inflates a subclass-chosen layout into this
 * LinearLayout, finds the label and icon in it by subclass-chosen IDs, then applies the bvi_text
 * and bvi_icon XML attributes. Subclasses supply only those three resource IDs. setText and
 * setImageResource do nothing when the target view is absent, the text is null or the icon is -1,
 * so a row without an icon view works.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltarex.artemis04.R;

public abstract class AbsBaseViewItem extends LinearLayout {

    protected Context context;
    protected ImageView imageView;
    protected TextView textView;

    public AbsBaseViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    /**
     * Runs inside the constructor, before any subclass field is initialised, so the three abstract
     * getters must return constants rather than read subclass state.
     */
    protected void setup(Context context, AttributeSet attrs) {
        this.context = context;
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating first matters: the two lookups below search the children this call adds.
        layoutInflater.inflate(getLayoutResId(), this);
        textView = this.findViewById(getTextViewResId());
        imageView = this.findViewById(getImageViewResId());
        // An icon of -1 means none and is ignored by setImageResource.
        if (attrs != null) {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.BaseViewItem);
            String text = typedArray.getString(R.styleable.BaseViewItem_bvi_text);
            int resId = typedArray.getResourceId(R.styleable.BaseViewItem_bvi_icon, -1);
            setText(text);
            setImageResource(resId);
            typedArray.recycle();
        }
    }

    public void setText(CharSequence text) {
        if (textView != null && text != null) {
            textView.setText(text);
        }
    }

    public void setImageResource(int resId) {
        if (imageView != null && resId != -1) {
            imageView.setImageResource(resId);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    protected abstract int getLayoutResId();

    protected abstract int getTextViewResId();

    protected abstract int getImageViewResId();
}
