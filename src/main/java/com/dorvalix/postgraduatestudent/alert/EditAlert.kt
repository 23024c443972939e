/*
 * Shows a text-input dialog prefilled with editStr and hintStr. Confirm passes the current text to
 * editCallback and closes the dialog, while cancel only closes it. Back-press cancellation stays
 * off unless cancel is true.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.dorvalix.postgraduatestudent.R
import kotlinx.android.synthetic.main.alert_edit.*

class EditAlert(context: Context, public val editCallback: IEditCallback, val title: String = "", var editStr: String? = null, var hintStr:String? = null, var cancel:Boolean= false) : BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_edit)
        setCancelable(cancel)
        tvTilte.text = title
        mEditText.setText(editStr)
        // When text is prefilled, the cursor goes to its end; for example, editStr "abc" puts the
        // cursor at index 3.
        if (editStr != null)
            mEditText.setSelection(editStr!!.length)
        mEditText.hint = hintStr
        btnCancel.setOnClickListener {
           dismiss()
        }
        btnConfirm.setOnClickListener {
            editCallback.editSucces(mEditText.text.toString())
            dismiss()
        }
        // Clearing FLAG_ALT_FOCUSABLE_IM when the field gains focus lets the soft keyboard show
        // for this dialog.
        mEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                window?.let {
                    it.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                }
        }
    }

    interface IEditCallback{
        fun editSucces(editStr :String)
    }
}
