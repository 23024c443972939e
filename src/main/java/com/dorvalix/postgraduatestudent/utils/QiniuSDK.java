/*
 * Uploads local files to the configured storage host and builds image-processing URLs. The
 * constructor reads the host and token from string resources and builds one UploadManager.
 * uploadPath sends a file under a key, for example one from createQiniuFilename, and reports host
 * plus key on success. The static URL helpers add processing parameters and return an empty string
 * for empty input. mediaurl goes through the application's request service, so
 * YAApplication.onCreate must have run before it is called.
 */
package com.dorvalix.postgraduatestudent.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.YAApplication;
import com.dorvalix.postgraduatestudent.modules.UploadUrlRequest;
import com.dorvalix.postgraduatestudent.network.CustomCallback;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 七牛上传与图片处理地址
 */
public class QiniuSDK {

    private final String host;
    private final String token;
    /**
     * Built once per instance and reused for every upload.
     */
    private final UploadManager uploadManager;

    public QiniuSDK(Context context) {
        host = context.getString(R.string.qiniu_upload_host);
        token = context.getString(R.string.qiniu_upload_token);
        // FixedZone takes hosts without the scheme; the scheme goes to useHttps.
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{host.replaceFirst("^https?://", "")}))
                .useHttps(host.startsWith("https"))
                .build();
        uploadManager = new UploadManager(config);
    }

    private static String process(String url, String suffix) {
        // A null or empty url gives "" rather than a bare parameter string.
        return TextUtils.isEmpty(url) ? "" : url + suffix;
    }

    public static String getSmallImg(String url) {
        // For example, "a.jpg" becomes "a.jpg?imageView2/1/w/200/h/200".
        return process(url, "?imageView2/1/w/200/h/200");
    }

    public static String getImg300(String url) {
        return process(url, "?imageView2/1/w/300/h/300");
    }

    public static String getVideoCover(String url) {
        return process(url, "?vframe/jpg/offset/1");
    }

    public static String getBanner(String url) {
        return process(url, "?imageView2/2/w/750");
    }

    /**
     * A unique key for the file, keeping its extension.
     */
    public static String createQiniuFilename(String path) {
        // lastIndexOf returns -1 when the path has no slash, so +1 starts at 0 and the whole path
        // is taken as the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // For example, "/sdcard/x/photo.jpg" gives "media/" followed by 32 hex characters and
        // ".jpg". A name without a dot gets no extension. Dots in folder names are ignored because
        // only the last path segment is searched.
        return "media/" + UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? name.substring(dot) : "");
    }

    public void uploadPath(String path, String key, OnFileUpLoadCallback callback) {
        uploadManager.put(path, key, token, (k, info, response) -> {
            if (info.isOK()) {
                // The public URL is the host as written in the resource, scheme included, then a
                // slash and the key the upload returned.
                callback.onFileUpload(host + "/" + k);
            } else {
                Logger.INSTANCE.i("QiniuSDK-upload failed->" + info);
                // On failure the response info is logged and the local path is handed back, so the
                // caller knows which file failed.
                callback.onFileUploadFailed(path);
            }
        }, null);
    }

    /**
     * Asks the server for the converted address of an uploaded media url.
     */
    public void mediaurl(String url, INewUrlCallback callback) {
        YAApplication.instances.request.updateMediaUrl(new UploadUrlRequest(url)).enqueue(new CustomCallback("mediaurl") {
            @Override
            public void onResponseSucceed(Object data) {
                // A JSONObject result gives its "url" field, or "" when that field is absent. Any
                // other result is passed on through toString.
                callback.callbackUrl(data instanceof JSONObject ? ((JSONObject) data).optString("url") : data.toString());
            }
        });
    }

    public interface OnFileUpLoadCallback {
        void onFileUpload(String url);

        void onFileUploadFailed(String path);
    }

    public interface INewUrlCallback {
        void callbackUrl(String nurl);
    }
}
