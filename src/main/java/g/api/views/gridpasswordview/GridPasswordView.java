/*
 * An EditText limited to six numeric password characters that draws its own grid in place of the
 * text. onDraw strokes an outer box and five dividers, then fills one dot for each entered
 * character. A text watcher sends every change to the listener, and sends completion when the
 * length reaches six. clearPassword empties the text, which also passes through that watcher.
 */
package g.api.views.gridpasswordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A six-digit password input drawn as a row of six cells, each showing a dot once filled.
 */
public class GridPasswordView extends EditText {

    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Number keyboard with the password variation. The length filter below caps input at
        // LENGTH, so a seventh digit is refused.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // The cursor and background are hidden because onDraw paints the whole view without
        // calling super, so the text itself is never drawn.
        setCursorVisible(false);
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, no change is reported, including reaching six digits.
                if (listener != null) {
                    String psw = s.toString();
                    listener.onTextChanged(psw);
                    // onInputFinish follows onTextChanged with the same string. Deleting a digit
                    // and typing it again fires the finish call again.
                    if (psw.length() == LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a view 300px wide and 50px tall gives 50px cells. Dot i is centred at 25 + 50i
        // with radius min(50, 50) / 8 = 6.25px.
        float cell = getWidth() / (float) LENGTH;
        int height = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // Width and height minus one keep the right and bottom strokes inside the view.
        canvas.drawRect(0, 0, getWidth() - 1, height - 1, paint);
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, height, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // Dots take the EditText's current text colour, so the text colour attribute styles them.
        paint.setColor(getCurrentTextColor());
        // length() is the number of entered characters, at most six because of the filter.
        for (int i = 0; i < length(); i++) {
            canvas.drawCircle(cell * (i + 0.5f), height / 2f, Math.min(cell, height) / 8, paint);
        }
    }

    public interface OnPasswordChangedListener {

        void onTextChanged(String psw);

        /**
         * Called once all six digits are entered.
         */
        void onInputFinish(String psw);
    }
}
