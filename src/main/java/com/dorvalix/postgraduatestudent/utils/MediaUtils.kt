/*
 * Opens courses, files, images and videos in the screens that show them, and runs single-image
 * picking and upload. openCourse uses a course's teachway, detailtype and livestatus to choose
 * between VideoCourseActivity and ZhiboActivity. It passes each one the address from getCourseUrl,
 * which prefers a downloaded local copy. The takePicture overloads start a single-select image
 * picker whose result comes back under the given request code. getPicturePath then picks which
 * file of the chosen image to use. The upload methods send that file through the application's
 * shared qiniuSDK and report the resulting address through IQiniuCallback.
 */
package com.dorvalix.postgraduatestudent.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureVideoPlayActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.common.PictureActivity
import com.dorvalix.postgraduatestudent.activity.common.WebViewActivity
import com.dorvalix.postgraduatestudent.activity.download.DownloadUtils
import com.dorvalix.postgraduatestudent.activity.zhibo.VideoCourseActivity
import com.dorvalix.postgraduatestudent.activity.zhibo.ZhiboActivity
import com.dorvalix.postgraduatestudent.modules.Course

object MediaUtils {

    const val REQUEST_CODE_ME_HEAD_PHOTO = 3001
    const val REQUEST_CODE_WORK_MEDIA = 3002


//    打开课程
    fun openCourse(course: Course?, context: Context) {
        // A null course opens nothing.
        if (course!=null){
            // Media courses always go to the video screen, but only when subjectcourselist has at
            // least one entry; otherwise nothing opens. VideoCourseActivity takes subjectid before
            // id, while ZhiboActivity takes id before subjectid.
            if (course.teachway == "media") {
                if (course.subjectcourselist.isNullOrEmpty()) {
                    return
                }
                VideoCourseActivity.startActivity(
                    context,
                    course.subjectid,
                    course.id,
                    course.teachway,
                    getCourseUrl(course)
                )

            } else if (course.detailtype == "subject") {
                // Non-media courses of detailtype "subject" always open the live screen, whatever
                // their livestatus.
                ZhiboActivity.startActivity(
                    context,
                    course.id,
                    course.subjectid,
                    getCourseUrl(course)
                )

            } else {
                // Among the remaining courses, only a "system" course with livestatus "playback"
                // opens the video screen. For example, detailtype "system" with livestatus "live"
                // falls through to ZhiboActivity.
                if (course.detailtype == "system" && course.livestatus == "playback") {
                    VideoCourseActivity.startActivity(
                        context,
                        course.subjectid,
                        course.id,
                        course.teachway,
                        getCourseUrl(course)
                    )

                } else {
                    ZhiboActivity.startActivity(
                        context,
                        course.id,
                        course.subjectid,
                        getCourseUrl(course)
                    )
                }
            }
        }
    }

    /**
     * Returns the local path from DownloadUtils when one exists for course.id. Otherwise it
     * returns a remote address: the first subject course's url for media courses and recordurl for
     * all others. A null course, or any exception thrown while looking the address up, leaves the
     * result as an empty string.
     */
    fun getCourseUrl(course: Course?): String {

        var mediaurl = ""


        try {
            if (course != null) {

                if (course.teachway == "media") {

                    // Indexing an empty subjectcourselist throws, and the catch below turns that
                    // into an empty string; openCourse checks the list first on its media path.
                    mediaurl = DownloadUtils.getCourseLocalpath(course.id) ?: course.subjectcourselist[0].url

                } else {

                    mediaurl = DownloadUtils.getCourseLocalpath(course.id) ?: course.recordurl
                }
            }
        } catch (e: Exception) {
        }


        return mediaurl
    }


    //    打开文件
    fun openFile(url: String?, name: String?, context: Context) {
        // A null url opens nothing. Otherwise the url is URL-encoded and appended to the
        // configured open-file base address, and the web view receives it together with name.
        if (url != null) {
            WebViewActivity.startActivity(
                context,
                YAConfigManager.openfileBaseUrl + StringUtils.encodeStr(url),
                name
            )
        }

    }

    //    打开图片
    fun openImage(url: String?, context: Context) {
        if (url != null) {
            PictureActivity.startActivity(context, url)
        }

    }
    //    播放视频
    fun playVideo(url: String?, context: Context) {
        if (url != null) {
            // Plays the video in the picker library's own player, passing the path and the preview
            // flag as extras.
            val intent = Intent(context, PictureVideoPlayActivity::class.java)
            intent.putExtra(PictureConfig.EXTRA_VIDEO_PATH, url)
            intent.putExtra(PictureConfig.EXTRA_PREVIEW_VIDEO, true)
            context.startActivity(intent)
        }
    }

    //    获取图片路径
    fun getPicturePath(localMedia: LocalMedia): String = (localMedia.realPath ?: localMedia.path).let {
        if (localMedia.isCut) {
            localMedia.cutPath
        } else {
            if (localMedia.isCompressed) {
                localMedia.compressPath
            } else {
                if (localMedia.isOriginal()) {
                    localMedia.originalPath
                } else {
                    it
                }
            }
        }
    }

    /**
     * Opens a portrait gallery with four images per row. It returns as soon as one image is
     * chosen, offers preview and camera capture, and saves camera shots as PNG. isEnableCrop must
     * not be null because of the !! below.
     */
    fun takePicture(fragment: Fragment, requestCode: Int, isEnableCrop: Boolean? = false) {
        PictureSelector.create(fragment)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .imageSpanCount(4)// 每行显示个数 int
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE横屏 or ActivityInfo.SCREEN_ORIENTATION_PORTRAIT竖屏
            .isOriginalImageControl(true)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isPreviewImage(true)
            .isCamera(true)
            .isZoomAnim(true)
            .imageFormat(PictureMimeType.PNG)
            .apply {
                // When cropping is on, the crop frame starts square but can be resized freely,
                // with output quality 90. forResult launches the picker, and its result returns
                // under requestCode.
                this.isEnableCrop(isEnableCrop!!)
                    .withAspectRatio(1, 1)
                    .freeStyleCropEnabled(true)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .cutOutQuality(90)
                    .forResult(requestCode)
            }
    }

    /**
     * Builds the same picker as the Fragment overload but launches it from an Activity, so the
     * result returns to that Activity.
     */
    fun takePicture(activity: Activity, requestCode: Int, isEnableCrop: Boolean? = false) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .imageSpanCount(4)// 每行显示个数 int
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE横屏 or ActivityInfo.SCREEN_ORIENTATION_PORTRAIT竖屏
            .isOriginalImageControl(true)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isPreviewImage(true)
            .isCamera(true)
            .isZoomAnim(true)
            .imageFormat(PictureMimeType.PNG)
            .apply {
                this.isEnableCrop(isEnableCrop!!)
                    .withAspectRatio(1, 1)
                    .freeStyleCropEnabled(true)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .cutOutQuality(90)
                    .forResult(requestCode)
            }
    }

    /**
     * Uploads whichever file getPicturePath selects for the picked media.
     */
    fun uploadMediaQiniu(localMedia: LocalMedia, qiniuCallback: IQiniuCallback) {
        uploadMediaQiniu(getPicturePath(localMedia), qiniuCallback)
    }

    /**
     * Uploads the file under a name from QiniuSDK.createQiniuFilename and passes the returned url
     * unchanged to the callback.
     */
    fun uploadMediaQiniu(path: String, qiniuCallback: IQiniuCallback) {

        Logger.i("QiniuSDK-path->" + path)

        YAApplication.instances.qiniuSDK.uploadPath(
            path,
            QiniuSDK.createQiniuFilename(path),
            object : QiniuSDK.OnFileUpLoadCallback {
                override fun onFileUpload(url: String) {
                    Logger.i("QiniuSDK-onFileUpload->" + url)
                    qiniuCallback.uploadCallback(url)
                }

                // Failures are not reported: qiniuCallback is not called on this path.
                override fun onFileUploadFailed(path: String?) {
                }
            })
    }


    fun uploadMediaQiniuNewurl(localMedia: LocalMedia, qiniuCallback: IQiniuCallback) {
        uploadMediaQiniuNewurl(getPicturePath(localMedia), qiniuCallback)
    }
    /**
     * Works like uploadMediaQiniu, but after the upload it asks qiniuSDK.mediaurl for a second
     * address and passes that address to the callback instead.
     */
    fun uploadMediaQiniuNewurl(path: String, qiniuCallback: IQiniuCallback) {

        Logger.i("QiniuSDK-path->" + path)

        YAApplication.instances.qiniuSDK.uploadPath(
            path,
            QiniuSDK.createQiniuFilename(path),
            object : QiniuSDK.OnFileUpLoadCallback {
                override fun onFileUpload(url: String) {
                    Logger.i("QiniuSDK-onFileUpload->" + url)
                    YAApplication.instances.qiniuSDK.mediaurl(url, object :QiniuSDK.INewUrlCallback{
                        override fun callbackUrl(nurl: String?) {

                            // A null address from mediaurl throws here and never reaches
                            // qiniuCallback.
                            qiniuCallback.uploadCallback(nurl!!)
                        }
                    })
                }

                override fun onFileUploadFailed(path: String?) {
                }
            })
    }

    /**
     * Receives the final address of a successful upload; it is called from inside the SDK's upload
     * callbacks.
     */
    interface IQiniuCallback {
        fun uploadCallback(url: String)
    }




}
