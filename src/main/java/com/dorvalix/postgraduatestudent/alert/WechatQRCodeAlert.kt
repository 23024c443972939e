/*
 * Non-cancelable dialog that shows a contact's name, QR code and avatar taken from a
 * SubjectServiceInfo, and lets the user copy that contact's customwechatid to the clipboard. When
 * subjectServiceInfo is null, none of the views are filled from it, yet the copy button still
 * works and places a clip with null text.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.modules.SubjectServiceInfo
import com.dorvalix.postgraduatestudent.utils.GlideRoundTransform

import kotlinx.android.synthetic.main.alert_wechat_qr_code.*

class WechatQRCodeAlert(
        context: Context,
        val subjectServiceInfo: SubjectServiceInfo?,
        val isConsult: Boolean? = false
) : BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_wechat_qr_code)
        setCancelable(false)

        subjectServiceInfo?.let {
            tvUsername.text = it.customname
            // Images load only for non-empty URLs; a null or empty value leaves whatever the
            // layout shows in ivQrcode or ivHead.
            if (!it.customqrcodeurl.isNullOrEmpty()) {
                Glide.with(context).load(it.customqrcodeurl).into(ivQrcode)
            }
            if (!it.customimgurl.isNullOrEmpty()) {
                // The avatar is requested at 100 by 100 pixels and passed through
                // GlideRoundTransform(2) before it reaches ivHead.
                Glide.with(context).load(it.customimgurl).override(100, 100)
                        .apply(RequestOptions.bitmapTransform(GlideRoundTransform(2)))
                        .into(ivHead)
            }
        }

        ivClose.setOnClickListener { dismiss() }
        btnCopy.setOnClickListener {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label is the app name from resources; the text is customwechatid, which is
            // null when either subjectServiceInfo or the id itself is null.
            val mClipData = ClipData.newPlainText(context.resources.getString(R.string.app_name), subjectServiceInfo?.customwechatid)
            // Setting primaryClip replaces whatever the clipboard held before, and the toast below
            // shows whether or not an id was present.
            clipboard.primaryClip = mClipData
            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }
}
