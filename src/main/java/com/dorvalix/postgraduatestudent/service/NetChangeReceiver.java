/*
 * Broadcast receiver that passes connectivity changes on to a static list of subscribers. On each
 * CONNECTIVITY_ACTION broadcast it reads availability and Wi-Fi state once, then calls both
 * methods of every non-null registered callback with those same values. Other actions are ignored.
 */
package com.dorvalix.postgraduatestudent.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvalix.postgraduatestudent.impl.NetWorkChangeCallback;
import com.dorvalix.postgraduatestudent.utils.NetWorkUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 终端网络连接情况监听广播类
 * Function:提供网络变化时的订阅，当网络可用或不可用的时候，会执行回调中的相应动作
 */

public class NetChangeReceiver extends BroadcastReceiver {

    //网络变化回调列表
    private static List<NetWorkChangeCallback> mCallbacks = new LinkedList<>();

    /**
     * Duplicates are allowed, so a callback added twice is notified twice per broadcast.
     */
    public static void addNetCallback(NetWorkChangeCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Removes only the first matching entry.
     */
    public static void removeNetCallback(NetWorkChangeCallback callback) {
        if (mCallbacks.contains(callback)) {
            mCallbacks.remove(callback);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isAvailable = NetWorkUtil.isNetworkAvailable(context);
            boolean wifi = NetWorkUtil.isInWifiNetWork(context);
            if (mCallbacks.size() > 0) {
                // Callbacks must not add or remove listeners while this loop runs, as the
                // LinkedList iterator would then throw ConcurrentModificationException.
                for (NetWorkChangeCallback netWorkChangeCallback : mCallbacks) {
                    if (netWorkChangeCallback != null) {
                        netWorkChangeCallback.onNetWorkAvailableChange(isAvailable);
                        netWorkChangeCallback.onNetWorkMethodChange(wifi);
                    }
                }
            }
        }
    }
}
