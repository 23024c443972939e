package com.alipay.sdk.app;

/** Test side only: lets a test have the Alipay stand-in answer paid ("9000"), and back to unpaid. */
public final class AlipayAnswer {
    private AlipayAnswer() {
    }

    public static void paid() {
        PayTask.answerStatus = "9000";
    }

    public static void unpaid() {
        PayTask.answerStatus = "6001";
    }
}
