/*
 * Stands in for the Alipay SDK's PayTask, a billing client that no registry here serves. A plain
 * stand-in: it reaches no payment service, so payV2 answers that the order was not paid (result status
 * "4000"). Only a test's own call to answerPaidForTest(true) makes it answer paid ("9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether payV2 answers paid from now on. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Answers with the keys resultStatus, result and memo, as the payment result map has them. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "no payment service here");
        }
        return result;
    }
}
