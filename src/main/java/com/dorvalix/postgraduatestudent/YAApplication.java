/*
 * Sets up the process and holds the access points that other code reads. onCreate starts the
 * key-value store, records the version name and a user-agent string, tracks the current activity
 * through lifecycle callbacks, starts the downloader, push receiver and connectivity receiver, and
 * then builds the Retrofit service and the upload helper. The static fields stay null or empty
 * until onCreate has run. freshRequestApi can be called again after the server mode or https
 * preference changes. It replaces the request field, and any ServiceRequest a caller already holds
 * still points at the old base URL.
 */
package com.dorvalix.postgraduatestudent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorvalix.postgraduatestudent.impl.MobPushCallback;
import com.dorvalix.postgraduatestudent.impl.MobPushExtra;
import com.dorvalix.postgraduatestudent.modules.UserManager;
import com.dorvalix.postgraduatestudent.network.ApiDns;
import com.dorvalix.postgraduatestudent.network.ServiceRequest;
import com.dorvalix.postgraduatestudent.service.NetChangeReceiver;
import com.dorvalix.postgraduatestudent.utils.PreferencesStorageUtil;
import com.dorvalix.postgraduatestudent.utils.QiniuSDK;
import com.dorvalix.postgraduatestudent.utils.Tools;
import com.liulishuo.filedownloader.FileDownloader;
import com.mob.pushsdk.MobPush;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class YAApplication extends Application {

    /**
     * Set in onCreate, so it is null when read before the application has been created.
     */
    public static YAApplication instances;
    public static Context context;
    public static String sVersion = "";
    /**
     * Read through getUser_agent; it is filled once in onCreate from the http.agent property or
     * the fallback built there.
     */
    private static String user_agent = "";

    public ServiceRequest request;
    /**
     * Points at the last activity created or resumed. A paused or stopped activity stays here
     * until another one replaces it or it is destroyed.
     */
    public Activity currentActivity;
    public QiniuSDK qiniuSDK;
    private MobPushExtra mobPushExtra;

    static {
        // The lists' refresh layouts declare no header or footer: without these they never end a load or start a refresh.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    public static YAApplication getInstances() {
        return instances;
    }

    public static String getSVersion() {
        return sVersion;
    }

    public static String getUser_agent() {
        return user_agent;
    }

    public ServiceRequest getRequest() {
        return request;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public QiniuSDK getQiniuSDK() {
        return qiniuSDK;
    }

    public void setMobPushExtra(MobPushExtra extra) {
        mobPushExtra = extra;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        instances = this;
        context = getApplicationContext();
        sVersion = Tools.getAppVersionName(this);
        String agent = System.getProperty("http.agent");
        // When the http.agent property is unset, the string is built from the OS release and
        // device model, in the form "Android <release>; <model>".
        user_agent = agent != null ? agent : "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both created and resumed set it, so going back to an earlier activity points it
                // at that activity again on resume.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the one held, so destroying a
                // background activity does not drop the foreground one.
                if (currentActivity == activity) currentActivity = null;
            }
        });

        FileDownloader.setup(this);
        MobPush.addPushReceiver(new MobPushCallback());
        // The receiver is registered against the application and is never unregistered in this
        // class, so it lasts for the whole process.
        registerReceiver(new NetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Must run after instances is set, because QiniuSDK.mediaurl reaches the service through
        // YAApplication.instances.request.
        freshRequestApi();
        qiniuSDK = new QiniuSDK(this);
    }

    /**
     * Rebuilds the Retrofit service for the server mode (1000 test, 1001 preload, else official)
     * and the https switch.
     */
    public void freshRequestApi() {
        boolean https = PreferencesStorageUtil.INSTANCE.isHttps();
        int res;
        switch (PreferencesStorageUtil.INSTANCE.getServerMode()) {
            case PreferencesStorageUtil.ServerMode.TEST:
                res = https ? R.string.base_url_test_https : R.string.base_url_test;
                break;
            case PreferencesStorageUtil.ServerMode.PRELOAD:
                res = https ? R.string.base_url_preload_https : R.string.base_url_preload;
                break;
            default:
                // Any mode other than TEST or PRELOAD, including an unknown value, uses the
                // official URLs.
                res = https ? R.string.base_url_official_https : R.string.base_url_official;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .dns(new ApiDns())
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    String token = UserManager.INSTANCE.getToken();
                    // The token is read on every request rather than when the client is built, so
                    // logging in or out takes effect without a rebuild. An empty or null token
                    // sends no header.
                    if (token != null && !token.isEmpty()) builder.header("token", token);
                    return chain.proceed(builder.build());
                })
                .build();
        // The new service replaces the field only once it is fully built. Code that reads request
        // afterwards gets the new base URL.
        request = new Retrofit.Builder()
                .baseUrl(getString(res))
                .client(client)
                // Answers on the main thread, as Retrofit does on a phone (it does not detect Android under Robolectric).
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServiceRequest.class);
    }
}
