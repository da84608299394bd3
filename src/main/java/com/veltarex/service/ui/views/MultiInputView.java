/*
 * Input field that pairs free text with a dropdown of preset options: an EditText and a read-only
 * TextView hold the same value, and a Spinner offers choices. setEditTextEnable picks which of the
 * two is visible; tapping the TextView or long-pressing the EditText copies the current option
 * into both and opens the dropdown, but only while setMemo has made the spinner visible. Picking
 * an option writes it into both views and reports it through ItemSelectedListener. getData always
 * reads the EditText, even while only the TextView is shown.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltarex.artemis04.R;

public class MultiInputView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private TextView textView;
    private EditText editText;
    private Spinner spinner;
    private ItemSelectedListener itemSelectedListener;
    private int selectedIndex;
    private String[] options;

    public MultiInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MultiInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiInputView(Context context) {
        super(context);
        init(context);
    }


    /**
     * Uses the given view's window token, so any view in the same window serves to hide the
     * keyboard.
     */
    private static void hideKeyboard(View v) {
        if (v != null) {
            InputMethodManager input = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void init(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.service_view_multi_input, this);
        editText = findViewById(R.id.eT_input);
        textView = findViewById(R.id.tv_input);
        spinner = findViewById(R.id.sP_select);
    }

    public void setEditTextEnable(boolean enable) {
        if (enable) {
            editText.setOnLongClickListener(this);
            editText.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            // The TextView click listener is set in both branches, so a tap on it opens the
            // dropdown whenever it is visible.
            textView.setOnClickListener(this);
        } else {
            editText.setOnLongClickListener(null);
            editText.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
            textView.setOnClickListener(this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.eT_input:
                if (spinner.getVisibility() == VISIBLE) {
                    // Rewrites the last picked option before opening, so typed text is replaced;
                    // selectedIndex is 0 until the spinner reports a pick.
                    setData(options[selectedIndex]);
                    hideKeyboard(MultiInputView.this);
                    spinner.performClick();
                }
                break;
        }
        // Returns true in every case, so the EditText's own long-press handling never runs while
        // this listener is set.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_input:
                if (spinner.getVisibility() == VISIBLE) {
                    setData(options[selectedIndex]);
                    hideKeyboard(MultiInputView.this);
                    spinner.performClick();
                }
                break;
        }
    }

    public String getData() {
        return editText.getText().toString().trim();
    }

    public void setData(String data) {
        editText.setText(data);
        // Keeps the caret at the end of the new text.
        editText.setSelection(data.length());
        textView.setText(data);
    }

    public void setMemo(final String[] options, final String defaultText) {
        this.options = options;
        // Null or empty options hide the spinner, which also stops the click and long-press
        // handlers from opening it.
        if (this.options == null || this.options.length == 0) {
            spinner.setVisibility(GONE);
        } else {
            spinner.setVisibility(VISIBLE);
            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, this.options);
            spinnerAdapter.setDropDownViewResource(R.layout.service_view_item_multi_input);
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                // One flag per listener, so each setMemo call shows defaultText again on its first
                // callback. Example: options {A, B} with default X shows X at first, while
                // ItemSelectedListener still receives (0, A).
                private boolean firstSelection = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndex = position;
                    // 在setSelection后会马上执行这个方法 根据业务逻辑只有初始状态才会通过此方法
                    if (firstSelection && defaultText != null) {
                        firstSelection = false;
                        setData(defaultText);
                    } else {
                        setData(MultiInputView.this.options[position]);
                    }
                    if (itemSelectedListener != null && position >= 0 && position < MultiInputView.this.options.length) {
                        itemSelectedListener.onItemSelected(position, MultiInputView.this.options[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    public void setInputType(int inputType) {
        // Codes: 0 plain text, 1 digits only, 2 digits and a decimal point; any other value leaves
        // the field unchanged.
        switch (inputType) {
            case 0:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // setKeyListener takes the input type from the listener, so the phone keypad is
                // requested while only the listed characters are accepted.
                editText.setKeyListener(new NumberKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setKeyListener(new NumberKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.'};
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
                break;
        }
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public static interface ItemSelectedListener {
        void onItemSelected(int position, String data);
    }

    public void setWhichSelect(int which) {
        // When the position changes, the spinner listener then updates selectedIndex and both
        // views.
        spinner.setSelection(which);
    }

    public EditText getEditText() {
        return editText;
    }
}
