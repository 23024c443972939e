/*
 * Shows up to the three most recent chat messages as stacked rows, each with text, a round avatar
 * and a question marker. addData keeps a rolling list capped at three and copies the sender's
 * image URL into the message body. It then calls setView, which hides every row and marker and
 * shows them again from the list. The newest message always lands in the bottom row (row 3), and
 * older ones fill the rows above it. Avatar addresses come from getUrl, which prefers a thumbnail
 * of url and falls back to wxurl.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.activity.zhibo.impl.ImModel
import com.dorvalix.postgraduatestudent.utils.QiniuSDK
import kotlinx.android.synthetic.main.widget_bullectchat_three.view.*

class BulletchatThreeView : LinearLayout {
    // Ordered oldest first; addData keeps at most three entries, so list[size - 1] is always the
    // newest message.
    var list = mutableListOf<ImModel.StringMsgBody>()

    companion object{
        // Compared with a message's type to decide whether that row's question marker is shown.
        val QUES = "ques"
    }
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, atrs: AttributeSet) : super(context, atrs) {
        init(context)
    }

    constructor(context: Context, atrs: AttributeSet, defStyleAttr: Int) : super(context, atrs, defStyleAttr) {
        init(context)
    }

    // Inflates the layout into this view itself, then runs setView on the still-empty list so
    // every row starts hidden.
    private fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.widget_bullectchat_three, this)
        setView()
    }

    // Drops the oldest entry once three are held, so [a, b, c] plus d becomes [b, c, d]. Throws if
    // msg.data or msg.user is null, because of the !! operators.
    fun addData(msg: ImModel.ImStringModel) {
        if (list.size == 3) {
            list.removeAt(0)
        }
        // Copies the sender's avatar into the body, because setView and getUrl read only the body.
        msg.data!!.url = msg.user!!.imageUrl
        list.add(msg.data!!)

        setView()
    }

    // Hides every row and marker first, so rows from an earlier, larger count do not linger when
    // fewer messages are shown.
    private fun setView() {
        ll_bullectchat_1.visibility = View.GONE
        ll_bullectchat_2.visibility = View.GONE
        ll_bullectchat_3.visibility = View.GONE

        ques_1.visibility = View.GONE
        ques_2.visibility = View.GONE
        ques_3.visibility = View.GONE
        // Row 3 shows for any non-empty list, and the when decides how many rows above it to fill.
        // For example, with two messages list[0] goes to row 2, list[1] goes to row 3, and row 1
        // stays hidden.
        if (list.size > 0) {
            ll_bullectchat_3.visibility = View.VISIBLE
            when (list.size) {
                1 -> {
                    tv_3.text = list[0].content
                    setViewParams(tv_3)
                    // A blank URL skips the image request entirely and sets the default head
                    // picture directly.
                    if (TextUtils.isEmpty(getUrl(list[0]))) {
                        iv_3.setImageResource(R.mipmap.ic_head_default)
                    } else {
                        // Glide loads asynchronously, crops the image to a circle at 60x60, and
                        // shows the default head if loading fails.
                        Glide.with(context).load(getUrl(list[0]))
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .override(60, 60)
                            .error(R.mipmap.ic_head_default)
                            .into(iv_3)
                    }
                    if (QUES == list[0].type) {
                        ques_3.visibility = View.VISIBLE
                    } else {
                        ques_3.visibility = View.GONE
                    }
                }
                2 -> {
                    ll_bullectchat_2.visibility = View.VISIBLE
                    tv_2.text = list[0].content
                    setViewParams(tv_2)
                    if (TextUtils.isEmpty(getUrl(list[0]))) {
                        iv_2.setImageResource(R.mipmap.ic_head_default)
                    } else {
                        Glide.with(context).load(getUrl(list[0]))
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .override(60, 60).error(R.mipmap.ic_head_default).into(iv_2)
                    }
                    if (QUES == list[0].type) {
                        ques_2.visibility = View.VISIBLE
                    } else {
                        ques_2.visibility = View.GONE
                    }

                    tv_3.text = list[1].content
                    setViewParams(tv_3)
                    if (TextUtils.isEmpty(getUrl(list[1]))) {
                        iv_3.setImageResource(R.mipmap.ic_head_default)
                    } else {
                        Glide.with(context).load(getUrl(list[1]))
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .override(60, 60).error(R.mipmap.ic_head_default).into(iv_3)
                    }
                    if (QUES == list[1].type) {
                        ques_3.visibility = View.VISIBLE
                    } else {
                        ques_3.visibility = View.GONE
                    }
                }
                // With a full list the oldest message fills row 1 and the newest fills row 3.
                3 -> {
                    ll_bullectchat_1.visibility = View.VISIBLE
                    ll_bullectchat_2.visibility = View.VISIBLE


                    tv_1.text = list[0].content
                    setViewParams(tv_1)
                    if (TextUtils.isEmpty(getUrl(list[0]))) {
                        iv_1.setImageResource(R.mipmap.ic_head_default)
                    } else {
                        Glide.with(context).load(getUrl(list[0]))
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .override(60, 60)
                            .error(R.mipmap.ic_head_default)
                            .into(iv_1)
                    }
                    if (QUES == list[0].type) {
                        ques_1.visibility = View.VISIBLE
                    } else {
                        ques_3.visibility = View.GONE
                    }

                    tv_2.text = list[1].content
                    setViewParams(tv_2)
                    if (TextUtils.isEmpty(getUrl(list[1]))) {
                        iv_2.setImageResource(R.mipmap.ic_head_default)
                    } else {
                        Glide.with(context).load(getUrl(list[1]))
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .override(60, 60).error(R.mipmap.ic_head_default).into(iv_2)
                    }
                    if (QUES == list[1].type) {
                        ques_2.visibility = View.VISIBLE
                    } else {
                        ques_2.visibility = View.GONE
                    }

                    tv_3.text = list[2].content
                    setViewParams(tv_3)
                    if (TextUtils.isEmpty(getUrl(list[2]))) {
                        iv_3.setImageResource(R.mipmap.ic_head_default)
                    } else {
                        Glide.with(context).load(getUrl(list[2]))
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .override(60, 60).error(R.mipmap.ic_head_default).into(iv_3)
                    }
                    if (QUES == list[2].type) {
                        // No else branch is needed here, because setView already hid ques_3 at the
                        // top.
                        ques_3.visibility = View.VISIBLE
                    }
                }
                else -> {
                }
            }
        }
    }

    // Resets the TextView to wrap-content size with weight 1 each time its text is set. The cast
    // requires the TextView to sit inside a LinearLayout parent.
    private fun setViewParams(tv: TextView?) {
        tv?.apply {
            var params = this.layoutParams as LinearLayout.LayoutParams
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
            params.weight = 1f
            this.layoutParams = params
        }
    }

    // For example, url "a.jpg" returns QiniuSDK.getSmallImg("a.jpg"). A null or empty url returns
    // wxurl, or "" if both are missing, and setView treats "" as having no avatar.
    private fun getUrl(msgBody: ImModel.StringMsgBody?): String {
        val url = msgBody?.url
        if (!TextUtils.isEmpty(url)) {
            return QiniuSDK.getSmallImg(url)
        }
        return msgBody?.wxurl ?: ""
    }

    // Places the question icon to the left of tv's text, sized to the drawable's minimum width and
    // height.
    fun setDrawble(tv: TextView) {
        var drawable = resources.getDrawable(R.mipmap.ic_bullectchat_ques)
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.setCompoundDrawables(drawable, null, null, null)
    }
}
