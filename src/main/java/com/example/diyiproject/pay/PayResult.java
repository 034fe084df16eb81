/*
 * Wraps the raw result map; parseResult must be called before getResultStatus, which otherwise
 * returns null.
 */
package com.example.diyiproject.pay;

import java.util.Map;

/**
 * 支付宝支付结果: reads the result map that PayTask.payV2 returns. A resultStatus of "9000" means paid.
 */
public class PayResult {
    private Map<String, String> rawResult;
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Does nothing when the map is null, and the status then stays null.
     */
    public void parseResult() {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
