// Stand-in for the Aliyun log service SDK, which cannot be had here: the error a failed post reports.
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    private final String errorCode;

    public LogException(String code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
