/*
 * A search box that sends each text change and each keyboard search action to one registered
 * callback. It also has a clear icon that empties the field. Events that fire before setCallback
 * is called are dropped.
 */
package com.dorvalix.postgraduatestudent.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.widget_edit_search_view.view.*

class EditTextSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Holds one listener; calling setCallback again replaces it.
    private var mEditCallback: IEditTextCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_edit_search_view, this)

        ivClear.setOnClickListener {
            // Clearing changes the text, so the watcher also reports an empty string through
            // textChange.
            etSearch.text?.clear()
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires for programmatic changes too, such as setInputText, and passes the
                // untrimmed text.
                mEditCallback?.textChange(s.toString())
            }
        })

        // Returning true consumes the search action. Any other action returns false and keeps the
        // default editor handling.
        etSearch.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyword is trimmed, so "  math " is sent as "math".
                mEditCallback?.clickSearch(etSearch.text.toString().trim())
                true
            } else
                false
        }
    }

    fun setInputText(inputText: String?) {
        etSearch.setText(inputText)
        // Puts the cursor at the end of the new text. For null only setText runs and the selection
        // is left alone.
        inputText?.let {
            etSearch.setSelection(it.length)
        }
    }

    fun getInputText(): String {
        return etSearch.text.toString()
    }


    // Shows or hides only the clear icon; the text field stays editable either way.
    fun setEnable(enable: Boolean) {
        if (enable) {
            ivClear.visibility = View.VISIBLE
        } else {
            ivClear.visibility = View.GONE
        }
    }

    fun setCallback(iEditTextCallback: IEditTextCallback) {
        mEditCallback = iEditTextCallback
    }


    interface IEditTextCallback {
        fun clickSearch(keyword: String?)

        fun textChange(key: String?)
    }
}
