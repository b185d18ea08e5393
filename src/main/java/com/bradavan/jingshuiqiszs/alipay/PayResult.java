package com.bradavan.jingshuiqiszs.alipay;

import java.util.Map;

/**
 * The map that Alipay's PayTask.payV2 answers, read by key. resultStatus "9000" means paid.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
