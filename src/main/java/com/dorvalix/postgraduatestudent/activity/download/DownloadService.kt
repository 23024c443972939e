/*
 * A started service that takes a DownloadCourse from its start intent and hands the download to
 * FileSingleDownloader, with a hidden local path built from the URL. On completion it stores the
 * byte size and status 1 on the object and saves it through DownloadUtils. On error it shows a
 * toast and, if an activity is in front, a dialog that either retries the download or deletes the
 * task. startService in the companion packs the object under the key that onStartCommand reads.
 */
package com.dorvalix.postgraduatestudent.activity.download

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast

import com.liulishuo.filedownloader.BaseDownloadTask
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.alert.CommonRemindAlert
import com.dorvalix.postgraduatestudent.utils.FileSingleDownloader
import com.dorvalix.postgraduatestudent.utils.FileUtils
import com.dorvalix.postgraduatestudent.utils.Logger

class DownloadService : Service() {

    /**
     * If the intent is null or lacks the parcel, no download starts and the service only returns
     * the default result.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val downloadCourse = intent.getParcelableExtra<DownloadCourse>(
                DOWNLOAD_COURSE_BEAN
            )
            if (downloadCourse != null) {
                download(downloadCourse)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    fun download(downloadCourse: DownloadCourse) {
        // The path is recomputed on every call, including retries, so the same URL always targets
        // the same file.
        downloadCourse.path = createPath(downloadCourse.url)
        FileSingleDownloader.getInstance().downloadBig(
            downloadCourse.url,
            downloadCourse.path,
            object : FileSingleDownloader.IDownloadCallback {
                override fun onProgress(task: BaseDownloadTask, progress: Float) {
                    Logger.i("progress->$progress")
                }

                override fun onError(task: BaseDownloadTask, e: Throwable?) {
                    Logger.i(e?.message.toString())
                    Toast.makeText(
                        this@DownloadService,
                        "下载失败->" +
                                e?.message.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The dialog needs an activity to attach to; with no current activity the
                    // failure shows only the toast.
                    val topActivity: Activity? = YAApplication.instances.currentActivity
                    if (topActivity != null)
                        CommonRemindAlert(
                            topActivity,
                            "${downloadCourse.name}  下载失败,是否重试？",
                            object :
                                CommonRemindAlert.ICommonRemindLinstener {
                                override fun confirm() {
                                    // A retry runs the whole download again with the same object,
                                    // callbacks included.
                                    download(downloadCourse)
                                }

                                override fun cancel() {
                                    FileSingleDownloader.getInstance().deleteTask(task)
                                }

                            }
                        ).show()
                }

                override fun onCompleted(task: BaseDownloadTask?) {
                    Logger.i("下载完成 path->" + (task?.targetFilePath))
                    Toast.makeText(
                        this@DownloadService,
                        "下载完成->${downloadCourse.name}",
                        Toast.LENGTH_SHORT
                    ).show()

                    // The size comes from the task's total bytes and stays null if the task is
                    // null; the adapter later reads this value with !!.
                    downloadCourse.size = task?.largeFileTotalBytes
                    downloadCourse.status = 1
                    DownloadUtils.addOrReplace(downloadCourse)
                }
            }
        )
    }


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // File name is the part of the url after the last '/' and before any query string
    private fun createPath(url: String): String {
        val sb = StringBuilder()
        val queryStart = url.indexOf('?')
        val end = if (queryStart < 0) url.length else queryStart
        sb.append(FileUtils.VIDEOPATH).append("/.")
            .append(url.substring(url.lastIndexOf('/') + 1, end))
        return sb.toString()
    }

    companion object {
        private const val DOWNLOAD_COURSE_BEAN = "download_course"
        /**
         * The object travels as a Parcelable in a Bundle under DOWNLOAD_COURSE_BEAN, and each call
         * starts another download even if the service is already running.
         */
        fun startService(context: Context, downloadCourse: DownloadCourse) {
            val intent = Intent(context, DownloadService::class.java)
            val bundle = Bundle()
            bundle.putParcelable(DOWNLOAD_COURSE_BEAN, downloadCourse)
            intent.putExtras(bundle)
            context.startService(intent)
        }
    }

}
