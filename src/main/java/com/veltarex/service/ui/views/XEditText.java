/*
 * Text field with a clear button: the remove icon shows only while the EditText has focus and
 * holds text, and tapping it empties the field and calls OnTextRemoveListener. The watcher stores
 * the latest text in onTextChanged, and both afterTextChanged and focus changes re-check the icon.
 * XML attributes set the hint, input type and pixel text size; setMaxLength and setDigits restrict
 * input afterwards.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltarex.artemis04.R;

import g.api.tools.StringUtils;

public class XEditText extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private CharSequence currentText;
    private EditText editText;
    private ImageView removeIcon;
    private OnTextRemoveListener removeListener;

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.service_view_item_x_edittext, this);
        editText = findViewById(R.id.et_x);
        removeIcon = findViewById(R.id.iv_remove);
        // The icon is the only view this click listener serves, so onClick needs no ID check.
        removeIcon.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        if (attrs != null) {
            // A null hint becomes empty, a text size (in pixels) of 0 keeps the layout size, and the
            // input type defaults to 0.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.service_x_edittext);
            String hint = typedArray.getString(R.styleable.service_x_edittext_xet_hint);
            hint = hint == null ? "" : hint;
            editText.setHint(hint);
            int inputType = typedArray.getInt(R.styleable.service_x_edittext_xet_inputType, 0);
            editText.setInputType(inputType);
            float textSize = typedArray.getDimension(R.styleable.service_x_edittext_xet_textSize, 0);
            if (textSize != 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            typedArray.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text also goes through the watcher, so currentText and the icon stay in
        // step; the listener is told after the field is empty.
        removeIcon.setVisibility(INVISIBLE);
        editText.setText("");
        if (removeListener != null) {
            removeListener.onRemove(this);
        }
    }

    public void setMaxLength(int length) {
        if (length > 0) {
            // Non-positive lengths are ignored; setFilters replaces every filter already on the
            // EditText.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }

    public void setDigits(final String digits) {
        // When StringUtils.isEmpty reports the string empty, the current key listener stays.
        // Otherwise only the characters of digits are accepted, and since setKeyListener takes the
        // input type from the listener, the field becomes text with the email variation, replacing
        // the xet_inputType value.
        if (!StringUtils.isEmpty(digits)) {
            editText.setKeyListener(new NumberKeyListener(){
                @Override
                protected char[] getAcceptedChars() {
                    return digits.toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Kept for updateRemoveIcon, which also runs on focus changes when no text event is at
        // hand.
        currentText = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateRemoveIcon();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateRemoveIcon();
    }

    private void updateRemoveIcon() {
        // Example: focused with ab shows the icon; deleting both characters or losing focus hides
        // it. A null currentText, before any edit, also hides it.
        if (editText.isFocused()) {
            if (currentText != null && currentText.toString().length() > 0) {
                removeIcon.setVisibility(VISIBLE);
            } else {
                removeIcon.setVisibility(INVISIBLE);
            }
        } else {
            removeIcon.setVisibility(INVISIBLE);
        }
    }

    public EditText getEditText() {
        return this.editText;
    }

    public void setOnTextRemoveListener(OnTextRemoveListener listener) {
        this.removeListener = listener;
    }

    public static interface OnTextRemoveListener {
        void onRemove(XEditText xEditText);
    }
}
