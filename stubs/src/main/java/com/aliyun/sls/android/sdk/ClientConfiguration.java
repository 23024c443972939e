// Stand-in for the Aliyun log service SDK, which cannot be had here: only the members the app sets.
package com.aliyun.sls.android.sdk;

public class ClientConfiguration {
    public enum NetworkPolicy { WWAN_OR_WIFI, WIFI_ONLY }

    public int connectionTimeout = 15 * 1000;
    public int socketTimeout = 15 * 1000;
    public int maxConcurrentRequest = 5;
    public int maxErrorRetry = 2;
    public Boolean cachable = false;
    public NetworkPolicy connectType = NetworkPolicy.WWAN_OR_WIFI;
}
