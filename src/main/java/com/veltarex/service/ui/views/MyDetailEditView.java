/*
 * Multi-line text box with a live character counter shown as count/limit; the limit starts at 250
 * and setMaxLength can change it.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltarex.artemis04.R;

public class MyDetailEditView extends RelativeLayout {

    private EditText editText;
    private TextView tipView;
    private int maxLength = 250;

    public MyDetailEditView(Context context) {
        super(context);
        setup(context);

    }

    public MyDetailEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public void setMaxLength(int length) {
        // Non-positive lengths are ignored. The text is cleared first so the counter's 0 matches
        // the field, and setFilters replaces every filter on the EditText, including any from the
        // layout.
        if (length > 0) {
            editText.setText("");
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            maxLength = length;
            tipView.setText("0/" + maxLength);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    private void setup(final Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.service_view_item_detail_edit, this);
        tipView = findViewById(R.id.tv_number_tip);
        tipView.setText("0/" + maxLength);
        editText = findViewById(R.id.et_detail);
        // Wrapping lines instead of scrolling sideways lets long detail text grow downward.
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(false);
        // onTextChanged keeps the new text and afterTextChanged writes its length; typing abc with
        // the default limit shows 3/250.
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence currentText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                tipView.setText(currentText.toString().length() + "/" + maxLength);
            }
        });
    }
}
