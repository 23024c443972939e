/*
 * Extends the compat EditText so that every instance, whether built in code or from XML, gets an
 * EmojiFilter added after the input filters it already has.
 */
package com.dorvalix.postgraduatestudent.view.editview;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MfEditText extends AppCompatEditText {
    public MfEditText(Context context) {
        super(context);
        init();
    }

    public MfEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Copies the existing filters into an array one slot larger instead of replacing them, so
     * filters from XML attributes such as a length limit keep working; EmojiFilter takes the last
     * slot.
     */
    private void init() {
        InputFilter[] oldFilters = getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = new EmojiFilter();
        setFilters(newFilters);
    }
}
