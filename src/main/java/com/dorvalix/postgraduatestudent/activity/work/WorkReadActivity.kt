/*
 * Shows one homework entry read-only: the assigned media, the submitted text and media, and a
 * reply with its author's name, text, media and round avatar. onCreate sets the three media lists
 * to READ_STATUS, then starts two independent requests keyed by subjectcourserelid. Each callback
 * fills only its own views, so their order of arrival does not matter.
 */
package com.dorvalix.postgraduatestudent.activity.work

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.adapter.HorizontalMediaAdapter
import com.dorvalix.postgraduatestudent.modules.MediaBean
import com.dorvalix.postgraduatestudent.modules.WorkResponse
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.QiniuSDK
import kotlinx.android.synthetic.main.activity_work_read.*

/**
 * 作业详情查看
 */
class WorkReadActivity : BaseTitleActivity() {

    // Set from the "id" extra in onCreate and used as the key of both requests; a missing extra
    // becomes the text "null".
    private var subjectcourserelid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subjectcourserelid = intent.getStringExtra("id").toString()
        setBaseTitle("作业")
        // All three lists get the same READ_STATUS setting and no click listener. The editable list
        // in WorkWriteActivity uses WRITE_STATUS with a listener instead.
        workMediaList.initView(HorizontalMediaAdapter.READ_STATUS, null)
        mediaListView.initView(HorizontalMediaAdapter.READ_STATUS, null)
        techMediaListView.initView(HorizontalMediaAdapter.READ_STATUS, null)

        courseworklist()
        userworkinfo()
    }

    private fun courseworklist() {
        YAApplication.getInstances().request.courseworklist(subjectcourserelid).enqueue(object : CustomCallback("courseworklist") {
            override fun onResponseSucceed(data: Any) {
                // The payload is parsed as an array of MediaBean and handed to the assignment
                // list.
                val response = GsonUtils.fromAnytoList(data, Array<MediaBean>::class.java)

                workMediaList.setData(response)
            }
        })
    }

    private fun userworkinfo() {
        YAApplication.getInstances().request.userworkinfo(subjectcourserelid).enqueue(object : CustomCallback("userworkinfo") {
            override fun onResponseSucceed(data: Any) {
                val response = GsonUtils.fromAny(data, WorkResponse::class.java)

                // userworkpage fills the submission views and userworkreplypage fills the reply
                // views.
                mediaListView.setData(response.userworkpage.userworkgallerypagelist)
                etContent.text = response.userworkpage.content

                techMediaListView.setData(response.userworkreplypage.userworkreplygallerypagelist)
                // The label is the reply's username followed by the colon text.
                tvTechName.text = "${response.userworkreplypage.username}回复："
                etTechContent.text=response.userworkreplypage.content

                // The avatar URL goes through QiniuSDK.getSmallImg, is loaded at 80 by 80 pixels
                // and is cropped to a circle.
                Glide.with(this@WorkReadActivity).load(QiniuSDK.getSmallImg(response.userworkreplypage.userheadimgurl)) .override(80, 80).apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivTechHead)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_work_read
    }

    companion object {
        /**
         * The id travels under the "id" key that onCreate reads back.
         */
        fun startActivity(context: Context, courserelid: String) {
            val intent = Intent(context, WorkReadActivity::class.java)
            intent.putExtra("id", courserelid)
            context.startActivity(intent)
        }
    }

}
