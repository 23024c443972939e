/*
 * Non-cancelable update prompt that downloads an APK from url and opens the system installer on
 * it. onCreate shows content, and confirming swaps the button row for a progress bar before
 * calling downloadApk. downloadApk saves the file under FileUtils.APKPATH through
 * FileSingleDownloader and feeds its progress to the bar. On error the button row comes back, and
 * on completion installAPK builds an ACTION_VIEW intent for the saved file.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider

import com.liulishuo.filedownloader.BaseDownloadTask
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.utils.FileSingleDownloader
import com.dorvalix.postgraduatestudent.utils.FileUtils

import kotlinx.android.synthetic.main.alert_update.*

import java.io.File

class UpdateAlert(
    context: Context,
    private val content: String? = "",
    private val url: String,
    private val state:String? = "1"
) : BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.alert_update)
        setCancelable(false)
        tvContent.text = content
        // Only state "2" hides cancel, leaving the update as the sole choice; the default "1",
        // null or any other value keeps the button.
        if(state=="2"){
            btnCancel.setVisibility(View.INVISIBLE)
        }
        btnCancel.setOnClickListener {
            dismiss()
        }

        btnConfirm.setOnClickListener {
            // Hiding clBottom while the download runs keeps confirm from being pressed a second
            // time until onError shows the row again.
            mProgressBar.setVisibility(View.VISIBLE)
            clBottom.setVisibility(View.INVISIBLE)
            Toast.makeText(context, "下载中...", Toast.LENGTH_SHORT).show()
            downloadApk()
        }
    }

    private fun downloadApk() {
        val split = url.split("/".toRegex())
        val filePath = FileUtils.APKPATH + "/" + split[split.size - 1]
        FileSingleDownloader.getInstance().download(url, filePath,
            object : FileSingleDownloader.IDownloadCallback{
                override fun onProgress(task: BaseDownloadTask?, progress: Float) {
                    // progress arrives as a Float and is truncated, e.g. 42.9 is shown as 42.
                    mProgressBar.setProgress(progress.toInt())
                }

                override fun onError(task: BaseDownloadTask?, e: Throwable?) {
                     Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
                    // Bringing the button row back lets the user press confirm to try the download
                    // again, or cancel if it is visible.
                    mProgressBar.setVisibility(View.GONE)
                    clBottom.setVisibility(View.VISIBLE)
                }

                override fun onCompleted(task: BaseDownloadTask?) {
                    Toast.makeText(context, "下载完成，准备安装...", Toast.LENGTH_SHORT).show()
                    // Install runs only for a non-null task, and it uses the task's own
                    // targetFilePath rather than the filePath computed above.
                    task?.let {
                        installAPK(task.targetFilePath)
                    }
                }

            })

    }

    private fun installAPK(apkFilePath: String) {
        // Each failure branch below (empty path, missing file) just closes the dialog without any
        // message.
        if (!TextUtils.isEmpty(apkFilePath)) {
            val file = File(apkFilePath)
            if (file.exists()) {
                // FLAG_ACTIVITY_NEW_TASK lets the install screen start even when context is not an
                // Activity.
                val intent = Intent(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val contentUri = FileProvider.getUriForFile(
                        YAApplication.instances,
                        "com.dorvalix.postgraduatestudent.fileProvider",
                        file
                    )
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        contentUri,
                        "application/vnd.android.package-archive"
                    )
                } else {
                    // Below API 24 a plain file URI is still accepted by the installer.
                    intent.setDataAndType(
                        Uri.fromFile(file),
                        "application/vnd.android.package-archive"
                    )
                }
                context.startActivity(intent)
                dismiss()
            } else {
                dismiss()
            }
        } else {
            dismiss()
        }
    }
}
