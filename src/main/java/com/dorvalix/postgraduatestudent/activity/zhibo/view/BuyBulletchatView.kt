/*
 * Shows a single notice that one user is buying, with that user's round avatar. addBuyMsg writes
 * the user's name followed by the fixed suffix and chooses an avatar URL: a thumbnail of imageUrl,
 * otherwise wxurl. It then loads that image, or sets the default head when no URL exists, and
 * finally sets used to true.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel
import com.dorvalix.postgraduatestudent.utils.QiniuSDK
import kotlinx.android.synthetic.main.widget_bullectchat_buy.view.*

class BuyBulletchatView : LinearLayout {
    // Starts false and becomes true after the first addBuyMsg call; nothing in this class sets it
    // back.
    var used = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, atrs: AttributeSet?, defStyleAttr: Int) : super(context, atrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.widget_bullectchat_buy, this)
    }

    fun addBuyMsg(user: ImModel.ImUser) {
        tv_1.text = "${user.userName}正在购买"

        var avatar = user.imageUrl
        // An empty imageUrl falls back to wxurl without thumbnailing. If wxurl is also empty or
        // null, the else branch below shows the default head.
        val url = if (TextUtils.isEmpty(avatar)) {
            user.wxurl
        } else {
            QiniuSDK.getSmallImg(avatar)
        }
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .override(60, 60)
                .into(iv_1)
        } else {
            this.iv_1.setImageResource(R.mipmap.ic_head_default)
        }
        used = true
    }
}
