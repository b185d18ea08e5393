/**
 * Stand-in for Alipay's payment SDK (billing, not served): no payment can be made here, so every
 * order answers unpaid, as when the user cancels in Alipay (resultStatus "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
        // No Alipay screen opens here, so the activity is not kept.
    }

    /**
     * Answers at once with the map Alipay gives for a cancelled payment: resultStatus, result and
     * memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
