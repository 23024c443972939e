/*
 * Manages three folders under the external storage root. makeAppDir creates any that are missing.
 * deleteFile empties all three recursively and keeps the folders themselves.
 * getNetFileSizeDescription turns a byte count into a short label using steps of 1024.
 */
package com.dorvalix.postgraduatestudent.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用在外部存储中的目录（安装包、图片、视频）
 */
public class FileUtils {

    /**
     * Fixed when the class loads, from the external storage root at that moment.
     */
    private static final String APPPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/postgraduatestudent";
    public static final String APKPATH = APPPATH + "/apk";
    public static final String IMAGEPATH = APPPATH + "/image";
    public static final String VIDEOPATH = APPPATH + "/video";

    /**
     * The context is accepted but not stored or used.
     */
    public FileUtils(Context context) {
    }

    public void makeAppDir() {
        for (String path : new String[]{APKPATH, IMAGEPATH, VIDEOPATH}) {
            File dir = new File(path);
            if (!dir.exists()) dir.mkdirs();
        }
    }

    /**
     * 删除应用目录下的缓存与下载文件，目录本身保留
     */
    public static void deleteFile() {
        for (String path : new String[]{APKPATH, IMAGEPATH, VIDEOPATH}) {
            deleteContent(new File(path));
        }
    }

    private static void deleteContent(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, so such a folder is skipped
        // and no error is raised.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) deleteContent(file);
            // Subfolders are emptied before they are deleted, because File.delete fails on a
            // non-empty folder. Failed deletes are ignored.
            file.delete();
        }
    }

    /**
     * For example, 1536 gives "1.5KB", 1023 gives "1023B", and 1572864 gives "1.5MB". Values under
     * 1024 are printed as whole bytes without the decimal format.
     */
    public static String getNetFileSizeDescription(long size) {
        DecimalFormat format = new DecimalFormat("0.0");
        if (size >= 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
        } else if (size >= 1024L * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        } else if (size >= 1024) {
            return format.format(size / 1024.0) + "KB";
        }
        return size + "B";
    }
}
