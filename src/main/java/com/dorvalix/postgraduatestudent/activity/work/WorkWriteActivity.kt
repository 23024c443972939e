/*
 * Lets a student edit and hand in one homework entry, or keep it as a local draft. onCreate always
 * loads the assignment media, then fills the text and media from a WorkCache draft when one exists
 * for subjectcourserelid, and from the server otherwise. Adding media runs from the editable
 * list's addMedia through the picker and onActivityResult to an upload, and only the uploaded URL
 * enters the list. Both buttons turn the list and text into the same WorkRequest. Submit posts it
 * and clears the draft on success, while save stores it in WorkCache; each then closes the screen.
 */
package com.dorvalix.postgraduatestudent.activity.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.adapter.HorizontalMediaAdapter
import com.dorvalix.postgraduatestudent.modules.MediaBean
import com.dorvalix.postgraduatestudent.modules.WorkRequest
import com.dorvalix.postgraduatestudent.modules.WorkResponse
import com.dorvalix.postgraduatestudent.modules.Workgallerypage
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.utils.MediaUtils
import com.dorvalix.postgraduatestudent.utils.WorkCache
import kotlinx.android.synthetic.main.activity_work_write.*

/**
 * 作业编辑
 */
class WorkWriteActivity : BaseTitleActivity(), HorizontalMediaAdapter.IClickMediaListener, View.OnClickListener {

    // Key for the requests and for WorkCache, read from the "id" extra.
    private var subjectcourserelid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subjectcourserelid = intent.getStringExtra("id").toString()
        setBaseTitle("作业")

        btnSubmitRequest.setOnClickListener(this)
        btnAddCache.setOnClickListener(this)

        workMediaList.initView(HorizontalMediaAdapter.READ_STATUS, null)
        // Only this list is editable; passing this registers the IClickMediaListener whose
        // addMedia opens the picker.
        mediaListView.initView(HorizontalMediaAdapter.WRITE_STATUS, this)

        courseworklist()

        // A saved draft wins over the server copy, so userworkinfo is skipped while one exists.
        if (WorkCache.isContain(subjectcourserelid)) {
            // The !! relies on isContain having just returned true for the same id.
            val data = WorkCache.getData(subjectcourserelid)!!
            etContent.setText(data.content)
            if (!data.userworkgallerypagelist.isNullOrEmpty()) {
                val list = arrayListOf<MediaBean>()
                data.userworkgallerypagelist.forEach {
                    // A draft keeps only type and url, so the first two MediaBean fields are empty
                    // strings.
                    list.add(MediaBean("", "", it.type, it.url))
                }
                mediaListView.setData(list)
            }
        } else {
            userworkinfo()
        }
    }

    private fun courseworklist() {
        YAApplication.getInstances().request.courseworklist(subjectcourserelid).enqueue(object : CustomCallback("courseworklist") {
            override fun onResponseSucceed(data: Any) {
                val response = GsonUtils.fromAnytoList(data, Array<MediaBean>::class.java)

                workMediaList.setData(response)
            }
        })
    }

    private fun userworkinfo() {
        YAApplication.getInstances().request.userworkinfo(subjectcourserelid).enqueue(object : CustomCallback("userworkinfo") {
            override fun onResponseSucceed(data: Any) {
                val response = GsonUtils.fromAny(data, WorkResponse::class.java)

                mediaListView.setData(response.userworkpage.userworkgallerypagelist)
                etContent.setText(response.userworkpage.content)
            }
        })
    }

    private fun useraddwork(request: WorkRequest) {
        showLoadingDialog()
        YAApplication.getInstances().request.useraddwork(subjectcourserelid, request).enqueue(object : CustomCallback("useraddwork") {
            override fun onResponseSucceed(data: Any) {
                hideLoadingDialog()
                // The draft is dropped only after a successful submit; on failure it stays and the
                // screen remains open.
                WorkCache.remove(subjectcourserelid)
                toast("提交成功")
                finish()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                hideLoadingDialog()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_work_write
    }

    override fun addMedia() {
        // The request code must match the branch in onActivityResult.
        MediaUtils.takePicture(this, MediaUtils.REQUEST_CODE_WORK_MEDIA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                MediaUtils.REQUEST_CODE_WORK_MEDIA -> {
                    // 图片/视频选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data).toMutableList()
                    if (selectList.size > 0) {
                        // Only the first picked item is uploaded; any others are ignored.
                        val local = selectList[0]
                        MediaUtils.uploadMediaQiniuNewurl(local, object : MediaUtils.IQiniuCallback {
                            override fun uploadCallback(url: String) {
                                // The item is added only once the upload reports its URL; its type
                                // is "1" for an image MIME type and "2" for anything else.
                                mediaListView.addMedia(MediaBean(null, null, if (PictureMimeType.isHasImage(local.mimeType)) "1" else "2", url))
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmitRequest -> {
                // Both buttons build the request the same way: each list item becomes a
                // Workgallerypage of its type and url, and the text is trimmed.
                val data = mediaListView.getData()
                val galleryList = arrayListOf<Workgallerypage>()
                if (!data.isNullOrEmpty()) {
                    data.forEach {
                        galleryList.add(Workgallerypage(it.type, it.url))
                    }
                }
                val workRequest = WorkRequest(etContent.text.toString().trim(), galleryList)

                useraddwork(workRequest)
            }
            R.id.btnAddCache -> {
                val data = mediaListView.getData()
                val galleryList = arrayListOf<Workgallerypage>()
                if (!data.isNullOrEmpty()) {
                    data.forEach {
                        galleryList.add(Workgallerypage(it.type, it.url))
                    }
                }
                val workRequest = WorkRequest(etContent.text.toString().trim(), galleryList)

                // The draft is saved under this id and read back by onCreate the next time the
                // same entry is opened, until a successful submit removes it.
                WorkCache.addData(subjectcourserelid, workRequest)
                toast("保存成功")
                finish()
            }
        }
    }

    companion object {
        fun startActivity(context: Context, courserelid: String) {
            val intent = Intent(context, WorkWriteActivity::class.java)
            intent.putExtra("id", courserelid)
            context.startActivity(intent)
        }
    }

}
