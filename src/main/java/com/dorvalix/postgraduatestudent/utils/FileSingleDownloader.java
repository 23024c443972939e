/*
 * Wraps the FileDownloader library to start single downloads and report them through
 * IDownloadCallback. Both download methods build a task for a URL and target path, attach a
 * listener that turns byte counts into a percentage rounded to one decimal, start it at once and
 * return the task handle. download receives int byte counts and downloadBig long ones, for sizes
 * that do not fit in an int. Pending, paused and warn events are not forwarded. deleteTask clears
 * a task started through either method.
 */
package com.dorvalix.postgraduatestudent.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 下载组件
 */
public class FileSingleDownloader {

    /**
     * Created eagerly and shared; the class holds no per-download state, so one instance serves
     * any number of downloads at once.
     */
    private static final FileSingleDownloader ourInstance = new FileSingleDownloader();

    public static FileSingleDownloader getInstance() {
        return ourInstance;
    }

    private FileSingleDownloader() {
    }

    /**
     * callback may be null; every forwarding point checks it, and the download then runs without
     * reporting.
     */
    public BaseDownloadTask download(String url, String targetPath, final IDownloadCallback callback) {
        // setCallbackProgressTimes(500) asks the library for up to about 500 progress events over
        // the whole download.
        final BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(url)
                .setPath(targetPath)
                .setCallbackProgressTimes(500)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {


                    }

                    @Override
                    protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                        Logger.INSTANCE.i("BaseDownloadTask:" + soFarBytes + "/" + totalBytes);
                        // Formatted without the locale's separators, so Float.valueOf reads it back.
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ROOT);
                        // 设置精确到小数点后1位
                        numberFormat.setMaximumFractionDigits(1);
                        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
                        // A negative total cannot yield a percentage, so that progress event is
                        // dropped.
                        if (totalBytes < 0) {
                            return;
                        }
                        // Converting to float first keeps the division from being integer
                        // division, which would give 0 for any partial download.
                        float fSize = soFarBytes;
                        float fTotal = totalBytes;
                        // Example: 1,234,567 of 4,000,000 bytes gives 30.864175, formatted with
                        // half-up rounding as "30.9" and parsed back to 30.9f.
                        String percent = numberFormat.format(fSize / fTotal * 100);
                        float fPercent = Float.valueOf(percent);
                        if (callback != null) {
                            callback.onProgress(baseDownloadTask, fPercent);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask baseDownloadTask) {
                        if (callback != null) {
                            callback.onCompleted(baseDownloadTask);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                        // Failures are passed on with the library's throwable unchanged.
                        if (callback != null) {
                            callback.onError(baseDownloadTask, throwable);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask baseDownloadTask) {

                    }
                });
        baseDownloadTask.start();
        return baseDownloadTask;
    }

    /**
     * 大文件下载 超出2G以上
     *
     * @param url
     * @param targetPath
     * @param callback
     * @return
     */
    public BaseDownloadTask downloadBig(String url, String targetPath, final IDownloadCallback callback) {
        // Same flow as download, but the listener receives long byte counts, so sizes beyond the
        // int range still give correct progress.
        final BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(url)
                .setPath(targetPath)
                .setCallbackProgressTimes(500)
                .setListener(new FileDownloadLargeFileListener() {
                    @Override
                    protected void pending(BaseDownloadTask baseDownloadTask, long soFarBytes, long totalBytes) {


                    }

                    @Override
                    protected void progress(BaseDownloadTask baseDownloadTask, long soFarBytes, long totalBytes) {
                        Logger.INSTANCE.i("BaseDownloadTask:" + soFarBytes + "/" + totalBytes);
                        // Formatted without the locale's separators, so Float.valueOf reads it back.
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ROOT);
                        // 设置精确到小数点后1位
                        numberFormat.setMaximumFractionDigits(1);
                        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
                        if (totalBytes < 0) {
                            return;
                        }
                        // A float keeps about seven significant digits, enough for a one-decimal
                        // percentage even on very large files.
                        float fSize = soFarBytes;
                        float fTotal = totalBytes;
                        String percent = numberFormat.format(fSize / fTotal * 100);
                        float fPercent = Float.valueOf(percent);
                        if (callback != null) {
                            callback.onProgress(baseDownloadTask, fPercent);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask baseDownloadTask, long soFarBytes, long totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask baseDownloadTask) {
                        if (callback != null) {
                            callback.onCompleted(baseDownloadTask);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                        if (callback != null) {
                            callback.onError(baseDownloadTask, throwable);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask baseDownloadTask) {

                    }
                });
        baseDownloadTask.start();
        return baseDownloadTask;
    }

    /**
     * Progress arrives as a percentage from 0 to 100 with at most one decimal place.
     */
    public interface IDownloadCallback {
        void onProgress(BaseDownloadTask baseDownloadTask, float progress);

        void onCompleted(BaseDownloadTask baseDownloadTask);

        void onError(BaseDownloadTask baseDownloadTask, Throwable throwable);
    }

    public void deleteTask(BaseDownloadTask baseDownloadTask) {
        // The task is identified to the library by both its id and its target file path.
        FileDownloader.getImpl().clear(baseDownloadTask.getId(), baseDownloadTask.getTargetFilePath());
    }

}
