/*
 * Holds three strings read by key from the map the payment SDK returns. Any key that is absent
 * from the map leaves its field null.
 */
package com.dorvalix.postgraduatestudent.utils;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * The map must not be null, because each get is called on it directly.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
