// Stand-in for the Aliyun log service SDK, which cannot be had here: asyncPostLog POSTs the log group as
// JSON to <endpoint>/logstores/<logStore> on a worker thread and reports to the callback from there.
package com.aliyun.sls.android.sdk;

import android.content.Context;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LOGClient {
    private final String endpoint;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    /**
     * The context and the credential provider are neither kept nor used, so requests go out
     * unsigned. The Aliyun log service SDK instead signs each request with the access key pair
     * from the provider.
     */
    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        String url = endpoint == null ? "" : endpoint.trim();
        if (!url.contains("://")) url = "http://" + url;
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        this.endpoint = url;
        this.conf = conf == null ? new ClientConfiguration() : conf;
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.conf.maxConcurrentRequest), r -> {
            Thread t = new Thread(r, "sls-post");
            t.setDaemon(true);
            return t;
        });
    }

    public void asyncPostLog(final PostLogRequest request,
                             final CompletedCallback<PostLogRequest, PostLogResult> completedCallback) throws LogException {
        if (request == null || request.mLogGroup == null || request.mLogStoreName == null) {
            throw new LogException("LogRequestError", "log store or log group is missing", null);
        }
        final byte[] body = request.mLogGroup.LogGroupToJsonString().getBytes(StandardCharsets.UTF_8);
        final String url = endpoint + "/logstores/" + request.mLogStoreName;
        executor.execute(() -> {
            LogException error = null;
            for (int attempt = 0; attempt <= Math.max(0, conf.maxErrorRetry); attempt++) {
                try {
                    int code = post(url, request.mProject, body);
                    if (code >= 200 && code < 300) {
                        log("post to " + url + " done: " + code);
                        if (completedCallback != null) completedCallback.onSuccess(request, new PostLogResult(code));
                        return;
                    }
                    error = new LogException(String.valueOf(code), "HTTP " + code + " from " + url, null);
                    break;
                } catch (IOException e) {
                    error = new LogException("ClientException", e.toString(), e);
                }
            }
            log("post to " + url + " failed: " + error.getMessage());
            if (completedCallback != null) completedCallback.onFailure(request, error);
        });
    }

    private int post(String url, String project, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(conf.connectionTimeout);
            c.setReadTimeout(conf.socketTimeout);
            c.setUseCaches(Boolean.TRUE.equals(conf.cachable));
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (project != null) c.setRequestProperty("x-log-project", project);
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null) in.close();
            return code;
        } finally {
            c.disconnect();
        }
    }

    private static void log(String msg) {
        if (SLSLog.enabled) android.util.Log.d("SLSLog", msg);
    }
}
