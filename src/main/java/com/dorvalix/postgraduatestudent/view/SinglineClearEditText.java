/*
 * Builds a horizontal row holding an EditText that takes the free width and a 32 dp clear icon,
 * and copies hint and inputType from the XML attributes onto the EditText. A text watcher and a
 * focus listener both call updateClear, so the icon follows focus and content. Clicking the icon
 * empties the text, which fires the watcher and hides the icon again. The remaining methods pass
 * hint, input type and text straight through to the inner EditText.
 */
package com.dorvalix.postgraduatestudent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Single-line input with a clear icon that shows while the field has focus and text.
 * android:hint and android:inputType set in XML go to the inner EditText.
 */
public class SinglineClearEditText extends LinearLayout {
    private EditText editText;
    private ImageView ivClear;

    public SinglineClearEditText(Context context) {
        this(context, null);
    }

    public SinglineClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinglineClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 6 dp rounded to pixels; at density 3 it is 18 px, used above and below the
        // text and on every side of the icon.
        int pad = Math.round(6 * getResources().getDisplayMetrics().density);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setPadding(0, pad, 0, pad);
        // Width 0 with weight 1 lets the EditText fill whatever width the fixed-size icon leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ivClear = new ImageView(context);
        ivClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        ivClear.setPadding(pad, pad, pad, pad);
        ivClear.setVisibility(GONE);
        ivClear.setOnClickListener(v -> clear());
        // The icon is 32 dp square, so at density 3 it is 96 px, padding included.
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        addView(ivClear, new LayoutParams(size, size));

        // Indexes 0 and 1 below follow the order of this attribute array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        // With no hint in the XML, getString gives null, which leaves the EditText without a hint.
        editText.setHint(a.getString(0));
        // The input type is set only when the XML gives one; otherwise the EditText keeps its own
        // default.
        if (a.hasValue(1)) editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        a.recycle();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> updateClear());
    }

    private void updateClear() {
        // The icon shows only when both conditions hold, so an unfocused field with text and a
        // focused empty field both hide it.
        ivClear.setVisibility(editText.hasFocus() && editText.length() > 0 ? VISIBLE : GONE);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public String getHint() {
        CharSequence hint = editText.getHint();
        return hint == null ? null : hint.toString();
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public int getInputType() {
        return editText.getInputType();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getString() {
        return editText.getText().toString();
    }

    /** Hides the typed characters, for password fields. */
    public void setIsPwd() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void clear() {
        // Setting empty text fires afterTextChanged, so the icon hides without a direct call here.
        editText.setText("");
    }
}
