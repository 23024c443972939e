/*
 * Shows one removable text entry. setData fills the label and stores the id, position and
 * top-level id, and tapping the remove icon passes those three values back through the stored
 * callback. Until setData has supplied a non-null id, a tap does nothing.
 */
package com.dorvalix.postgraduatestudent.view.multipleapply

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvalix.postgraduatestudent.R

class RemoveTextView : LinearLayout {
    private var mRemoveCallback: IRemoverCallback? = null
    private var mId: String? = null
    /**
     * 下标
     */
    private var mPosition: Int = 0

    private var mTopcateid: String = ""

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_remove_textview, this)
        findViewById<ImageView>(R.id.ivRemove).setOnClickListener {
            // The callback receives the values from the most recent setData call, and it is
            // skipped while mId is null.
            mId?.let { id -> mRemoveCallback?.remove(id, mPosition, mTopcateid) }
        }

    }


    fun setData(text: String?, id: String?, position: Int, topcateid: String?, removerCallback: IRemoverCallback) {
        this.findViewById<TextView>(R.id.tvText).text = text
        this.mId = id
        mPosition = position
        // topcateid must not be null here, because !! throws NullPointerException for a null
        // value.
        mTopcateid = topcateid!!
        mRemoveCallback = removerCallback
    }


    interface IRemoverCallback {
        /**
         * @param topcateid 顶级id
         */
        fun remove(id: String, position: Int, topcateid: String)
    }
}
