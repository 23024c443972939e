/*
 * Listener notified of network availability and of whether the connection is Wi-Fi.
 */
package com.dorvalix.postgraduatestudent.impl;

public interface NetWorkChangeCallback {
    void onNetWorkAvailableChange(boolean isAvaliable);

    void onNetWorkMethodChange(boolean inWifi);
}
